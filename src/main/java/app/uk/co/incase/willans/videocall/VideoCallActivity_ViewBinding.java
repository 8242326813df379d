/*
 * Looks up twenty views by id under a source view, stores them in fields of a VideoCallActivity
 * and clears them again on unbind. The one-argument constructor uses the activity's window decor
 * view as the source, so the activity's layout must already be set. Each lookup throws an
 * exception naming the field if the id is absent or the view is of another type, so the layout and
 * the field types must change together. unbind may run once; a second call throws.
 */
package app.uk.co.incase.willans.videocall;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.willans.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VideoCallActivity_ViewBinding implements Unbinder {
  private VideoCallActivity target;

  public VideoCallActivity_ViewBinding(VideoCallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoCallActivity_ViewBinding(VideoCallActivity target, View source) {
    this.target = target;

    target.recordingLayout = Utils.findRequiredViewAsType(source, R.id.recording_layout, "field 'recordingLayout'", LinearLayout.class);
    // Types follow the layout, not the field names: chatLayout comes from bottom_sheet,
    // minimiseViewButton and viewToggleButton are LinearLayouts, chatButton is a ConstraintLayout,
    // and endCallButton is a TextView.
    target.chatLayout = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'chatLayout'", LinearLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyView'", LinearLayout.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", ConstraintLayout.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mContainer'", ConstraintLayout.class);
    target.screenShareButtonLayout = Utils.findRequiredViewAsType(source, R.id.screen_share_button_layout, "field 'screenShareButtonLayout'", LinearLayout.class);
    target.screenShareButton = Utils.findRequiredViewAsType(source, R.id.screen_share_button, "field 'screenShareButton'", Button.class);
    // mWebViewContainer is bound as a WebView itself, so the layout must use a WebView under
    // web_view_container.
    target.mWebViewContainer = Utils.findRequiredViewAsType(source, R.id.web_view_container, "field 'mWebViewContainer'", WebView.class);
    target.minimiseViewButton = Utils.findRequiredViewAsType(source, R.id.minimise_view_button_layout, "field 'minimiseViewButton'", LinearLayout.class);
    target.chatButton = Utils.findRequiredViewAsType(source, R.id.chat_button_layout, "field 'chatButton'", ConstraintLayout.class);
    target.badgeNumber = Utils.findRequiredViewAsType(source, R.id.badge_number, "field 'badgeNumber'", TextView.class);
    target.endCallButton = Utils.findRequiredViewAsType(source, R.id.end_call_button, "field 'endCallButton'", TextView.class);
    target.swapCameraButton = Utils.findRequiredViewAsType(source, R.id.swap_camera_button, "field 'swapCameraButton'", ImageButton.class);
    target.audioToggleButton = Utils.findRequiredViewAsType(source, R.id.audio_button, "field 'audioToggleButton'", TextView.class);
    target.videoToggleButton = Utils.findRequiredViewAsType(source, R.id.video_button, "field 'videoToggleButton'", TextView.class);
    target.viewToggleButton = Utils.findRequiredViewAsType(source, R.id.switch_view_button_layout, "field 'viewToggleButton'", LinearLayout.class);
    target.switchViewButton = Utils.findRequiredViewAsType(source, R.id.switch_view_button, "field 'switchViewButton'", Button.class);
    // smallViewsRecyclerView is read from small_views_layout, which must therefore be a
    // RecyclerView.
    target.smallViewsRecyclerView = Utils.findRequiredViewAsType(source, R.id.small_views_layout, "field 'smallViewsRecyclerView'", RecyclerView.class);
    target.videoCardView = Utils.findRequiredViewAsType(source, R.id.video_card_view, "field 'videoCardView'", CardView.class);
    target.buttonLayout = Utils.findRequiredViewAsType(source, R.id.bottom_buttons_layout, "field 'buttonLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VideoCallActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled below, so the activity keeps no references to
    // these views after unbind.
    target.recordingLayout = null;
    target.chatLayout = null;
    target.emptyView = null;
    target.parentView = null;
    target.mContainer = null;
    target.screenShareButtonLayout = null;
    target.screenShareButton = null;
    target.mWebViewContainer = null;
    target.minimiseViewButton = null;
    target.chatButton = null;
    target.badgeNumber = null;
    target.endCallButton = null;
    target.swapCameraButton = null;
    target.audioToggleButton = null;
    target.videoToggleButton = null;
    target.viewToggleButton = null;
    target.switchViewButton = null;
    target.smallViewsRecyclerView = null;
    target.videoCardView = null;
    target.buttonLayout = null;
  }
}
