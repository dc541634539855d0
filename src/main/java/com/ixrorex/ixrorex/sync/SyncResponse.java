/*
 * Classifies a sync reply: only the exact text "ok" counts as success, and a leading "***" is
 * stripped from the kept message, so "***errore" keeps "errore".
 */
package com.ixrorex.ixrorex.sync;

public class SyncResponse {
	
	public enum result_type {
		SYNCOK,
		SYNCKO
	}
	
	public result_type result;
	public String result_string;
	
	public SyncResponse(String res) {
		
		if (res.equals("ok")) {
			result = result_type.SYNCOK;
		} else {
			result = result_type.SYNCKO;
		}
		
		if (res.startsWith("***")) {
			result_string = res.substring(3);
		} else {
			result_string = res;
		}
	}

}
