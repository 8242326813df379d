/*
 * Connects the app to the Optimizely feature-flag SDK and keeps all of its state in static fields
 * shared across the process. init picks an SDK key and a bundled datafile for production or
 * development, builds a manager and starts it asynchronously. Only when the start listener fires
 * are the client, the attribute map and the user context filled in. isFlagEnabled and trackEvent
 * read that user context, so before the start finishes they answer false or do nothing, and init
 * must run before either has any effect.
 */
package app.uk.co.incase.willans.utilities;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.uk.co.incase.willans.EnvironmentSwitcherActivity;
import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.networking.NetworkConfiguration;

import com.google.gson.Gson;
import com.optimizely.ab.OptimizelyUserContext;
import com.optimizely.ab.android.sdk.OptimizelyClient;
import com.optimizely.ab.android.sdk.OptimizelyManager;
import com.optimizely.ab.android.sdk.OptimizelyStartListener;
import com.optimizely.ab.optimizelydecision.OptimizelyDecision;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OptimizelyService {

    private static final String TAG = "OptimizelyService";
    private static OptimizelyService instance;

    public static OptimizelyManager optimizelyManager;
    public static OptimizelyClient optimizelyClient;
    private static Integer datafileResource;
    private static String sdkKey;
    public static OptimizelyUserContext user;
    public static Map<String, Object> userAttributes;
    public static String userId;

    private OptimizelyService() {}

    /**
     * Lazily creates the single instance under the class lock; all working state is static, so the
     * instance itself carries none.
     */
    public static synchronized final OptimizelyService getInstance() {
        if (instance == null) {
            instance = new OptimizelyService();
        }
        return instance;
    }

    /**
     * The key and datafile must be chosen first, because the builder and initialize read them. The
     * manager re-downloads the datafile every 15 minutes and dispatches events every 30 seconds,
     * and the raw resource passed to initialize is the bundled datafile the client can start from.
     */
    public static void init(Context context, String userId) {

        setSDKKey();
        setDatafileResource();

        OptimizelyService.userId = userId;
        optimizelyManager = OptimizelyManager.builder()
                .withSDKKey(sdkKey)
                .withDatafileDownloadInterval(15, TimeUnit.MINUTES)
                .withEventDispatchInterval(30, TimeUnit.SECONDS)
                .build(context);

        optimizelyManager.initialize(context, datafileResource , new OptimizelyStartListener() {
            @Override
            public void onStart(OptimizelyClient optimizelyClient) {
                OptimizelyService.optimizelyClient = optimizelyClient;
                // Attributes must be set before the next line, which reads userAttributes when it
                // builds the user context; until this listener runs, user stays null.
                setUserAttributes(context);
                OptimizelyService.user = optimizelyClient.createUserContext(userId, userAttributes);
                Log.d(TAG, "optimizelyManager: initialised with user " + userId);
            }
        });
    }

    private static void setSDKKey() {
        if (isProductionEnvironment()) {
            sdkKey = "YOUR_PRODUCTION_SDK_KEY";
        } else {
            sdkKey = "YOUR_DEVELOPMENT_SDK_KEY";
        }
    }
    private static void setDatafileResource() {
        if (isProductionEnvironment()) {
            datafileResource = R.raw.optimizely_datafile_prod;
        } else {
            datafileResource = R.raw.optimizely_datafile_dev;
        }
    }
    /**
     * Production means the current API base URL equals the production server string; any other
     * value selects the development key and datafile.
     */
    private static Boolean isProductionEnvironment() {
        return (NetworkConfiguration.INCASE_API_BASEURL.equals(EnvironmentSwitcherActivity.PRODUCTION_SERVER));
    }

    private static void setUserAttributes(Context context) {

        // A new map is built on each start, so earlier attributes are replaced, not merged.
        userAttributes = new HashMap<>();
        userAttributes.put("organisation_identifier", OrgIdentifier.ORG_IDENTIFIER);
        userAttributes.put("device", "Android");
        userAttributes.put("app_version", "1.11.5-production");
        userAttributes.put("os_sdk_version", String.valueOf(Build.VERSION.SDK_INT));
        userAttributes.put("os_version_release", String.valueOf(Build.VERSION.RELEASE));
        userAttributes.put("model", Build.MODEL);

        Log.d(TAG, "userAttributes: " + new Gson().toJson(userAttributes));
    }

    /**
     * Returns false while no user context exists, and also when the decision has no variation key,
     * after printing the decision reasons.
     */
    public static boolean isFlagEnabled(String featureFlag) {
        if (user == null) {
            return false;
        }
        OptimizelyDecision decision = user.decide(featureFlag);
        if (decision.getVariationKey() == null) {
            // User is not bucketed into the feature flag.
            // Log the error decision reason.
            List<String> reasons = decision.getReasons();
            System.out.println("decision error: " + reasons);
            return false;
        } else {
            // User is bucketed into the feature flag.
            // Return the value of the enabled property.
            return decision.getEnabled(); // true or false
        }
    }

    public static void trackEvent(String eventName) {
        // The user context only exists once the asynchronous start has finished
        if (user == null) {
            return;
        }
        user.trackEvent(eventName);
        Log.d(TAG, "trackEvent: " + eventName);
    }
}
