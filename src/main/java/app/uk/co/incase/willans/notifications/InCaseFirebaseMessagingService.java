/*
 * Handles Firebase Cloud Messaging for the app. For each incoming message it reads the data
 * payload with fallback values and starts repository refreshes that depend on the message type and
 * the stored selected case. It then picks the screen to open and posts a high-priority
 * notification whose tap intent carries the message type and id. When Firebase issues a new token,
 * the token is posted to the server with the stored login token and also saved in the app's shared
 * preferences.
 */
package app.uk.co.incase.willans.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.uk.co.incase.willans.CaseSelectionActivity;
import app.uk.co.incase.willans.HomeActivity;
import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.apimodel.Device.DeviceDto;
import app.uk.co.incase.willans.networking.IncaseApiClient;
import app.uk.co.incase.willans.repositories.DeskDrawer;
import app.uk.co.incase.willans.repositories.Messaging;
import app.uk.co.incase.willans.repositories.Processes;
import app.uk.co.incase.willans.utilities.ApiUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * questionnaireId and completedAt are instance fields that are reset at the start of every message
 * before being read from the payload.
 */
public class InCaseFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Firebase_MSG";
    private String questionnaireId = "0";
    private String completedAt = "";
    private JSONObject jsonObject = new JSONObject();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The notification is built and posted before the sender is logged, all on the thread
        // Firebase calls this method on.
        sendNotification(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());
    }

    private void sendNotification(RemoteMessage remoteMessage) {

        String id = "0";
        // Without a "type" key the message counts as "document", so it takes the HomeActivity
        // branch below.
        String updateType = "document";
        String applicantId = null;
        questionnaireId = "0";
        String caseId = "";
        completedAt = "";
        String defaultTitle = "InCase message";
        String defaultBody = "";
        String defaultSound = "default";

        RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
        if (remoteNotification!=null) {
            Log.d("SERVICE_DEBUG", String.valueOf(remoteNotification.getBody()));
            Log.d("SERVICE_DEBUG", String.valueOf(remoteNotification.getTitle()));
        }

        Map<String, String> notificationDataMap = remoteMessage.getData();

        if (notificationDataMap != null) {
            // A key that is present but has an empty value keeps its default. For example,
            // "title":"" still shows the default title.
            if (remoteMessage.getData().containsKey("id") && !remoteMessage.getData().get("id").equals("")) {
                Log.d("SERVICE_DEBUG", remoteMessage.getData().get("id"));
                id = remoteMessage.getData().get("id");
            }
            if (remoteMessage.getData().containsKey("case_id") && !remoteMessage.getData().get("case_id").equals("")) {
                Log.d("SERVICE_DEBUG", remoteMessage.getData().get("case_id"));
                caseId = remoteMessage.getData().get("case_id");
            }
            if (remoteMessage.getData().containsKey("type") && !remoteMessage.getData().get("type").equals("")) {
                Log.d("SERVICE_DEBUG", remoteMessage.getData().get("type"));
                updateType = remoteMessage.getData().get("type");
            }
            if (remoteMessage.getData().containsKey("message") && !remoteMessage.getData().get("message").equals("")) {
                Log.d("SERVICE_DEBUG",remoteMessage.getData().get("message"));
                defaultBody = remoteMessage.getData().get("message");
            }

            if (remoteMessage.getData().containsKey("title") && !remoteMessage.getData().get("title").equals("")) {
                Log.d("SERVICE_DEBUG",remoteMessage.getData().get("title"));
                defaultTitle = remoteMessage.getData().get("title");
            }
            if (remoteMessage.getData().containsKey("sound") && !remoteMessage.getData().get("sound").equals("")) {
                Log.d("SERVICE_DEBUG",remoteMessage.getData().get("sound"));
                defaultSound = remoteMessage.getData().get("sound");
            }
            if (remoteMessage.getData().containsKey("applicant_id") && !remoteMessage.getData().get("applicant_id").equals("")) {
                Log.d("SERVICE_DEBUG",remoteMessage.getData().get("applicant_id"));
                applicantId = remoteMessage.getData().get("applicant_id");
            }
            if (remoteMessage.getData().containsKey("questionnaire_id") && !remoteMessage.getData().get("questionnaire_id").equals("")) {
                Log.d("SERVICE_DEBUG",remoteMessage.getData().get("questionnaire_id"));
                questionnaireId = remoteMessage.getData().get("questionnaire_id");
            }
            if (remoteMessage.getData().containsKey("completed_at") && !remoteMessage.getData().get("completed_at").equals("")) {
                Log.d("SERVICE_DEBUG",remoteMessage.getData().get("completed_at"));
                completedAt = remoteMessage.getData().get("completed_at");
            }
        }
        Log.d("SERVICE_DEBUG","onMessageReceive");
        Intent intent;
        // A "case" message refreshes the user's case list and opens case selection in a new task
        // with CLEAR_TOP. Request code 924 is added as an extra.
        if (updateType.equals("case")) {
            DeskDrawer repository = DeskDrawer.getInstance(this);
            repository.refreshCasesForUser(null);
            intent = new Intent(InCaseFirebaseMessagingService.this, CaseSelectionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("requestCode", 924);
        } else {
            SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

            // The stored selection is read before this message's case_id is saved. The refreshes
            // therefore target the previous case: with 12 stored and case_id "30", case 12 is
            // refreshed and then 30 is stored.
            Long selectedCaseId = preferences.getLong("SELECTED_CASE_ID", 0);
            // 0 is the "nothing selected" default, so no refresh starts when no case has been
            // chosen yet.
            if (selectedCaseId > 0) {
                ApiUtils.setEnvironmentSwitcherValues(this);
                DeskDrawer caseRepository = DeskDrawer.getInstance(this);
                Messaging messagingRepository = Messaging.getInstance(this);
                Processes processRepository = Processes.getInstance(this);

                caseRepository.refreshCaseDataForUser(null);
                messagingRepository.refreshMessagingForCase(selectedCaseId, null);
                processRepository.refreshProcessForCase(selectedCaseId);
            }
            if (!caseId.trim().isEmpty()){
                // case_id is expected as decimal text, e.g. "30" becomes 30L.
                Long longCaseId = Long.valueOf(caseId);
                preferences.edit().putLong("SELECTED_CASE_ID", longCaseId).apply();
            }

            intent = new Intent(InCaseFirebaseMessagingService.this, HomeActivity.class);

            // An "id-check" message refreshes case data and opens HomeActivity with no flags,
            // action or extras.
            if (updateType.equals("id-check")){
                DeskDrawer repository = DeskDrawer.getInstance(this);
                repository.refreshCaseData();

            } else {
                // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity instead of stacking a
                // new one. That activity then reads updateType, id and requestCode from the
                // extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction(Intent.ACTION_MAIN);

                intent.putExtra("updateType", updateType);
                intent.putExtra("id", id);
                intent.putExtra("requestCode", 924);
            }
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(InCaseFirebaseMessagingService.this);
        // Adding the parent stack means Back from the opened activity walks through its declared
        // parent activities, not straight out of the app.
        stackBuilder.addNextIntentWithParentStack(intent);

        // The id is epoch milliseconds. It is also the request code, so each notification keeps
        // its own PendingIntent and extras.
        int notificationID = (int)(new Date().getTime() % Integer.MAX_VALUE);
        // FLAG_UPDATE_CURRENT replaces the extras if a PendingIntent with the same request code
        // already exists.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                notificationID,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.default_notification_channel_id);

        Uri soundUri = null;
        if(defaultSound!=null && defaultSound.equals("default")) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            String ROOT = "android.resource://";
            String SEPERATOR = "/";
            String RAWPATH = "raw/";
            soundUri = Uri.parse(ROOT + getPackageName() + SEPERATOR + RAWPATH + defaultSound);
        }


        // PRIORITY_MAX and the per-notification sound govern devices before Oreo; from Oreo onward
        // the channel's importance and sound apply. Auto-cancel removes the notification when it
        // is tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground))
                        .setSmallIcon(R.drawable.notification_logo)
                        .setContentTitle(defaultTitle)
                        .setContentText(defaultBody)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must equal the one given to the builder. Creating a channel whose id already
            // exists does not change its importance after the user has seen it.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // Each message gets its own id, so notifications stack instead of replacing one another.
        notificationManager.notify(notificationID, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(token);

        // Saving reg id to shared prefs
        saveRegistrationTokenToSharedPrefs(token);
    }

    /**
     * Method to save reg id to shared preferences
     *
     * @param token registration id
     */
    private void saveRegistrationTokenToSharedPrefs(String token) {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        preferences.edit().putString("FIREBASE_TOKEN", token).apply();
    }

    /**
     * Method to send registration token to server.
     *
     * @param token The new firebase token.
     */
    private void sendRegistrationToServer(String token) {
        // The device is registered with the "fcm" kind and the new token.
        DeviceDto deviceDto = new DeviceDto("fcm",token);
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // If no login token is stored, a fixed placeholder string is used and the request is still
        // sent.
        String loginToken = preferences.getString("LOGIN_TOKEN", "DEFAULT!!!");
        IncaseApiClient.getAuthorizedInstance(loginToken, true).getDevicesApi()
                .sendDeviceToken(deviceDto).enqueue(new Callback<DeviceDto>() {
            @Override
            public void onResponse(Call<DeviceDto> call, Response<DeviceDto> response) {
                // The result is only logged; a failed send is not retried here.
                if (response.isSuccessful()) {
                    Log.d("FIREBASE_DEVICE_TOKEN","Device token has been sent sent");
                } else {
                    Log.d("FIREBASE_DEVICE_TOKEN","ERROR: Device token not sent");
                }
            }

            @Override
            public void onFailure(Call<DeviceDto> call, Throwable t) {
                Log.d("FIREBASE_DEVICE_TOKEN","ERROR: Device token not sent");
            }
        });

    }
}
