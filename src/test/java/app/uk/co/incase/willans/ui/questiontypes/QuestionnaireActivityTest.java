/*
 * Robolectric tests of the questionnaire screen, plus the static helpers that NfcAndIdCheckTest
 * also imports. launch builds the activity with the id and title extras and waits for pages past
 * the summary. goTo, page, input and next then act on the pager's current fragment, while stored
 * and onServer read an answer back from the local database and from TestApp.server. Database reads
 * go through inBackground, which runs them on the app's executor and blocks for the result. The
 * tests cover one page class per question type, saving and syncing answers, navigation and the
 * information sheet, rules that disable questions, the sign button and signature capture, the
 * incomplete-only summary and pages that combine several inputs.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.willans.MyApplication;
import app.uk.co.incase.willans.QuestionnairePartySelectionActivity;
import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.SignatureCaptureActivity;
import app.uk.co.incase.willans.TestApp;
import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.repositories.Questionnaires;
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.utilities.AppExecutorService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {

    /**
     * Hands the job to the app's executor and blocks on get, so the test thread receives the job's
     * result once it has run there.
     */
    static <T> T inBackground(Callable<T> job) throws Exception {
        return AppExecutorService.getInstance().submitRunnable(job).get();
    }

    /** Opens the questionnaire as the app does, and waits for its pages. */
    static QuestionnaireActivityNew open(long id, String title) {
        return launch(id, title).get();
    }

    static ActivityController<QuestionnaireActivityNew> launch(long id, String title) {
        Intent intent = new Intent(MyApplication.getInstance(), QuestionnaireActivityNew.class)
                .putExtra("MESSAGE_ID", id).putExtra("MESSAGE_TITLE", title);
        ActivityController<QuestionnaireActivityNew> screen = Robolectric.buildActivity(QuestionnaireActivityNew.class, intent).setup();
        // A count above one means questions have loaded beyond the summary, which is page 0 of the
        // pager.
        TestApp.await(() -> screen.get().questionnaireViewPager.getAdapter().getCount() > 1);
        return screen;
    }

    static View page(QuestionnaireActivityNew activity) {
        // Gives the view of the fragment now showing, which is null until that fragment has
        // created it; goTo waits on exactly that.
        return activity.getCurrentFragment().getView();
    }

    static String title(QuestionnaireActivityNew activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    static void goTo(QuestionnaireActivityNew activity, int pageNumber) {
        activity.setViewPagerItem(pageNumber);
        TestApp.await(() -> page(activity) != null);
    }

    static View input(QuestionnaireActivityNew activity, int index) {
        // Inputs are found by position inside the page's question_inputs container, and callers
        // cast them to the widget they expect at that index.
        return ((ViewGroup) page(activity).findViewById(R.id.question_inputs)).getChildAt(index);
    }

    static void next(QuestionnaireActivityNew activity) {
        page(activity).findViewById(R.id.question_next_button).performClick();
    }

    /** Picks a choice of the page's first radio and sends it, then waits for the page to move on. */
    static void choose(QuestionnaireActivityNew activity, int pageNumber, int choice) {
        goTo(activity, pageNumber);
        ((SegmentedControl<?>) input(activity, 0)).getChildAt(choice).performClick();
        next(activity);
        // Waits only until the pager leaves pageNumber, not for a given target, since a rule may
        // have removed the pages that follow.
        TestApp.await(() -> activity.questionnaireViewPager.getCurrentItem() != pageNumber);
    }

    static Question stored(String id) throws Exception {
        return inBackground(() -> AppDatabase.getDatabase(MyApplication.getInstance()).questionsDao().getSyncQuestion(id));
    }

    static JsonObject onServer(long questionnaireId, String questionId) {
        // Scans the server copy's questions array for a matching id; with no match it returns
        // null, and callers dereference the result directly.
        for (JsonElement q : TestApp.server.questionnaire(questionnaireId).getAsJsonArray("questions")) {
            if (q.getAsJsonObject().get("id").getAsString().equals(questionId)) {
                return q.getAsJsonObject();
            }
        }
        return null;
    }

    /** The questions of questionnaire 1 that are disabled in the database. */
    private static List<String> disabled() throws Exception {
        List<String> ids = new ArrayList<>();
        // Keeps the order the DAO returns, so the list comparisons in the rule tests depend on
        // that order.
        for (Question q : inBackground(() -> AppDatabase.getDatabase(MyApplication.getInstance()).questionsDao().getQuestionsListStaticData(1))) {
            if (!q.isEnabled()) {
                ids.add(q.getId());
            }
        }
        return ids;
    }

    /** The questions of questionnaire 1 that the server has disabled. */
    private static List<String> disabledOnServer() {
        List<String> ids = new ArrayList<>();
        for (JsonElement q : TestApp.server.questionnaire(1).getAsJsonArray("questions")) {
            // A question with no isEnabled field counts as enabled; only an explicit false adds
            // it.
            if (q.getAsJsonObject().has("isEnabled") && !q.getAsJsonObject().get("isEnabled").getAsBoolean()) {
                ids.add(q.getAsJsonObject().get("id").getAsString());
            }
        }
        return ids;
    }

    @Test
    public void opensWithTheSummaryAndAPageOfEachQuestionsType() throws Exception {
        QuestionnaireActivityNew activity = open(1, "Client questionnaire");
        // The 42 pages are the summary plus one page per question, matching the 41 summary rows
        // checked below.
        assertEquals(42, activity.questionnaireViewPager.getAdapter().getCount());
        assertEquals("Summary", title(activity));
        RecyclerView summary = page(activity).findViewById(R.id.summary_questions_list);
        assertEquals(41, summary.getAdapter().getItemCount());
        Button sign = activity.findViewById(R.id.questionnaire_summary_sign_button);
        assertEquals("Finish", sign.getText().toString());
        assertFalse(sign.isEnabled());

        Map<String, Class<?>> pages = new HashMap<>();
        List<Question> questions = inBackground(() -> AppDatabase.getDatabase(activity).questionsDao().getQuestionsListStaticData(1));
        for (int i = 0; i < questions.size(); i++) {
            // Question i sits on page i + 1 because page 0 is the summary; put returns any class
            // already recorded for that type, which must be absent or the same, so a type never
            // maps to two page classes.
            Class<?> pageClass = ((ScreenSlidePagerAdapter) activity.questionnaireViewPager.getAdapter()).getItem(i + 1).getClass();
            Class<?> seen = pages.put(questions.get(i).getType(), pageClass);
            assertTrue(seen == null || seen == pageClass);
        }
        // The 41 questions span 28 distinct types.
        assertEquals(28, pages.size());
        MotionEvent swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // A touch down at (10, 10) is neither intercepted nor handled, so pages change only
        // through the buttons, not by swiping.
        assertFalse(activity.questionnaireViewPager.onInterceptTouchEvent(swipe) || activity.questionnaireViewPager.onTouchEvent(swipe));
        assertEquals(NfcCheckFragment.class, pages.get("nfc-check"));
        assertEquals(RadioFreeTextAttachmentCheckboxFragment.class, pages.get("radio-freetext-attachment-checkbox"));
    }

    @Test
    public void answerIsStoredSentAndTheNextPageOpens() throws Exception {
        QuestionnaireActivityNew activity = open(1, "Client questionnaire");
        RecyclerView summary = page(activity).findViewById(R.id.summary_questions_list);
        // Summary row 2 opens the third question, which sits on page 3; Next then lands on page 4.
        summary.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestApp.await(() -> page(activity) != null);
        assertEquals("Question 3 of 41", title(activity));
        ((EditText) input(activity, 0)).setText("From our savings");
        next(activity);
        TestApp.await(() -> activity.questionnaireViewPager.getCurrentItem() == 4);
        assertEquals("Question 4 of 41", title(activity));

        JSONObject answer = new JSONObject(stored("q3").getValue());
        assertEquals("From our savings", answer.getJSONObject("value").getString("freetext"));
        assertTrue(answer.getBoolean("completed"));
        // The server copy is updated asynchronously, so the test waits for its completed flag
        // before reading the synced text.
        TestApp.await(() -> onServer(1, "q3").get("completed").getAsBoolean());
        assertEquals("From our savings", onServer(1, "q3").getAsJsonObject("value").get("freetext").getAsString());
    }

    @Test
    public void nextMovesOnWhenTheAnswerIsUnchanged() throws Exception {
        QuestionnaireActivityNew activity = open(1, "Client questionnaire");
        goTo(activity, 8);
        next(activity);
        TestApp.await(() -> activity.questionnaireViewPager.getCurrentItem() == 9);

        // A write that changes no question, such as a second reload after that save, keeps the page.
        String value = stored("q8").getValue();
        inBackground(() -> {
            AppDatabase.getDatabase(activity).questionsDao().updateValue(value, "q8");
            return null;
        });
        // Gives an unwanted move up to 500 milliseconds; the wait ends early only if the page
        // changes, in which case the assertion below fails.
        long until = System.currentTimeMillis() + 500;
        TestApp.await(() -> activity.questionnaireViewPager.getCurrentItem() != 9 || System.currentTimeMillis() > until);
        assertEquals(9, activity.questionnaireViewPager.getCurrentItem());
    }

    @Test
    public void informationSheetBackCloseAndHistory() {
        QuestionnaireActivityNew activity = open(1, "Client questionnaire");
        goTo(activity, 1);
        // The same button instance is checked on both pages: visible on page 1, gone once the
        // pager reaches page 2.
        Button info = activity.findViewById(R.id.question_info_button);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Your answers go straight to your solicitor. You can save and come back later.",
                ((TextView) sheet.findViewById(R.id.info_text)).getText().toString());

        next(activity);
        TestApp.await(() -> activity.questionnaireViewPager.getCurrentItem() == 2);
        assertEquals(View.GONE, info.getVisibility());
        activity.findViewById(R.id.questionnaire_back_button).performClick();
        // Back moves to page 1 at once, so no wait is needed before the check.
        assertEquals(1, activity.questionnaireViewPager.getCurrentItem());
        // The first close returns to the summary and keeps the activity; a second close from the
        // summary finishes it.
        activity.findViewById(R.id.questionnaire_close_image).performClick();
        assertEquals("Summary", title(activity));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.questionnaire_close_image).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yesNoRuleDisablesThenReenablesUpToItsTargets() throws Exception {
        QuestionnaireActivityNew activity = open(1, "Client questionnaire");
        // Choice 0 on page 2 disables q3 and q4 locally and on the server, leaving 40 pages and 39
        // numbered questions, and the page now showing asks for the lender.
        choose(activity, 2, 0);
        assertEquals(List.of("q3", "q4"), disabled());
        assertEquals(List.of("q3", "q4"), disabledOnServer());
        assertEquals(40, activity.questionnaireViewPager.getAdapter().getCount());
        assertEquals("Question 3 of 39", title(activity));
        assertEquals("Which lender is providing your mortgage?", ((TextView) page(activity).findViewById(R.id.questionnaire_question)).getText().toString());

        // Choice 1 reaches further, disabling q3 to q6; going back to choice 0 re-enables q5 and
        // q6 while q3 and q4 stay disabled.
        choose(activity, 2, 1);
        assertEquals(List.of("q3", "q4", "q5", "q6"), disabled());
        assertEquals(List.of("q3", "q4", "q5", "q6"), disabledOnServer());
        choose(activity, 2, 0);
        assertEquals(List.of("q3", "q4"), disabled());
    }

    @Test
    public void radioRuleAndTheTA6ServicesPair() throws Exception {
        QuestionnaireActivityNew activity = open(1, "Client questionnaire");
        // On page 7, choice 0 disables q8 and choice 1 re-enables it.
        choose(activity, 7, 0);
        assertEquals(List.of("q8"), disabled());
        choose(activity, 7, 1);
        assertEquals(List.of(), disabled());

        // services_4_a answered No while its pair isn't Yes: the questions after the pair, up to services_5_a.
        choose(activity, 10, 1);
        assertEquals(List.of("q12", "q13"), disabled());
        // The pager moved from page 10 to the page holding q11, just before the disabled pair.
        assertEquals("q11", ((QuestionPageFragment) activity.getCurrentFragment()).question.getId());
    }

    /**
     * Waits for the sign button to show the expected label and then to be enabled and visible,
     * since both change after the questionnaire loads.
     */
    private static Button signButton(QuestionnaireActivityNew activity, String text) {
        Button sign = activity.findViewById(R.id.questionnaire_summary_sign_button);
        TestApp.await(() -> sign.getText().toString().equals(text));
        TestApp.await(() -> sign.isEnabled() && sign.getVisibility() == View.VISIBLE);
        return sign;
    }

    @Test
    public void signButtonFollowsTheRequiredSignatures() throws Exception {
        QuestionnaireActivityNew welcome = open(7, "Welcome pack");
        // Under an expired login the local completion update is refused and completed_at stays
        // null; the token is restored before Finish is pressed.
        String token = TestApp.loginToken("expired");
        Questionnaires.getInstance(welcome).updateQuestionnaireWithCompletedAt(7, null, null);
        assertNull(inBackground(() -> AppDatabase.getDatabase(welcome).questionnairesDao().getSyncQuestionnaire(7).getCompleted_at()));
        TestApp.loginToken(token);
        // Finish on the welcome pack closes the screen and then completes case update 109, the
        // server questionnaire and the local row.
        signButton(welcome, "Finish").performClick();
        assertTrue(welcome.isFinishing());
        TestApp.await(() -> !TestApp.server.caseUpdate(109).get("completed_at").isJsonNull());
        assertFalse(TestApp.server.questionnaire(7).get("completed_at").isJsonNull());
        assertNotNull(inBackground(() -> AppDatabase.getDatabase(welcome).questionnairesDao().getSyncQuestionnaire(7).getCompleted_at()));

        QuestionnaireActivityNew terms = open(4, "Terms of engagement");
        // For the terms questionnaire the button opens signature capture directly, passing the
        // document id and no signatory id.
        signButton(terms, "Tap to sign").performClick();
        Intent capture = shadowOf(terms).getNextStartedActivity();
        assertEquals(SignatureCaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals(4, capture.getLongExtra("DOCUMENT_ID", 0));
        assertFalse(capture.hasExtra("QUESTIONNAIRE_SIGNATORY_ID"));

        // With HAS_ORG_QUESTIONNAIRE_NAMES set to 1 in the app's preference file, the joint
        // questionnaire first sends the signer to party selection, passing 2 signatures left and
        // the document id.
        terms.getSharedPreferences("app.uk.co.incase.willans.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit().putInt("HAS_ORG_QUESTIONNAIRE_NAMES", 1).commit();
        QuestionnaireActivityNew joint = open(5, "Joint owners' questionnaire");
        signButton(joint, "Tap to sign (2 of 2 signatures left)").performClick();
        Intent parties = shadowOf(joint).getNextStartedActivity();
        assertEquals(QuestionnairePartySelectionActivity.class.getName(), parties.getComponent().getClassName());
        assertEquals(2, parties.getIntExtra("NUMBER_OF_SIGNATURES_LEFT", 0));
        assertEquals(5, parties.getLongExtra("DOCUMENT_ID", 0));

        // After the first of two signatures the remaining signatory can still sign.
        terms.getSharedPreferences("app.uk.co.incase.willans.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit().putInt("HAS_ORG_QUESTIONNAIRE_NAMES", 0).commit();
        // With the flag back at 0 and one of two signatures recorded on the server, the label
        // reads 1 of 2 left and the button opens capture without party selection.
        TestApp.server.questionnaire(5).addProperty("signatures", 1);
        QuestionnaireActivityNew second = open(5, "Joint owners' questionnaire");
        signButton(second, "Tap to sign (1 of 2 signatures left)").performClick();
        assertEquals(SignatureCaptureActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signatureRecordedForTheChosenSignatory() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // The flag is written through the application's preferences so the questionnaire opened
        // next sends the signer through party selection.
        app.getSharedPreferences("app.uk.co.incase.willans.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit().putInt("HAS_ORG_QUESTIONNAIRE_NAMES", 1).commit();
        Button sign = signButton(open(5, "Joint owners' questionnaire"), "Tap to sign (2 of 2 signatures left)");
        sign.performClick();
        Intent partiesIntent = shadowOf(app).getNextStartedActivity();
        QuestionnairePartySelectionActivity parties = Robolectric.buildActivity(QuestionnairePartySelectionActivity.class, partiesIntent).setup().get();
        LinearLayout list = parties.findViewById(R.id.party_selection_list);
        // The two signatories appear asynchronously as buttons; clicking the first starts
        // signature capture for that party.
        TestApp.await(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();

        SignatureCaptureActivity signing = Robolectric.buildActivity(SignatureCaptureActivity.class, shadowOf(parties).getNextStartedActivity()).setup().get();
        signing.findViewById(R.id.signature_save_button).performClick();
        // Saving an empty pad is refused with a toast and the screen stays open.
        assertEquals("Please sign before saving", ShadowToast.getTextOfLatestToast());
        View pad = ((ViewGroup) signing.findViewById(R.id.signature_pad_container)).getChildAt(0);
        // Draws one stroke: with ACTION_DOWN 0, ACTION_UP 1 and ACTION_MOVE 2 the points are (10,
        // 10), (50, 30) and (30, 20).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10 + action * 20, 10 + action * 10, 0));
        }
        signing.findViewById(R.id.signature_save_button).performClick();
        TestApp.await(signing::isFinishing);
        // A saved signature finishes capture, reopens the questionnaire and records one signature
        // on the server, on the first signatory and in the local row.
        assertEquals(QuestionnaireActivityNew.class.getName(), shadowOf(signing).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, TestApp.server.questionnaire(5).get("signatures").getAsInt());
        assertEquals(1, TestApp.server.questionnaire(5).getAsJsonArray("signatories").get(0).getAsJsonObject().get("signed").getAsInt());
        assertEquals(1, (int) inBackground(() -> AppDatabase.getDatabase(app).questionnairesDao().getSyncQuestionnaire(5).getSignatures()));
        // The party list then refreshes to hold only the signatory who has not yet signed.
        TestApp.await(() -> list.getChildCount() == 1);
        assertEquals("John Client", ((Button) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void incompleteOnlySummaryAndNextToTheNextIncompleteQuestion() {
        QuestionnaireActivityNew activity = open(1, "Client questionnaire");
        goTo(activity, 4);
        ((EditText) input(activity, 0)).setText("2024-05-01");
        next(activity);
        TestApp.await(() -> activity.questionnaireViewPager.getCurrentItem() == 5);
        activity.findViewById(R.id.questionnaire_close_image).performClick();
        TestApp.await(() -> page(activity) != null && page(activity).findViewById(R.id.summary_show_all_switch) != null);
        // The switch cuts the list from 41 rows to 39, and row 1 there opens question 3.
        page(activity).findViewById(R.id.summary_show_all_switch).performClick();
        RecyclerView summary = page(activity).findViewById(R.id.summary_questions_list);
        assertEquals(39, summary.getAdapter().getItemCount());
        TestApp.await(() -> summary.findViewHolderForAdapterPosition(1) != null);
        summary.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestApp.await(() -> page(activity) != null);
        assertEquals("Question 3 of 41", title(activity));
        ((EditText) input(activity, 0)).setText("Gift from family");
        // Next from question 3 skips page 4, answered above, and lands on page 5.
        next(activity);
        TestApp.await(() -> activity.questionnaireViewPager.getCurrentItem() == 5);
    }

    @Test
    public void combinedAndMultipleChoicePagesWriteEachInput() throws Exception {
        QuestionnaireActivityNew activity = open(1, "Client questionnaire");
        goTo(activity, 21);
        ((SegmentedControl<?>) input(activity, 0)).getChildAt(0).performClick();
        ((EditText) input(activity, 1)).setText("Extension in 2019");
        Uri plans = Uri.parse("content://documents/plans.pdf");
        // The content resolver shadow serves fixed bytes for this URI, so the attachment can be
        // read after the picker returns without a real file.
        shadowOf(activity.getContentResolver()).registerInputStream(plans, new ByteArrayInputStream("PDF".getBytes()));
        ((ViewGroup) input(activity, 2)).getChildAt(1).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(plans));
        ((CheckBox) input(activity, 3)).setChecked(true);
        next(activity);
        TestApp.await(() -> activity.questionnaireViewPager.getCurrentItem() == 22);
        JSONObject value = new JSONObject(stored("q21").getValue()).getJSONObject("value");
        assertEquals(1, value.getJSONObject("radio").getJSONArray("choices").getJSONObject(0).getInt("selected"));
        assertEquals("Extension in 2019", value.getString("freetext"));
        // The stored filename matches the last path segment of the URI the picker returned.
        assertEquals("plans.pdf", value.getJSONArray("attachments").getJSONObject(0).getString("filename"));
        assertEquals("UERG", value.getJSONArray("attachments").getJSONObject(0).getString("data"));
        assertTrue(value.getBoolean("checkbox"));

        goTo(activity, 33);
        ViewGroup boxes = (ViewGroup) input(activity, 0);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        next(activity);
        TestApp.await(() -> activity.questionnaireViewPager.getCurrentItem() == 34);
        JSONArray choices = new JSONObject(stored("q33").getValue()).getJSONObject("value").getJSONArray("choices");
        // Joining the three flags into one string checks them in a single assertion: boxes 0 and 2
        // were ticked, giving "1 0 1".
        assertEquals("1 0 1", choices.getJSONObject(0).getInt("selected") + " " + choices.getJSONObject(1).getInt("selected") + " " + choices.getJSONObject(2).getInt("selected"));
    }
}
