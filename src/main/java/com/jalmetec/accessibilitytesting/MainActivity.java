/*
 * Shows one screen whose button runs the accessibility report, appends device build details,
 * displays the text and, from Honeycomb, copies it to the clipboard. onCreate inflates the layout
 * and wires the button. onResume posts a delayed hint toast each time the screen comes back to the
 * front.
 */
package com.jalmetec.accessibilitytesting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends android.app.Activity {

    /**
     * Does nothing for a null context, a null message or a negative delay. The instant toast
     * always uses LENGTH_LONG whatever duration is passed. The Handler binds to the calling
     * thread's Looper, so this must run on a thread that has one, such as the UI thread.
     */
    public static void showDelayedToast(final Context context, final String messageWhenVisible, final int duration, final long millisecondsDelayWhenNotInstant)
    {
        //with no delay the toast is also shown at once, then again after the (zero) delay
        if (context != null && messageWhenVisible != null && millisecondsDelayWhenNotInstant >= 0)
        {
            if (millisecondsDelayWhenNotInstant == 0)
            {
                Toast.makeText(context, messageWhenVisible, Toast.LENGTH_LONG).show();
            }
            final Runnable runnable = new Runnable() {
                public void run() {
                    Toast.makeText(context, messageWhenVisible, duration).show();
                }
            };
            new Handler().postDelayed(runnable, millisecondsDelayWhenNotInstant);
        }
    }
    /**
     * The report is rebuilt on every click, so it reflects the accessibility state at that moment,
     * not at launch.
     */
    private void setUpResultButton()
    {
        findViewById(R.id.action_accessibility_method1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                final String testRunResultsText = AccessibilityInfo.getAccessibilityReport(MainActivity.this) + ("\n\n\n" +
                        "Device manufacturer: " + android.os.Build.MANUFACTURER + "\n" +
                        "Model: " + android.os.Build.MODEL + "\n" +
                        "Product: " + android.os.Build.PRODUCT + "\n" +
                        "Android version: " + android.os.Build.VERSION.RELEASE + "\n" +
                        "SDK version: " + android.os.Build.VERSION.SDK_INT);
                ((TextView)findViewById(R.id.textView_result)).setText(testRunResultsText);

                // ClipboardManager and ClipData from android.content need Honeycomb. Older devices
                // only get a toast, and the text is still shown in the view.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    //send to clipboard
                    final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The first argument is the clip's user-visible label; only the second is the
                    // copied text.
                    final ClipData clip = ClipData.newPlainText("UtilityAccessibilityTesting results", testRunResultsText);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(MainActivity.this, "Results copied to clipboard", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(MainActivity.this, "Done checking for screen readers", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setUpResultButton, because findViewById would
        // otherwise return null for the button.
        setContentView(R.layout.activity_main);
        setUpResultButton();
    }
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The settings item is consumed without any action; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first start: the hint appears after 1000 ms with the
        // short duration, and is not shown at once because the delay is non-zero.
        showDelayedToast(this, "Press Button. " +
                "TalkBack state and running screen readers will be shown below the button and also copied to clipboard.", Toast.LENGTH_SHORT, 1000);
    }

}
