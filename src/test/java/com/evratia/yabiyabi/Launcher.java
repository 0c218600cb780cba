/*
 * Boots the app against the local server and walks its screens. follow repeatedly lets the current
 * activity settle, opens any activity it started and stops at the first screen that starts
 * nothing. print then dumps every visible text in that screen's view tree. Each id in the click
 * property is tapped on the current screen and followed in the same way, so one run can reach
 * screens deeper in the app.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part under Robolectric. It starts the stub server, points the host
 * setting at it, launches the manifest's launcher activity and prints what each screen that opens
 * shows. -Dclick=id1,id2 taps those views in turn, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("port", 0));
        // commit writes the host synchronously, before any screen reads it.
        MyApp.getInstance().getSharedPreferences("yabiyabi", 0).edit().putString("host", server.getHost()).commit();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = follow(open(intent));
        // Splitting an unset property gives one empty string, which the empty check skips, as it
        // does empty names between commas.
        for (String id : System.getProperty("click", "").split(",")) {
            if (!id.isEmpty()) {
                System.out.println("-- tap " + id);
                activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
                activity = follow(activity);
            }
        }
        server.stop();
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets the screen load, opens whatever it starts, and prints the screen that stays. */
    private static Activity follow(Activity activity) throws Exception {
        while (true) {
            // Sleeping in real time between idles gives background threads about 2 seconds to post
            // their results to the main looper.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Chains such as welcome to main are followed until a screen starts nothing within
            // that time.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = open(next);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped; texts print in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
