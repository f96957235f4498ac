/*
 * Exposes static helpers that the Unity side calls to reach Android services: local push alarms,
 * clipboard, screen-on flags, device and emulator probes, network and Play Services checks, Play
 * Games capture and achievements, dialogs, expansion-file checks, notch and keyboard metrics, a
 * secondary cover display, and app-wide broadcasts. Almost every method goes through
 * UnityPlayer.currentActivity, so a live activity must exist before any of them is called. Results
 * reach Unity either as return values or through UnityPlayer.UnitySendMessage to a named object
 * and method. Dialogs, broadcasts and cover-display changes use the second path. Two pieces of
 * static state are shared: the lazily created display helper and the map of registered broadcast
 * receivers keyed by action name.
 */
package com.galvano.oceansandempires;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Tasks;
import com.galvano.android.http.OkHttpException;
import com.galvano.android.http.ResponseListener;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.account.core.JoypleGooglePlayGame;
import com.lge.display.DisplayManagerHelper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class COFPlugin
{
	/**
	 * Created lazily by initLGDisplayManager and reused by every cover-display method; it stays
	 * null when the helper class cannot be loaded, and every caller checks for that.
	 */
	private static DisplayManagerHelper mDisplayManagerHelper = null;
	/**
	 * Maps an action name to the one receiver registered for it, so registering the same action
	 * again can first unregister the old one; it is a plain HashMap with no locking.
	 */
	static HashMap<String, BroadcastReceiver> broadcastReceiverDictionary = new HashMap<>();

	// The request code is the push's id, so a new push with the same id replaces the pending one.
	public static void SendLocalPush(int id, long time_ms, String title, String message)
	{
		// The alarm fires LocalPushReceiver with all four values as extras; because RTC_WAKEUP is
		// used, time_ms is an absolute wall-clock time in milliseconds since the epoch, and the
		// alarm wakes the device.
		Intent intent = new Intent(UnityPlayer.currentActivity, LocalPushReceiver.class);
		intent.putExtra("id", id);
		intent.putExtra("time_ms", time_ms);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		// FLAG_UPDATE_CURRENT makes an existing pending intent with this id take the new extras
		// instead of keeping the old title and message.
		am.set(AlarmManager.RTC_WAKEUP, time_ms, PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Rebuilds a pending intent that matches the one SendLocalPush made for this id (same
	 * component and request code; extras play no part in the match), so the alarm can be cancelled
	 * without knowing its time or text.
	 */
	public static void CancelLocalPush(int id)
	{
		Intent intent = new Intent(UnityPlayer.currentActivity, LocalPushReceiver.class);
		AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

    public static void setNightPush(boolean bNightPush)
    {
        // Stored in default shared preferences under "nightPush"; apply() writes asynchronously,
        // so readers in this process see the value at once even before it reaches disk.
        PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity).edit().putBoolean("nightPush", bNightPush).apply();
    }

	/**
	 * Returns the SSID as the platform reports it, which may be wrapped in quotes; an empty string
	 * comes back only when no connection info is available.
	 */
	public static String GetWifiSSID()
	{
		// The application context is used so the WifiManager is not tied to the activity's
		// lifetime.
		WifiManager wifiManager = (WifiManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();

	        String ssid = "";
	        if(wifiInfo != null)
	        {
	            ssid = wifiInfo.getSSID();
	        }

		return ssid;
	}

	/**
	 * Takes the last signed-in Google account and, if there is one, waits on the Play Games videos
	 * client for the capture overlay intent and starts it with request code 0; any failure is only
	 * logged.
	 */
	public static void gpgsShowVideoOverlayRecord()
    {
		try{
			Log.d("Unity","JoypleGooglePlayGame.isPlayGameLoginIn() "+JoypleGooglePlayGame.getInstance().isPlayGmaeLoginIn());

			GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
			if (gsa != null)
			{
				// Tasks.await blocks the calling thread and throws if called on the main thread,
				// so this must run on a worker thread such as Unity's.
				UnityPlayer.currentActivity.startActivityForResult(Tasks.await(Games.getVideosClient(UnityPlayer.currentActivity, gsa).getCaptureOverlayIntent()), 0);
			}
		}
		catch (Exception e)
		{
			Log.w("GooglePlayServices", "gpgsShowVideoOverlayRecord,"+ e.getMessage());
		}
    }
	
	/**
	 * Returns the Play Games capture-support flag for the last signed-in account, waiting
	 * synchronously for the answer; false when nobody is signed in or the query throws.
	 */
	public static boolean gpgsIsCaptureSupported()
	{
		try
		{
			GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
			if (gsa != null)
			{
				return Tasks.await(Games.getVideosClient(UnityPlayer.currentActivity, gsa).isCaptureSupported());
			}
		}
		catch (Exception e)
		{
			Log.w("GooglePlayServices", "gpgsIsCaptureSupported,"+ e.getMessage());
		}
		return false;
	}

	/**
	 * Scans running app processes and returns the pid of the first whose package name matches
	 * exactly, or -1 when none does; with several processes for one package, list order decides.
	 */
	public static int getPid(String packageName) {
		List<AndroidAppProcess> AppProcessList = AndroidProcesses.getRunningAppProcesses();

		for (AndroidAppProcess rap: AppProcessList) {
			if (rap.getPackageName().equals(packageName)) {
				return rap.pid;
			}
		}
		return -1;
	}

	/**
	 * Unlocks the achievement only when the login check reports a signed-in player; the unlock
	 * task is not awaited, so its outcome never reaches this method, and both catches only log.
	 */
	public static void gpgsReportProgress(final String achievementID)
	{
		try{
			Log.d("Unity","gpgsShowVideoOverlayRecord "+JoypleGooglePlayGame.getInstance().isPlayGmaeLoginIn());

			if(JoypleGooglePlayGame.getInstance().isPlayGmaeLoginIn()) {
				try {
					GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);

					Games.getAchievementsClient(UnityPlayer.currentActivity, gsa).unlock(achievementID);
				} catch (Exception e) {
					Log.w("GooglePlayServices", "gpgsReportProgress," + e.getMessage());
				}
			}
		}
		catch (Exception e)
		{
			Log.w("GooglePlayServices", "gpgsShowVideoOverlayRecord,"+ e.getMessage());
		}
	}

	/**
	 * Finds this app's pid through getPid and asks ActivityManager for its memory info; the result
	 * is total PSS in kilobytes, or 0 when no pid is found.
	 */
	public static long getProcessMemory()
	{
		int pid = getPid(UnityPlayer.currentActivity.getPackageName());
		long ret = 0;
		if(pid > 0)
		{
			ActivityManager actMng = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
			int [] pids = new int [] { pid };

			Debug.MemoryInfo [] memInfos = actMng.getProcessMemoryInfo(pids);
			if (memInfos.length > 0)
			{
				// Only one pid is queried, so at most one entry comes back and the loop just
				// copies its total PSS.
				for (int i = 0, length = memInfos.length; i < length; i++)
				{
					Debug.MemoryInfo memoryInfo = memInfos [i];
					ret = memoryInfo.getTotalPss();
				}
			}
		}

		return ret;
	}

    /**
     * Posts r to the UI thread and silently drops any exception it throws; the call returns before
     * r runs, so callers get no result or error.
     */
    protected static void runSafe(final Runnable r) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    r.run();
                } catch (Exception ex) {}
            }
        });
    }

	/**
	 * Sets an unlabeled plain-text clip on the UI thread through runSafe; unlike
	 * CopyStringToClipboard it returns before the copy happens and hides any failure.
	 */
	public static void setCopyBufferString(final String text) {
        runSafe(new Runnable() {
		        @Override
		        public void run(){
		            ClipboardManager clipboard = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		            ClipData clip = ClipData.newPlainText(null, text);
		            clipboard.setPrimaryClip(clip);
		        }});
    }    

    /**
     * Window flags are changed on the UI thread; onPauseApp clears this same flag and onResumeApp
     * adds it back, so the three calls must follow the app lifecycle in that order.
     */
    public static void SetKeepScreenOn()
    {
        Log.d("unity", "SetKeepScreenOn");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public static void onPauseApp()
    {
        Log.d("unity", "onPauseApp");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                UnityPlayer.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public static void onResumeApp()
    {
        Log.d("unity", "onResumeApp");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Copies synchronously on the calling thread with the label "Text"; before Honeycomb it falls
     * back to the older text clipboard service.
     */
    public static void CopyStringToClipboard(String str)
    {
        android.text.ClipboardManager c;
        Log.d("unity", "CopyStringToClipboard");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            ClipData clip = ClipData.newPlainText("Text", str);
            ClipboardManager c2 = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            c2.setPrimaryClip(clip);
        }else{
            c = (android.text.ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            c.setText(str);
        }
    }

    /**
     * Reads only the first clip item, coercing non-text content such as a URI or intent to text;
     * returns an empty string when the clipboard holds no clip or no items.
     */
    public static String GetClipboardString()
    {
        android.text.ClipboardManager c;
        Log.d("unity", "GetClipboardString");
        String str = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            ClipboardManager c2 = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = c2.getPrimaryClip();

            if(clip != null && clip.getItemCount()>0) {
                CharSequence index = clip.getItemAt(0).coerceToText(UnityPlayer.currentActivity);
                str = index.toString();
            }
        }
        else
        {
            c = (android.text.ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence index = c.getText();
            if(index != null) {
                str = index.toString();
            }
        }
        return str;
    }

	public static String getBootloader()
	{
		return Build.BOOTLOADER;
	}

	public static boolean checkBlustack()
	{
		return false;
	}

	/**
	 * Reports an emulator when the kernel version mentions x86, when ANDROID_ID is empty, or when
	 * the product, hardware or bootloader fields match the listed markers. For example, a kernel
	 * version ending in "-x86_64" returns true before any Build field is read.
	 */
	public static boolean isEmulator()
	{
		String kernelVersion = System.getProperty("os.version");
		Log.d("Unity", "kernelVersion ="+kernelVersion);
		if( kernelVersion != null && kernelVersion.contains("x86") )
		{
			return true;
		}

		String android_id = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(android_id) ||
				"google_sdk".equals(Build.PRODUCT) ||
				"sdk".equals(Build.PRODUCT)||
				Build.HARDWARE.contains("unknown")||
				Build.BOOTLOADER.contains("nox"))
		{
			return true;
		}

		return false;
	}

	/**
	 * Narrower than isEmulator: it looks only at the product name and at a hardware name
	 * containing "vbox86".
	 */
	public static boolean isEmulatorTest()
	{
		if( "google_sdk".equals(Build.PRODUCT) || Build.HARDWARE.contains("vbox86") )
			return true;

		return false;
	}

	/**
	 * Probes write access to this app's obb directory by creating and deleting a scratch file; any
	 * exception, such as a missing directory or denied permission, returns true to mean permission
	 * is needed.
	 */
	public static boolean needFilePermission()
	{
		String pkgName = UnityPlayer.currentActivity.getPackageName();
		try
		{
			File tempFile = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + pkgName + "/test.txt");
			tempFile.createNewFile();
			tempFile.delete();
		} catch (Exception e)
		{
			Log.d("Unity", e.getMessage());
			return true;
		}
		return false;
	}

	public static void showAlertDialog(String title, String msg, String positiveText, String negativeText, final String callback, boolean isClose)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle(title).setMessage(msg)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				UnityPlayer.UnitySendMessage("@SocialManager", callback, "ok");
			}
		});
		if(isClose == false)
		{
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					UnityPlayer.UnitySendMessage("@SocialManager", callback, "no");
				}
			});

		}
		// Cancelling also reports "no", so Unity hears an answer even when the user backs out
		// instead of pressing a button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog){
				UnityPlayer.UnitySendMessage("@SocialManager", callback, "no");
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.show();
	}

	/**
	 * Works like the overload above, but objectName chooses the Unity object that receives the
	 * answer instead of it being fixed.
	 */
	public static void showAlertDialog(String title, String msg, String positiveText, String negativeText, final String objectName, final String callback, boolean isClose)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle(title).setMessage(msg)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				UnityPlayer.UnitySendMessage(objectName, callback, "ok");
			}
		});
		if(isClose == false)
		{
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					UnityPlayer.UnitySendMessage(objectName, callback, "no");
				}
			});

		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog){
				UnityPlayer.UnitySendMessage(objectName, callback, "no");
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.show();
	}

	/**
	 * True only for ConnectionResult.SUCCESS; states such as an update being required or services
	 * being disabled give false, as does any exception.
	 */
	public static boolean isGooglePlayServicesAvailable()
	{
		try
		{
			GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
			int status = googleApiAvailability.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
			if (status == ConnectionResult.SUCCESS)
				return true;
		}
		catch (Exception e)
		{
			Log.w("GooglePlayServices", "isGooglePlayServicesAvailable,"+ e.getMessage());
		}
		return false;
	}

	/**
	 * True when an active network exists and is connected or connecting, so a network that is
	 * still coming up already counts; no server is actually contacted.
	 */
	public static boolean isNetworkReachable() {

		boolean result = true;

		// ConnectivityManager 객체 얻음
		ConnectivityManager manager = (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = manager.getActiveNetworkInfo();

		if (ni != null && ni.isConnectedOrConnecting())
		{
		}
		else
		{
			Log.d("unity", "Network connect fail");
			result = false;
		}

		return result;
	}

	/**
	 * The advertising id lookup blocks and throws if called on the main thread; that failure, like
	 * any other, yields an empty string.
	 */
	public static String getGAID()
	{
		String gAdID;
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());
			gAdID = adInfo.getId();
		} catch (Exception e) {
			Log.w("GooglePlayServices", "getGAID "+e.getMessage());
			gAdID = "";
		}
		return gAdID;
	}

	/**
	 * Returns the "pushJson" extra of the intent that started the activity; when that extra is
	 * absent the result is null, because only an exception resets it to an empty string.
	 */
	public static String getPushJson()
	{
		String json = "";
		try {
			json = UnityPlayer.currentActivity.getIntent().getStringExtra("pushJson");
		} catch (Exception e) {
			Log.w("PushJson", "getPushJson,"+e.getMessage());
			json = "";
		}
		return json;
	}


	/**
	 * Encodes with the shared AES256Cipher instance and lets its exceptions reach the caller.
	 */
	static public String encAES(String str) throws Exception {
		AES256Cipher a256 = AES256Cipher.getInstance();
		return a256.AES_Encode(str);
	}

	/**
	 * Decodes with the same shared instance that encAES uses; exceptions reach the caller.
	 */
	static public String decAES(String enStr) throws Exception {
		AES256Cipher a256 = AES256Cipher.getInstance();
		return a256.AES_Decode(enStr);
	}

	// CHECK OBB
	private static String getObbFileName(int Version, String PackageName)
	{
		// Builds the main expansion path: version 42 and package a.b give
		// <storage>/Android/obb/a.b/main.42.a.b.obb. It returns null only if building the path
		// throws.
		String filePath = null;
		try {
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
					"/Android/obb/" +
					PackageName + "/" +
					"main." +
					Version + "." +
					PackageName + ".obb";
		} catch (Exception e) {
		}
		return filePath;
	}

	// CHECK OBB
	public static boolean checkExpansionFiles(String callback)
	{
		// Uses this app's versionCode to name the expected main expansion file. When that file is
		// missing it shows a one-button dialog whose answer goes to callback on "@SocialManager",
		// and returns false. A failed package lookup is only printed and counts as present.
		PackageManager pkmanager = UnityPlayer.currentActivity.getPackageManager();

		try {
			PackageInfo info = pkmanager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			String filePath = getObbFileName(info.versionCode, info.packageName);
			Log.d("COFPlugin", "filePath : " + filePath);

			File file = new File(filePath);
			if (!file.exists()) {
				showAlertDialog("FILE NOT FOUND OBB", "Please reinstall it.\nThe app will be terminated.", "CLOSE", "CLOSE", callback, true);
				return false;
			} else
				return true;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Compares the system status bar height with 24dp in pixels; at 480 dpi the scale is 3 and the
	 * default is 72 px, so a 96 px status bar returns true.
	 */
	public static boolean isNotch1()
	{
		int statusBarHeight = 0;
		int resourceId = UnityPlayer.currentActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			statusBarHeight = UnityPlayer.currentActivity.getResources().getDimensionPixelSize(resourceId);
		}
		// Density comes from the system display metrics, not the activity's resources.
		final float scale = Resources.getSystem().getDisplayMetrics().densityDpi / 160f;
		int defaultStatusBarHeight = Math.round(24 * scale);

		return statusBarHeight > defaultStatusBarHeight;
	}

    /**
     * Returns the system status bar height in pixels, or 0 when the dimension is not found; the
     * float always holds a whole number.
     */
    public static float getStatusBarHeight()
	{
		int statusBarHeight = 0;
		int resourceId = UnityPlayer.currentActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			statusBarHeight = UnityPlayer.currentActivity.getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}


	@TargetApi(Build.VERSION_CODES.P)
	public static boolean isNotch2()
	{
		// Expects the decor view to be attached to a window, since root insets exist only then;
		// any reported cutout gives true, and releases before P always give false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			DisplayCutout displayCutout = UnityPlayer.currentActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
			if(displayCutout != null)
				return true;
		}
		return false;
	}

	/**
	 * Root view height minus visible frame height; a 2400 px root with a visible frame from 0 to
	 * 1500 gives 900. Any part of the window hidden by system bars is counted as well.
	 */
	public static int GetKeyboardHeight(){
		View activityRootView = UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		if(activityRootView == null ) return 0;
		//r will be populated with the coordinates of your view that area still visible.
		Rect r = new Rect();
		activityRootView.getWindowVisibleDisplayFrame(r);
		int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		return heightDiff;
	}


	/**
	 * Looks up the helper class by name first, so on devices without it the ClassNotFoundException
	 * is swallowed and the helper stays null; the helper is created at most once.
	 */
	public static void initLGDisplayManager()
	{
		try
		{
			Class.forName("com.lge.display.DisplayManagerHelper");
			if(mDisplayManagerHelper == null)
				mDisplayManagerHelper = new DisplayManagerHelper(UnityPlayer.currentActivity);
		}
		catch (ClassNotFoundException e)
		{
		}
	}


	/**
	 * Creates the helper on first use; 0 means no helper could be made.
	 */
	public static int getLGDisplayState()
	{
		if(mDisplayManagerHelper == null) {
			initLGDisplayManager();
			if ( mDisplayManagerHelper == null ) return 0;
		}
		return mDisplayManagerHelper.getCoverDisplayState();
	}

	/**
	 * Cover states 3, 2 and 1 reach Unity as "enable", "disable" and "unmount", and any other
	 * state is ignored; nothing is registered when the helper cannot be created.
	 */
	public static void registerLGCoverDisplayStateCallback(final String objName, final String callback)
	{
		if( mDisplayManagerHelper == null ) {
			initLGDisplayManager();
			if ( mDisplayManagerHelper == null ) return;
		}

		mDisplayManagerHelper.registerCoverDisplayEnabledCallback("COF_LG_COVER_CALLBACK", new DisplayManagerHelper.CoverDisplayCallback() {

			public void onCoverDisplayEnabledChangedCallback(int state)
			{
				switch(state)
				{
					case 3: UnityPlayer.UnitySendMessage(objName, callback, "enable"); break;
					case 2: UnityPlayer.UnitySendMessage(objName, callback, "disable"); break;
					case 1: UnityPlayer.UnitySendMessage(objName, callback, "unmount");  break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Removes the callback under the same fixed key; does nothing if the helper was never created.
	 */
	public static void unregisterLGCoverDisplayCalback()
	{
		if( mDisplayManagerHelper == null ) return;

		mDisplayManagerHelper.unregisterCoverDisplayEnabledCallback("COF_LG_COVER_CALLBACK");
	}


	/**
	 * The earlier receiver for this action is removed first, so each action keeps at most one
	 * registered receiver; the new one forwards each broadcast's JsonData to objName.callbackName.
	 */
	public static void registerBroadcastReciver(String objName, String callbackName, String reciverFilterName)
	{
		unregisterBroadcastReciver(reciverFilterName);
		POCUnityBroadcastReciver br = new POCUnityBroadcastReciver(objName, callbackName);
		IntentFilter filter = new IntentFilter();
		filter.addAction(reciverFilterName);
		UnityPlayer.currentActivity.registerReceiver(br, filter);

		broadcastReceiverDictionary.put(reciverFilterName, br);
	}

	/**
	 * An unknown action is ignored, so calling this twice is harmless.
	 */
	public static void unregisterBroadcastReciver(String reciverFilterName)
	{
		if(broadcastReceiverDictionary.containsKey(reciverFilterName))
		{
			UnityPlayer.currentActivity.unregisterReceiver(broadcastReceiverDictionary.get(reciverFilterName));
			broadcastReceiverDictionary.remove(reciverFilterName);
		}
	}

	/**
	 * Puts jsonData under the "JsonData" key that POCUnityBroadcastReciver reads, so a receiver
	 * registered for the same action passes the text to Unity.
	 */
	public static void sendBroatcastMsg(String reciverFilterName, String jsonData)
	{
		Intent intent = new Intent(reciverFilterName);
		intent.putExtra("JsonData", jsonData);
		UnityPlayer.currentActivity.sendBroadcast(intent);
	}

    @TargetApi(Build.VERSION_CODES.P)
    public static void appToMainDisplay(String appName)
	{
		// Returns silently when the package has no launch intent; FLAG_ACTIVITY_CLEAR_TOP clears
		// activities above an existing instance of the target.
		Intent intent = UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage(appName);
		if (intent == null) return;
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityOptions options = ActivityOptions.makeBasic();
		options.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
		UnityPlayer.currentActivity.startActivity(intent,options.toBundle());
	}

	@TargetApi(Build.VERSION_CODES.P)
	public static void startAppToOtherDisplay(String appName)
 	{
		// Launches the named app on the display this app is not on. From the cover display it
		// targets the default display. From the default display it targets the cover display, but
		// only when the cover state is 3, the value the cover callback reports as "enable".
		// Nothing happens without a helper or a launcher activity.
		WindowManager wm = (WindowManager)UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
		int currentDisplayId = wm.getDefaultDisplay().getDisplayId();

		// cover display Id 얻기
		if(mDisplayManagerHelper == null) {
			initLGDisplayManager();
			if ( mDisplayManagerHelper == null ) return;
		}

		int coverDisplayId = mDisplayManagerHelper.getCoverDisplayId();
		if(isPackageInDevice(appName))
		{
			// isPackageInDevice has just found a launcher activity for this package, so a launch
			// intent is expected here.
			Intent intent = UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage(appName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ActivityOptions options = ActivityOptions.makeBasic();

			if(currentDisplayId == coverDisplayId)
			{
				options.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
				UnityPlayer.currentActivity.startActivity(intent, options.toBundle());
			}
			else if( currentDisplayId == Display.DEFAULT_DISPLAY )		// 현재 application 이 default display 에서 실행중이면 cover display 에서 앱 실행.(해당 기능이 설정된경우만 실행)
			{
				if( mDisplayManagerHelper.getCoverDisplayState() == 3 )
				{
					options.setLaunchDisplayId(coverDisplayId);
					UnityPlayer.currentActivity.startActivity(intent, options.toBundle());
				}
			}
		}
	}

	/**
	 * Checks whether the package owns a launcher activity, not merely whether it is installed;
	 * packages without a launcher entry return false.
	 */
	public static boolean isPackageInDevice(String packageName) {
		boolean isExist = false;

		PackageManager pkgMgr = UnityPlayer.currentActivity.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> mApps = pkgMgr.queryIntentActivities(mainIntent, 0);
		try {
			for (int i = 0; i < mApps.size(); i++) {
				if (mApps.get(i).activityInfo.packageName.equals(packageName)) {
					return true;
				}
			}
		} catch (Exception e) {
			isExist = false;
		}

		return isExist;
	}


	/**
	 * Turns a JSON response into one of two events: index 0 is reported on success and index 1 on
	 * failure, so the array must hold at least two events.
	 */
	public static class GalvanoNotificationResponseHandler2 implements ResponseListener<JSONObject>
	{
		private GalvanoEvent[] pairEvent;
		private GalvanoEventReceiver receiver;

		GalvanoNotificationResponseHandler2(GalvanoEvent[] events, GalvanoEventReceiver receiver)
		{
			pairEvent = events;
			this.receiver = receiver;
		}

		@Override
		public void onComplete(JSONObject result)
		{
			// Status 1 means success; a missing or non-numeric status reads as 0 and takes the
			// failure path.
			int returnCode = result.optInt("status");
			if (returnCode == 1)
			{
				receiver.onSuccessEvent(pairEvent[0], result);
			}
			else
			{
				// The failure path expects an "error" object that carries errorCode and errorType.
				JSONObject errorJSON = result.optJSONObject("error");

				int errorCode = errorJSON.optInt("errorCode");
				String errorType = errorJSON.optString("errorType");

				receiver.onFailedEvent(pairEvent[1], errorCode, errorType);
			}
		}

		public void onException(OkHttpException exception)
		{
			// Transport failures report error code 0 with the exception message as the error type.
			receiver.onFailedEvent(pairEvent[1], 0, exception.getMessage());
		}
	}
}
