/*
 * Receives Firebase data messages and turns their key/value data into a title, body, image URL and
 * JSON string for UnityGCMNotificationManager. onMessageReceived picks which fields to read by the
 * marker key the data contains and falls back to the push_name string for the title. It posts a
 * big-text notification, or, when an image URL is present, a big-picture one once ImageLoader
 * delivers the bitmap. onNewToken stores each refreshed registration token through Util.
 */
package com.galvano.oceansandempires;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galvano.android.image.ImageWorker;
import com.galvano.platform.ImageLoader;
import com.unity3d.player.UnityPlayer;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityFCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Unity";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "[UnityFCMMessagingService] onMessageReceived: " + remoteMessage);

        boolean checkForeground = false; // 앱이 보일 때 표시 여부
        String pushJsonString = "";      // intent output으로 넘어가는 payload json String
        String dummyImg = "";
        String dummyTitle = "";
        String dummyMsg = "";
        String appName = "ONE";

        // Seconds since the epoch serve as the notification id, so a time of 1,234,567 ms gives id
        // 1234, and two messages in the same second share an id, the later one replacing the
        // earlier.
        int notificationID = (int) (System.currentTimeMillis() / 1000L);

        // A message without a data payload posts nothing.
        if(!remoteMessage.getData().isEmpty())
        {
            Set<String> keys = remoteMessage.getData().keySet();

            // Covert Json String
            JSONObject pushJsonObject = new JSONObject();
            // Copies each data pair into the JSON object; a pair that put rejects is logged and
            // left out while the rest are kept.
            for (String key : keys) {
                try {
                    pushJsonObject.put(key, remoteMessage.getData().get(key));
                } catch (JSONException e) {
                    Log.w(TAG, "[UnityFCMMessagingService] remoteMessageData Convert To JsonString Error" + e.getMessage());
                }
            }

            // Only the pushEvent branch below keeps this string for the launch intent; the other
            // two branches reset it to empty.
            pushJsonString     = pushJsonObject.toString();

            Log.d(TAG, "from: " + remoteMessage.getFrom());

            Log.d(TAG, "========== RemoteMessage Data Begin ==========");
            for (String key : keys) {
                Log.d(TAG, key + ": " + remoteMessage.getData().get(key));
            }
            Log.d(TAG, "========== RemoteMessage Data End ==========");

            // Data
            boolean checkNDreamInGamePush = remoteMessage.getData().containsKey("pushEvent");
            // These marker keys choose which data fields are read below; pushEvent wins when both
            // are present.
            boolean checkKaKaOPush = remoteMessage.getData().containsKey("zinny");

            try
            {
                // If reading the push_name string throws, appName stays "ONE" and is still used as
                // the fallback title.
                appName = Util.GetString(this, "push_name");
            }
            catch (Exception e)
            {
                Log.w(TAG, "[UnityFCMMessagingService] appName Exception", e);
            }

            // badge 키가 있으면 포그라운드일 때 표시하지 않음.
            checkForeground = remoteMessage.getData().containsKey("badge");

            // Here checkForeground keeps the badge-key result, while the other two branches force
            // it to true, so their notifications are always suppressed while the app is in the
            // foreground.
            if (checkNDreamInGamePush)
            {
                // NDream에서 보낸 푸시의 경우.
                if(remoteMessage.getData().containsKey("msg")) {
                    dummyMsg = remoteMessage.getData().get("msg");        // push body text
                }

                if(remoteMessage.getData().containsKey("img")) {
                    dummyImg = remoteMessage.getData().get("img");
                }
            }
            else if (checkKaKaOPush)
            {
                // 카카오톡에서 보낸 푸시 정보일 경우.
                if(remoteMessage.getData().containsKey("contentTitle"))  {
                    dummyTitle = remoteMessage.getData().get("contentTitle");
                }
                if(remoteMessage.getData().containsKey("contentText")) {
                    dummyMsg = remoteMessage.getData().get("contentText");        // push body text
                }
                if(remoteMessage.getData().containsKey("bigImageUrl")) {
                    dummyImg = remoteMessage.getData().get("bigImageUrl");
                }

                // JSon 데이터 초기화해줌.
                pushJsonString = "";
                checkForeground = true;
            }
            else
            {
                // 그 외의 경로로 푸시를 보낸 경우.
                if(remoteMessage.getData().containsKey("title"))  {
                    dummyTitle = remoteMessage.getData().get("title");
                }
                if(remoteMessage.getData().containsKey("body")) {
                    dummyMsg = remoteMessage.getData().get("body");        // push body text
                }
                if(remoteMessage.getData().containsKey("img")) {
                    dummyImg = remoteMessage.getData().get("img");
                }

                // JSon 데이터 초기화해줌.
                pushJsonString = "";
                checkForeground = true;
            }

            dummyTitle = (dummyTitle.isEmpty()) ? appName : dummyTitle; // title이 받지 않았을 경우 기본값은 app name.

            // Final copies let the anonymous image listener below capture these values.
            final int id = notificationID;

            final String pushTitle = dummyTitle;
            final String pushMsg = dummyMsg;
            final String pushImg = dummyImg;
            final boolean isCheckForeground = checkForeground;
            final String pushJsonForDeeplinkStr = pushJsonString;

            // Nothing is posted unless the body text is non-empty, even when a title or image URL
            // is present.
            final String tag = "[UnityFCMMessagingService] ";

            // dummy String : 이미지가 있를 때는 bigpicutre로 없을 때는 bigtext로 동작.
            if (!TextUtils.isEmpty(pushMsg))
            {
                Log.d(TAG, tag + "title is " + pushTitle);

                if (TextUtils.isEmpty(pushImg))
                {
                    // With no image URL, the notification is posted at once in big-text form.
                    UnityGCMNotificationManager.sendNotification_BigText(this, pushTitle, pushMsg, id, checkForeground, pushJsonString);
                }
                else
                {
                    // The listener needs this reference because inside it this means the listener
                    // itself.
                    final UnityFCMMessagingService service = this;

                    // The big-picture notification is posted only when onLoadingComplete runs,
                    // which may be after onMessageReceived has returned.
                    ImageLoader.getInstance(this).loadBitmap(pushImg, new ImageWorker.ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(Bitmap bitmap) {
                            UnityGCMNotificationManager.sendNotification_BigPicture(
                                    service, pushTitle, pushMsg, bitmap, id, isCheckForeground, pushJsonForDeeplinkStr
                            );
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onNewToken (String token){
        Log.d(TAG, "[UnityFCMMessagingService] onNewToken: " + token);
        // The current Unity activity, not this service, is passed as the context for saving the
        // token.
        Util.SaveDeviceToken(UnityPlayer.currentActivity, token);
    }
}
