/*
 * Tests the product request form. Filled fields and product codes reach the server under its own
 * parameter names, and the success dialog closes the form on OK. Empty fields and a malformed mail
 * are flagged and nothing is sent, and an unreachable server shows the error while keeping the
 * form open. SERVER.requests records each post, and the tests compare its size before and after.
 */
package com.ixrorex.ixrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorex.ixrorex.view.FormActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormTest extends AppTestSupport {

    /**
     * The order matches the values array in fill.
     */
    private static final int[] FIELDS = {R.id.name, R.id.surname, R.id.mail, R.id.phone, R.id.address, R.id.message};

    private static FormActivity form() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormActivity.class);
        // The extras carry the codes that the form shows and sends.
        intent.putExtra("product_code", "PRD-002");
        intent.putExtra("product_supplier_code", "RN-600");
        return Robolectric.buildActivity(FormActivity.class, intent).setup().get();
    }

    private static void fill(FormActivity form, String mail) {
        String[] values = {"Mario", "Rossi", mail, "0123456", "Via Roma 1", "Vorrei un preventivo"};
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    @Test
    public void requestIsSentWithProductCodes() throws Exception {
        FormActivity form = form();
        assertEquals("PRD-002", ((TextView) form.findViewById(R.id.product_code)).getText().toString());
        // The index this test's request will take among those already recorded.
        int before = SERVER.requests.size();
        fill(form, "mario.rossi@example.com");
        form.findViewById(R.id.send_button).performClick();

        assertEquals(string(R.string.form_sent_correctly), waitForDialog());
        Map<String, String> request = SERVER.requests.get(before);
        // The server's parameter names differ from the view ids: the code is sent as codice, the
        // supplier code as codice_fornitore and the message as richiesta.
        assertEquals("PRD-002", request.get("codice"));
        assertEquals("RN-600", request.get("codice_fornitore"));
        assertEquals("mario.rossi@example.com", request.get("email"));
        assertEquals("Vorrei un preventivo", request.get("richiesta"));
        pressOk();
        // Pressing OK after a successful send finishes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void emptyFieldsAndBadMailAreMarkedAndNotSent() throws Exception {
        FormActivity form = form();
        int before = SERVER.requests.size();
        form.findViewById(R.id.send_button).performClick();
        for (int field : FIELDS) {
            // Each empty field gets its own error.
            assertNotNull(((EditText) form.findViewById(field)).getError());
        }
        // An empty mail gets the valid_mail_no_space error rather than valid_mail.
        assertEquals(string(R.string.valid_mail_no_space), ((EditText) form.findViewById(R.id.mail)).getError().toString());

        fill(form, "mario.rossi@example");
        ((EditText) form.findViewById(R.id.mail)).setError(null);
        // The earlier error was cleared first, so the error read next comes from this send.
        form.findViewById(R.id.send_button).performClick();
        // A mail with no dot in its domain is rejected with valid_mail.
        assertEquals(string(R.string.valid_mail), ((EditText) form.findViewById(R.id.mail)).getError().toString());
        // Waits so that a send, had one started, would have reached the server before the counts
        // are compared.
        Thread.sleep(200);
        assertNull(dialogText());
        assertEquals(before, SERVER.requests.size());
    }

    @Test
    public void unreachableServerReportsErrorAndKeepsForm() throws Exception {
        // Stopped so that the post cannot connect.
        SERVER.stop();
        try {
            FormActivity form = form();
            fill(form, "mario.rossi@example.com");
            form.findViewById(R.id.send_button).performClick();
            assertEquals(string(R.string.form_sent_error), waitForDialog());
            pressOk();
            // After an error, OK leaves the form open with its fields filled.
            assertFalse(form.isFinishing());
        } finally {
            // Restarted in finally, so later tests find the server at the same address even when
            // this test fails.
            restartServer();
        }
    }
}
