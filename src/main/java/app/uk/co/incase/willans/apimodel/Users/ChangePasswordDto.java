/*
 * The password-change answer, exposing only its message text.
 */
package app.uk.co.incase.willans.apimodel.Users;

public class ChangePasswordDto {
    private String message;

    public String getMessage() {
        return message;
    }
}
