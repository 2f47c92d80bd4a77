// Stands in for the Android device: it starts the events API stand-in and runs the app under
// Robolectric from its launcher activity, doing only what the device does (starting each activity
// the app asks for, running its timers), and prints and photographs each screen reached.
package eventshost;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Run with {@code mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false}. The
 * server's address goes to the app as {@code api.domain}; with {@code -Dapi.domain=...} given, the
 * app uses that server instead. Screens are saved as target/screens/N-ACTIVITY.png (1080x1920).
 * The run ends when the app, once settled, starts no further activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppHost {

    private static final int WIDTH = 1080, HEIGHT = 1920;
    /** How long the app's timers may run on one screen, on the app's clock. */
    private static final long TIMERS_MS = 10000;
    /** How long a screen must stay quiet, in real time, for its server answers to arrive. */
    private static final long QUIET_MS = 2000;

    @Test
    public void run() throws Exception {
        System.out.println("API: api.domain=" + AppTestSupport.startServer());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int n = 1; intent != null; n++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Intent next = settle(app);
            show(controller.get(), new File(screens, n + "-" + cls.getSimpleName() + ".png"));
            if (next == null) {
                break;
            }
            // The screen left behind goes to the background, or away when it finished itself.
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
            } else {
                controller.pause().stop();
            }
            intent = next;
        }
    }

    /** Runs the main looper and the app's timers until the app starts an activity or goes quiet. */
    private static Intent settle(Application app) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long timers = 0;
        long quietUntil = System.currentTimeMillis() + QUIET_MS;
        while (System.currentTimeMillis() < quietUntil) {
            looper.idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Duration due = looper.getNextScheduledTaskTime();
            long wait = due.toMillis() - SystemClock.uptimeMillis();
            if (!due.isZero() && timers + wait <= TIMERS_MS) {
                looper.idleFor(Duration.ofMillis(Math.max(wait, 0)));
                timers += Math.max(wait, 0);
                quietUntil = System.currentTimeMillis() + QUIET_MS;
            } else {
                Thread.sleep(50);
            }
        }
        return null;
    }

    /** Prints the activity, its title and visible texts, and saves the screen as a PNG. */
    private static void show(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("== " + activity.getClass().getName() + " | title: " + activity.getTitle() + " | " + png);
        printTexts(decor);
    }

    /** Each visible text, or the hint of an empty field, one a line. */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                System.out.println("   " + textView.getText());
            } else if (textView.getHint() != null && textView.getHint().length() > 0) {
                System.out.println("   [" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
