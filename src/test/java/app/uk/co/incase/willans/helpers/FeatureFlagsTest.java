package app.uk.co.incase.willans.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.uk.co.incase.willans.EnvironmentSwitcherActivity;
import app.uk.co.incase.willans.MyApplication;
import app.uk.co.incase.willans.TestApp;
import app.uk.co.incase.willans.utilities.ApiUtils;
import app.uk.co.incase.willans.utilities.OptimizelyService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsTest {

    @Test
    public void flagsComeFromTheDevelopmentDatafileOnStart() {
        // Start-up initialisation finishes asynchronously, so reading the project config before
        // user is set could find no client.
        TestApp.await(() -> OptimizelyService.user != null);
        assertEquals("development", OptimizelyService.optimizelyClient.getProjectConfig().getEnvironmentKey());
        assertEquals("2", OptimizelyService.optimizelyClient.getProjectConfig().getRevision()); // the datafile host's copy
        // A flag absent from the datafile reads as false rather than failing.
        assertTrue(FeatureFlagHelper.isFlagEnabled("id_check_v2"));
        assertFalse(FeatureFlagHelper.isFlagEnabled("no_such_flag"));
    }

    @Test
    public void productionServerChoosesTheProductionDatafile() {
        TestApp.await(() -> OptimizelyService.user != null);
        MyApplication app = MyApplication.getInstance();
        // commit() rather than apply() so the production URL is written before
        // setEnvironmentSwitcherValues reads preferences.
        app.getSharedPreferences("app.uk.co.incase.willans.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit()
                .putString(ApiUtils.API_BASE_URL, EnvironmentSwitcherActivity.PRODUCTION_SERVER).commit();
        ApiUtils.setEnvironmentSwitcherValues(app);
        // Clearing user makes the next await wait for the new initialisation instead of passing at
        // once on the old client.
        OptimizelyService.user = null;
        OptimizelyService.init(app, "1");
        TestApp.await(() -> OptimizelyService.user != null);
        assertEquals("production", OptimizelyService.optimizelyClient.getProjectConfig().getEnvironmentKey());
        assertEquals("2", OptimizelyService.optimizelyClient.getProjectConfig().getRevision());
    }

    @Test
    public void screenViewsAreTrackedOnceStarted() {
        List<String> tracked = new ArrayList<>();
        // This view is tracked before the client is ready and before the handler exists, and the
        // final assertion shows it is not replayed to the handler added later.
        MyApplication.getInstance().trackScreenView("questionnaire_flow");
        TestApp.await(() -> OptimizelyService.user != null);
        // The handler sees only events tracked after it is added, so the list holds just the
        // second screen view, and it already holds it when the assertion runs.
        OptimizelyService.optimizelyClient.addTrackNotificationHandler(notification -> tracked.add(notification.getEventKey()));
        MyApplication.getInstance().trackScreenView("questionnaire_summary");
        assertEquals(List.of("questionnaire_summary"), tracked);
    }
}
