/*
 * Gathers accessibility facts into a text report: whether accessibility is on, whether touch
 * exploration or a spoken-feedback service is active, and which spoken-feedback services are
 * installed, with their versions. getAccessibilityReport is the entry point. It calls
 * getAppVersion for the header, isScreenReaderActive below Oreo, and getPackageVersion for each
 * listed service. No state is kept between calls; every answer comes fresh from the Context's
 * PackageManager, ActivityManager, AccessibilityManager or ContentResolver. Below API 14 no list
 * is made, and from Oreo the running state of listed services is not reported.
 */
package com.jalmetec.accessibilitytesting;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityInfo {
    /**
     * Get version of the package
     * @param packageName package name
     * @return version of the installed package, or "0.0.0" if it is not found
     */
    public static String getPackageVersion(final Context context, final String packageName) {
        String version = "0.0.0";
        // Flags 0 asks for no extra package details, since only versionName is read. A missing
        // package throws, and the empty catch leaves the default in place.
        try {
            final PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = pkgInfo.versionName;
        }
        catch (final PackageManager.NameNotFoundException nnfe) {
        }
        return version;
    }
    /**
     * Get version of the Application
     * @return version of the Application, or "0.0.0" if it is not found
     */
    public static String getAppVersion(final Context context) {
        String version = "0.0.0";
        try {
            // Looks up this app's own package name through its ApplicationInfo, so the same
            // default applies if that lookup fails.
            final PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0);
            version = pinfo.versionName;
        }
        catch (final PackageManager.NameNotFoundException nnfe) {
        }
        return version;
    }
    /**
     * Returns 'true' if an installed spoken-feedback accessibility service is active.
     * <p>On Oreo and higher this always returns 'false'.
     * <p>From API 14 a service counts as active when its package has a running service;
     * below API 14 each service's status provider is asked.
     */
    @SuppressWarnings("deprecation")
    private static boolean isScreenReaderActive(final Context context) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false;
        }
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Matches services that declare the accessibility-service action together with the
            // spoken-feedback category. The same query is repeated in the older branch and in the
            // report.
            final Intent screenReaderIntent = new Intent("android.accessibilityservice.AccessibilityService");
            screenReaderIntent.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");
            final List<ResolveInfo> screenReaders = context.getPackageManager().queryIntentServices(screenReaderIntent, 0);

            //make a list of running services
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE is the maximum number of entries to return, so no running service
            // is cut off the list.
            final List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
            final List<String> serviceNames = new ArrayList<String>();
            for (final ActivityManager.RunningServiceInfo runningService : runningServices) {
                // Only package names are kept, so the match below is by package: any running
                // service of a reader's package counts, even one that is not the reader itself.
                serviceNames.add(runningService.service.getPackageName());
            }
            for (final ResolveInfo screenReader : screenReaders) {
                final String screenReaderPackageId = screenReader.serviceInfo.packageName;
                // The first match returns true; an empty reader list or no match falls through to
                // false.
                if (serviceNames.contains(screenReaderPackageId)) {
                    return true;
                }
            }
            return false;
        }
        else {
            final Intent screenReaderIntent = new Intent("android.accessibilityservice.AccessibilityService");
            screenReaderIntent.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");
            final List<ResolveInfo> screenReaders = context.getPackageManager().queryIntentServices(screenReaderIntent, 0);

            /**
             * Each screen reader reports its state through its status provider; a first column of 1 means enabled.
             */
            final ContentResolver cr = context.getContentResolver();
            boolean screenReaderEnabled = false;
            String screenReaderPackageId = "";
            for (final ResolveInfo screenReader : screenReaders) {
                screenReaderPackageId = screenReader.serviceInfo.packageName;
                //the status URI of the screen reader is <ScreenReaderPkg>.providers.StatusProvider
                final Uri screenReaderStatusDir = Uri.parse("content://" + screenReaderPackageId + ".providers.StatusProvider");
                // A reader without such a provider yields a null cursor and is skipped.
                final Cursor cursor = cr.query(screenReaderStatusDir, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // The cursor is closed before the status test so that the break does not
                        // leave it open. Any value other than 1 moves on to the next reader.
                        final int screenReaderStatus = cursor.getInt(0);
                        cursor.close();
                        if (screenReaderStatus == 1) {
                            screenReaderEnabled = true;
                            break;
                        }
                    } else {
                        cursor.close();
                    }
                }
            }
            return screenReaderEnabled;
        }
    }
    /**
     * Builds a text report of the accessibility state and of the installed spoken-feedback
     * accessibility services, with their versions and, below Oreo, whether they are running.
     */
    public static String getAccessibilityReport(final Context context) {
        String testRunResults = "";
        final AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        final boolean enabled = accessibilityManager.isEnabled();
        boolean exploreByTouch = false;
        // On Oreo and above the manager's touch-exploration flag is used. Below Oreo the
        // running-service check stands in for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            exploreByTouch = accessibilityManager.isTouchExplorationEnabled();
        } else {
            exploreByTouch = isScreenReaderActive(context);
        }

        // The header reads as "<package> <version> results:", then one line each for the two
        // checks, then the list title, each followed by a blank line.
        testRunResults = testRunResults + (context.getPackageName()
                        + " "
                        + getAppVersion(context)
                        + " results:\n"
                        + "\n"
                        + "Simple accessibility check: "
                        + String.valueOf(enabled)
                        + "\n"
                        + "Explore by Touch check: "
                        + String.valueOf(exploreByTouch)
                        + "\n"
                        + "\nList of screen readers:\n"
                        + "\n"

        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            final Intent screenReaderIntent = new Intent("android.accessibilityservice.AccessibilityService");
            screenReaderIntent.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");
            final List<ResolveInfo> screenReaders = context.getPackageManager().queryIntentServices(screenReaderIntent, 0);
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            //running services cannot be checked on Oreo and higher
            final List<ActivityManager.RunningServiceInfo> runningServices = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? null : am.getRunningServices(Integer.MAX_VALUE);
            final List<String> serviceNames = new ArrayList<String>();
            if (runningServices != null) {
                for (final ActivityManager.RunningServiceInfo runningService : runningServices) {
                    serviceNames.add(runningService.service.getPackageName());
                }
            }
            int countActiveScreenReaders = 0;
            for (final ResolveInfo screenReader : screenReaders) {
                final String screenReaderPackage = screenReader.serviceInfo.packageName;
                final String screenReaderPackageVersion = AccessibilityInfo.getPackageVersion(context, screenReaderPackage);
                // Each reader adds one line, e.g. "pkg, version: 1.2, is ON". A reader whose
                // version lookup fails shows "0.0.0".
                testRunResults = testRunResults + screenReaderPackage + ", version: " + screenReaderPackageVersion;
                if ( runningServices == null) {
                    testRunResults = testRunResults + "\n";
                }
                else if (serviceNames.contains(screenReader.serviceInfo.packageName)) {
                    // Counts per matching service, not per package: a package exposing two
                    // spoken-feedback services while running adds 2. Example: readers A (running)
                    // and B (not) give "Screen readers running: 1".
                    countActiveScreenReaders++;
                    testRunResults = testRunResults + ", is ON\n";
                }
                else {
                    testRunResults = testRunResults + ", is OFF\n";
                }
            }
            if ( runningServices == null) {
                testRunResults = testRunResults + "\n" +
                        "Screen readers running: on Oreo and higher devices, we cannot check if above screen readers are running or not.";
            }
            else {
                //add number of running screen readers at bottom of result msg
                testRunResults += "\nScreen readers running: " + countActiveScreenReaders;
            }
        } else {
            // Below API 14 this hint replaces the whole reader list.
            testRunResults = testRunResults + "Run this app on android API 14, that is ICE_CREAM_SANDWICH and above.";
        }

        return testRunResults;
    }
}
