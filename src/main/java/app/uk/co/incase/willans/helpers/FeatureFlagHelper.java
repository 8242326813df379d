/*
 * Answers whether a named feature flag is on by asking the shared OptimizelyService instance.
 */
package app.uk.co.incase.willans.helpers;

import app.uk.co.incase.willans.utilities.OptimizelyService;

public class FeatureFlagHelper {

    public static boolean isFlagEnabled(String flag){
        return OptimizelyService.getInstance().isFlagEnabled(flag);
    }
}
