/*
 * Renders one ID-check question inside a questionnaire and drives the identity verification flow
 * around it. onCreateView reads the question's stored value to choose between a Start and a
 * Continue button. Both buttons lead to loadApplicant, which creates an applicant on the server,
 * records it locally and in the IdCheckManager singleton, and then calls loadToken; loadToken
 * fetches an access token and runs the callback that launches the SDK through startKYCModule. The
 * SDK state handler writes applicant ids, device and completion time into the question's JSON
 * value, saves it and sends the questionnaire through the QuestionActionListener. IdCheckManager
 * is shared state: the applicant ids and token set by the earlier calls must already be in place
 * when startKYCModule reads them.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.uk.co.incase.willans.EnvironmentSwitcherActivity;
import app.uk.co.incase.willans.HomeActivity;
import app.uk.co.incase.willans.MyApplication;
import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.apimodel.IdCheck.ApplicantDto;
import app.uk.co.incase.willans.apimodel.Updates.IdCheckQuestionValue;
import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.helpers.AuthorizationHelper;
import app.uk.co.incase.willans.helpers.IdCheckHelpers;
import app.uk.co.incase.willans.networking.IncaseApiClient;
import app.uk.co.incase.willans.networking.NetworkConfiguration;
import app.uk.co.incase.willans.repositories.IdCheckManager;
import app.uk.co.incase.willans.roommodel.Applicant;
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.roommodel.QuestionActionListener;
import app.uk.co.incase.willans.utilities.DateUtils;
import app.uk.co.incase.willans.utilities.QuestionnaireUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sumsub.sns.core.SNSActionResult;
import com.sumsub.sns.core.SNSMobileSDK;
import com.sumsub.sns.core.data.listener.SNSActionResultHandler;
import com.sumsub.sns.core.data.listener.SNSCompleteHandler;
import com.sumsub.sns.core.data.listener.SNSErrorHandler;
import com.sumsub.sns.core.data.listener.SNSStateChangedHandler;
import com.sumsub.sns.core.data.model.SNSCompletionResult;
import com.sumsub.sns.core.data.model.SNSSDKState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Questionnaire page for an ID-check question. The host context must implement
 * QuestionActionListener, or onAttach throws, and onCreateView casts the activity to
 * QuestionnaireActivityNew.
 */
public class IdCheckFragment extends Fragment {

    public static final String TAG = IdCheckFragment.class.getSimpleName();
    private static final String FLOW_NAME = "Basic_mobile";
    private static final int KYC_REQUEST_CODE = 1;
    private Question question;
    private QuestionActionListener questionActionListener;
    private View view;
    private Applicant applicant;
    /**
     * Pending answer to whether the questionnaire's other ID questions are complete. It is
     * refreshed in onCreateView and onResume, and startIdCheckButtonClicked reads it with a
     * five-second timeout.
     */
    private Future<Boolean> idChecksCompleted = null;
    /**
     * Parsed copy of the question value built by the Next button; if parsing fails, the previous
     * object (empty at first) is sent instead.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Set once in onCreate. After verification ends it selects between marking the case update and
     * going home (V2) and showing the leave alert (otherwise).
     */
    private boolean isIdCheckV2Questionnaire = false;
    private long questionnaireId;
    @BindView(R.id.question_next_button)
    Button questionNextButton;
    @BindView(R.id.send_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.question_id_check_continue_button)
    Button continueIdCheckButton;
    @BindView(R.id.question_id_check_start_button)
    Button startIdCheckButton;

    /**
     * Used by newInstance and by the framework when it recreates the fragment; the fields then
     * come from the arguments bundle.
     */
    public IdCheckFragment() {
        // Required empty public constructor
    }
    /**
     * Fields set here are not put into the arguments bundle, so onCreate replaces them only when
     * arguments exist.
     */
    public IdCheckFragment(long questionnaireId, Question question, QuestionActionListener questionActionListener) {

        this.questionnaireId = questionnaireId;
        this.question = question;
        this.questionActionListener = questionActionListener;
    }

    public IdCheckFragment(Question question) {

        this.question = question;
    }

    /**
     * Stores the question and questionnaire id under the "QUESTION" and "QUESTIONNAIRE_ID" keys
     * that onCreate reads back, which requires Question to be Serializable.
     */
    public static IdCheckFragment newInstance(long questionnaireId, Question question) {
        IdCheckFragment fragment = new IdCheckFragment();
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        args.putLong("QUESTIONNAIRE_ID", questionnaireId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The IdCheckManager singleton is initialised with the application context before any view
        // or network code here uses it.
        if (getActivity() != null)
            IdCheckManager.getInstance().init(getActivity().getApplicationContext());

        // Arguments take priority over values passed to a constructor; without arguments the
        // constructor values stay.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("QUESTION");
            questionnaireId = getArguments().getLong("QUESTIONNAIRE_ID");
        }

        Log.d("ID_CHECK_FRAGMENT", "CREATE");

        // Computed after the arguments are read, so it reflects the restored question.
        isIdCheckV2Questionnaire = IdCheckHelpers.isIdCheckV2(question);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.question_id_check, container, false);
        ButterKnife.bind(this, view);

        QuestionnaireUtils.setQuestionTextView(view.findViewById(R.id.questionnaire_question), question.getQuestion());


        final TextView requiredText = view.findViewById(R.id.questionnaire_required_text);
        // The label is shown in every case; only its text switches between required and optional.
        requiredText.setVisibility(VISIBLE);
        if (question.isRequired()) {
            requiredText.setText(R.string.summary_required_text);
        } else {
            requiredText.setText(R.string.summary_optional_text);
        }

        boolean isEnabled = ((QuestionnaireActivityNew) getActivity()).isQuestionnaireEnabled();
        // An incomplete ID check V2 question stays editable
        if (!isEnabled && IdCheckHelpers.isIdCheckV2(question) && IdCheckHelpers.isIdCheckQuestionIncomplete(question)) {
            isEnabled = true;
        }

        // The whole view tree is enabled or disabled together, and when disabled the Next button
        // is hidden as well.
        QuestionnaireUtils.setViewAndChildrenEnabled(view, isEnabled);

        if (isEnabled) {
            questionNextButton.setVisibility(VISIBLE);
            // On the final question the button reads Finish, but it goes through the same send
            // path as Next.
            if (((QuestionnaireActivityNew) getActivity()).isLastQuestion(question)) {

                questionNextButton.setText(R.string.btn_finish);
            } else {

                questionNextButton.setText(R.string.questionnaire_btn_next);
            }
        } else {
            questionNextButton.setVisibility(GONE);
        }

        // Wraps the raw question fields so the applicant id and completion time held in the stored
        // value can be read.
        IdCheckQuestionValue idCheckQuestionValue = new IdCheckQuestionValue(question.getValue(), question.getId(), question.getName(), question.getTags(), question.getType(), question.getQuestion(), question.isRequired(), question.getInformation(), question.isRule(), question.isEnabled(), question.getSkipTo(), question.getSkipToYes(), question.getSkipToNo());

        // A stored applicant id means the check was already started, so Continue replaces Start
        // and the local applicant row is looked up to restore IdCheckManager's ids.
        if (idCheckQuestionValue.getApplicantId() != null) {
            AppDatabase db = AppDatabase.getDatabase(getContext());
            ExecutorService applicantService = Executors.newSingleThreadExecutor();
            applicant = null;
            // The lookup runs on a one-off executor and this thread waits for it, so applicant is
            // set (or still null when no row matches) before the buttons are configured.
            // IdCheckManager is updated only when a row exists.
            applicantService.execute(() -> {
                applicant = db.applicantDao().getApplicantByApplicantId(idCheckQuestionValue.getApplicantId());
                if (applicant != null)
                    IdCheckManager.getInstance().setApplicant(idCheckQuestionValue.getApplicantId(), applicant.getId());
            });
            applicantService.shutdown();
            try {
                applicantService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                // Restore interrupted state...
                Thread.currentThread().interrupt();
            }
            continueIdCheckButton.setVisibility(VISIBLE);
            startIdCheckButton.setVisibility(GONE);

            // Once the value carries completed_at, Continue reads as completed, but it stays
            // clickable.
            if (idCheckQuestionValue.getCompletedAt() != null)
                continueIdCheckButton.setText(R.string.id_check_completed);
            else
                continueIdCheckButton.setText(R.string.continue_id_check);
        } else {
            // With no applicant yet, the manager's ids are cleared to null and -1 so ids from an
            // earlier question do not carry over.
            IdCheckManager.getInstance().setApplicant(null, -1L);
            continueIdCheckButton.setText(R.string.start_id_check);
            continueIdCheckButton.setVisibility(GONE);
            startIdCheckButton.setVisibility(VISIBLE);
        }

        // Continue is enabled and fully opaque regardless of isEnabled above, so a started check
        // can be resumed even when the rest of the view is disabled.
        continueIdCheckButton.setEnabled(true);
        continueIdCheckButton.setAlpha(1f);

        // The completeness check starts here; its Future is awaited only when Start is clicked.
        idChecksCompleted = IdCheckHelpers.areIdQuestionsComplete(questionnaireId, getActivity());

        startIdCheckButton.setOnClickListener(view -> startIdCheckButtonClicked());

        // Continue skips the completeness check and goes straight to applicant creation, the token
        // fetch and the SDK launch.
        continueIdCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadApplicant(new Runnable() {

                    @Override
                    public void run() {
                        startKYCModule();
                    }
                });
            }
        });

        // Shows progress and disables Next, then parses the stored value and hands it to the
        // listener on a worker thread while this thread waits. The listener also receives the
        // progress bar and the button.
        questionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(VISIBLE);
                questionNextButton.setEnabled(false);
                questionNextButton.setAlpha(0.8f);
                ExecutorService questionActionClick = Executors.newSingleThreadExecutor();
                questionActionClick.execute(() -> {
                    String questionValue = question.getValue();
                    try {
                        // A value that is not valid JSON is logged, and the jsonObject from before
                        // is sent instead.
                        jsonObject = new JSONObject(questionValue);
                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                    // onNextClick runs before onSendQuestionnaire; with no listener, nothing is
                    // sent.
                    if (questionActionListener != null) {
                        questionActionListener.onNextClick();
                        questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, questionNextButton);
                    }
                });
                questionActionClick.shutdown();
                try {
                    questionActionClick.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any listener passed to the constructor with the host context. A host that does
        // not implement QuestionActionListener fails at attach time with a RuntimeException.
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onQuestionFragmentListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on resume so the check reflects answers changed while another screen was
        // showing.
        idChecksCompleted = IdCheckHelpers.areIdQuestionsComplete(questionnaireId, getActivity());
    }

    /**
     * Builds and launches the verification SDK with the token and expiration handler held by
     * IdCheckManager, so the token must already be set there. It does nothing when the fragment is
     * detached.
     */
    private void startKYCModule() {

        if (getActivity() == null)
            return;

        // Callbacks for SDK action results, errors, state changes and completion

        SNSActionResultHandler onActionResultHandler = (actionId, actionType, answer, stepId) -> {
            // Each SDK action is only logged; returning Continue lets the SDK carry on.
            Timber.d("Action Result: actionId: " + actionId + ", answer: " + answer);

            return SNSActionResult.Continue;
        };

        SNSErrorHandler onErrorHandler = exception -> {
            Timber.d("The SDK throws an exception. Exception: %s", exception);
        };

        // Besides logging, this handler saves the outcome when verification moves into Pending
        // from Incomplete, TemporarilyDeclined or Initial, or when it reaches Approved or
        // FinallyRejected.
        SNSStateChangedHandler onStateChangedHandler = (prevState, newState) -> {
            Timber.d("The SDK state was changed: " + prevState + " -> " + newState);
            if (newState instanceof SNSSDKState.Ready) {
                Timber.d("SDK is ready");
            } else if (newState instanceof SNSSDKState.Failed.Unauthorized) {
                Throwable cause = ((SNSSDKState.Failed.Unauthorized) newState).getException();
                Timber.e(cause, "Invalid token or a token can't be refreshed by the SDK. Please, check your token expiration handler");
            } else if (newState instanceof SNSSDKState.Failed.Unknown) {
                Throwable cause = ((SNSSDKState.Failed.Unknown) newState).getException();
                Timber.e(cause, "Unknown error");
            } else if (newState instanceof SNSSDKState.Initial) {
                Timber.d("No verification steps are passed yet");
            } else if (newState instanceof SNSSDKState.Incomplete) {
                Timber.d("Some but not all verification steps are passed over");
            } else if (newState instanceof SNSSDKState.Pending) {
                Timber.d("Verification is in pending state");
            } else if (newState instanceof SNSSDKState.FinallyRejected) {
                Timber.d("Applicant has been finally rejected");
            } else if (newState instanceof SNSSDKState.TemporarilyDeclined) {
                Timber.d("Applicant has been declined temporarily");
            } else if (newState instanceof SNSSDKState.Approved) {
                Timber.d("Applicant has been approved");
            }

            // For example, Incomplete -> Pending or any move into Approved takes this branch,
            // while Initial -> Incomplete or Pending -> Pending does not.
            if ((prevState instanceof SNSSDKState.Incomplete && newState instanceof SNSSDKState.Pending) || (prevState instanceof SNSSDKState.TemporarilyDeclined && newState instanceof SNSSDKState.Pending) || (prevState instanceof SNSSDKState.Initial && newState instanceof SNSSDKState.Pending) || (newState instanceof SNSSDKState.Approved) || (newState instanceof SNSSDKState.FinallyRejected)) {
                // Start is hidden because the check has now been submitted.
                startIdCheckButton.setVisibility(GONE);
                IdCheckManager idCheckManager = IdCheckManager.getInstance();
                AppDatabase db = AppDatabase.getDatabase(MyApplication.getInstance());
                ExecutorService questionGet = Executors.newSingleThreadExecutor();
                // Reloads the question from the database and waits, so the value edited below is
                // the stored one and not the copy this fragment was given.
                questionGet.execute(() -> {
                    question = db.questionsDao().getSyncQuestion(question.getId());
                });
                questionGet.shutdown();
                try {
                    questionGet.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    Timber.e(e);
                    // Restore interrupted state...
                    Thread.currentThread().interrupt();
                }
                try {
                    JSONObject updatedValue = new JSONObject(question.getValue());
                    // Only a non-null "value" object is enriched; otherwise the value is saved and
                    // sent unchanged.
                    if (updatedValue.has("value") && !updatedValue.isNull("value")) {
                        JSONObject valueJSON = updatedValue.getJSONObject("value");
                        // Adds both applicant ids held by IdCheckManager and the device name.
                        valueJSON.put("id", idCheckManager.getApplicantApiId());
                        valueJSON.put("applicant_id", idCheckManager.getApplicant());
                        valueJSON.put("device", "Android");
                        // completed_at is set only for final outcomes. An existing non-null
                        // timestamp is kept as it is, so repeated final states do not move it; a
                        // missing or JSON-null one gets the current UTC time.
                        if (newState instanceof SNSSDKState.Approved || newState instanceof SNSSDKState.FinallyRejected) {
                            if (valueJSON.has("completed_at") && valueJSON.get("completed_at") != null && !valueJSON.get("completed_at").equals(JSONObject.NULL)) {
                                valueJSON.put("completed_at", valueJSON.getString("completed_at"));
                            } else {
                                // Current time in UTC for the value of completed_at
                                valueJSON.put("completed_at", DateUtils.toISO8601UTC(new Date()));
                            }
                        }

                        updatedValue.put("value", valueJSON);
                    }

                    ExecutorService questionAndQuestionnaireUpdate = Executors.newSingleThreadExecutor();
                    // Runs on its own executor with no wait, so the send may still be in progress
                    // when the pending branch below redirects or shows the alert.
                    questionAndQuestionnaireUpdate.execute(() -> {
                        // Store the question value and send the questionnaire
                        db.questionsDao().updateValue(updatedValue.toString(), question.getId());
                        questionActionListener.onSendQuestionnaire(updatedValue, question, progressBar, questionNextButton);
                    });
                    questionAndQuestionnaireUpdate.shutdown();

                } catch (JSONException e) {
                    Timber.e(e);
                }

                // On the Pending path, V2 questionnaires first mark the case update completed,
                // which blocks until done, and then go home; other questionnaires only show the
                // leave message.
                if (!(newState instanceof SNSSDKState.Approved) && !(newState instanceof  SNSSDKState.FinallyRejected)) {
                    // Verification still pending
                    if (this.isIdCheckV2Questionnaire) {
                        setCompletedAtOnQuestionnaireCaseUpdate();
                        redirectToHomeActivity();
                    } else {
                        showAlert(getString(R.string.sumsub_sdk_leave_message));
                    }

                }
            }
        };

        // On a successful close, the final state decides again: Pending shows the leave message
        // for non-V2, and Approved redirects home for V2. Every other combination is only logged.
        SNSCompleteHandler onCompleteHandler = (result, state) -> {
            Timber.d("The SDK is finished. Result: " + result + " , State: " + state);

            if (result instanceof SNSCompletionResult.SuccessTermination) {
                Timber.d(result.toString());
            } else if (result instanceof SNSCompletionResult.AbnormalTermination) {
                Timber.d(((SNSCompletionResult.AbnormalTermination) result).getException());
            }

            if (result instanceof SNSCompletionResult.SuccessTermination && state instanceof SNSSDKState.Pending && !isIdCheckV2Questionnaire) {
                showAlert(getString(R.string.sumsub_sdk_leave_message));
            }
            if (result instanceof SNSCompletionResult.SuccessTermination && state instanceof SNSSDKState.Approved && isIdCheckV2Questionnaire) {
                redirectToHomeActivity();
            }
        };

        // The builder gets an empty module list, so no extra modules are configured.
        ArrayList modules = new ArrayList<>();

        try {
            SNSMobileSDK.Builder snsSDKInstance = new SNSMobileSDK.Builder(requireActivity()).withAccessToken(IdCheckManager.getInstance().getToken(), IdCheckManager.getInstance().getTokenExpirationHandler()).withModules(modules).withCompleteHandler(onCompleteHandler).withErrorHandler(onErrorHandler).withStateChangedHandler(onStateChangedHandler).withActionResultHandler(onActionResultHandler).withDebug(true);
            // The SDK's test environment is selected only when the API base URL equals the
            // development server constant.
            if (NetworkConfiguration.INCASE_API_BASEURL.equals(EnvironmentSwitcherActivity.DEV_SERVER)) {
                snsSDKInstance.onTestEnv();
            }
            snsSDKInstance.build().launch();
        } catch (Exception e) {
            // Any exception from building or launching is logged, and the SDK simply does not
            // open.
            Timber.e(e);
        }
    }

    /**
     * Shows a non-cancelable dialog whose single OK button only dismisses it. It needs a context,
     * so the fragment must still be attached.
     */
    private void showAlert(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.button_OK), (dialog, id) -> {
            dialog.dismiss();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * For V2 questions, first waits up to five seconds for idChecksCompleted. A false result shows
     * a dialog whose OK finishes this activity and reopens the questionnaire by MESSAGE_ID, and
     * nothing else happens.
     */
    private void startIdCheckButtonClicked() {
        try {
            if (IdCheckHelpers.isIdCheckV2(question)) {
                // Boolean.FALSE.equals treats a null result as not incomplete, so the flow
                // continues.
                if (Boolean.FALSE.equals(idChecksCompleted.get(5L, TimeUnit.SECONDS))) {
                    Log.d(TAG, "Start Id Check button clicked but questionnaire is incomplete");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Please complete the rest of the questionnaire before you continue").setCancelable(false).setPositiveButton("Ok", (dialog, id) -> {
                                getActivity().finish();
                                Intent intent = new Intent(getActivity(), QuestionnaireActivityNew.class);
                                intent.putExtra("MESSAGE_ID", questionnaireId);
                                startActivity(intent);
                            }

                    );
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
            }

            // Go through KYC flow

            Log.d(TAG, "Begin Id Check");

            // After applicant creation and the token fetch, the stored value gains started_at and
            // is saved locally with a new updated-at time. It is then sent to the server as a
            // one-item questions array before the SDK launches.
            loadApplicant(new Runnable() {

                @Override
                public void run() {
                    JsonObject questionValue = JsonParser.parseString(question.getValue()).getAsJsonObject();
                    questionValue.addProperty("started_at", DateUtils.toISO8601UTC(new Date()));

                    JsonObject updateJsonObject = new JsonObject();
                    JsonArray questionsArray = new JsonArray();
                    questionsArray.add(JsonParser.parseString(questionValue.toString()));

                    updateJsonObject.add("questions", questionsArray);


                    // The database writes and the blocking API call run on a worker while this
                    // thread waits, so startKYCModule runs only after the server call has returned
                    // or failed. An IOException is printed, and the launch still goes ahead.
                    ExecutorService questionUpdateApi = Executors.newSingleThreadExecutor();
                    questionUpdateApi.execute(new Runnable() {
                        @Override
                        public void run() {

                            AppDatabase db = AppDatabase.getDatabase(getContext());

                            db.questionsDao().updateValue(questionValue.toString(), question.getId());
                            db.questionnairesDao().updateUpdatedAt(System.currentTimeMillis(), questionnaireId);
                            try {
                                IncaseApiClient.getAuthorizedInstance(AuthorizationHelper.getAuthorizationToken(getContext()), false)
                                        .getQuestionnnaireApi()
                                        .updateQuestion(questionnaireId, updateJsonObject)
                                        .execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    questionUpdateApi.shutdown(); // Disable new tasks from being submitted
                    try {
                        // Wait for existing tasks to terminate
                        questionUpdateApi.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }

                    startKYCModule();
                }
            });
        } catch (Exception e) {
            // Timeout from get()
            Log.d(TAG, "Timeout checking if ID's are completed");
            // The catch covers every Exception thrown in this method, so an interrupted or failed
            // Future also ends in this dialog, not only a timeout.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("There was a problem determining if the ID Check has been completed, please try again later").setCancelable(false).setPositiveButton("Ok", (dialog, id) -> dialog.dismiss());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Fetches a token for the applicant whose API id IdCheckManager holds, stores it there and
     * then runs callback, so loadApplicant must have set the applicant first. An error shows a
     * toast, and a successful response with an empty body skips the callback without any message.
     */
    private void loadToken(final Runnable callback) {

        if (getActivity() == null)
            return;

        long applicantId = IdCheckManager.getInstance().getApplicantApiId();
        showProgress();

        // The login token comes from the app's shared preferences; a missing entry falls back to a
        // fixed default string.
        IncaseApiClient.getAuthorizedInstance(getActivity().getSharedPreferences(getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("LOGIN_TOKEN", "DEFAULT!!!"), false)
                .getIdCheckApi()
                .loadApplicantToken(applicantId).enqueue(new Callback<ApplicantDto>() {
            @Override
            public void onResponse(Call<ApplicantDto> call, Response<ApplicantDto> response) {

                hideProgress();

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        IdCheckManager.getInstance().setToken(response.body().getToken());

                        callback.run();
                    }
                } else {
                    hideProgress();
                    Toast.makeText(MyApplication.getInstance(), "Connection error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApplicantDto> call, Throwable t) {
                hideProgress();
                Toast.makeText(MyApplication.getInstance(), "Connection error", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Requests an applicant for this questionnaire, records its two ids in IdCheckManager, chains
     * loadToken with callback, and inserts the applicant row into the local database.
     */
    private void loadApplicant(final Runnable callback) {

        showProgress();
        IncaseApiClient.getAuthorizedInstance(getActivity().getSharedPreferences(getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("LOGIN_TOKEN", "DEFAULT!!!"), false)
                .getIdCheckApi()
                .createApplicant(questionnaireId).enqueue(new Callback<ApplicantDto>() {
            @Override
            public void onResponse(Call<ApplicantDto> call, Response<ApplicantDto> response) {

                hideProgress();

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        IdCheckManager.getInstance().setApplicant(response.body().getApplicant_id(), response.body().getId());

                        // The token request is queued before the local insert, so the insert runs
                        // while the token call is in flight. The stored row takes its token from
                        // this applicant response, not from the one loadToken fetches.
                        loadToken(callback);

                        // Save applicant in db
                        ApplicantDto dto = response.body();

                        Applicant applicant = new Applicant(dto.getId(), dto.getApplicant_id(), dto.getToken(), "", dto.getReview_status(), dto.getUser_id(), dto.getQuestionnaire_id());

                        AppDatabase db = AppDatabase.getDatabase(getContext());
                        ExecutorService applicantInsert = Executors.newSingleThreadExecutor();
                        applicantInsert.execute(() -> {

                            db.applicantDao().insert(applicant);
                        });
                        applicantInsert.shutdown();
                        try {
                            applicantInsert.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                        } catch (InterruptedException e) {
                            Timber.e(e);
                            // Restore interrupted state...
                            Thread.currentThread().interrupt();
                        }
                    }
                } else if (response.code() == 450) {
                    Toast.makeText(MyApplication.getInstance(), R.string.start_id_check_error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), "Connection error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApplicantDto> call, Throwable t) {
                hideProgress();
                // A network failure also clears the token that IdCheckManager holds.
                IdCheckManager.getInstance().clearToken();
                Toast.makeText(MyApplication.getInstance(), "Connection error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgress() {

        // Both progress helpers return early when the fragment is detached; they toggle Start and
        // Next but leave Continue alone.
        if (getContext() == null)
            return;

        progressBar.setVisibility(VISIBLE);
        startIdCheckButton.setEnabled(false);
        questionNextButton.setEnabled(false);
    }

    private void hideProgress() {

        if (getContext() == null)
            return;

        progressBar.setVisibility(GONE);
        startIdCheckButton.setEnabled(true);
        questionNextButton.setEnabled(true);
    }

    /**
     * Public entry point that marks the page as completed and launches the SDK directly, without
     * loading an applicant or a token, so the SDK uses whatever token IdCheckManager holds at that
     * moment.
     */
    public void openSumSubSDK() {
        // The buttons exist only after onCreateView; before then, only the SDK launch happens.
        if (continueIdCheckButton != null) {
            continueIdCheckButton.setText(R.string.id_check_completed);
            startIdCheckButton.setVisibility(GONE);
            continueIdCheckButton.setVisibility(VISIBLE);
        }
        // Launch SumSub
        startKYCModule();
    }

    private void redirectToHomeActivity() {
        Intent intent = new Intent(MyApplication.getInstance(), HomeActivity.class);
        // The activity is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP drops any activities above an existing HomeActivity,
        // and idCheckCompleted=true is passed as an extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("idCheckCompleted", true);

        MyApplication.getInstance().startActivity(intent);
    }

    /**
     * Marks the questionnaire's case update as completed on the server and, once the server has
     * taken it, in the local database. The caller waits for this to finish before redirecting.
     */
    private void setCompletedAtOnQuestionnaireCaseUpdate() {
        AppDatabase db = AppDatabase.getDatabase(MyApplication.getInstance());
        ExecutorService completedAtChange = Executors.newSingleThreadExecutor();
        completedAtChange.execute(() -> {
            // The case update id comes from the stored questionnaire. The same moment is sent as
            // ISO 8601 UTC and saved locally as epoch milliseconds.
            long update_id = db.questionnairesDao().getSyncQuestionnaire(questionnaireId).getUpdate_id();
            Date date = new Date();
            JsonObject qUpdate = new JsonObject();
            qUpdate.addProperty("completed_at", DateUtils.toISO8601UTC(date));

            try {
                if (IncaseApiClient.getAuthorizedInstance(AuthorizationHelper.getAuthorizationToken(MyApplication.getInstance()), false)
                        .getCaseUpdatesApi()
                        .updateCaseUpdate(update_id, qUpdate)
                        .execute().isSuccessful()) {
                    // The local row changes only on a successful response; a failed status or an
                    // IOException leaves it as it was.
                    db.updateDao().updateToDoAndCompleted(date.getTime(), update_id);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        completedAtChange.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait for existing tasks to terminate
            completedAtChange.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException ie) {
            Timber.e(ie);
            // Restore interrupted state...
            Thread.currentThread().interrupt();
        }
    }
}
