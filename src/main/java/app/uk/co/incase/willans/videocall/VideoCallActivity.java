/*
 * Control runs from onCreate, which binds the views, turns on JavaScript in the web view and calls
 * onJoinClick with the intent's call id. onJoinClick observes the repository's LiveData for this
 * activity's lifecycle and hands the result to onJoinSuccess or onJoinError. roomUrl carries the
 * room address from the observer to onJoinSuccess, so it must be set before that call.
 */
package app.uk.co.incase.willans.videocall;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.helpers.AuthorizationHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Joins the video call named by the VIDEO_CALL_ID extra with the stored login token, and shows the
 * call's web room once the API answers; a refused or failed join is reported and closes the
 * screen, as does the end call button.
 */
public class VideoCallActivity extends AppCompatActivity implements VideoCallListener {
    /**
     * Views bound by ButterKnife.bind in onCreate; each is null until then.
     */
    @BindView(R.id.recording_layout)
    LinearLayout recordingLayout;
    @BindView(R.id.bottom_sheet)
    LinearLayout chatLayout;
    @BindView(R.id.empty_layout)
    LinearLayout emptyView;
    @BindView(R.id.parent_view)
    ConstraintLayout parentView;
    @BindView(R.id.main_container)
    ConstraintLayout mContainer;
    @BindView(R.id.screen_share_button_layout)
    LinearLayout screenShareButtonLayout;
    @BindView(R.id.screen_share_button)
    Button screenShareButton;
    @BindView(R.id.web_view_container)
    WebView mWebViewContainer;
    @BindView(R.id.minimise_view_button_layout)
    LinearLayout minimiseViewButton;
    @BindView(R.id.chat_button_layout)
    ConstraintLayout chatButton;
    @BindView(R.id.badge_number)
    TextView badgeNumber;
    @BindView(R.id.end_call_button)
    TextView endCallButton;
    @BindView(R.id.swap_camera_button)
    ImageButton swapCameraButton;
    @BindView(R.id.audio_button)
    TextView audioToggleButton;
    @BindView(R.id.video_button)
    TextView videoToggleButton;
    @BindView(R.id.switch_view_button_layout)
    LinearLayout viewToggleButton;
    @BindView(R.id.switch_view_button)
    Button switchViewButton;
    @BindView(R.id.small_views_layout)
    RecyclerView smallViewsRecyclerView;
    @BindView(R.id.video_card_view)
    CardView videoCardView;
    @BindView(R.id.bottom_buttons_layout)
    LinearLayout buttonLayout;

    /**
     * Set from the join response just before onJoinSuccess loads it.
     */
    private String roomUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        // Must follow setContentView, since binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
        // Enabled before any page loads, so the room page's scripts can run.
        mWebViewContainer.getSettings().setJavaScriptEnabled(true);
        endCallButton.setOnClickListener(v -> finish());
        // A missing extra gives -1, which is still sent to the join call.
        onJoinClick(getIntent().getLongExtra("VIDEO_CALL_ID", -1));
    }

    @Override
    public void onJoinClick(long videoId) {
        // Observing with this activity as owner delivers the result only while the activity is
        // started, and drops the observer when it is destroyed.
        new VideoCallRepository().joinVideoCall(AuthorizationHelper.getAuthorizationToken(this), videoId).observe(this, response -> {
            // A null response, an unsuccessful status or an empty body all count as a failed join.
            if (response != null && response.isSuccessful() && response.body() != null) {
                roomUrl = response.body().getUrl();
                onJoinSuccess();
            } else {
                onJoinError();
            }
        });
    }

    @Override
    public void onJoinSuccess() {
        // Swaps the empty view for the call container before loading the room.
        emptyView.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
        mWebViewContainer.loadUrl(roomUrl);
    }

    @Override
    public void onJoinError() {
        Toast.makeText(this, R.string.video_call_join_error, Toast.LENGTH_LONG).show();
        // Closes the screen after the toast, so a failed join never leaves it open.
        finish();
    }
}
