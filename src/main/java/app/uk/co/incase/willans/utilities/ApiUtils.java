package app.uk.co.incase.willans.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.networking.NetworkConfiguration;

import com.optimizely.ab.android.shared.DatafileConfig;

public class ApiUtils {
    /** Preference keys of the chosen environment: the API's base URL and the flag datafiles' host. */
    public static final String API_BASE_URL = "API_BASE_URL";
    public static final String DATAFILE_HOST = "DATAFILE_HOST";

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; with no permissions given it returns
            // true.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Points the API client and the feature-flag datafile download at the environment saved in the
     * preference file; what is not saved keeps its default.
     */
    public static void setEnvironmentSwitcherValues(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Overwrites static defaults, so only code that reads them after this call sees the saved
        // environment.
        NetworkConfiguration.INCASE_API_BASEURL = preferences.getString(API_BASE_URL, NetworkConfiguration.INCASE_API_BASEURL);
        DatafileConfig.defaultHost = preferences.getString(DATAFILE_HOST, DatafileConfig.defaultHost);
    }
}
