/*
 * Callbacks for joining a video call by id and for its outcome.
 */
package app.uk.co.incase.willans.videocall;

public interface VideoCallListener {

    void onJoinClick(long videoId);
    void onJoinSuccess();
    void onJoinError();
}
