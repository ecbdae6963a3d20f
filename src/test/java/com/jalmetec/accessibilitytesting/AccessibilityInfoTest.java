/*
 * Runs AccessibilityInfo's report under Robolectric with fake installed screen readers, fake
 * running services, a fake status content provider and a forced SDK level, then checks lines of
 * the report text. installReader registers a package whose service declares spoken feedback.
 * setSdk rewrites Build.VERSION.SDK_INT, and restoreSdk puts back the value captured when each
 * test instance was built. StatusProvider keeps its state in static fields, so a test can choose
 * what the provider returns and later inspect the cursor it handed out.
 */
package com.jalmetec.accessibilitytesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is created, before any test calls setSdk, so it holds the
     * runner's own level.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    /** Installs a package with a spoken-feedback accessibility service. */
    static void installReader(final String packageName, final String versionName) throws Exception {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        final ComponentName service = new ComponentName(packageName, packageName + ".ReaderService");
        // The filter pairs the accessibility-service action with the spoken-feedback category,
        // which is the combination these tests treat as a screen reader.
        final IntentFilter filter = new IntentFilter("android.accessibilityservice.AccessibilityService");
        filter.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");
        // Fetches the application afresh because the method is static; MainActivityTest calls it
        // too.
        final ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, filter);
    }

    public static class StatusProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. The test sets status
         * before querying and reads last afterwards.
         */
        static Integer status;
        static Cursor last;
        @Override public boolean onCreate() { return true; }
        /**
         * Returns a one-column cursor that holds a single row with status when it is set, or no
         * rows when it is null. Storing it in last lets a test check whether the caller closed it.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            final MatrixCursor cursor = new MatrixCursor(new String[] {"status"});
            if (status != null) {
                cursor.addRow(new Object[] {status});
            }
            return last = cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void setSdk(final int value) {
        // Overwrites the static SDK_INT by reflection so the code under test branches as it would
        // on another release. The change outlives the test unless restoreSdk runs.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", value);
    }

    @After
    public void restoreSdk() {
        setSdk(sdk);
    }

    @Test
    public void belowOreoReadersWithARunningServiceAreOn() throws Exception {
        installReader("org.reader.one", "1.5");
        installReader("org.reader.two", "2.0");
        // N_MR1 is the last release below Oreo. With readers installed but no service running, the
        // report says Explore by Touch is off.
        setSdk(Build.VERSION_CODES.N_MR1);
        assertTrue(AccessibilityInfo.getAccessibilityReport(app).contains("Explore by Touch check: false\n"));

        final ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // This running service's class differs from the installed ReaderService and only the
        // package matches. Even so, the report counts org.reader.one as on, with one reader
        // running.
        running.service = new ComponentName("org.reader.one", "org.reader.one.Other");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        final String report = AccessibilityInfo.getAccessibilityReport(app);
        assertTrue(report, report.contains("Explore by Touch check: true\n"));
        assertTrue(report, report.contains("org.reader.one, version: 1.5, is ON\n"));
        assertTrue(report, report.contains("org.reader.two, version: 2.0, is OFF\n"));
        assertTrue(report, report.endsWith("\nScreen readers running: 1"));
    }

    @Test
    public void belowApi14ExploreByTouchComesFromTheStatusProviders() throws Exception {
        installReader("org.reader.one", "1.5");
        installReader("org.reader.two", "2.0");
        // The provider is registered under an authority inside org.reader.two, so the report reads
        // the Explore by Touch state through that package's provider.
        Robolectric.setupContentProvider(StatusProvider.class, "org.reader.two.providers.StatusProvider");
        // HONEYCOMB_MR2 is API 13, below ICE_CREAM_SANDWICH, so the report replaces the reader
        // list with a request to run on API 14.
        setSdk(Build.VERSION_CODES.HONEYCOMB_MR2);

        StatusProvider.status = 0;
        String report = AccessibilityInfo.getAccessibilityReport(app);
        assertTrue(report, report.contains("Explore by Touch check: false\n"));
        assertTrue(report, report.endsWith("\n\nList of screen readers:\n\n"
                + "Run this app on android API 14, that is ICE_CREAM_SANDWICH and above."));

        // A row holding 1 turns the check on, while 0 keeps it off.
        StatusProvider.status = 1;
        report = AccessibilityInfo.getAccessibilityReport(app);
        assertTrue(report, report.contains("Explore by Touch check: true\n"));

        // A provider with no rows counts as off, and its cursor is closed.
        StatusProvider.status = null;
        assertTrue(AccessibilityInfo.getAccessibilityReport(app).contains("Explore by Touch check: false\n"));
        assertTrue(StatusProvider.last.isClosed());
    }

    @Test
    public void fromOreoExploreByTouchFollowsTouchExploration() {
        // No setSdk here, so this runs at the runner's configured level, which the test expects to
        // be Oreo or later. At that level the check follows only the AccessibilityManager's touch
        // exploration flag.
        final AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setTouchExplorationEnabled(true);
        assertTrue(AccessibilityInfo.getAccessibilityReport(app).contains("Explore by Touch check: true\n"));
        shadowOf(manager).setTouchExplorationEnabled(false);
        assertTrue(AccessibilityInfo.getAccessibilityReport(app).contains("Explore by Touch check: false\n"));
    }

    @Test
    public void versionOfAMissingPackageIsZero() {
        // A package the package manager doesn't know yields the placeholder version 0.0.0 instead
        // of an error.
        assertEquals("0.0.0", AccessibilityInfo.getPackageVersion(app, "org.not.installed"));
    }
}
