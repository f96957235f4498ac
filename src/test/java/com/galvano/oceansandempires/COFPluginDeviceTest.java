/*
 * Drives COFPlugin's device-facing static calls under Robolectric and checks their effects through
 * shadows. Messages sent to Unity are read back as log lines under the UnityPlayer tag, dialogs
 * through ShadowAlertDialog, and started activities through ShadowActivity. The plug-in's calls
 * take no context, so every test depends on the activity built in setUp. Many calls post their
 * work to the main looper, so a test must idle it before checking the result. After each test, the
 * saved Google account is cleared so the next test starts signed out.
 */
package com.galvano.oceansandempires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.galvano.platform.account.core.JoypleGooglePlayGame;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.lge.display.DisplayManagerHelper;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class COFPluginDeviceTest {

    private UnityPlayerActivity activity;
    private String pkg;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so window flags and dialogs
        // have a live activity to act on.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        pkg = activity.getPackageName();
    }

    @After
    public void signOut() throws Exception {
        Storage.getInstance(activity).clear();
        // Clearing Storage alone would leave the signed-in account cached in memory.
        rereadSavedSignIn();
    }

    // Play services reads the saved account once a process.
    private static void rereadSavedSignIn() throws Exception {
        // Nulling the cached static makes the next lookup rebuild it from Storage.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.gms.auth.api.signin.internal.zzp"), "zzbn", null);
    }

    private static void idle() {
        // Runs every task already posted to the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // The list holds every message sent to Unity in this test, in the order it was logged,
        // formatted as Object.Method(argument).
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static AlertDialog lastDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void clipboardCopiesAndReadsBack() {
        // The copy takes effect at once and can be read back without idling.
        COFPlugin.CopyStringToClipboard("invite 1");
        assertEquals("invite 1", COFPlugin.GetClipboardString());
        // setCopyBufferString posts its work, so idle must run before the read or the old text
        // would come back.
        COFPlugin.setCopyBufferString("invite 2");
        idle();
        assertEquals("invite 2", COFPlugin.GetClipboardString());
    }

    @Test
    public void keepScreenOnFollowsPauseAndResume() {
        // The request survives a pause: onPauseApp clears FLAG_KEEP_SCREEN_ON and onResumeApp sets
        // it again.
        COFPlugin.SetKeepScreenOn();
        idle();
        assertTrue(keepScreenOn());
        COFPlugin.onPauseApp();
        idle();
        assertFalse(keepScreenOn());
        COFPlugin.onResumeApp();
        idle();
        assertTrue(keepScreenOn());
    }

    private boolean keepScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void alertDialogsAnswerOkOrNoToUnity() {
        // The form without an object name answers to @SocialManager. The positive button sends ok,
        // while the negative button and a cancel both send no.
        COFPlugin.showAlertDialog("Quit", "Leave?", "Yes", "No", "OnQuit", false);
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        COFPlugin.showAlertDialog("Quit", "Leave?", "Yes", "No", "OnQuit", false);
        lastDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        COFPlugin.showAlertDialog("Quit", "Leave?", "Yes", "No", "OnQuit", false);
        lastDialog().cancel();
        // The form with an extra argument sends to that object, here Menu, instead of
        // @SocialManager.
        COFPlugin.showAlertDialog("Quit", "Leave?", "Yes", "No", "Menu", "OnQuit", false);
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("@SocialManager.OnQuit(ok)", "@SocialManager.OnQuit(no)",
                "@SocialManager.OnQuit(no)", "Menu.OnQuit(ok)"), unityMessages());

        // A final true hides the negative button (GONE) in both forms, leaving a single close
        // button.
        COFPlugin.showAlertDialog("Note", "Closing", "Close", "No", "OnNote", true);
        assertEquals(View.GONE, lastDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        COFPlugin.showAlertDialog("Note", "Closing", "Close", "No", "Menu", "OnNote", true);
        assertEquals(View.GONE, lastDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void checkExpansionFilesAsksOnlyWhenTheObbIsMissing() throws Exception {
        // With no OBB file present, the call returns false and shows a dialog whose positive
        // button reports ok to the callback.
        assertFalse(COFPlugin.checkExpansionFiles("OnObb"));
        AlertDialog asked = lastDialog();
        assertTrue(asked.isShowing());
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("@SocialManager.OnObb(ok)"), unityMessages());

        PackageInfo info = activity.getPackageManager().getPackageInfo(pkg, 0);
        // For versionCode 3 the expected file is Android/obb/<package>/main.3.<package>.obb under
        // external storage.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + info.versionCode + "." + pkg + ".obb");
        assertTrue(obb.getParentFile().mkdirs() && obb.createNewFile());
        assertTrue(COFPlugin.checkExpansionFiles("OnObb"));
        // The same dialog object is still the latest, which shows that no new dialog was opened
        // once the file exists.
        assertSame(asked, lastDialog());
    }

    @Test
    public void broadcastsReachUnityUntilUnregistered() {
        // Messages go to the given object and method with the broadcast text as the argument;
        // after unregistering, the second send reaches nothing.
        COFPlugin.registerBroadcastReciver("Relay", "OnBroadcast", "com.example.RELAY");
        COFPlugin.sendBroatcastMsg("com.example.RELAY", "{\"n\":1}");
        idle();
        COFPlugin.unregisterBroadcastReciver("com.example.RELAY");
        COFPlugin.sendBroatcastMsg("com.example.RELAY", "{\"n\":2}");
        idle();
        assertEquals(Collections.singletonList("Relay.OnBroadcast({\"n\":1})"), unityMessages());
    }

    @Test
    public void networkFactsFollowTheConnection() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HarbourNet");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The SSID comes back still wrapped in quotes, as WifiInfo reports it.
        assertEquals("\"HarbourNet\"", COFPlugin.GetWifiSSID());

        assertTrue(COFPlugin.isNetworkReachable());
        // With no active network the plug-in reports the network as unreachable.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(COFPlugin.isNetworkReachable());
    }

    @Test
    public void emulatorChecksFollowBuildAndroidIdAndKernel() {
        // System properties outlive the test, so os.version is restored in the finally block.
        String kernel = System.getProperty("os.version");
        try {
            System.setProperty("os.version", "5.10.0-android");
            ShadowBuild.setHardware("qcom");
            // With this kernel and hardware, an empty ANDROID_ID alone is enough to make
            // isEmulator true; a non-empty ID makes it false.
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
            assertTrue(COFPlugin.isEmulator());
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            assertFalse(COFPlugin.isEmulator());
            assertFalse(COFPlugin.isEmulatorTest());

            // Build.BOOTLOADER is set by reflection, and getBootloader returns that value as it
            // is.
            ReflectionHelpers.setStaticField(Build.class, "BOOTLOADER", "nox-1");
            assertEquals("nox-1", COFPlugin.getBootloader());
            assertTrue(COFPlugin.isEmulator());

            ReflectionHelpers.setStaticField(Build.class, "BOOTLOADER", "unknown");
            // A kernel version ending in -x86 marks an emulator even with a neutral bootloader.
            System.setProperty("os.version", "4.0.9-x86");
            assertTrue(COFPlugin.isEmulator());

            ShadowBuild.setHardware("vbox86");
            // isEmulatorTest reacts to the vbox86 hardware name, while checkBlustack stays false
            // for it.
            assertTrue(COFPlugin.isEmulatorTest());
            assertFalse(COFPlugin.checkBlustack());
        } finally {
            System.setProperty("os.version", kernel);
        }
    }

    @Test
    public void filePermissionAndInstalledPackages() {
        // The result is true until the app's obb directory exists.
        assertTrue(COFPlugin.needFilePermission());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg).mkdirs());
        assertFalse(COFPlugin.needFilePermission());

        // This package is installed but declares no activity, so isPackageInDevice reads it as
        // absent while the app's own package reads as present.
        PackageInfo noLauncher = new PackageInfo();
        noLauncher.packageName = "com.example.nolauncher";
        shadowOf(activity.getPackageManager()).installPackage(noLauncher);
        assertTrue(COFPlugin.isPackageInDevice(pkg));
        assertFalse(COFPlugin.isPackageInDevice("com.example.nolauncher"));
    }

    @Test
    public void screenFacts() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = activity.getResources().getDimensionPixelSize(id);
        assertTrue(statusBar > 0);
        assertEquals(statusBar, COFPlugin.getStatusBarHeight(), 0);
        float density = activity.getResources().getDisplayMetrics().densityDpi / 160f;
        // isNotch1 is true when the status bar is taller than 24 dp; at densityDpi 480 the density
        // is 3, so the threshold is 72 px.
        assertEquals(statusBar > Math.round(24 * density), COFPlugin.isNotch1());
        // Only called, to show that it returns without throwing here.
        COFPlugin.isNotch2();
        assertTrue(COFPlugin.GetKeyboardHeight() >= 0);
    }

    @Test
    public void memoryOfAnAppWithNoProcessIsNothing() {
        // No running process is recorded for the package, so getPid gives -1 and getProcessMemory
        // gives 0.
        assertEquals(-1, COFPlugin.getPid(pkg));
        assertEquals(0, COFPlugin.getProcessMemory());
    }

    @Test
    public void googlePlayCallsWithoutPlayServicesFailQuietly() {
        // Without Play services, getGAID returns an empty string, the overlay starts no activity
        // and capture is reported as unsupported.
        assertFalse(COFPlugin.isGooglePlayServicesAvailable());
        assertEquals("", COFPlugin.getGAID());
        COFPlugin.gpgsShowVideoOverlayRecord();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(COFPlugin.gpgsIsCaptureSupported());
    }

    @Test
    public void playGamesCallsUseTheSignedInAccount() throws Exception {
        // Saves a default signed-in account and resets the cache so the plug-in sees a signed-in
        // player.
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(GoogleSignInAccount.createDefault(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        rereadSavedSignIn();

        // The calls run on a separate thread, as calls from Unity do. get() waits for each call
        // and rethrows any failure it raised.
        ExecutorService unityThread = Executors.newSingleThreadExecutor();
        unityThread.submit(COFPlugin::gpgsShowVideoOverlayRecord).get();
        // A non-null action shows that an intent was actually started for a result.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(unityThread.submit(COFPlugin::gpgsIsCaptureSupported).get());
        unityThread.shutdown();

        COFPlugin.gpgsReportProgress("first_battle");
        // While the login flag is off, reporting progress logs nothing to AchievementsClient.
        assertTrue(ShadowLog.getLogsForTag("AchievementsClient").isEmpty());
        JoypleGooglePlayGame.getInstance().setPlayGameLoginInForTest(true);
        try {
            COFPlugin.gpgsReportProgress("first_battle");
        } finally {
            // The flag lives on a singleton, so it is reset in finally to keep later tests logged
            // out.
            JoypleGooglePlayGame.getInstance().setPlayGameLoginInForTest(false);
        }
        assertEquals("unlock first_battle", ShadowLog.getLogsForTag("AchievementsClient").get(0).msg);
    }

    @Test
    public void lgCoverDisplayStateReachesUnityAndStartsApps() {
        DisplayManagerHelper.setCoverDisplayState(2);
        assertEquals(2, COFPlugin.getLGDisplayState());
        COFPlugin.registerLGCoverDisplayStateCallback("Cover", "OnCover");
        // Once registered, state 3 is reported as enable, 2 as disable and 1 as unmount; the 3
        // sent after unregistering reaches nothing.
        DisplayManagerHelper.setCoverDisplayState(3);
        DisplayManagerHelper.setCoverDisplayState(2);
        DisplayManagerHelper.setCoverDisplayState(1);
        COFPlugin.unregisterLGCoverDisplayCalback();
        DisplayManagerHelper.setCoverDisplayState(3);
        assertEquals(Arrays.asList("Cover.OnCover(enable)", "Cover.OnCover(disable)", "Cover.OnCover(unmount)"), unityMessages());

        ShadowActivity started = shadowOf(activity);
        // With the cover display in state 3, the app is launched with launchDisplayId 1.
        COFPlugin.startAppToOtherDisplay(pkg);
        assertEquals(1, launchDisplayId(started.getNextStartedActivityForResult()));
        COFPlugin.appToMainDisplay(pkg);
        assertEquals(0, launchDisplayId(started.getNextStartedActivityForResult()));
        // A package that isn't installed starts nothing.
        COFPlugin.appToMainDisplay("com.example.absent");
        assertNull(started.getNextStartedActivityForResult());
        DisplayManagerHelper.setCoverDisplayState(2);
        // In state 2, starting on the other display starts nothing.
        COFPlugin.startAppToOtherDisplay(pkg);
        assertNull(started.getNextStartedActivityForResult());
    }

    private static int launchDisplayId(ShadowActivity.IntentForResult started) {
        // Reads the target display from the launch options bundle, giving -1 when it is absent.
        return started.options.getInt("android.activity.launchDisplayId", -1);
    }
}
