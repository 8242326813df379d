package app.uk.co.incase.willans.apimodel.Login;

/**
 * Whether an email address has an account, and whether its verification code was right.
 */
public class EmailDto {
    /**
     * The email is kept but never read; only the flags have getters.
     */
    private String email;
    private boolean exists;
    private boolean verified;

    public boolean isExists() {
        return exists;
    }

    public boolean isVerified() {
        return verified;
    }
}
