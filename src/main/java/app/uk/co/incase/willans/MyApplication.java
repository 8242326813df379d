package app.uk.co.incase.willans;

import android.app.Application;
import android.content.Context;

import app.uk.co.incase.willans.utilities.ApiUtils;
import app.uk.co.incase.willans.utilities.OptimizelyService;

/**
 * Holds the one application object; getInstance returns null until onCreate has run.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Applies the saved environment before anything reaches the network, then starts the feature
     * flags for the logged-in user (USER_ID).
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApiUtils.setEnvironmentSwitcherValues(this);
        // A missing USER_ID reads as 0, so feature flags start for user "0" before anyone logs in.
        long userId = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getLong("USER_ID", 0);
        OptimizelyService.init(this, String.valueOf(userId));
    }

    /** Screen views are tracked as feature-flag events named after the screen. */
    public void trackScreenView(String screenName) {
        OptimizelyService.trackEvent(screenName);
    }
}
