package app.uk.co.incase.willans.apimodel.Device;

/**
 * A push token of this device; type names the push service, such as "fcm".
 */
public class DeviceDto {
    private String type;
    private String token;

    /**
     * Neither value is checked or changed here.
     */
    public DeviceDto(String type, String token) {
        this.type = type;
        this.token = token;
    }
}
