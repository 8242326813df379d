package app.uk.co.incase.willans.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import app.uk.co.incase.willans.CaseSelectionActivity;
import app.uk.co.incase.willans.HomeActivity;
import app.uk.co.incase.willans.MyApplication;
import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.TestApp;
import app.uk.co.incase.willans.videocall.VideoCallActivity;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushMessageAndVideoCallTest {
    private final MyApplication app = MyApplication.getInstance();
    private final SharedPreferences preferences = app.getSharedPreferences("app.uk.co.incase.willans.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

    /** Delivers a data message to the service as the host does, and returns the notification it posts. */
    private Notification receive(Map<String, String> data) {
        // Robolectric creates the service and calls onCreate; the message is then delivered by
        // calling onMessageReceived directly.
        InCaseFirebaseMessagingService service = Robolectric.buildService(InCaseFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
        // get(0) takes the first notification; Robolectric gives each test a fresh application, so
        // earlier tests leave none behind.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    private static Intent tapped(Notification notification) {
        // When a pending intent holds several intents, as a back stack does, the last is the one
        // started on top, so that is the screen the tap opens.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void messageNotifiesOpensHomeAndRefreshesTheSelectedCase() {
        // Case 7 is selected before a message about case 8 arrives.
        preferences.edit().putLong("SELECTED_CASE_ID", 7).commit();
        Notification notification = receive(Map.of("title", "New message", "message", "Your contract is ready",
                "case_id", "8", "type", "document", "id", "102"));
        assertEquals("New message", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your contract is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent home = tapped(notification);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("document", home.getStringExtra("updateType"));
        assertEquals("102", home.getStringExtra("id"));
        // The request code travels as an extra on the intent so the opened screen can read it.
        assertEquals(924, home.getIntExtra("requestCode", 0));
        // The message switches the selected case to the one it names.
        assertEquals(8, preferences.getLong("SELECTED_CASE_ID", 0));
        // Case data is refreshed in the background, so the test polls until 9 updates for case 7
        // are stored.
        TestApp.await(() -> TestApp.count("SELECT COUNT(*) FROM CaseUpdate WHERE case_id = ?", 7) == 9);
        assertEquals(1, TestApp.count("SELECT COUNT(*) FROM `Case` WHERE id = ?", 7));
    }

    @Test
    public void caseMessageOpensCaseSelectionAndEmptyFieldsKeepDefaults() {
        // An empty title and missing message, id and case_id still post a notification.
        Notification notification = receive(Map.of("title", "", "type", "case"));
        // The empty title is replaced by the default title.
        assertEquals("InCase message", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(CaseSelectionActivity.class.getName(), tapped(notification).getComponent().getClassName());
        // After a case message, the test polls until case 7 shows 8 outstanding updates.
        TestApp.await(() -> TestApp.count("SELECT COUNT(*) FROM `Case` WHERE id = ? AND outstanding_updates = ?", 7, 8) == 1);
    }

    @Test
    public void newTokenIsSentAndSaved() {
        // The token is saved before the call returns, but registration with the server happens
        // later, which is why the saved value is asserted at once and the device list is awaited.
        Robolectric.buildService(InCaseFirebaseMessagingService.class).create().get().onNewToken("device-token-1");
        assertEquals("device-token-1", preferences.getString("FIREBASE_TOKEN", null));
        TestApp.await(() -> TestApp.server.devices().size() == 1);
        assertEquals("device-token-1", TestApp.server.devices().get(0).getAsJsonObject().get("token").getAsString());
        // The device is registered with type "fcm".
        assertEquals("fcm", TestApp.server.devices().get(0).getAsJsonObject().get("type").getAsString());
    }

    private VideoCallActivity join(long videoCallId) {
        // setup() takes the activity through create, start and resume, so joining starts as the
        // screen opens.
        return Robolectric.buildActivity(VideoCallActivity.class, new Intent(app, VideoCallActivity.class)
                .putExtra("VIDEO_CALL_ID", videoCallId)).setup().get();
    }

    @Test
    public void videoCallJoinsAndShowsItsRoomUntilEnded() {
        VideoCallActivity call = join(3);
        WebView room = call.findViewById(R.id.web_view_container);
        // The room URL is loaded only after the join request answers, so the test waits for it.
        TestApp.await(() -> shadowOf(room).getLastLoadedUrl() != null);
        assertTrue(shadowOf(room).getLastLoadedUrl().startsWith(TestApp.server.baseUrl() + "videocall/room/"));
        // Once the room is shown, the empty layout is hidden.
        assertEquals(View.GONE, call.findViewById(R.id.empty_layout).getVisibility());
        call.findViewById(R.id.end_call_button).performClick();
        // Pressing end finishes the activity.
        assertTrue(call.isFinishing());
    }

    @Test
    public void refusedJoinIsReportedAndCloses() {
        // Joining call 4 is refused; the activity finishes on its own, so the test waits for that
        // before reading the toast.
        VideoCallActivity call = join(4);
        TestApp.await(call::isFinishing);
        assertEquals(app.getString(R.string.video_call_join_error), ShadowToast.getTextOfLatestToast());
    }
}
