/*
 * Starts HelloCpp and prints its content view tree, one line per view. Each line has two spaces of
 * indent per depth, the class name, the id's resource entry name (or "-" when the view has none),
 * and the quoted text for a TextView. It asserts nothing; the printed output is its whole result.
 */
package org.cocos2dx.hellocpp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Plays the host's part: starts HelloCpp and prints what its screen holds, one line a view. */
@RunWith(RobolectricTestRunner.class)
public class HelloCppLauncher {
    @Test
    public void launch() {
        HelloCpp activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
        // Runs posted work so that views added after setup are part of the printed tree.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), 0);
    }

    private static void print(View view, int depth) {
        String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println("  ".repeat(depth) + view.getClass().getName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + 1);
            }
        }
    }
}
