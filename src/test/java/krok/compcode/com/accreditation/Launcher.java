/*
 * The app's start on this host, where Robolectric stands in for the Android device: it starts the
 * activity that the manifest names as MAIN / LAUNCHER and prints the topics its list shows.
 * Not a test: plain `mvn test` skips it; run it with `mvn test -Dtest=Launcher`.
 */
package krok.compcode.com.accreditation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        // The topic list is read by an AsyncTask; run it in turn, then let the main looper deliver
        // its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView topics = activity.findViewById(android.R.id.list);
        for (int i = 0; i < topics.getCount(); i++) {
            System.out.println(topics.getItemAtPosition(i));
        }
    }
}
