/*
 * Wraps a raw server reply and maps exact lowercase values to result_type; anything else becomes
 * UNDEFINED.
 */
package com.ixrorex.ixrorex.sync;

public class CheckResponse {
    public enum result_type {
        DELETED, PWDFAIL, UPDATEOK, UPDATENO, UNDEFINED, OK
    }

    public String result_string;
    public result_type result;

    public CheckResponse(String res) {
        this.result_string = res;
        // Matching is exact and case-sensitive, so "updateokapp" gives UNDEFINED; res must be
        // non-null.
        if (res.equals("deleted"))
            this.result = result_type.DELETED;
        else if (res.equals("pwdfail"))
            this.result = result_type.PWDFAIL;
        else if (res.equals("updateok"))
            this.result = result_type.UPDATEOK;
        else if (res.equals("updateno"))
            this.result = result_type.UPDATENO;
        else if (res.equals("ok"))
            this.result = result_type.OK;
        else
            this.result = result_type.UNDEFINED;
    }
}
