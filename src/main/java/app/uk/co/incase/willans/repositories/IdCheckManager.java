package app.uk.co.incase.willans.repositories;

import android.content.Context;

import app.uk.co.incase.willans.apimodel.IdCheck.ApplicantDto;
import app.uk.co.incase.willans.helpers.AuthorizationHelper;
import app.uk.co.incase.willans.networking.IncaseApiClient;

import com.sumsub.sns.core.data.listener.TokenExpirationHandler;

import java.io.IOException;

import timber.log.Timber;

/**
 * The applicant and SDK access token of the ID check in progress. applicant is the SDK's applicant
 * id, applicantApiId the API's id of the same applicant (-1 when there is none).
 */
public class IdCheckManager {
    /**
     * Built eagerly, but init must run before the token handler is used, since the handler reads
     * context.
     */
    private static final IdCheckManager instance = new IdCheckManager();

    private Context context;
    private String applicant;
    /**
     * Stays -1 until setApplicant, and a token requested before then is asked for applicant -1.
     */
    private long applicantApiId = -1;
    private String token;

    public static IdCheckManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getApplicant() {
        return applicant;
    }

    public long getApplicantApiId() {
        return applicantApiId;
    }

    /**
     * Both ids are set together so they always name the same applicant.
     */
    public void setApplicant(String applicant, long applicantApiId) {
        this.applicant = applicant;
        this.applicantApiId = applicantApiId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void clearToken() {
        token = null;
    }

    /** Asks the API for a new token for the current applicant; null when it can't be had. */
    public TokenExpirationHandler getTokenExpirationHandler() {
        // execute() blocks, so the handler must not be run on the main thread.
        return () -> {
            try {
                ApplicantDto dto = IncaseApiClient.getAuthorizedInstance(AuthorizationHelper.getAuthorizationToken(context), false)
                        .getIdCheckApi().loadApplicantToken(applicantApiId).execute().body();
                // A null body, as from an error status, clears the token instead of keeping the
                // expired one.
                token = dto == null ? null : dto.getToken();
            } catch (IOException e) {
                Timber.e(e);
                token = null;
            }
            return token;
        };
    }
}
