/*
 * Runs a paged questionnaire with a summary page at index 0 and one fragment after it for each
 * enabled question. The pages are rebuilt from the view model's question list every time that list
 * is delivered. Question fragments and the summary call back through the listener methods to move
 * between pages, send answers through the Questionnaires repository, and apply skip rules. Those
 * rules rewrite the enabled flag and stored value of later questions in the Room database. On the
 * next list delivery the pager lands according to the currentPage, isLastValueUpdated and
 * isSendQuestionnaireCalled fields. A hand-kept list of visited page indices drives back
 * navigation, and the summary's sign button either completes the questionnaire or opens a signing
 * screen.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.uk.co.incase.willans.MyApplication;
import app.uk.co.incase.willans.QuestionnairePartySelectionActivity;
import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.SignatureCaptureActivity;
import app.uk.co.incase.willans.SummaryFragmentListener;
import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.helpers.FeatureFlagHelper;
import app.uk.co.incase.willans.helpers.IdCheckHelpers;
import app.uk.co.incase.willans.helpers.QuestionnaireHelpers;
import app.uk.co.incase.willans.repositories.Questionnaires;
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.roommodel.QuestionActionListener;
import app.uk.co.incase.willans.roommodel.QuestionnaireSignature;
import app.uk.co.incase.willans.ui.LockableViewPager;
import app.uk.co.incase.willans.utilities.ApiUtils;
import app.uk.co.incase.willans.utilities.QuestionnaireUtils;
import app.uk.co.incase.willans.viewmodels.QuestionnaireViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class QuestionnaireActivityNew extends AppCompatActivity implements SummaryFragmentListener,
        QuestionActionListener {
    public static String TAG = "QuestionnaireActivityNew";

    @BindView(R.id.questionnaire_summary_sign_button)
    Button questionnaireSummarySignButton;

    @BindView(R.id.questionnaire_view_pager)
    LockableViewPager questionnaireViewPager;
    @BindView(R.id.question_info_button)
    Button questionInfoButton;
    @BindView(R.id.questionnaire_back_button)
    ImageView questionnaireBackButton;
    @BindView(R.id.questionnaire_close_image)
    ImageView questionnaireCloseButton;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;


    /**
     * Every question the view model delivers, disabled ones included; the rule methods walk this
     * list by index to find the questions between a rule question and its skip target.
     */
    private List<Question> syncQuestionList = new ArrayList<>();
    /**
     * Fragments built after the summary at index 0 for every question of a recognised type; only
     * those for enabled questions are handed to the pager.
     */
    private List<Fragment> questionFragmentsList = new ArrayList<>();

    private Uri photoURI;

    private String questionnaireName;
    QuestionnaireHelpers questionnaireHelpers;

    /**
     * Read from the MESSAGE_ID extra, -1 when absent; it keys the view model and is passed as both
     * document id and message id to the signing screens.
     */
    long questionnaireId;
    private QuestionnaireViewModel questionnaireViewModel;
    private ScreenSlidePagerAdapter pagerAdapter;
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetDialog informationBottomSheetDialog;
    /**
     * Serialized question values queued by updateDbQuestionValueAndIsEnabled while a rule disables
     * or re-enables questions; sent with the next boolean answer and cleared after every send.
     */
    private List<String> questionsToSendList = new ArrayList<>();
    private List<QuestionnaireSignature> questionnaireSignatureList;
    /**
     * Enabled questions only, in list order; pager page p (p ≥ 1) is read as
     * filteredQuestionList.get(p - 1) by the page listener and the boolean rule check.
     */
    private List<Question> filteredQuestionList = new ArrayList<>();
    /**
     * Visited pager indices in visit order, used by goToPreviousQuestions; cleared on returning to
     * the summary, on direct jumps and on switching the show-all mode.
     */
    private List<Integer> listOfLastSelectedQuestions = new ArrayList<>();
    /**
     * Last page index seen; set by the page listener and the rule and next callbacks, and read
     * after the list reloads to decide where the pager moves.
     */
    private int currentPage = 0;
    /**
     * Required and remaining signature counts from the questionnaire LiveData; with the name count
     * below they pick the sign button label and which signing screen opens.
     */
    private int numberOfRequiredSignatures = 0;
    private int numberOfSignaturesLeft = 0;
    private int numberOfQuestionnaireSignatureNames = 0;
    private boolean isQuestionnaireEnabled = true;
    /**
     * Set only when completed_at is seen non-null while the sign button is being hidden, and never
     * reset in this class; it keeps the sign button off the summary.
     */
    private boolean isQuestionnaireCompleted = false;
    boolean isIdCheckQuestionnaire = false;
    private boolean isIdCheckV2Questionnaire = false;
    /**
     * Scratch JSON for the question being rewritten by updateDbQuestionValueAndIsEnabled; also
     * assigned when an nfc-check or id-check value is parsed before sending.
     */
    private JSONObject obj = null;

    Questionnaires questionnairesRepo;
    private AppDatabase db;
    private String currentPhotoPath;

    /**
     * qTemp and ruleTempCounter are shared scratch state: the rule walkers point qTemp at the
     * question at ruleTempCounter before calling updateDbQuestionValueAndIsEnabled, which reads
     * it.
     */
    private Question qTemp;
    private int ruleTempCounter;
    private View informationBottomSheetLayout;
    /**
     * Set when a rule has finished changing later questions, or when no rule applies, so the next
     * question list delivery advances with setNextPage(currentPage); reset right after that
     * advance.
     */
    private boolean isLastValueUpdated = false;
    /**
     * Set by sendQuestionnaire so the next question list delivery puts the pager back on
     * currentPage once the adapter has been set again.
     */
    private boolean isSendQuestionnaireCalled = false;
    /**
     * Whether the summary shows all questions; when false, onNextClick asks for the next
     * incomplete question instead of using the current page.
     */
    private boolean showAllQuestionsLastState = true;
    private boolean isIdCheck = false;

    @BindView(R.id.buttons_layout)
    ConstraintLayout buttonsLayouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("QUESTIONNAIRE_ACTIVITY", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_new);
        ButterKnife.bind(this);
        db = AppDatabase.getDatabase(this);
        // The adjustNothing soft-input mode, so the keyboard overlays the layout without resizing
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        questionnaireViewPager.setSwipeLocked(true);
        questionnaireViewPager.setOffscreenPageLimit(1);
        Intent intent = this.getIntent();
        questionnaireId = intent.getLongExtra("MESSAGE_ID", -1);
        questionnaireName = intent.getStringExtra("MESSAGE_TITLE");
        questionnairesRepo = Questionnaires.getInstance(this);
        questionnaireHelpers = new QuestionnaireHelpers(getApplicationContext());
        // The view model, pager adapter and sign button handler are set up here, and the
        // information sheet is inflated, before any page change can reach setInformationText.
        initViewModel();
        initInformationBottomSheet();

        questionInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informationBottomSheetDialog.show();
            }
        });

        // On the summary, an unfinished Identity Check (sign button still enabled and
        // questionnaire editable) keeps the user here with a warning; otherwise history is cleared
        // and normal back handling runs. On a question page the key handler steps back through
        // history instead.
        questionnaireBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questionnaireViewPager.getCurrentItem() == 0) {
                    if (questionnaireName != null && questionnaireName.equals("Identity Check") && questionnaireSummarySignButton.isEnabled() && isQuestionnaireEnabled) {
                        showAlert(getString(R.string.check_incomplete_message));
                    } else {
                        listOfLastSelectedQuestions.clear();
                        onBackPressed();
                    }
                } else {
                    onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }

                // This runs after the navigation above and overrides whatever sign button
                // visibility it set: hidden for ID check v2, shown otherwise.
                if (isIdCheckV2Questionnaire) {
                    questionnaireSummarySignButton.setVisibility(View.GONE);
                } else {
                    questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Close from a question page returns to the summary instead of leaving; close from the
        // summary applies the same Identity Check guard as back before finishing.
        questionnaireCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listOfLastSelectedQuestions.clear();
                if (questionnaireViewPager != null && questionnaireViewPager.getCurrentItem() > 0) {
                    questionnaireViewPager.setCurrentItem(0);
                    if (isQuestionnaireCompleted || isIdCheckV2Questionnaire) {
                        questionnaireSummarySignButton.setVisibility(View.GONE);
                    } else {
                        questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (questionnaireName != null && questionnaireName.equals("Identity Check") && questionnaireSummarySignButton.isEnabled() && isQuestionnaireEnabled) {
                        showAlert(getString(R.string.check_incomplete_message));
                    } else {
                        questionnaireSummarySignButton.setVisibility(View.GONE);
                        finish();
                    }
                }
            }

        });
    }

    /**
     * Modal alert with a single OK button; it cannot be dismissed by tapping outside it.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.button_OK), (dialog, id) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Holds the last value QuestionnaireHelpers computed from the questionnaire LiveData; true
     * until that data first arrives.
     */
    public boolean isQuestionnaireEnabled() {
        return isQuestionnaireEnabled;
    }

    /**
     * init(questionnaireId) runs only when the view model is not yet initialised, so a view model
     * kept across activity recreation keeps its loaded data.
     */
    private void initViewModel() {
        questionnaireViewModel = new ViewModelProvider(this).get(QuestionnaireViewModel.class);
        if (!questionnaireViewModel.isInitialized()) {
            questionnaireViewModel.init(questionnaireId);
        }

        // Tracks the current page, logs a summary or flow screen view, and hides the keyboard once
        // scrolling settles.
        questionnaireViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                currentPage = i;

            }

            @Override
            public void onPageSelected(int i) {
                // Setting the adapter again on reaching the summary makes the pager rebuild its
                // pages from the adapter's current fragment list.
                if (i == 0) {
                    if (pagerAdapter != null) {
                        questionnaireViewPager.setAdapter(pagerAdapter);
                    }
                    MyApplication.getInstance().trackScreenView("questionnaire_summary");
                } else {
                    MyApplication.getInstance().trackScreenView("questionnaire_flow");
                }
                currentPage = i;

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Once a page change settles, any soft keyboard left open by the previous page is
                // hidden.
                if (i == ViewPager.SCROLL_STATE_IDLE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(questionnaireViewPager.getWindowToken(), 0);
                }
            }
        });

        // Resets any stored signatory id to -1 first, then either completes the questionnaire
        // without signatures or opens a signing screen; the activity finishes in both cases.
        questionnaireSummarySignButton.setOnClickListener((v) -> {
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("QUESTIONNAIRE_SIGNATORY_ID", -1);
            editor.apply();

            // With no signatures required, completed_at is written on a one-off background thread;
            // finish() below does not wait for that write.
            if (numberOfRequiredSignatures == 0) {
                ExecutorService completedAtUpdate = Executors.newSingleThreadExecutor();
                completedAtUpdate.execute(() -> {
                    questionnairesRepo.updateQuestionnaireWithCompletedAt(questionnaireId, null, null);
                });
                completedAtUpdate.shutdown();
            } else {
                Intent intent;
                int hasOrgQuestionnaireNames = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getInt("HAS_ORG_QUESTIONNAIRE_NAMES", 0);

                // Signature capture opens directly when one signature is needed, when
                // HAS_ORG_QUESTIONNAIRE_NAMES is 0, or when it is 1 with fewer than two names and
                // fewer than two signatures required. Example: required 3, preference 1 and one
                // name fail all three tests, so party selection opens; required 2 with the
                // preference at 0 goes straight to capture.
                if (
                        numberOfRequiredSignatures == 1
                                || hasOrgQuestionnaireNames == 0
                                || (hasOrgQuestionnaireNames == 1 && numberOfQuestionnaireSignatureNames < 2 && numberOfRequiredSignatures < 2)
                ) {
                    intent = new Intent(this, SignatureCaptureActivity.class);

                    // With fewer than two configured names, the first signature entry's id is
                    // preselected as signatory, if the signature list has arrived.
                    if (hasOrgQuestionnaireNames == 1 && numberOfQuestionnaireSignatureNames < 2) {
                        if (questionnaireSignatureList != null && !questionnaireSignatureList.isEmpty()) {
                            intent.putExtra("QUESTIONNAIRE_SIGNATORY_ID", questionnaireSignatureList.get(0).getId());
                        }
                    }
                } else {
                    intent = new Intent(this, QuestionnairePartySelectionActivity.class);
                    intent.putExtra("NUMBER_OF_SIGNATURES_LEFT", numberOfSignaturesLeft);
                    intent.putExtra("NUMBER_OF_REQUIRED_SIGNATURES", numberOfRequiredSignatures);
                }

                // Both routes get the same extras; the questionnaire id goes out as both
                // DOCUMENT_ID and MESSAGE_ID.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("DOCUMENT_ID", questionnaireId);
                intent.putExtra("SIGNATURE_TYPE", "QUESTIONNAIRE");
                intent.putExtra("MESSAGE_ID", questionnaireId);
                intent.putExtra("MESSAGE_TITLE", questionnaireName);
                startActivity(intent);
            }
            finish();
        });

        // Only the visible page is resumed. A second page listener is added here for the toolbar
        // title, info button and sign button, alongside the inline listener above.
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), ScreenSlidePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        questionnaireViewPager.setAdapter(pagerAdapter);
        questionnaireViewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // Keeps the signature list and its size for the sign button's routing; a null delivery
        // leaves the previous values in place.
        questionnaireViewModel.getQuestionnaireSignaturesLiveData().observe(this, new Observer<List<QuestionnaireSignature>>() {
            @Override
            public void onChanged(List<QuestionnaireSignature> questionnaireSignatures) {
                if (questionnaireSignatures != null) {
                    questionnaireSignatureList = questionnaireSignatures;
                    numberOfQuestionnaireSignatureNames = questionnaireSignatures.size();
                }

            }
        });


        // Recomputes signature counts, editability, sign button visibility and label whenever the
        // questionnaire row changes; any exception is printed and the earlier state kept.
        questionnaireViewModel.getQuestionnaireLiveData().observe(this, questionnaires -> {
            try {

                if (questionnaires != null) {
                    numberOfRequiredSignatures = questionnaires.getRequired_signatures();
                    numberOfSignaturesLeft = questionnaires.getSignatures();

                    if (questionnaireHelpers.isQuestionnaireEnabled(questionnaires)) {
                        isQuestionnaireEnabled = true;
                    } else {
                        isQuestionnaireEnabled = false;
                    }

                    // The button hides while a question page is open, once all required signatures
                    // are given, or when a questionnaire needing no signatures already has
                    // completed_at. Example: required 2 and 0 left on the summary hides it;
                    // required 2 and 1 left shows it.
                    if (
                            questionnaireViewPager != null && questionnaireViewPager.getCurrentItem() > 0
                                    || (numberOfRequiredSignatures != 0 && numberOfSignaturesLeft == 0)
                                    || (numberOfRequiredSignatures == 0 && questionnaires.getCompleted_at() != null)
                    ) {
                        questionnaireSummarySignButton.setVisibility(View.GONE);
                        if (questionnaires.getCompleted_at() != null) {
                            isQuestionnaireCompleted = true;
                        }
                    } else {
                        questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                    }
                    pagerAdapter.setQuestionnaireEnabled(isQuestionnaireEnabled);
                    // Label: 0 required gives the finish text; more than one shows signatures left
                    // against required, for example 1 and 2; otherwise the single tap-to-sign
                    // text.
                    if (numberOfRequiredSignatures == 0) {
                        questionnaireSummarySignButton.setText(getString(R.string.finish_text));
                    } else if (numberOfRequiredSignatures > 1) {
                        questionnaireSummarySignButton.setText(getString(R.string.tap_to_sign_no_required_text, numberOfSignaturesLeft, numberOfRequiredSignatures));
                    } else {
                        questionnaireSummarySignButton.setText(getString(R.string.tap_to_sign_text));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Runs on every question list delivery: rebuilds all fragments and the pager, then picks
        // the page to land on from the flags set by answers, rule checks and sends.
        questionnaireViewModel.getQuestionList().observe(this, syncQuestionList -> {
            // The ID check lookup runs on a background executor while this thread waits for it to
            // finish; the future's get gives up after five seconds, leaving isIdCheckQuestionnaire
            // unchanged.
            ExecutorService idCheckLookup = Executors.newSingleThreadExecutor();
            idCheckLookup.execute(() -> {
                try {
                    isIdCheckQuestionnaire = questionnaireHelpers.isIdCheckQuestionnaire(questionnaireId).get(5, TimeUnit.SECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            idCheckLookup.shutdown();
            try {
                idCheckLookup.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Only questionnaires the lookup marked as ID checks are tested for v2, using the ID
            // check question found in the list; once set, the v2 flag is not cleared here.
            if (isIdCheckQuestionnaire) {
                isIdCheckV2Questionnaire = IdCheckHelpers.isIdCheckV2(IdCheckHelpers.getIdCheckQuestionFromList(syncQuestionList));
            }
            List<Fragment> questionFragmentsAndQuestionList = new ArrayList<>();

            this.syncQuestionList = syncQuestionList;
            questionFragmentsList.clear();
            filteredQuestionList.clear();
            for (Question q : this.syncQuestionList) {
                if (q.isEnabled()) {
                    filteredQuestionList.add(q);
                }
            }
            // The summary receives the enabled questions and always takes page 0.
            questionFragmentsList.add(SummaryFragment.newInstance(filteredQuestionList));
            questionFragmentsAndQuestionList.add(questionFragmentsList.get(0));
            for (Question q : syncQuestionList) {
                String messageType = q.getType();
                // Each type string maps to one fragment class; a type not listed here adds no
                // fragment.
                switch (messageType) {
                    case "boolean":
                        questionFragmentsList.add(BooleanFragment.newInstance(q));
                        break;
                    case "id-check":
                            questionFragmentsList.add(IdCheckFragment.newInstance(questionnaireId, q));
                        break;
                    case "freetext":
                        questionFragmentsList.add(FreeTextFragment.newInstance(q));
                        break;
                    case "nin":
                        questionFragmentsList.add(NINFragment.newInstance(q));
                        break;
                    case "name":
                        questionFragmentsList.add(NameFragment.newInstance(q));
                        break;
                    case "date":
                        questionFragmentsList.add(DateFragment.newInstance(q));
                        break;
                    case "addressuk":
                        questionFragmentsList.add(AddressUkFragment.newInstance(q));
                        break;
                    case "addressuk-split":
                        questionFragmentsList.add(AddressUkSplitFragment.newInstance(q));
                        break;
                    case "multiselect-freetext":
                        questionFragmentsList.add(MultiSelectFreeTextFragment.newInstance(q));
                        break;
                    case "radio-freetext-attachment-checkbox":
                        questionFragmentsList.add(RadioFreeTextAttachmentCheckboxFragment.newInstance(q));
                        break;
                    case "attachment-checkbox":
                        questionFragmentsList.add(AttachmentCheckboxFragment.newInstance(q));
                        break;
                    case "radio-freetext":
                        questionFragmentsList.add(RadioFreeTextFragment.newInstance(q));
                        break;
                    case "freetext-radio-money-freetext":
                        questionFragmentsList.add(FreeTextRadioMoneyFreeTextFragment.newInstance(q));
                        break;
                    case "freetext-radio-radio-money-freetext":
                        questionFragmentsList.add(FreeTextRadioRadioMoneyFreeTextFragment.newInstance(q));
                        break;
                    case "radio-money-freetext":
                        questionFragmentsList.add(RadioMoneyFreeTextFragment.newInstance(q));
                        break;
                    case "radio-radio-money-freetext":
                        questionFragmentsList.add(RadioRadioMoneyFreeTextFragment.newInstance(q));
                        break;
                    case "money":
                        questionFragmentsList.add(MoneyFragment.newInstance(q));
                        break;
                    case "radio-date":
                        questionFragmentsList.add(RadioDateFragment.newInstance(q));
                        break;
                    case "bankdetails":
                        questionFragmentsList.add(BankFragment.newInstance(q));
                        break;
                    case "phone-number":
                        questionFragmentsList.add(PhoneNumberFragment.newInstance(q));
                        break;
                    case "radio":
                        questionFragmentsList.add(RadioFragment.newInstance(q));
                        break;
                    case "multiselect":
                        questionFragmentsList.add(MultiSelectFragment.newInstance(q));
                        break;
                    case "sof-check":
                        questionFragmentsList.add(SourceOfFundsFragment.newInstance(q));
                        break;
                    case "fileupload":
                        questionFragmentsList.add(FileUploadFragment.newInstance(q));
                        break;
                    case "nfc-check":
                        questionFragmentsList.add(NfcCheckFragment.newInstance(q));
                        break;
                    case "radio-attachment-radio":
                        questionFragmentsList.add(RadioAttachmentRadioFragment.newInstance(q));
                        break;
                    case "radio-attachment-checkbox":
                        questionFragmentsList.add(RadioAttachmentCheckboxFragment.newInstance(q));
                        break;
                    case "radio-freetext-attachment-radio":
                        questionFragmentsList.add(RadioFreeTextAttachmentRadioFragment.newInstance(q));
                        break;
                    case "information":
                        questionFragmentsList.add(InformationFragment.newInstance(q));
                        break;
                }
                // For enabled questions, the most recently built fragment is appended to the pager
                // list.
                if (q.isEnabled())
                    questionFragmentsAndQuestionList.add(questionFragmentsList.get(questionFragmentsList.size() - 1));
            }

            // The adapter gets the new fragment list and is set on the pager again so the pages
            // are rebuilt.
            pagerAdapter.setQuestionFragmentsList(questionFragmentsAndQuestionList);
            questionnaireViewPager.setAdapter(pagerAdapter);

            // For ID check v2, the summary is skipped straight to the next page when the
            // id_check_v2 flag is on and the helper agrees for the current page; the sign button
            // stays hidden either way.
            if (isIdCheckV2Questionnaire) {
                if (FeatureFlagHelper.isFlagEnabled("id_check_v2") && questionnaireHelpers.shouldSkipSummaryScreen(syncQuestionList, currentPage)) {
                    Log.d(TAG, String.format("Feature Flag: %s is enabled, so skipping the summary screen", "id_check_v2"));
                    setNextPage();
                }
                questionnaireSummarySignButton.setVisibility(View.GONE);
            }

            // After an answer or rule check on a question page, the pager moves one page past the
            // recorded currentPage now that the pages are rebuilt.
            if (currentPage > 0 && isLastValueUpdated) {
                setNextPage(currentPage);
                isLastValueUpdated = false;
            }

            // After a send, the pager is returned to currentPage and the flag is cleared so later
            // deliveries leave the page alone.
            if (isSendQuestionnaireCalled) {
                isSendQuestionnaireCalled = false;
                questionnaireViewPager.setCurrentItem(currentPage);
            }

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A retry moves to the first IdCheckFragment page. A background thread then polls
                // until that fragment is the visible one, opens the SDK on the UI thread, and
                // removes the extra so later list deliveries do not open it again.
                if (extras.getBoolean("IS_ID_CHECK_RETRY")) {
                    for (int i = 0; i < questionFragmentsAndQuestionList.size(); i++) {
                        if (questionFragmentsAndQuestionList.get(i) instanceof IdCheckFragment) {
                            questionnaireViewPager.setCurrentItem(i);
                            int finalI = i;
                            Executors.newSingleThreadExecutor().execute(() -> {
                                // Wait until the ID check page is shown before opening the SDK
                                while (!(getVisibleFragment() instanceof IdCheckFragment)) {

                                }

                                runOnUiThread(() -> {
                                    ((IdCheckFragment) questionFragmentsAndQuestionList.get(finalI)).openSumSubSDK();
                                });
                                getIntent().removeExtra("IS_ID_CHECK_RETRY");
                            });
                            break;
                        }

                    }
                }
            }
        });

        // Every layout pass hides the button bar and sign button again for ID check v2, overriding
        // visibility set anywhere else.
        buttonsLayouts.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isIdCheckV2Questionnaire) {
                    v.setVisibility(View.GONE);
                    questionnaireSummarySignButton.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Returns the first visible fragment in the fragment manager's list, or null when none is
     * visible; the retry poll uses it to tell when the ID check page is on screen.
     */
    private Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        return null;
    }


    /**
     * Routes an answer by question type. Boolean answers go out with the values the rule checks
     * queued; nfc-check and id-check answers go out with an emptied list once their value parses
     * as JSON; every other type uses the single-question send. The flag set first lets the next
     * list delivery return to currentPage.
     */
    public void sendQuestionnaire(JSONObject questionnaireObjTemp, Question q, ProgressBar pb, Button nextButton) {
        isSendQuestionnaireCalled = true;

        if (q.getType().equals("boolean")) {
            questionnairesRepo.sendQuestions(questionsToSendList, questionnaireObjTemp, q, questionnaireId, pb, nextButton);
        } else if (q.getType().equals("nfc-check") || q.getType().equals("id-check")) {
            // If the stored value is not valid JSON, nothing is sent for these two types.
            String jsonString = q.getValue();
            try {
                obj = new JSONObject(jsonString);
                questionsToSendList.clear();
                questionnairesRepo.sendQuestions(questionsToSendList, questionnaireObjTemp, q, questionnaireId, pb, nextButton);
            } catch (JSONException e) {
            }
        } else {
            questionnairesRepo.sendQuestionnaire(questionnaireObjTemp, q, questionnaireId, pb, nextButton);
        }
        // Cleared after every route so queued values are sent at most once.
        questionsToSendList.clear();
    }


    /**
     * Advances one page from the pager's own position and records the new page in history; from
     * the last page it wraps to the summary and clears history. Example: with 5 pages (summary
     * plus four questions), page 4 goes to 0 and page 2 goes to 3. The sign button then shows only
     * on the summary of an uncompleted questionnaire.
     */
    public void setNextPage() {
        Log.d(TAG, "setNextPage called without parameter");
        if (questionnaireViewPager.getCurrentItem() == (questionnaireViewPager.getAdapter().getCount() - 1)) {
            questionnaireViewPager.setCurrentItem(0);
            listOfLastSelectedQuestions.clear();
        } else {
            listOfLastSelectedQuestions.add(questionnaireViewPager.getCurrentItem() + 1);
            questionnaireViewPager.setCurrentItem(questionnaireViewPager.getCurrentItem() + 1);
        }
        if (questionnaireViewPager.getCurrentItem() == 0 && !isQuestionnaireCompleted) {
            questionnaireSummarySignButton.setVisibility(View.VISIBLE);
        } else {
            questionnaireSummarySignButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same advance but from the given page, without recording history; the list observer uses it
     * after a reload. On the last page it returns to the summary, resets currentPage and shows the
     * sign button unless signatures were required, none are left and the questionnaire is
     * completed.
     */
    public void setNextPage(int currentPage) {
        Log.d(TAG, "setNextPage called with currentPage = " + currentPage);
        if (currentPage == (questionnaireViewPager.getAdapter().getCount() - 1)) {
            listOfLastSelectedQuestions.clear();
            questionnaireViewPager.setCurrentItem(0);
            this.currentPage = 0;
            if (!(numberOfRequiredSignatures > 0 && numberOfSignaturesLeft == 0 && isQuestionnaireCompleted)){
                questionnaireSummarySignButton.setVisibility(View.VISIBLE);
            } else {
                questionnaireSummarySignButton.setVisibility(View.GONE);
            }
        } else {
            questionnaireViewPager.setCurrentItem(currentPage + 1);
        }

    }

    /**
     * Rewrites the question in qTemp. Its stored JSON gets an isEnabled key that is true when
     * skipToId is null, empty or "null" and false otherwise; the same flag goes to the database
     * row, and the new JSON is queued in questionsToSendList. Invalid JSON writes and queues
     * nothing and leaves obj null.
     */
    private void updateDbQuestionValueAndIsEnabled(String skipToId) {
        String value = this.qTemp.getValue();
        this.obj = null;

        AppDatabase db = AppDatabase.getDatabase(this);
        try {
            this.obj = new JSONObject(value);
            if (skipToId == null || skipToId.equals("") || skipToId.equals("null")) {
                this.obj.put("isEnabled", true);
                db.questionsDao().updateValueAndEnabled(this.obj.toString(), true, this.qTemp.getId());
            } else {
                this.obj.put("isEnabled", false);
                db.questionsDao().updateValueAndEnabled(this.obj.toString(), false, this.qTemp.getId());
            }

            this.questionsToSendList.add(this.obj.toString());
        } catch (JSONException e) {
        }


    }

    /**
     * Applies a yes/no skip rule for the question on the current page. Page 0 is the summary, so
     * it returns at once after resetting questionsToSendList. A non-rule question only sets
     * isLastValueUpdated. A rule question runs on a background thread that this thread waits on,
     * so database writes, queued values and the flag are settled on return.
     */
    private void checkBooleanRuleAndSetIsEnabled(boolean isYesSelected, boolean isNoSelected) {
        questionsToSendList = new ArrayList<>();
        int currentItem = questionnaireViewPager.getCurrentItem();
        if (currentItem <= 0) {
            return;
        }

        Question q = filteredQuestionList.get(currentItem - 1);
        if (q.isRule()) {
            ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(new Runnable() {
                @Override
                public void run() {

                    // The rule question is found in the full list by id, because
                    // filteredQuestionList leaves out disabled questions and its indices differ.
                    for (int i = 0; i < syncQuestionList.size(); i++) {
                        if (syncQuestionList.get(i).getId().equals(q.getId())) {
                            String skipToId = null;
                            String invertSkipId = null;
                            // The chosen answer's target is skipToId and the other answer's is
                            // invertSkipId. With neither answer selected both stay null, so only
                            // isLastValueUpdated is set. Empty and "null" strings count as no
                            // target throughout.
                            if (isYesSelected) {
                                skipToId = syncQuestionList.get(i).getSkipToYes();
                                invertSkipId = syncQuestionList.get(i).getSkipToNo();
                            } else {
                                if (isNoSelected) {
                                    skipToId = syncQuestionList.get(i).getSkipToNo();
                                    invertSkipId = syncQuestionList.get(i).getSkipToYes();
                                }
                            }
                            ruleTempCounter = i + 1;
                            String targetId = skipToId;
                            // When the other answer has a target, it becomes the walk target if
                            // this answer has none. If both answers have targets, every question
                            // from the one after the rule up to the other answer's target is
                            // re-enabled first.
                            if (invertSkipId != null && !invertSkipId.equals("null") && !invertSkipId.equals("")) {
                                if ((skipToId == null || skipToId.equals("null")) || skipToId.equals("")) {
                                    targetId = invertSkipId;
                                }
                                if (skipToId != null && !skipToId.equals("null") && !skipToId.equals("")) {
                                    for (int z = i; z < syncQuestionList.size(); z++) {
                                        while (ruleTempCounter < syncQuestionList.size() && !syncQuestionList.get(ruleTempCounter).getId().equals(invertSkipId)) {
                                            qTemp = syncQuestionList.get(ruleTempCounter);
                                            db.questionsDao().updateIsEnabled(true, qTemp.getId());
                                            ruleTempCounter++;
                                        }
                                    }
                                }
                            }
                            // Walks from the question after the rule up to targetId, rewriting
                            // each one with skipToId. Example: ids A,B,C,D with A the rule,
                            // skipToYes D and skipToNo B. Yes disables and queues B and C, then D
                            // is reached. No re-enables B and C up to D; B is next, so nothing is
                            // rewritten. A missing target walks to the end and leaves
                            // isLastValueUpdated false.
                            if (targetId != null) {
                                ruleTempCounter = i + 1;
                                if (!(ruleTempCounter < syncQuestionList.size() && syncQuestionList.get(ruleTempCounter).getId().equals(targetId))) {
                                    while (ruleTempCounter < syncQuestionList.size() && !syncQuestionList.get(ruleTempCounter).getId().equals(targetId)) {
                                        qTemp = syncQuestionList.get(ruleTempCounter);
                                        updateDbQuestionValueAndIsEnabled(skipToId);
                                        ruleTempCounter++;
                                        if (ruleTempCounter < syncQuestionList.size() && syncQuestionList.get(ruleTempCounter).getId().equals(targetId)) {
                                            isLastValueUpdated = true;
                                        }
                                    }
                                } else {
                                    isLastValueUpdated = true;
                                }
                            } else {
                                isLastValueUpdated = true;
                            }
                        }
                    }
                }
            });
            service.shutdown();
            try {
                service.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {

            }
        } else {
            isLastValueUpdated = true;
        }

    }

    /**
     * Radio version of the rule check, run on the calling thread with the two targets the fragment
     * passes. A null question returns without setting isLastValueUpdated, and a non-rule question
     * sets it and returns. Every other path also ends with it set to true.
     */
    private void checkRadioRuleAndSetIsEnabled(Question q, String skipToIdTemp, String invertSkipId) {
        if (q == null) {
            return;
        }
        String skipToId = invertSkipId;
        if (!q.isRule()) {
            isLastValueUpdated = true;
            return;
        }

        // When skipToIdTemp is a real target, it becomes the walk target if invertSkipId is empty;
        // if invertSkipId is also real, the questions after q up to skipToIdTemp are re-enabled
        // first. Otherwise the walk target stays invertSkipId.
        if ((skipToIdTemp != null && !skipToIdTemp.equals("null")) && !skipToIdTemp.equals("")) {
            if ((skipToId == null || skipToId.equals("null")) || skipToId.equals("")) {
                skipToId = skipToIdTemp;
            }
            if (invertSkipId != null && !invertSkipId.equals("null") && !invertSkipId.equals("")) {
                for (int i = 0; i < syncQuestionList.size(); i++) {
                    if (syncQuestionList.get(i).getId().equals(q.getId())) {
                        ruleTempCounter = i + 1;
                        while (ruleTempCounter < syncQuestionList.size() && !syncQuestionList.get(ruleTempCounter).getId().equals(skipToIdTemp)) {
                            qTemp = syncQuestionList.get(ruleTempCounter);
                            db.questionsDao().updateIsEnabled(true, qTemp.getId());
                            ruleTempCounter++;
                        }
                    }
                }
            }
        }

        if (skipToId != null) {
            for (int i = 0; i < syncQuestionList.size(); i++) {
                if (syncQuestionList.get(i).getId().equals(q.getId())) {
                    ruleTempCounter = i + 1;

                    // Questions tagged services_4_a or services_4_b are handled in pairs;
                    // checkIfTA6SecondQuestionIsYes reads the partner question's answer.
                    boolean isTA6SecondQuestion = false;
                    String tag = null;
                    if (q.getTags() != null && !q.getTags().isEmpty()) {
                        tag = q.getTags().get(0);
                        if (tag.equals("services_4_a") || tag.equals("services_4_b")) {
                            isTA6SecondQuestion = checkIfTA6SecondQuestionIsYes(q, i);
                        }
                    }

                    // When the partner is not answered Yes, the walk ignores ids and runs until
                    // the first question whose first tag is services_5_a. Each question passed is
                    // rewritten with invertSkipId: disabled if that is a real id, enabled
                    // otherwise. For services_4_a the walk starts one further on, past its
                    // partner, which comes next in the list.
                    if (tag != null && (tag.equals("services_4_a") || tag.equals("services_4_b")) && !isTA6SecondQuestion) {
                        if (!isTA6SecondQuestion) {
                            if (tag != null && tag.equals("services_4_a")) {
                                ruleTempCounter++;
                            }
                            while (
                                    ruleTempCounter < syncQuestionList.size() && (
                                            syncQuestionList.get(ruleTempCounter).getTags() == null || syncQuestionList.get(ruleTempCounter).getTags().size() == 0 || (
                                                    syncQuestionList.get(ruleTempCounter).getTags() != null && syncQuestionList.get(ruleTempCounter).getTags().size() > 0
                                                            && !syncQuestionList.get(ruleTempCounter).getTags().get(0).equals("services_5_a")))
                            ) {
                                qTemp = syncQuestionList.get(ruleTempCounter);
                                updateDbQuestionValueAndIsEnabled(invertSkipId);
                                ruleTempCounter++;
                                if (ruleTempCounter < syncQuestionList.size() && syncQuestionList.get(ruleTempCounter).getTags() != null && syncQuestionList.get(ruleTempCounter).getTags().size() > 0 && syncQuestionList.get(ruleTempCounter).getTags().get(0).equals("services_5_a")) {
                                    isLastValueUpdated = true;
                                }
                            }
                        }
                    } else {
                        // Otherwise the walk runs from after q, past the partner for services_4_a,
                        // up to skipToId, rewriting each question with invertSkipId. Example:
                        // invertSkipId Y is real and the order is q,P,Q,Y, so P and Q are disabled
                        // and queued.
                        if (tag != null && tag.equals("services_4_a")) {
                            ruleTempCounter++;
                        }
                        while (ruleTempCounter < syncQuestionList.size() && !syncQuestionList.get(ruleTempCounter).getId().equals(skipToId)) {
                            qTemp = syncQuestionList.get(ruleTempCounter);
                            updateDbQuestionValueAndIsEnabled(invertSkipId);
                            ruleTempCounter++;
                            if (ruleTempCounter < syncQuestionList.size() && syncQuestionList.get(ruleTempCounter).getId().equals(skipToId)) {
                                isLastValueUpdated = true;
                            }
                        }
                    }
                }
            }
            isLastValueUpdated = true;
        } else {
            isLastValueUpdated = true;
        }

    }

    /**
     * The partner is the next question for services_4_a and the previous one for services_4_b.
     * Returns true only when its value.choices starts with an entry that has selected 1 and name
     * Yes. Missing value or choices keys give false; bad JSON, or a first choice without those
     * fields, is logged and gives false.
     */
    private boolean checkIfTA6SecondQuestionIsYes(Question q, int i) {
        if (q == null || !q.isRule() || q.getTags() == null || q.getTags().isEmpty()) {
            return false;
        }

        String tag = q.getTags().get(0);
        Question nextSecondQuestion = null;
        if (tag.equals("services_4_a")) {
            nextSecondQuestion = syncQuestionList.get(i + 1);
        } else if (tag.equals("services_4_b")) {
            nextSecondQuestion = syncQuestionList.get(i - 1);
        }

        if (nextSecondQuestion != null) {
            String value = nextSecondQuestion.getValue();
            try {
                JSONObject questionnaireObjTemp = new JSONObject(value);
                if (questionnaireObjTemp.has("value")) {
                    if (questionnaireObjTemp.getJSONObject("value").has("choices")) {
                        JSONArray choices = questionnaireObjTemp.getJSONObject("value").getJSONArray("choices");
                        for (int t = 0; t < choices.length(); t++) {
                            if (t == 0 && choices.getJSONObject(t).getInt("selected") == 1) {
                                if (choices.getJSONObject(t).getString("name").equals("Yes")) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        return false;
    }


    /**
     * Replaces the text in the information bottom sheet; initInformationBottomSheet must have run
     * first.
     */
    public void setInformationText(String q) {
        TextView infoTextTextView = informationBottomSheetLayout.findViewById(R.id.info_text);
        infoTextTextView.setText(q);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Saves the bitmap to the MediaStore image collection and returns the parsed URI string
     * insertImage gives back. On API 23 and later without WRITE_EXTERNAL_STORAGE, it requests that
     * permission with code 2888 and returns Uri.EMPTY at once, so callers must try again after it
     * is granted.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!ApiUtils.hasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 2888);
                return Uri.EMPTY;
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "image", null);
                return Uri.parse(path);
            }
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "image", null);
            return Uri.parse(path);
        }
    }

    /**
     * Back on a question page steps back through history and consumes the key. The sign button
     * uses the page before stepping back. Leaving page 1, or leaving with empty history, hides it
     * if completed and shows it only when leaving page 1. Other steps hide it. On the summary an
     * unfinished Identity Check consumes any key with a warning.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int currentItem = questionnaireViewPager.getCurrentItem();
        if ((keyCode == KeyEvent.KEYCODE_BACK) && currentItem > 0) {
            goToPreviousQuestions();
            if (currentItem == 1 || listOfLastSelectedQuestions.isEmpty()) {
                if (isQuestionnaireCompleted) {
                    questionnaireSummarySignButton.setVisibility(View.GONE);
                } else if (currentItem == 1) {
                    questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                }
            } else {
                questionnaireSummarySignButton.setVisibility(View.GONE);
            }
            return true;
        } else if (questionnaireName != null && questionnaireName.equals("Identity Check") && questionnaireSummarySignButton.isEnabled() && isQuestionnaireEnabled) {
            showAlert(getString(R.string.check_incomplete_message));
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }


    }

    /**
     * The sheet is inflated once and reused; setInformationText replaces its text on each question
     * page that has information.
     */
    private void initInformationBottomSheet() {
        informationBottomSheetLayout = getLayoutInflater().inflate(R.layout.information_bottom_sheet, null);
        informationBottomSheetLayout.findViewById(R.id.info_close_button).setOnClickListener((v) -> {
            informationBottomSheetDialog.dismiss();
        });
        informationBottomSheetDialog = new BottomSheetDialog(this);
        informationBottomSheetDialog.setContentView(informationBottomSheetLayout);
    }

    /**
     * Jumps to a page and records it in history, so back from there returns to the page recorded
     * before it.
     */
    public void setViewPagerItem(int pageNumber) {
        questionnaireViewPager.setCurrentItem(pageNumber);
        listOfLastSelectedQuestions.add(pageNumber);
    }

    public void setSwipeViewPagerLocked(boolean isSwipeLocked) {
        if (questionnaireViewPager != null) {
            questionnaireViewPager.setSwipeLocked(isSwipeLocked);
        }
    }

    /**
     * A disabled sign button is also dimmed to half opacity.
     */
    public void setSignButtonEnabled(boolean isEnabled) {
        if (isEnabled) {
            this.questionnaireSummarySignButton.setEnabled(true);
            this.questionnaireSummarySignButton.setAlpha(1.0f);
        } else {
            this.questionnaireSummarySignButton.setEnabled(false);
            this.questionnaireSummarySignButton.setAlpha(0.5f);
        }
    }

    /**
     * Summary list position p opens pager page p + 1, since page 0 is the summary. History is
     * cleared first when the show-all state passed in differs from the stored one, which only
     * setShowAllQuestionsLastState changes. The list view is passed to the adapter before
     * switching.
     */
    @Override
    public void onItemClick(View view, int position, RecyclerView rvQuestions, boolean isShowAllQuestionsChecked) {
        if (showAllQuestionsLastState != isShowAllQuestionsChecked) {
            listOfLastSelectedQuestions.clear();
        }
        listOfLastSelectedQuestions.add(position + 1);
        pagerAdapter.setRecycleViewState(rvQuestions);
        questionnaireViewPager.setCurrentItem(position + 1);

    }

    @Override
    public void onSignButtonEnabledChange(boolean isSignButtonEnabled) {
        setSignButtonEnabled(isSignButtonEnabled);
    }

    @Override
    public void onSwipeViewPagerLockedChange(boolean isSwipeLocked) {
        setSwipeViewPagerLocked(isSwipeLocked);
    }

    @Override
    public void onViewPagerItemChange(int itemNumber) {
        setViewPagerItem(itemNumber);
    }

    /**
     * Sets currentPage to the page the next question list delivery advances from: the index
     * QuestionnaireUtils returns in incomplete-only mode, or the current page when all questions
     * show. The list observer then calls setNextPage(currentPage) if currentPage is above 0.
     */
    @Override
    public void onNextClick() {
        if (!showAllQuestionsLastState) {
            openNextIncompleteQuestion();
        } else {
            currentPage = questionnaireViewPager.getCurrentItem();
        }
        isLastValueUpdated = true;
    }

    private void openNextIncompleteQuestion() {
        currentPage = QuestionnaireUtils.getNextIncompleteQuestionIndex(this, filteredQuestionList, questionnaireName, currentPage);
    }

    @Override
    public void onNextPageClick() {
        setNextPage();
    }

    @Override
    public void onPreviousClick() {
        goToPreviousQuestions();
    }

    /**
     * Direct jump that discards history, so back from there steps one page at a time.
     */
    @Override
    public void onSetPage(int pageNo) {
        listOfLastSelectedQuestions.clear();
        questionnaireViewPager.setCurrentItem(pageNo);
    }

    /**
     * currentPage is taken before the rule runs, and isLastValueUpdated is cleared so only the
     * rule's outcome decides whether the next list delivery advances.
     */
    @Override
    public void onCheckBooleanRule(boolean isYesSelected, boolean isNoSelected) {
        currentPage = questionnaireViewPager.getCurrentItem();
        isLastValueUpdated = false;
        checkBooleanRuleAndSetIsEnabled(isYesSelected, isNoSelected);
    }

    /**
     * Same preparation as the boolean rule, then the radio rule check runs on this thread.
     */
    @Override
    public void onCheckRadioRule(Question q, String skipToIdTemp, String invertSkipId) {
        currentPage = questionnaireViewPager.getCurrentItem();
        isLastValueUpdated = false;
        checkRadioRuleAndSetIsEnabled(q, skipToIdTemp, invertSkipId);
    }

    /**
     * The page after currentPage is pushed onto history before the answer is sent.
     */
    @Override
    public void onSendQuestionnaire(JSONObject questionnaireObjTemp, Question q, ProgressBar pb, Button nextButton) {
        listOfLastSelectedQuestions.add(currentPage + 1);
        sendQuestionnaire(questionnaireObjTemp, q, pb, nextButton);
    }

    /**
     * True only when q has the same id as the last enabled question; false for an empty list.
     */
    public boolean isLastQuestion(Question q) {
        if (filteredQuestionList != null && !filteredQuestionList.isEmpty()) {
            if (filteredQuestionList.get(filteredQuestionList.size() - 1).getId().equals(q.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * On the summary it sets the title, hides the info button, and shows the sign button unless
     * the questionnaire is completed or ID check v2. On question pages it hides the sign button,
     * titles the page against the question count, and shows the info button only when that
     * question has information text.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                toolbarTitle.setText(getString(R.string.questionnaire_summary_screen));
                questionInfoButton.setVisibility(View.GONE);
                if (isQuestionnaireCompleted || isIdCheckV2Questionnaire) {
                    questionnaireSummarySignButton.setVisibility(View.GONE);
                } else {
                    questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                }
            } else {
                questionnaireSummarySignButton.setVisibility(View.GONE);
                // The summary is not counted: with 6 pages, position 2 reads "Question 2 of 5".
                toolbarTitle.setText("Question " + (position) + " of " + (pagerAdapter.getCount() - 1));
                int positionTemp = position - 1;

                // Empty and "null" information strings count as missing.
                if (positionTemp >= 0 && filteredQuestionList.get(positionTemp).getInformation() != null && !filteredQuestionList.get(positionTemp).getInformation().equals("null") && !filteredQuestionList.get(positionTemp).getInformation().equals("")) {
                    questionInfoButton.setVisibility(View.VISIBLE);
                    Question q = filteredQuestionList.get(positionTemp);
                    setInformationText(q.getInformation());
                } else {
                    questionInfoButton.setVisibility(View.GONE);
                }

            }
        }
    };

    /**
     * History holds pages in visit order. With two or more entries it moves to the second-last and
     * drops the last: [2, 5, 7] moves to 5 and leaves [2, 5]. A single entry returns to the
     * summary, clearing history and showing the sign button unless completed or ID check v2. Empty
     * history steps one page back.
     */
    private void goToPreviousQuestions() {

        if (!listOfLastSelectedQuestions.isEmpty()) {
            if (listOfLastSelectedQuestions.size() > 1) {
                int lastSelectedQuestion = listOfLastSelectedQuestions.size() - 1;
                int previousPage = listOfLastSelectedQuestions.get(listOfLastSelectedQuestions.size() - 2);
                questionnaireViewPager.setCurrentItem(previousPage);
                listOfLastSelectedQuestions.remove(lastSelectedQuestion);
            } else {
                listOfLastSelectedQuestions.clear();
                questionnaireViewPager.setCurrentItem(0);
                if (!isQuestionnaireCompleted && !isIdCheckV2Questionnaire) {
                    questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            questionnaireViewPager.setCurrentItem(questionnaireViewPager.getCurrentItem() - 1);
        }

    }

    public boolean getShowAllQuestionsLastState() {
        return showAllQuestionsLastState;
    }

    /**
     * Changing the show-all mode also clears the page history.
     */
    public void setShowAllQuestionsLastState(boolean showAllQuestionsList) {
        listOfLastSelectedQuestions.clear();
        showAllQuestionsLastState = showAllQuestionsList;
    }

    /**
     * Returns whatever the adapter's getItem gives for the current position, or null when the
     * pager or its adapter is not set.
     */
    public Fragment getCurrentFragment() {
        if (questionnaireViewPager != null) {
            int currentItem = questionnaireViewPager.getCurrentItem();
            if (questionnaireViewPager.getAdapter() != null) {
                return ((ScreenSlidePagerAdapter) questionnaireViewPager.getAdapter()).getItem(currentItem);
            }
        }
        return null;
    }
}
