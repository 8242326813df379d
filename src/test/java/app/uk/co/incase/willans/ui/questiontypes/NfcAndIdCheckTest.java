/*
 * Robolectric tests that drive the questionnaire screen through its NFC passport question and its
 * identity check questions. They use the static helpers of QuestionnaireActivityTest to open a
 * questionnaire, move to a page and press its buttons, then read the answer back from the local
 * database and from TestApp.server. The passport tests switch on simulated NFC hardware and catch
 * the reader activity the question starts for a result. They then click a button on that reader
 * screen, feed a result back and wait for completion to reach both stores. The identity check
 * tests cover a failing or refused start request and version 2 questionnaires, whose start
 * completes a case update and returns to the home screen; several tests first change shared state,
 * such as stopping the server or swapping the login token.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import static app.uk.co.incase.willans.ui.questiontypes.QuestionnaireActivityTest.goTo;
import static app.uk.co.incase.willans.ui.questiontypes.QuestionnaireActivityTest.inBackground;
import static app.uk.co.incase.willans.ui.questiontypes.QuestionnaireActivityTest.input;
import static app.uk.co.incase.willans.ui.questiontypes.QuestionnaireActivityTest.launch;
import static app.uk.co.incase.willans.ui.questiontypes.QuestionnaireActivityTest.next;
import static app.uk.co.incase.willans.ui.questiontypes.QuestionnaireActivityTest.onServer;
import static app.uk.co.incase.willans.ui.questiontypes.QuestionnaireActivityTest.open;
import static app.uk.co.incase.willans.ui.questiontypes.QuestionnaireActivityTest.page;
import static app.uk.co.incase.willans.ui.questiontypes.QuestionnaireActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.uk.co.incase.willans.HomeActivity;
import app.uk.co.incase.willans.MyApplication;
import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.TestApp;
import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.passportreader.ui.activities.SelectionActivity;
import app.uk.co.incase.willans.repositories.DeskDrawer;
import app.uk.co.incase.willans.repositories.IdCheckManager;
import app.uk.co.incase.willans.utilities.OptimizelyService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NfcAndIdCheckTest {

    /**
     * Reads the question's stored JSON and returns only its nested "value" object, which holds
     * answer fields such as "radio", "completed_at" and "applicant_id"; flags such as "completed"
     * stay on the outer object.
     */
    private static JSONObject value(String questionId) throws Exception {
        return new JSONObject(stored(questionId).getValue()).getJSONObject("value");
    }

    /** Opens the passport question with a reader on the device, starts it and answers the reader's screen. */
    private static QuestionnaireActivityNew readPassport(int readerButton) throws Exception {
        // Both the NFC adapter shadow and the package manager feature are switched on; without
        // them the page shows its missing-reader layout instead of the start button, as the
        // no-reader test checks.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(MyApplication.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        QuestionnaireActivityNew activity = open(1, "Client questionnaire");
        goTo(activity, 36);
        Button start = page(activity).findViewById(R.id.question_nfc_start_button);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The click starts the reader asynchronously, so the helper polls until an activity has
        // been started for a result; by then the applicant and token must already be held by
        // IdCheckManager, which is what puts the applicant first.
        TestApp.await(() -> shadow.peekNextStartedActivityForResult() != null);
        assertNotNull(IdCheckManager.getInstance().getApplicant());
        assertNotNull(IdCheckManager.getInstance().getToken());
        Intent reader = shadow.getNextStartedActivityForResult().intent;
        assertEquals("passport", reader.getStringExtra("document_type"));
        // The reader screen is built from the very intent the question sent, so it sees the same
        // extras, including the passport document type.
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, reader).setup().get();
        ((ViewGroup) ((ViewGroup) selection.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(readerButton).performClick();
        // The result comes back as RESULT_OK with no data intent, whichever reader button was
        // pressed.
        shadow.receiveResult(reader, Activity.RESULT_OK, null);
        // Completion is awaited locally first and then on the server, so a caller gets back an
        // activity whose answer has been saved and synced.
        TestApp.await(() -> !value("q36").isNull("completed_at"));
        TestApp.await(() -> !onServer(1, "q36").getAsJsonObject("value").get("completed_at").isJsonNull());
        return activity;
    }

    @Test
    public void passportReadCreatesTheApplicantFirstThenCompletes() throws Exception {
        readPassport(0);
        assertEquals(1, value("q36").getJSONObject("radio").getJSONArray("choices").getJSONObject(0).getInt("selected"));
        assertTrue(new JSONObject(stored("q36").getValue()).getBoolean("completed"));
    }

    @Test
    public void passportReaderSkipSelectsNo() throws Exception {
        readPassport(1);
        assertEquals(1, value("q36").getJSONObject("radio").getJSONArray("choices").getJSONObject(1).getInt("selected"));
    }

    @Test
    public void withoutAReaderNextCompletesTheQuestion() throws Exception {
        QuestionnaireActivityNew activity = open(1, "Client questionnaire");
        goTo(activity, 36);
        // With no NFC set up in this test the missing layout is shown and the check layout hidden,
        // the reverse of what readPassport relies on.
        assertEquals(View.VISIBLE, page(activity).findViewById(R.id.type_nfc_missing_layout).getVisibility());
        assertEquals(View.GONE, page(activity).findViewById(R.id.type_nfc_check_layout).getVisibility());
        next(activity);
        TestApp.await(() -> !value("q36").isNull("completed_at"));
        // Next both completes the question and moves the pager on to page 37.
        TestApp.await(() -> activity.questionnaireViewPager.getCurrentItem() == 37);
    }

    @Test
    public void refusedUpdateLeavesTheQuestionUncompleted() throws Exception {
        QuestionnaireActivityNew activity = open(1, "Client questionnaire");
        goTo(activity, 36);
        NfcCheckFragment nfc = (NfcCheckFragment) activity.getCurrentFragment();
        // loginToken swaps in a new token and returns the one it replaced, which is put back below
        // so the second update runs with a valid login.
        String token = TestApp.loginToken("expired");
        nfc.nfcUnavailableUpdateQuestion();
        // The update made under the expired token is refused, so completed_at stays null locally
        // instead of being set ahead of the server.
        assertTrue(value("q36").isNull("completed_at"));
        TestApp.loginToken(token);
        nfc.nfcUnavailableUpdateQuestion();
        assertFalse(value("q36").isNull("completed_at"));
    }

    @Test
    public void applicantRequestFailingAfterTheScreenIsLeftIsReported() {
        ActivityController<QuestionnaireActivityNew> screen = launch(2, "Identity Check");
        goTo(screen.get(), 2);
        // Stopping the server before the click makes the applicant request fail; the screen is
        // then paused, stopped and destroyed so the failure arrives after it is gone, and the
        // toast must still appear.
        TestApp.server.stop();
        page(screen.get()).findViewById(R.id.question_id_check_start_button).performClick();
        screen.pause().stop().destroy();
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void idCheckStartedThroughTheSdkRecordsTheApplicant() throws Exception {
        QuestionnaireActivityNew activity = open(2, "Identity Check");
        goTo(activity, 2);
        page(activity).findViewById(R.id.question_id_check_start_button).performClick();
        TestApp.await(() -> !value("q2-2").isNull("applicant_id"));
        String applicantId = value("q2-2").getString("applicant_id");
        // The stored "id" must equal the id of the local applicant row found by the applicant id,
        // linking the answer to the row the start created.
        assertEquals(inBackground(() -> AppDatabase.getDatabase(activity).applicantDao().getApplicantByApplicantId(applicantId)).getId(), value("q2-2").getLong("id"));
        assertEquals("Android", value("q2-2").getString("device"));
        TestApp.await(() -> !onServer(2, "q2-2").getAsJsonObject("value").get("applicant_id").isJsonNull());
        // After the start the latest dialog shows the leave message taken from resources.
        assertEquals(activity.getString(R.string.sumsub_sdk_leave_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void idCheckRefusedWith450() {
        QuestionnaireActivityNew activity = open(2, "Identity Check");
        goTo(activity, 2);
        // The server copy of questionnaire 2 is marked completed before the click, so the start
        // request is refused and the error string from resources appears as a toast.
        TestApp.server.questionnaire(2).addProperty("completed_at", "2024-03-01T10:00:00.000Z");
        page(activity).findViewById(R.id.question_id_check_start_button).performClick();
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.start_id_check_error), ShadowToast.getTextOfLatestToast());
    }

    /** A version 2 ID check opens on its first question, past the summary, once the flags have started. */
    private static QuestionnaireActivityNew openVersion2() {
        TestApp.await(() -> OptimizelyService.user != null);
        QuestionnaireActivityNew activity = open(3, "Identity Check");
        // The pager reaches page 1 only after loading, so this waits for it before handing the
        // activity back.
        TestApp.await(() -> activity.questionnaireViewPager.getCurrentItem() == 1);
        return activity;
    }

    @Test
    public void version2AsksForTheRestOfTheQuestionnaireFirst() {
        QuestionnaireActivityNew activity = openVersion2();
        // Page 1 is left unanswered here, so starting the check on page 2 brings up the dialog
        // asking for the rest of the questionnaire.
        goTo(activity, 2);
        page(activity).findViewById(R.id.question_id_check_start_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please complete the rest of the questionnaire before you continue", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog finishes the screen and starts another activity carrying
        // MESSAGE_ID 3, the questionnaire that was open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(activity::isFinishing);
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getLongExtra("MESSAGE_ID", 0));
    }

    /** Answers the version 2 questionnaire's first question, then starts its ID check. */
    private static void startVersion2() {
        QuestionnaireActivityNew activity = openVersion2();
        ((EditText) input(activity, 0)).setText("Jane Client");
        next(activity);
        TestApp.await(() -> activity.questionnaireViewPager.getCurrentItem() == 2);
        // The check starts only once page 2 is showing and the server has q3-1 completed, so the
        // start sees the rest of the questionnaire done.
        TestApp.await(() -> onServer(3, "q3-1").get("completed").getAsBoolean());
        page(activity).findViewById(R.id.question_id_check_start_button).performClick();
    }

    @Test
    public void version2PendingCompletesTheCaseUpdateAndGoesHome() throws Exception {
        startVersion2();
        // A pending start completes case update 105 on the server; the checks below cover
        // started_at on the ID question in both stores, completed_at on the server questionnaire
        // and a home intent with idCheckCompleted set.
        TestApp.await(() -> !TestApp.server.caseUpdate(105).get("completed_at").isJsonNull());
        assertFalse(new JSONObject(stored("q3-2").getValue()).isNull("started_at"));
        assertFalse(onServer(3, "q3-2").get("started_at").isJsonNull());
        assertFalse(TestApp.server.questionnaire(3).get("completed_at").isJsonNull());
        Intent home = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("idCheckCompleted", false));
    }

    @Test
    public void version2CaseUpdateRefusedByTheServerStaysToDo() throws Exception {
        // Refreshing case 7 loads its case updates into the database; the wait makes sure update
        // 105 is stored as a to-do row before its server copy is altered.
        DeskDrawer.getInstance(MyApplication.getInstance()).refreshCase(7, null);
        TestApp.await(() -> TestApp.count("SELECT COUNT(*) FROM CaseUpdate WHERE id = ? AND to_do = ?", 105, 1) == 1);
        TestApp.server.caseUpdate(105).addProperty("id", 0); // the server no longer has update 105
        startVersion2();
        // Any started activity marks the end of the start flow; update 105 must then still be
        // to-do because the server did not complete it.
        TestApp.await(() -> shadowOf(MyApplication.getInstance()).peekNextStartedActivity() != null);
        assertEquals(1, TestApp.count("SELECT COUNT(*) FROM CaseUpdate WHERE id = ? AND to_do = ?", 105, 1));
    }
}
