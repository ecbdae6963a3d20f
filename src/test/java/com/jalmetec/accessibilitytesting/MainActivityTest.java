package com.jalmetec.accessibilitytesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Activity launch() throws Exception {
        final Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalmetec.accessibilitytesting");
        final Class<? extends Activity> launched =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launched, intent).setup().get();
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
}
