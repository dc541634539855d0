/*
 * Launches the app as the launcher does and prints a text dump of what appears: any message
 * dialogs, then the visible views of the home screen and of the first screen it starts. It waits
 * until the home screen either queues another activity or the update Check has ended with a dialog
 * showing. The recursive print walks the view tree, skips hidden branches and reports adapter
 * views only by their item count.
 */
package com.ixrorex.ixrorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixrorex.ixrorex.sync.Check;
import com.ixrorex.ixrorex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: opens the app as the launcher does (the manifest's Application, then
 * MainActivity) against the catalogue server stand-in, and prints what each screen shows.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        // Printing the address shows which server this run used.
        System.out.println("Catalogue server: " + SERVER.address());
        final Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stops when a next screen is queued, or when no Check task is set and a message dialog is
        // showing.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null || (Check.task == null && dialogText() != null));
        // Prints every dialog shown so far, not only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.message);
            if (message != null) {
                System.out.println("Messaggio: " + message.getText());
            }
        }
        print(home);
        // Unlike the peek above, this call removes the intent from the queue.
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next != null) {
            // Rebuilds the started screen from its class name with the same intent, so its extras
            // apply.
            print(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get());
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text takes precedence over a hint; an empty field with a hint prints the hint in
        // brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + " (" + ((TextView) view).getHint() + ")");
        } else if (view instanceof AdapterView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((AdapterView<?>) view).getCount() + " elementi");
        }
        // The children of an AdapterView are not walked; the count printed above stands for them.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
