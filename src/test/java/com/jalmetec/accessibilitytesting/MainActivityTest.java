/*
 * Launches the app's launcher activity under Robolectric and checks its layout, the delayed hint
 * toast, the options menu, and the button that shows the accessibility report and copies it to the
 * clipboard. The main looper's clock only moves when idleFor advances it, so toasts posted with a
 * delay appear only then. showDelayedToast is also called directly to test how it handles missing
 * inputs and a zero delay.
 */
package com.jalmetec.accessibilitytesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launch() throws Exception {
        // Resolves the activity through the package's launcher intent, so the test fails if the
        // launcher stops pointing at MainActivity. setup() runs create, start and resume before
        // returning.
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.jalmetec.accessibilitytesting");
        final Class<? extends Activity> launched =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launched, intent).setup().get();
    }

    private static void idleFor(final long millis) {
        // Advances the paused main looper's clock by millis and runs every task that comes due,
        // which is what releases delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launcherStartsMainActivityWithButtonAndEmptyResult() throws Exception {
        final Activity activity = launch();
        assertTrue(activity instanceof MainActivity);
        final Button button = activity.findViewById(R.id.action_accessibility_method1);
        assertTrue(button.isShown());
        assertEquals("Check screen readers", button.getText().toString());
        final TextView result = activity.findViewById(R.id.textView_result);
        assertTrue(result.isShown());
        assertEquals("", result.getText().toString());
    }

    @Test
    public void hintToastComesOneSecondAfterResume() throws Exception {
        // Uptime is taken before launch. Subtracting the current uptime later stops the clock
        // exactly 999 ms after that point, one short of the one-second delay, however much launch
        // itself advanced the clock.
        final long resumed = SystemClock.uptimeMillis();
        launch();
        idleFor(resumed + 999 - SystemClock.uptimeMillis());
        assertNull(ShadowToast.getLatestToast());
        // The final millisecond reaches the delay, and the hint toast appears.
        idleFor(1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Press Button. TalkBack state"));
    }

    @Test
    public void settingsItemIsInTheMenuAndConsumed() throws Exception {
        final Activity activity = launch();
        final Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        // clickMenuItem reports whether the activity handled the item: true for the settings item,
        // false for an id that is not in the menu.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertFalse(shadowOf(activity).clickMenuItem(R.id.textView_result));
    }

    @Test
    public void buttonShowsAndCopiesTheReport() throws Exception {
        // Both readers are installed before launch so the report lists them. At this SDK their
        // lines carry versions but no ON or OFF state.
        AccessibilityInfoTest.installReader("org.reader.one", "1.5");
        AccessibilityInfoTest.installReader("org.reader.two", "2.0");
        final Activity activity = launch();
        activity.findViewById(R.id.action_accessibility_method1).performClick();

        final String shown = ((TextView) activity.findViewById(R.id.textView_result)).getText().toString();
        assertTrue(shown, shown.startsWith("com.jalmetec.accessibilitytesting 1.0 results:\n"));
        assertTrue(shown, shown.contains("org.reader.one, version: 1.5\n"));
        assertTrue(shown, shown.contains("org.reader.two, version: 2.0\n"));
        // On Oreo and later the report says running readers cannot be checked, instead of giving a
        // count.
        assertTrue(shown, shown.contains("\nScreen readers running: on Oreo and higher devices, we cannot check"));
        // Device details close the report. The SDK line expects 35, the level the runner is
        // configured for.
        assertTrue(shown, shown.endsWith("\n\n\nDevice manufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL
                + "\nProduct: " + Build.PRODUCT + "\nAndroid version: " + Build.VERSION.RELEASE + "\nSDK version: 35"));
        final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the shown text, and a confirmation toast must follow.
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Results copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void delayedToastNeedsContextMessageAndNoNegativeDelay() {
        // Each call lacks one input: no context, no message, or a negative delay. Even after 100
        // ms, none of them shows a toast.
        MainActivity.showDelayedToast(null, "hint", Toast.LENGTH_SHORT, 10);
        MainActivity.showDelayedToast(app, null, Toast.LENGTH_SHORT, 10);
        MainActivity.showDelayedToast(app, "hint", Toast.LENGTH_SHORT, -1);
        idleFor(100);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void zeroDelayShowsALongToastAtOnceAndAgainOnTheLooper() {
        // Zero delay shows a LENGTH_LONG toast at once. Idling then runs a posted task that shows
        // a second toast with the requested LENGTH_SHORT.
        MainActivity.showDelayedToast(app, "hint", Toast.LENGTH_SHORT, 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        idleFor(0);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
