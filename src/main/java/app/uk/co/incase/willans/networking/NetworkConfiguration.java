package app.uk.co.incase.willans.networking;

import app.uk.co.incase.willans.EnvironmentSwitcherActivity;

/**
 * Static and mutable. A client built before a change keeps the old URL until getAuthorizedInstance
 * builds a new one.
 */
public class NetworkConfiguration {
    /**
     * Base URL of the InCase API, ending in a slash. ApiUtils.setEnvironmentSwitcherValues replaces
     * it with the environment saved in the preference file.
     */
    public static String INCASE_API_BASEURL = EnvironmentSwitcherActivity.PRODUCTION_SERVER;
}
