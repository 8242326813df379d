package app.uk.co.incase.willans;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds the API servers the app can be switched between; the chosen one is saved in the
 * preference file under ApiUtils.API_BASE_URL.
 */
public class EnvironmentSwitcherActivity extends AppCompatActivity {
    /**
     * Both addresses end with a slash, so either can stand as a base URL.
     */
    public static final String PRODUCTION_SERVER = "https://api.incase.example/";
    public static final String DEV_SERVER = "https://dev-api.incase.example/";
}
