/*
 * Reads the saved login token from the app's private preferences file; when none is stored, the
 * fixed placeholder string is returned instead of null.
 */
package app.uk.co.incase.willans.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import app.uk.co.incase.willans.R;

public class AuthorizationHelper {
    public static String getAuthorizationToken (Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPreferences.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");
    }
}
