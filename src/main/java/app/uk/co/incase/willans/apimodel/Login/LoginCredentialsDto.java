/*
 * Login result holding a token and the id of the user it belongs to.
 */
package app.uk.co.incase.willans.apimodel.Login;

public class LoginCredentialsDto {
    private String token;
    private long user_id;

    public String getToken() {
        return token;
    }

    public long getUser_id() {
        return user_id;
    }
}
