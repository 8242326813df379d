package app.uk.co.incase.willans.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.uk.co.incase.willans.MyApplication;
import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.TestApp;
import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.repositories.IdCheckManager;
import app.uk.co.incase.willans.repositories.Questionnaires;
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.utilities.AppExecutorService;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireAndIdHelpersTest {
    private final MyApplication app = MyApplication.getInstance();
    /**
     * JUnit makes a new instance for each test, so these are set up once per test.
     */
    private final AppDatabase db = AppDatabase.getDatabase(app);
    private final QuestionnaireHelpers helpers = new QuestionnaireHelpers(app);

    private static <T> T inBackground(Callable<T> job) throws Exception {
        return AppExecutorService.getInstance().submitRunnable(job).get();
    }

    /** Loads the questionnaire from the API into the database, as opening it does, and returns its questions. */
    private List<Question> load(long questionnaireId) throws Exception {
        // The refresh callback is ignored; the read after it expects the refreshed questions to be
        // stored already.
        Questionnaires.getInstance(app).refreshQuestionnaire(questionnaireId, () -> { });
        return inBackground(() -> db.questionsDao().getQuestionsListStaticData(questionnaireId));
    }

    /**
     * Fully qualified because the imported repositories.Questionnaires takes the simple name.
     */
    private app.uk.co.incase.willans.roommodel.Questionnaires stored(long id) throws Exception {
        return inBackground(() -> db.questionnairesDao().getSyncQuestionnaire(id));
    }

    @Test
    public void enabledFollowsSignatureCountsAndCompletion() throws Exception {
        load(5);
        assertTrue(helpers.isQuestionnaireEnabled(stored(5)));
        assertFalse(helpers.isIdCheckQuestionnaire(5).get());
        // Hand-built rows show that changing the count arguments, or passing a non-null Date, each
        // make isQuestionnaireEnabled return false.
        assertFalse(helpers.isQuestionnaireEnabled(new app.uk.co.incase.willans.roommodel.Questionnaires(5, "", 1, 1, 2, null, null)));
        assertFalse(helpers.isQuestionnaireEnabled(new app.uk.co.incase.willans.roommodel.Questionnaires(5, "", 1, 0, 0, new Date(), null)));
        load(1);
        assertTrue(helpers.isQuestionnaireEnabled(stored(1)));
    }

    @Test
    public void startedVersion2IdCheckDisablesTheQuestionnaire() throws Exception {
        List<Question> questions = load(3);
        assertTrue(helpers.isIdCheckQuestionnaire(3).get());
        assertTrue(helpers.isQuestionnaireEnabled(stored(3)));
        Question idCheck = IdCheckHelpers.getIdCheckQuestionFromList(questions);
        assertTrue(IdCheckHelpers.isIdCheckV2(idCheck));
        assertTrue(IdCheckHelpers.isIdCheckQuestionIncomplete(idCheck));
        inBackground(() -> {
            // Putting a value in started_at marks the ID check as begun; the replace is textual,
            // so it only works while the stored JSON holds exactly "started_at":null.
            db.questionsDao().updateValue(idCheck.getValue().replace("\"started_at\":null", "\"started_at\":\"2024-02-01T10:00:00.000Z\""), idCheck.getId());
            return null;
        });
        // A version 2 ID check that is started but still incomplete turns the questionnaire from
        // enabled to disabled.
        assertFalse(helpers.isQuestionnaireEnabled(stored(3)));
    }

    @Test
    public void idCheckVersionAndCompletionReads() throws Exception {
        Question version1 = IdCheckHelpers.getIdCheckQuestionFromList(load(2));
        assertEquals(Integer.valueOf(1), IdCheckHelpers.getIdCheckQuestionVersion(version1));
        assertFalse(IdCheckHelpers.isIdCheckV2(version1));
        assertFalse(IdCheckHelpers.isIdCheckQuestionIncomplete(IdCheckHelpers.getIdCheckQuestionFromList(load(6))));
        assertNull(IdCheckHelpers.getIdCheckQuestionFromList(load(4)));
        // A question whose value is "{}" carries no version, and getIdCheckQuestionVersion treats
        // that as version 1.
        Question noVersion = new Question("x", 1, "{}", "id-check", "", null, "", true, "", false, true, "", null, null, null, null);
        assertEquals(Integer.valueOf(1), IdCheckHelpers.getIdCheckQuestionVersion(noVersion));
    }

    @Test
    public void idQuestionsCompleteIgnoresTheIdCheckItself() throws Exception {
        // A real Activity is passed as context; the five-second limit makes a result that never
        // arrives fail instead of hanging.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(IdCheckHelpers.areIdQuestionsComplete(3, activity).get(5, TimeUnit.SECONDS));
        assertTrue(IdCheckHelpers.areIdQuestionsComplete(6, activity).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void readAtSetOnTheServerThenLocally() throws Exception {
        Question first = load(1).get(0);
        // Before any read_at is set, shouldSkipSummaryScreen returns true for index 0 and false
        // for index 1 of the same one-question list.
        assertTrue(helpers.shouldSkipSummaryScreen(List.of(first), 0));
        assertFalse(helpers.shouldSkipSummaryScreen(List.of(first), 1));
        Date readAt = new Date(1706781600000L);
        // loginToken swaps in an expired token and returns the previous one; with it the server
        // call fails and the assertion that follows shows the local row keeps no read_at, so the
        // local write depends on the server accepting it.
        String token = TestApp.loginToken("expired");
        helpers.setQuestionReadAt(first, readAt);
        assertNull(inBackground(() -> db.questionsDao().getSyncQuestion(first.getId())).getRead_at());
        // Restores the saved token so the second attempt reaches the server.
        TestApp.loginToken(token);
        helpers.setQuestionReadAt(first, readAt);
        Question stored = inBackground(() -> db.questionsDao().getSyncQuestion(first.getId()));
        assertEquals(readAt, stored.getRead_at());
        // The server's copy of question 0 now holds the same instant as an ISO-8601 string.
        assertEquals("2024-02-01T10:00:00.000Z", TestApp.server.questionnaire(1).getAsJsonArray("questions").get(0).getAsJsonObject().get("read_at").getAsString());
        // Once read_at is stored, the question that skipped the summary at index 0 no longer does.
        assertFalse(helpers.shouldSkipSummaryScreen(List.of(stored), 0));
    }

    @Test
    public void applicantCreatedThenTokenBeforeTheCallback() throws Exception {
        // A one-element array lets the lambda record the call, since captured locals must be
        // effectively final.
        boolean[] called = {false};
        IdApplicantHelper.createApplicant(app, 2, () -> called[0] = true);
        TestApp.await(() -> called[0]);
        IdCheckManager manager = IdCheckManager.getInstance();
        assertNotNull(manager.getToken());
        assertEquals(1, manager.getApplicantApiId());
        // The applicant row looked up by the manager's applicant is tied to questionnaire 2.
        assertEquals(2, inBackground(() -> db.applicantDao().getApplicantByApplicantId(manager.getApplicant())).getQuestionnaire_id());
    }

    @Test
    public void answer450ShowsTheIdCheckErrorAndStops() {
        boolean[] called = {false};
        // For questionnaire 6 the applicant request fails, so the test waits on the toast rather
        // than on the callback, which never runs.
        IdApplicantHelper.createApplicant(app, 6, () -> called[0] = true);
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.start_id_check_error), ShadowToast.getTextOfLatestToast());
        assertFalse(called[0]);
    }
}
