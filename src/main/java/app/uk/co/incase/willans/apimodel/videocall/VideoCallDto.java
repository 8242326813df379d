package app.uk.co.incase.willans.apimodel.videocall;

/**
 * The join endpoint's answer: the call's session and the address of its web room.
 */
public class VideoCallDto {
    private long id;
    private String session_id;
    private String url;

    /**
     * Only the room address is read; id and session_id have no getter.
     */
    public String getUrl() {
        return url;
    }
}
