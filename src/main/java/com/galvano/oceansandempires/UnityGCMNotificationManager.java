/*
 * Builds and posts the app's notifications from push data in three forms (plain, big text and big
 * picture), plus a grouped inbox summary. Each posting method first returns early when
 * checkForeground is set and the app process is in the foreground. It then acquires PushWakeLock,
 * schedules its release on a Timer five seconds later, points the tap at the launch activity and
 * posts. The plain and big-text paths post under GROUP_KEY_INGAME and then call
 * sendStackNotificationIfNeeded, which folds two or more group members into one summary with a
 * fixed id. TextToHTML escapes message text before it is wrapped in font tags and parsed by
 * Html.fromHtml.
 */
package com.galvano.oceansandempires;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UnityGCMNotificationManager {

    static final String 	channelID = "channel";
    static final String 	channelName = "Notification";

    /**
     * Low-importance, silent channel used only for the group summary; on API 26 and later it is
     * created the first time a summary is needed.
     */
    static final String 	stackChannelID = "StackChannel";
    static final String 	stackChannelName = "StackNotification";

    // 인게임 알림을 하나의 그룹으로 묶는 키.
    static final String 	GROUP_KEY_INGAME = "group_key_ingame";

    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;
    private static final String TAG = UnityGCMNotificationManager.class.getSimpleName();
    /**
     * Fixed id of the group summary, so each new summary replaces the last; notifications with
     * this id are left out when counting group members.
     */
    public static final int TYPE_STACK                         = -1000;

    /**
     * Posts a plain title and body notification tagged GROUP_KEY_INGAME with id type, so a later
     * call with the same type replaces it; unlike the other paths, its launch intent carries no
     * pushJson extra and the summary gets an empty JSON string.
     */
    public static void showNotification(Context context, String messageTitle, String messageBody, int type, boolean checkForeground)
    {
        // 앱이 포그라운드 상태면 미노출
        if (checkForeground == true && isAppForeground(context))
            return;

        Log.d("unity", "Call showNotification");

        // The lock's flags wake and brighten the screen; the timer thread releases it after
        // defTimeOut ms and then cancels itself so the thread does not linger.
        PushWakeLock.acquireCpuWakeLock(context);
        int defTimeOut = 5000;
        final Timer timer = new Timer();
        TimerTask task = new TimerTask () {
            @Override
            public void run () {
                PushWakeLock.releaseCpuLock();
                timer.cancel();
            }
        };

        timer.schedule(task, defTimeOut);

        // Set default value
        int SmallPushIconID = context.getResources().getIdentifier("push_icon_small"   , "drawable", context.getPackageName());

        // pendingIntent
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TOP with SINGLE_TOP brings a running launch activity forward rather than stacking
        // a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // NotificationManager
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) { // Android 26 (8.0)
            // From API 26 a notification needs a channel; creating one whose id already exists
            // does not add a second channel, so repeating this on every call is harmless.
            NotificationChannel channel = new NotificationChannel("channel id","channel name", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(context.getApplicationContext(),channel.getId());
        }else{
            builder = new NotificationCompat.Builder(context.getApplicationContext());
        }

        builder = builder.setSmallIcon(SmallPushIconID);
        builder.setContentIntent(pendingIntent);

        // Set Text
        builder.setTicker(Html.fromHtml(messageTitle).toString() + "\n" + Html.fromHtml(messageBody).toString());
        builder.setContentText(Html.fromHtml(messageBody));
        builder.setContentTitle(Html.fromHtml(messageTitle));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setGroup(GROUP_KEY_INGAME);
        builder.setDefaults(
                Notification.DEFAULT_SOUND |
                        Notification.DEFAULT_LIGHTS |
                        Notification.DEFAULT_VIBRATE);

        // Show Notification
        nm.notify(GROUP_KEY_INGAME, type, builder.build());

        // Called after notify so this notification is already among the active group members that
        // get counted.
        sendStackNotificationIfNeeded(context, messageTitle, messageBody, "");
    }

    /**
     * Posts a notification whose expanded view shows the full message as big text; message may
     * carry a body and a summary separated by ∥.
     */
    public static void sendNotification_BigText(Context context, String title, String message, int type, boolean checkForeground, String jsonString){

        // 앱이 포그라운드 상태면 미노출
        if (checkForeground == true && isAppForeground(context))
            return;

        PushWakeLock.acquireCpuWakeLock(context);

        int defTimeOut = 5000;
        final Timer timer = new Timer();
        TimerTask task = new TimerTask () {
            @Override
            public void run () {
                PushWakeLock.releaseCpuLock();
                timer.cancel();
            }
        };

        timer.schedule(task, defTimeOut);

        // pendingIntent
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("pushJson", jsonString);
        // Every notification uses request code 0, so FLAG_UPDATE_CURRENT makes them share one
        // PendingIntent whose pushJson extra this call overwrites.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set default value
        int SmallPushIconID = context.getResources().getIdentifier("push_icon_small"   , "drawable", context.getPackageName());
        // getIdentifier returns 0 when the package has no drawable with the given name.
        int BigPushIconID   = context.getResources().getIdentifier("push_icon_big"     , "drawable", context.getPackageName());

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) { // Android 26 (8.0)
            NotificationChannel channel = new NotificationChannel("channel id","channel name", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);

            mBuilder = new NotificationCompat.Builder(context,channel.getId());
        }else{
            mBuilder = new NotificationCompat.Builder(context);
        }

        // The large icon is decoded from push_icon_big; title and text are set further down in
        // coloured form.
        mBuilder.setSmallIcon(SmallPushIconID   )
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), BigPushIconID))			// 큰 아이콘
                .setTicker(title)
                .setAutoCancel(true);



        NotificationCompat.BigTextStyle BTstyle = new NotificationCompat.BigTextStyle();
        BTstyle.setBigContentTitle(Html.fromHtml("<font color='#6B2E03'>"+title+"</font>"));				// 제목

        // 원래 푸시 문구
        // 정상 푸시 문구와 요약 푸시 문구 분리.
        String originalPushText = message;
        String pushText = "";
        String summarizePushText = "";

        // "Hello∥Short" gives pushText "Hello" and summary "Short", and text after a second ∥ is
        // dropped; because split with limit -1 keeps trailing empties, "Hello∥" gives an empty
        // summary that falls back to the title below.
        int textSeparateIndex = originalPushText.indexOf("∥");
        if(textSeparateIndex > -1)
        {
            String[] splitTextArray = originalPushText.split("∥", -1);
            // Escaping keeps <, > and & in the message from being read as markup once it is
            // wrapped in font tags.
            pushText = TextToHTML(splitTextArray[0]);
            summarizePushText = TextToHTML(splitTextArray[1]);
        }
        else
        {
            pushText = TextToHTML(originalPushText);
        }

        Log.d("unity", "original Text = " + originalPushText);
        Log.d("unity", "Push Text = " + pushText);
        Log.d("unity", "Summary Text = " + summarizePushText);

        BTstyle.bigText(Html.fromHtml("<font color='#4C654C'>"+ pushText +"</font>"));			// 내용
        if(! summarizePushText.isEmpty())
        {
            BTstyle.setSummaryText( summarizePushText ); // 요약본
        }
        else
        {
            BTstyle.setSummaryText( title );	// 요약본
        }

        int smallIconColor = 0xE17609;

        mBuilder.setStyle(BTstyle);
        mBuilder.setColor(smallIconColor); // Small Icon color.
        mBuilder.setContentTitle(Html.fromHtml("<font color='#6B2E03'>"+title+"</font>"));
        mBuilder.setContentText(Html.fromHtml("<font color='#4C654C'>"+ pushText +"</font>"));
        mBuilder.setContentIntent(pendingIntent);

        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE |
                Notification.DEFAULT_SOUND |
                Notification.DEFAULT_LIGHTS);

        mBuilder.setGroup(GROUP_KEY_INGAME);
        // Posted under the same tag as showNotification, so ids from both paths share one space.
        nm.notify(GROUP_KEY_INGAME, type, mBuilder.build());
        if(mBuilder != null)
        {
            Log.d("unity", "Inflate NotificationManager! ID = " + type);
        }

        // The summary takes this notification's title, and its tap intent carries this
        // notification's JSON.
        sendStackNotificationIfNeeded(context, title, message, jsonString);
    }

    /**
     * Posts a notification that expands to captionImage; it is called from the image loader's
     * completion callback with the downloaded bitmap.
     */
    public static void sendNotification_BigPicture(Context context, String title, String message, Bitmap captionImage, int type, boolean checkForeground, String jsonString){

        // 앱이 포그라운드 상태면 미노출
        if (checkForeground == true && isAppForeground(context))
            return;

        PushWakeLock.acquireCpuWakeLock(context);
        int defTimeOut = 5000;
        final Timer timer = new Timer();
        TimerTask task = new TimerTask () {
            @Override
            public void run () {
                PushWakeLock.releaseCpuLock();
                timer.cancel();
            }
        };

        timer.schedule(task, defTimeOut);

        // Set default value
        int SmallPushIconID = context.getResources().getIdentifier("push_icon_small"   , "drawable", context.getPackageName());
        int BigPushIconID   = context.getResources().getIdentifier("push_icon_big"     , "drawable", context.getPackageName());

        // pendingIntent
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("pushJson", jsonString);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        // NotificationManager
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) { // Android 26 (8.0)
            NotificationChannel channel = new NotificationChannel("channel id","channel name", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);

            mBuilder = new NotificationCompat.Builder(context.getApplicationContext(),channel.getId());
        }else{
            mBuilder = new NotificationCompat.Builder(context.getApplicationContext());
        }

        mBuilder.setSmallIcon(SmallPushIconID   )														// 작은 아이콘 (필수항목)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), BigPushIconID))			// 큰 아이콘
                .setTicker(title)																			// 상태바 메세지
                .setContentTitle(title)																		// 제목
                .setContentText(message)																	// 내용
                .setAutoCancel(true);

        // The downloaded image replaces the big icon decoded above as the large icon.
        mBuilder.setLargeIcon(captionImage);

        // bigPicture (이미지첨부)
        NotificationCompat.BigPictureStyle BPstyle = new NotificationCompat.BigPictureStyle();
        BPstyle.setBigContentTitle(Html.fromHtml("<font color='#6B2E03'>"+title+"</font>"));				// 제목
        // Only text before the first ∥ is shown, as the summary under the picture; "Sale∥Short"
        // shows "Sale".
        String[] splitTextArray = message.split("∥", -1);
        String newText = TextToHTML(splitTextArray[0]);
        BPstyle.setSummaryText(Html.fromHtml("<font color='#4C654C'>"+newText+"</font>"));		// 내용
        BPstyle.bigPicture(captionImage);																// 큰이미지

        mBuilder.setStyle(BPstyle);

        int smallIconColor = 0xE17609;

        mBuilder.setColor(smallIconColor); // Small Icon color.

        // pendingIntent
        mBuilder.setContentIntent(pendingIntent);

        // 기타 (소리, 진동, 빛)
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE |
                Notification.DEFAULT_SOUND |
                Notification.DEFAULT_LIGHTS);

        // These replace the plain title and text set in the builder chain with escaped, coloured
        // versions.
        mBuilder.setContentTitle(Html.fromHtml("<font color='#6B2E03'>"+title+"</font>"));
        mBuilder.setContentText(Html.fromHtml("<font color='#4C654C'>"+ newText +"</font>"));

        // android status bar message show
        nm.notify(type, mBuilder.build());
    }

    /**
     * Returns 0 if the app has no drawable named push_icon_small.
     */
    public static int getSmallIconID(Context context)
    {
        int SmallPushIconID = context.getResources().getIdentifier("push_icon_small"   , "drawable", context.getPackageName());
        return SmallPushIconID;
    }

    /**
     * Posts or refreshes the group summary once at least two GROUP_KEY_INGAME notifications of
     * this app are active.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void sendStackNotificationIfNeeded(Context context, String messageTitle, String messageBody, String jsonString)
    {
        // getActiveNotifications exists only from API 23, so older devices get no summary.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) // not supported under 6.0
            return;

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            Log.w(TAG, "[sendStackNotificationIfNeeded] NotificationManager is Null");
            return;
        }

        ArrayList<StatusBarNotification> groupedNotifications = new ArrayList<StatusBarNotification>();
        // Collects active group members, excluding the summary by its fixed id; three posted
        // notifications give size 3 and the text "3 new messages".
        for (StatusBarNotification sbn : nm.getActiveNotifications())
        {
            if (GROUP_KEY_INGAME.equals(sbn.getNotification().getGroup()) && sbn.getId() != TYPE_STACK)
                groupedNotifications.add(sbn);
        }

        // With zero or one member, nothing is posted here.
        if (groupedNotifications.size() > 1) // Over 2
        {
            NotificationCompat.Builder builder;
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) { // Android 26 (8.0)
                // An existing channel is reused, so these settings apply only when it is first
                // created.
                NotificationChannel mChannel = nm.getNotificationChannel(stackChannelID);
                if (mChannel == null)
                {
                    mChannel = new NotificationChannel(stackChannelID, stackChannelName, NotificationManager.IMPORTANCE_LOW);
                    mChannel.enableVibration(false);
                    mChannel.enableLights(false);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    nm.createNotificationChannel(mChannel);
                }

                builder = new NotificationCompat.Builder(context.getApplicationContext(), mChannel.getId());
            }
            else
            {
                // Below API 26 the channel id is ignored, so priority, visibility, category and
                // defaults are set on the builder instead.
                builder = new NotificationCompat.Builder(context, stackChannelID);
                builder.setCategory(Notification.CATEGORY_MESSAGE);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                builder.setPriority(Notification.PRIORITY_LOW);
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            }

            builder.setContentTitle(messageTitle)
                    .setContentText(groupedNotifications.size() + " new messages");

            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();

            int nCount = 0;
            for(StatusBarNotification activeSbn : groupedNotifications)
            {
                Bundle extras = activeSbn.getNotification().extras;
                // Lines come from EXTRA_BIG_TEXT, which the big-text notifications carry; plain
                // members from showNotification add no line but still count in the total.
                Object bigText = extras.get(Notification.EXTRA_BIG_TEXT);
                String stackNotificationLine = (bigText != null) ? bigText.toString() : null;
                if (stackNotificationLine != null)
                {
                    inbox.addLine(stackNotificationLine);
                    Log.d(TAG, "inbox_" + nCount + ": " + stackNotificationLine);
                    nCount++;
                }
            }

            inbox.setSummaryText(groupedNotifications.size() + " new messages");
            builder.setStyle(inbox);
            // setGroupSummary makes this the collapsed header that represents the group.
            builder.setGroup(GROUP_KEY_INGAME).setGroupSummary(true);

            // Small Icon Color ( R 17, G 137, B 176)
            int smallIconColor = 0x1189B0;
            builder.setColor(smallIconColor);

            int smallIconID = getSmallIconID(context);
            builder.setSmallIcon(smallIconID);

            builder.setAutoCancel(true);

            // pendingIntent
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Without a launch intent the summary is not posted at all.
            if (intent == null)
            {
                Log.w(TAG, "[sendStackNotificationIfNeeded] intent is null");
                return;
            }
            else
            {
                intent.putExtra("pushJson", jsonString);
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            // The same tag and TYPE_STACK are used every time, so the summary is updated in place
            // rather than duplicated.
            nm.notify(GROUP_KEY_INGAME, TYPE_STACK, builder.build());
        }
    }

    /**
     * Cancels every notification this app has posted, including the summary, using the current
     * Unity activity as context.
     */
    public static void clearAllNotifications(){
        NotificationManager nm = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Picks push_icon_small on API 21 and later, and the launcher icon below that.
     */
    private int getNotificationIcon(Context context) {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? context.getResources().getIdentifier("push_icon_small", "drawable", context.getPackageName()) : R.drawable.ic_launcher;
    }

    /**
     * Decodes a drawable and returns a filtered copy at half size, or null if decoding fails;
     * 200×150 becomes 100×75, and odd sizes round down, so 101 wide becomes 50.
     */
    public static Bitmap resize(Context context, int imgID) {
        // Get the source image's dimensions
        Bitmap decodeBitmap = BitmapFactory.decodeResource(context.getResources(), imgID);
        Bitmap resizedBitmap = null;

        if(decodeBitmap != null)
        {
            final double SCALE_FACTOR   = 0.5;
            double newwidth  = decodeBitmap.getWidth()  * SCALE_FACTOR;
            double newheight = decodeBitmap.getHeight() * SCALE_FACTOR;

            resizedBitmap = Bitmap.createScaledBitmap(decodeBitmap, (int)newwidth, (int)newheight, true);
        }

        return resizedBitmap;
    }

    /**
     * App가 핸드폰 화면에 보이는 여부를 패키지 이름을 이용하여 체크함.
     * @param context Context
     * @return App가 핸드폰 화면에 보이면 true, 보이지 않으면 false
     */
    public static Boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager
                .getRunningAppProcesses();
        // Returns true as soon as any process at foreground importance lists this package, and
        // false if none does.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Html tag 로 변환
     * @param srcString 원문
     * @return output
     */
    public static String TextToHTML(String srcString)
    {
        // Stays null if the loop throws, for instance when srcString is null, and that null is
        // returned.
        String rtnStr = null;
        try
        {
            StringBuffer strTxt = new StringBuffer("");
            int len = srcString.length();

            // Replaces <, > and & with entities and copies every other character; "a<b & c"
            // becomes "a&lt;b &amp; c".
            for ( int i = 0 ; i < len ; i++ )
            {
                char chrBuff = srcString.charAt(i);

                switch(chrBuff)
                {
                    case '<' :
                        strTxt.append("&lt;");
                        break;
                    case '>' :
                        strTxt.append("&gt;");
                        break;
                    case '&' :
                        strTxt.append("&amp;");
                        break;
                    default :
                        strTxt.append(chrBuff);
                        break;
                }
            }

            rtnStr = strTxt.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return rtnStr;
    }
}
