/*
 * Shows one questionnaire question asking whether the user will read their passport by NFC. A
 * segmented control holds the choices, and choosing position 0 shows a button that opens the
 * passport reader. onCreateView restores the saved choice and completion state from the question's
 * JSON value. The start button first creates an applicant when IdCheckManager has none, then
 * launches SelectionActivity. When that activity returns, onActivityResult reads flags from shared
 * preferences, sets isNfcReadingFinished and calls sendQuestionnaire. sendQuestionnaire rewrites
 * the question JSON on a worker thread and hands it to the host's QuestionActionListener.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.apimodel.Updates.CombinedTypeQuestionValue;
import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.helpers.AuthorizationHelper;
import app.uk.co.incase.willans.helpers.IdApplicantHelper;
import app.uk.co.incase.willans.networking.IncaseApiClient;
import app.uk.co.incase.willans.passportreader.ui.activities.SelectionActivity;
import app.uk.co.incase.willans.repositories.IdCheckManager;
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.roommodel.QuestionActionListener;
import app.uk.co.incase.willans.utilities.AppExecutorService;
import app.uk.co.incase.willans.utilities.DateUtils;
import app.uk.co.incase.willans.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectRequestListener;

import timber.log.Timber;

public class NfcCheckFragment extends Fragment {

    public static String TAG = "NfcCheckFragment";

    @BindView(R.id.questionnaire_question)
    TextView questionTextView;

    @BindView(R.id.questionnaire_required_text)
    TextView questionRequiredTextView;

    @BindView(R.id.biometric_passport_hint_iv)
    ImageView biometricPassportHintImageView;

    @BindView(R.id.question_next_button)
    Button questionNextButton;

    /**
     * Position 0 means the NFC reading is to be done and shows startNfcButton; every other
     * position hides it.
     */
    @BindView(R.id.question_radio_free_text_selector)
    SegmentedControl<String> questionNfcSegmentedControl;

    @BindView(R.id.question_nfc_start_button)
    Button startNfcButton;

    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.type_nfc_check_layout)
    ConstraintLayout nfcLayout;

    @BindView(R.id.type_nfc_missing_layout)
    ConstraintLayout nfcMissingLayout;

    @BindView(R.id.type_nfc_hint_layout)
    ConstraintLayout nfcHintLayout;

    /**
     * Null when the device has no NFC hardware; sendQuestionnaire then treats the answer like a
     * non-first choice.
     */
    private NfcAdapter nfcAdapter;
    private QuestionActionListener questionActionListener;
    /**
     * Set true only by onActivityResult when a reading finished or was skipped, and read by
     * sendQuestionnaire to decide whether to stamp completed_at. It is reset whenever the view is
     * rebuilt or a non-first choice is sent.
     */
    private boolean isNfcReadingFinished = false;
    /**
     * The question JSON most recently built by sendQuestionnaire or nfcUnavailableUpdateQuestion,
     * both of which run off the UI thread; this object is what onSendQuestionnaire receives.
     */
    private JSONObject jsonObject = new JSONObject();

    private Question question;
    private View view;


    /**
     * The Question must be Serializable and is stored under "QUESTION", which onCreate reads back;
     * onCreateView dereferences question, so the fragment needs this argument.
     */
    public static NfcCheckFragment newInstance(Question question) {
        NfcCheckFragment fragment = new NfcCheckFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // IdCheckManager gets the application context before any view exists, because the
            // start button later asks it for the applicant.
            IdCheckManager.getInstance().init(getActivity().getApplicationContext());
        }
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.question_nfc_check, container, false);
        ButterKnife.bind(this, view);
        isNfcReadingFinished = false;
        String questionText = question.getQuestion();
        QuestionnaireUtils.setQuestionTextView(questionTextView, questionText);
        questionRequiredTextView.setVisibility(View.VISIBLE);
        if (question.isRequired()) {
            questionRequiredTextView.setText(R.string.summary_required_text);
        } else {
            questionRequiredTextView.setText(R.string.summary_optional_text);
        }

        // The host must be a QuestionnaireActivityNew, otherwise this cast throws. When the
        // questionnaire is disabled, every view in the layout is disabled and Next is hidden.
        boolean enabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();

        QuestionnaireUtils.setViewAndChildrenEnabled(view, enabled);

        if (enabled) {
            questionNextButton.setVisibility(View.VISIBLE);

            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {
                questionNextButton.setText(R.string.btn_finish);
            } else {
                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
            // Registered only when enabled, so a disabled question never toggles the start button.
            questionNfcSegmentedControl.addOnSegmentClickListener(holder -> {
                if (holder.getAbsolutePosition() == 0) {
                    startNfcButton.setVisibility(View.VISIBLE);
                } else {
                    startNfcButton.setVisibility(View.GONE);
                }
            });
        } else {
            questionNextButton.setVisibility(View.GONE);
        }

        Glide.with(getActivity()).load(R.drawable.nfc_logo).into(biometricPassportHintImageView);
        // getDefaultAdapter returns null on devices without NFC, which selects the missing-reader
        // layout below.
        nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        if (nfcAdapter != null) {
            // NFC Reader is available on device!
            nfcLayout.setVisibility(View.VISIBLE);
            nfcMissingLayout.setVisibility(View.GONE);
            // The question's fields are copied into a CombinedTypeQuestionValue only to obtain its
            // JSON value for restoring state.
            CombinedTypeQuestionValue combinedTypeQuestionValueControl =
                    new CombinedTypeQuestionValue(question.getValue(),
                            question.getId(),
                            question.getName(),
                            question.getTags(),
                            question.getType(),
                            question.getQuestion(),
                            question.isRequired(),
                            question.getInformation(),
                            question.isRule(),
                            question.isEnabled(),
                            question.getSkipTo(),
                            question.getSkipToYes(),
                            question.getSkipToNo());

            // Segments are cleared so setRadioValues rebuilds them from the saved value instead of
            // appending to earlier ones.
            questionNfcSegmentedControl.removeAllSegments();

            // Stays 0 when there is no "radio" object or the JSON fails to parse, so the start
            // button is shown by default.
            int lastSelectedIndex = 0;
            try {
                JSONObject jsonObject = new JSONObject(combinedTypeQuestionValueControl.getJsonValue());
                if (jsonObject.has("value")) {
                    JSONObject valueObject = jsonObject.getJSONObject("value");
                    if (valueObject.has("radio")) {
                        // setRadioValues fills the control from the saved radio object and returns
                        // the index used here to choose the start button's visibility.
                        lastSelectedIndex = QuestionnaireUtils.setRadioValues(valueObject.getJSONObject("radio"), questionNfcSegmentedControl);
                    }
                    // A non-null completed_at disables the button at half alpha with the completed
                    // text. A missing or JSON-null completed_at keeps it usable; for example
                    // {"value":{"completed_at":null}} gives an enabled start button.
                    if (valueObject.has("completed_at")) {
                        if (!(valueObject.has("completed_at"))
                                ||
                                valueObject.get("completed_at") == JSONObject.NULL
                        ) {
                            startNfcButton.setText(getResources().getString(R.string.start_nfc_reading));
                            startNfcButton.setEnabled(true);
                            startNfcButton.setAlpha(1);
                        } else {
                            startNfcButton.setText(getResources().getString(R.string.nfc_reading_completed));
                            startNfcButton.setEnabled(false);
                            startNfcButton.setAlpha(.5f);
                        }
                    } else {
                        startNfcButton.setText(getResources().getString(R.string.start_nfc_reading));
                        startNfcButton.setEnabled(true);
                        startNfcButton.setAlpha(1);
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged, and the button keeps its layout defaults.
                Timber.e(e);
            }

            if (lastSelectedIndex == 0) {
                startNfcButton.setVisibility(View.VISIBLE);
            } else {
                startNfcButton.setVisibility(View.GONE);
            }
            startNfcButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wrapped in a Runnable so it can run at once or be passed as the callback
                    // that runs after an applicant is created.
                    Runnable selectionActivityCallback = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity().getApplicationContext(), SelectionActivity.class);
                            intent.putExtra("document_type", "passport");
                            // onActivityResult ignores this request code and the result code; the
                            // outcome is read from shared preferences instead.
                            startActivityForResult(intent, 1234);
                        }
                    };
                    // No applicant yet means one is created for this questionnaire first, and the
                    // reader opens only through the callback.
                    if (IdCheckManager.getInstance().getApplicant() == null) {
                        IdApplicantHelper.createApplicant(getContext(), question.getQuestionnairesId(), selectionActivityCallback);
                    } else {
                        selectionActivityCallback.run();
                    }
                }
            });

            if (lastSelectedIndex == 0) {
                startNfcButton.setVisibility(View.VISIBLE);
            } else {
                startNfcButton.setVisibility(View.GONE);
            }

        } else {
            // NFC Reader is NOT available on device!
            Log.d(TAG, "No NFC Reader available");
            // nfcHintLayout is hidden only in this branch.
            nfcLayout.setVisibility(View.GONE);
            nfcHintLayout.setVisibility(View.GONE);
            nfcMissingLayout.setVisibility(View.VISIBLE);
        }

        // Next shows progress and disables itself before sending; sendQuestionnaire waits for its
        // worker job, so this handler returns only after the send has been handed to the listener.
        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8F);
                sendQuestionnaire(true);
            }
        });

        if (!enabled) {
            // On a disabled questionnaire every selection request is refused, so the saved choice
            // cannot change.
            questionNfcSegmentedControl.setOnSegmentSelectRequestListener(new OnSegmentSelectRequestListener<String>() {
                @Override
                public boolean onSegmentSelectRequest(SegmentViewHolder<String> segmentViewHolder) {
                    // Return true to permit this selection or 'allow'.
                    // Return false to prevent this selection or 'block'.
                    return false;
                }
            });
        }

        final SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // Each new view clears IS_NFC_COMPLETED and resets NFC_ATTEMPTS to 0. As a result,
        // onActivityResult only sees a completion flag written after this view was built.
        sharedPreferences.edit().remove("IS_NFC_COMPLETED").apply();
        setNfcAttempts(0);

        return view;
    }

    /**
     * Runs the work on a fresh single-thread executor, then shuts it down and waits with
     * Long.MAX_VALUE, so the caller blocks until the job ends. nextQuestion only gates the
     * runOnUiThread call.
     */
    private void sendQuestionnaire(boolean nextQuestion) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            String questionValue = question.getValue();
            boolean required = question.isRequired();
            JSONObject valueObject;
            // Stays -1 when no choice index matches the control's last selected position.
            int lastSelectedAbsoluteIndex = -1;
            String skipTo = null;
            String skipToYes = null;
            JSONObject json;
            // Set when a finished reading was already stored, so nothing is sent again
            boolean alreadyCompleted = false;
            try {
                jsonObject = new JSONObject(questionValue);
                if (jsonObject.has("value")) {

                    valueObject = jsonObject.getJSONObject("value");
                    if (valueObject.has("radio") && valueObject.getJSONObject("radio").has("choices")) {
                        json = valueObject.getJSONObject("radio");
                        JSONArray choices = json.getJSONArray("choices");

                        // skipTo comes from the choice stored as selected, read before this
                        // iteration overwrites its flag. skipToYes comes from the choice at the
                        // control's position, and the flags are rewritten so only that choice is
                        // 1. Example: stored [1,0] with skipTo "A" and "B", control at 1, gives
                        // skipTo "A", skipToYes "B" and flags [0,1]. A choice without a numeric
                        // "selected" throws and skips the rest of the try block.
                        for (int i = 0; i < choices.length(); i++) {
                            if (choices.getJSONObject(i).getInt("selected") == 1) {
                                if (choices.getJSONObject(i).has("skipTo")) {
                                    skipTo = choices.getJSONObject(i).getString("skipTo");
                                }
                            }

                            if (i == (questionNfcSegmentedControl.getLastSelectedAbsolutePosition())) {
                                valueObject.getJSONObject("radio").getJSONArray("choices").getJSONObject(i).put("selected", 1);
                                if (choices.getJSONObject(i).has("skipTo")) {
                                    skipToYes = choices.getJSONObject(i).getString("skipTo");
                                }
                                lastSelectedAbsoluteIndex = i;
                            } else {
                                valueObject.getJSONObject("radio").getJSONArray("choices").getJSONObject(i).put("selected", 0);
                            }
                        }
                    }

                    // A non-first choice, or no NFC hardware, stamps the current time on a
                    // required question and writes JSON null on an optional one. After a finished
                    // reading, an existing completed_at marks the answer as already sent;
                    // otherwise it is stamped now. Choice 0 without a finished reading leaves
                    // completed_at as it was.
                    if (lastSelectedAbsoluteIndex > 0 || nfcAdapter == null) {
                        if (required) {
                            setCompletedAt(jsonObject);
                        } else {
                            valueObject.put("completed_at", JSONObject.NULL);
                        }
                        isNfcReadingFinished = false;
                    } else if (isNfcReadingFinished) {
                        if (valueObject.has("completed_at")
                                &&
                                valueObject.get("completed_at") != JSONObject.NULL
                        ) {
                            alreadyCompleted = true;
                        } else {
                            String iso8601Date = DateUtils.toISO8601UTC(new Date());
                            valueObject.put("completed_at", iso8601Date);
                        }
                    }
                    jsonObject.put("value", valueObject);
                }
                // "required" is written at the top level even when there is no "value" object.
                jsonObject.put("required", required);
                if (questionActionListener != null) {
                    // The listener gets both skip targets to apply the question's branching rule.
                    questionActionListener.onCheckRadioRule(question, skipTo, skipToYes);
                }
            } catch (JSONException e) {
                // On a JSON error the listener below still receives whatever jsonObject holds,
                // which is the previous object if parsing at the top failed.
                Timber.e(e);
            }

            if (questionActionListener != null) {
                if (nextQuestion) {
                    getActivity().runOnUiThread(() -> { });
                }
                // A reading already stamped earlier is not sent a second time.
                if (!alreadyCompleted) {
                    questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                }
            }
        });
        executorService.shutdown();
        try {
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        boolean isNfcCompleted = sharedPreferences.getBoolean("IS_NFC_COMPLETED", false);
        // A skip selects segment 1 and is removed so it applies once. It counts as completed, so
        // the send below takes the non-first-choice branch and stamps or nulls completed_at by
        // requiredness.
        if (sharedPreferences.getBoolean("HAS_SKIPPED_NFC_CHECK", false)) {
            questionNfcSegmentedControl.setSelectedSegment(1);
            sharedPreferences.edit().remove("HAS_SKIPPED_NFC_CHECK").apply();
            Log.d(TAG, "NFC Check has been skipped and will be set to 'No' value");
            isNfcCompleted = true;
        }
        if (isNfcCompleted) {
            isNfcReadingFinished = true;
            startNfcButton.setText(getResources().getString(R.string.nfc_reading_completed));

            // false means no next-question navigation is requested; the answer is only saved.
            sendQuestionnaire(false);
        } else {
            isNfcReadingFinished = false;
            startNfcButton.setText(getResources().getString(R.string.start_nfc_reading));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement QuestionActionListener, otherwise attaching fails at once.
        if (context instanceof QuestionActionListener)
            questionActionListener = (QuestionActionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement QuestionActionListener");
    }

    /**
     * Stamps "completed_at" and pushes this single question to the API in a "questions" array. It
     * then saves the new value in memory and in the local database, off the UI thread. A
     * JSONException, an IOException or a refused update stops the job before anything is saved
     * locally.
     */
    public void nfcUnavailableUpdateQuestion() {
        Callable<Void> updateQuestion = new Callable<Void>() {
            @Override
            public Void call() throws JSONException, IOException {
                // The stored value must contain a "value" object, otherwise setCompletedAt throws
                // and the job ends with nothing sent.
                jsonObject = new JSONObject(question.getValue());
                setCompletedAt(jsonObject);
                JsonArray jsonArray = new JsonArray();

                // The org.json object is re-parsed into a Gson tree so it can be wrapped as
                // {"questions":[question]} for the API body.
                JsonElement jsonElement = JsonParser.parseString(jsonObject.toString());
                JsonObject questionObject = jsonElement.getAsJsonObject();
                jsonArray.add(questionObject);

                JsonObject questionJsonObject = new JsonObject();
                questionJsonObject.add("questions", jsonArray);

                // Synchronous call to API
                IncaseApiClient client = IncaseApiClient.getAuthorizedInstance(AuthorizationHelper.getAuthorizationToken(getContext()), true);

                if (!client.getQuestionnnaireApi().updateQuestion(question.getQuestionnairesId(), questionJsonObject).execute().isSuccessful()) {
                    return null;
                }
                question.setValue(jsonObject.toString());
                AppDatabase.getDatabase(getContext()).questionsDao().updateValue(jsonObject.toString(), question.getId());
                return null;
            }
        };
        AppExecutorService.getInstance().submitRunnable(updateQuestion);
    }

    /**
     * Clears "selected" on every choice under value.radio.choices; a missing level along that path
     * throws JSONException.
     */
    public void resetSelected(JSONObject jsonObject) throws JSONException {
        JSONArray choices = jsonObject.getJSONObject("value").getJSONObject("radio").getJSONArray("choices");
        for (int i = 0; i < choices.length(); i++) {
            choices.getJSONObject(i).put("selected", 0);
        }
    }

    /**
     * Sets one choice to 1 without touching the others, so call resetSelected first to keep a
     * single selection; an out-of-range index throws JSONException.
     */
    public void setSelectedChoiceAsTrue(JSONObject jsonObject, int index) throws JSONException {
        jsonObject.getJSONObject("value").getJSONObject("radio").getJSONArray("choices").getJSONObject(index).put("selected", 1);
    }

    /**
     * Overwrites any earlier value with the current time in ISO 8601 UTC; the JSON must already
     * have a "value" object.
     */
    public void setCompletedAt(JSONObject jsonObject) throws JSONException {
        String iso8601Date = DateUtils.toISO8601UTC(new Date());
        jsonObject.getJSONObject("value").put("completed_at", iso8601Date);
    }

    /**
     * Uses getContext, so it only works while the fragment is attached; it writes to the same
     * preference file as the completion flags.
     */
    private void setNfcAttempts(int attempts) {
        getContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit()
                .putInt("NFC_ATTEMPTS", attempts)
                .apply();
    }
}
