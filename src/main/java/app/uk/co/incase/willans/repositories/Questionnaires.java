package app.uk.co.incase.willans.repositories;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.uk.co.incase.willans.apimodel.Updates.QuestionValue;
import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.helpers.AuthorizationHelper;
import app.uk.co.incase.willans.networking.IncaseApiClient;
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.roommodel.QuestionnaireSignature;
import app.uk.co.incase.willans.utilities.AppExecutorService;
import app.uk.co.incase.willans.utilities.DateUtils;
import app.uk.co.incase.willans.utilities.QuestionnaireUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Questionnaires and their questions: loaded from the API into the database, answered in the
 * database and sent to the API.
 */
public class Questionnaires {
    private static Questionnaires instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Lives as long as the singleton and is never reset.
     */
    private final AtomicInteger savedAnswers = new AtomicInteger();

    private Questionnaires(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Questionnaires getInstance(Context context) {
        if (instance == null) {
            instance = new Questionnaires(context);
        }
        return instance;
    }

    private IncaseApiClient client() {
        return IncaseApiClient.getAuthorizedInstance(AuthorizationHelper.getAuthorizationToken(context), false);
    }

    /** How many answers sendQuestions has stored; each store is followed by a new question list. */
    public int getSavedAnswers() {
        return savedAnswers.get();
    }

    private AppDatabase db() {
        return AppDatabase.getDatabase(context);
    }

    /**
     * Loads the questionnaire with its signatories and questions from the API and stores them in
     * place of the old ones. Each question is read through the client's QuestionValueTypeConverter;
     * one it can't read is left out. onDone then runs on the main thread, whether or not the API
     * answered.
     */
    public void refreshQuestionnaire(long questionnaireId, Runnable onDone) {
        AppExecutorService.getInstance().submitRunnable(() -> {
            try {
                IncaseApiClient client = client();
                // An IOException from execute() leaves the task. The finally still posts onDone.
                JsonObject json = client.getQuestionnnaireApi().getQuestionnaire(questionnaireId).execute().body();
                if (json != null) {
                    store(client, questionnaireId, json);
                }
            } finally {
                mainHandler.post(onDone);
            }
            return null;
        });
    }

    private void store(IncaseApiClient client, long questionnaireId, JsonObject json) {
        List<QuestionnaireSignature> signatures = new ArrayList<>();
        // signatories is optional. Without it, the old signatures are still deleted and none are
        // stored.
        if (json.has("signatories")) {
            for (JsonElement element : json.getAsJsonArray("signatories")) {
                JsonObject s = element.getAsJsonObject();
                // id, user_id and signed must be present and non-null, or this throws and nothing
                // of the questionnaire is stored. Only signed == 1 counts as signed.
                signatures.add(new QuestionnaireSignature(s.get("id").getAsLong(), string(s, "name"), null, null,
                        s.get("user_id").getAsLong(), questionnaireId, s.get("signed").getAsInt() == 1));
            }
        }
        List<Question> questions = new ArrayList<>();
        // questions is required. If it is missing, getAsJsonArray gives null and the loop throws
        // before anything is stored.
        for (JsonElement element : json.getAsJsonArray("questions")) {
            // A question the converter reads as null is left out. The others keep the API's order.
            QuestionValue value = client.getGson().fromJson(element, QuestionValue.class);
            if (value != null) {
                questions.add(value.toQuestion(questionnaireId));
            }
        }
        // update_id, signatures and required_signatures must be present. string() turns a missing
        // or JSON-null date into null before DateUtils gets it.
        app.uk.co.incase.willans.roommodel.Questionnaires questionnaire = new app.uk.co.incase.willans.roommodel.Questionnaires(
                questionnaireId, string(json, "name"), json.get("update_id").getAsLong(),
                json.get("signatures").getAsInt(), json.get("required_signatures").getAsInt(),
                DateUtils.fromISO8601UTC(string(json, "completed_at")), DateUtils.fromISO8601UTC(string(json, "updated_at")));
        AppDatabase db = db();
        // Delete-and-insert in one transaction drops questions and signatures the API no longer
        // sends. Readers never see the questionnaire half replaced.
        db.runInTransaction(() -> {
            db.questionnairesDao().insert(questionnaire);
            db.questionnairesDao().deleteSignatures(questionnaireId);
            db.questionnairesDao().insertSignatures(signatures);
            db.questionsDao().deleteForQuestionnaire(questionnaireId);
            db.questionsDao().insertAll(questions);
        });
    }

    /**
     * Sends one signature, a PNG as Base64, for the signatory (-1 when none is named) and stores
     * the questionnaire as the API answers it, with one signature fewer left. onSigned then runs
     * on the main thread; if the API refuses, a toast says so.
     */
    public void signQuestionnaire(long questionnaireId, long signatoryId, String signature, ProgressBar progressBar, Button button, Runnable onSigned) {
        // The body is built on the caller's thread. A signatoryId of -1 goes out as the number -1,
        // not as null.
        JsonObject body = new JsonObject();
        body.addProperty("signatory_id", signatoryId);
        body.addProperty("signature", signature);
        AppExecutorService.getInstance().submitRunnable(() -> {
            // json stays null when the call throws or answers with an error status. That null is
            // what leads to the toast.
            JsonObject json = null;
            try {
                IncaseApiClient client = client();
                json = client.getQuestionnnaireApi().signQuestionnaire(questionnaireId, body).execute().body();
                if (json != null) {
                    store(client, questionnaireId, json);
                }
            } finally {
                // Posted before the outcome, so the page's progress is ended before onSigned or
                // the toast runs.
                endProgress(progressBar, button);
                // Copied to a final local because json is reassigned and can't be captured by the
                // lambda. If the answer came but store threw, this is still true and onSigned
                // runs.
                boolean signed = json != null;
                mainHandler.post(() -> {
                    if (signed) {
                        onSigned.run();
                    } else {
                        Toast.makeText(context, "Connection error", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        });
    }

    /**
     * A missing key and JSON null both give null. Any other primitive becomes its text, so the
     * number 3 gives "3".
     */
    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** Sends one answered question; see sendQuestions. */
    public void sendQuestionnaire(JSONObject questionObj, Question question, long questionnaireId, ProgressBar progressBar, Button nextButton) {
        // An empty list, so only this question is sent.
        sendQuestions(new ArrayList<>(), questionObj, question, questionnaireId, progressBar, nextButton);
    }

    /**
     * Stores the answered question, marked completed when it holds an answer, and waits until it
     * is stored, so that the question list reloads once. Then sends it to the API with the other
     * questions given as JSON text (those a rule changed), and ends the progress shown on the
     * page.
     */
    public void sendQuestions(List<String> questionsToSend, JSONObject questionObj, Question question, long questionnaireId, ProgressBar progressBar, Button nextButton) {
        // Each string must be valid JSON, or parsing throws here, before anything is stored or
        // sent. These go first and the answered question last.
        JsonArray questions = new JsonArray();
        for (String json : questionsToSend) {
            questions.add(JsonParser.parseString(json));
        }
        try {
            // Writes "completed" into the caller's questionObj itself.
            questionObj.put("completed", QuestionnaireUtils.isQuestionComplete(questionObj));
            String value = questionObj.toString();
            // Parsed from the same text that is stored, so the API and the database get the same
            // question.
            questions.add(JsonParser.parseString(value));
            // Counted before the write, so a write that then fails is counted too.
            savedAnswers.incrementAndGet();
            // get() blocks the calling thread until the row is written. If put throws, neither the
            // count nor the store happens, and the request still goes out without this question.
            AppExecutorService.getInstance().submitRunnable(() -> {
                db().questionsDao().updateValue(value, question.getId());
                return null;
            }).get();
        } catch (Exception e) {
            Timber.e(e);
        }
        JsonObject body = new JsonObject();
        body.add("questions", questions);
        // The answer, including an error status, is not looked at. Only the progress is ended.
        AppExecutorService.getInstance().submitRunnable(() -> {
            try {
                client().getQuestionnnaireApi().updateQuestion(questionnaireId, body).execute();
            } finally {
                endProgress(progressBar, nextButton);
            }
            return null;
        });
    }

    /**
     * Stamps the questionnaire completed now on the API through its case update and, once the
     * API has taken it, in the database, then ends the progress shown (either view may be null).
     */
    public void updateQuestionnaireWithCompletedAt(long questionnaireId, ProgressBar progressBar, Button button) {
        AppExecutorService.getInstance().submitRunnable(() -> {
            // One instant for the API and both database columns.
            Date now = new Date();
            // The questionnaire must already be stored, since the id of its case update comes from
            // there.
            long updateId = db().questionnairesDao().getSyncQuestionnaire(questionnaireId).getUpdate_id();
            JsonObject update = new JsonObject();
            update.addProperty("completed_at", DateUtils.toISO8601UTC(now));
            try {
                // Only a 2xx answer touches the database. Nothing is retried after a failure.
                if (client().getCaseUpdatesApi().updateCaseUpdate(updateId, update).execute().isSuccessful()) {
                    db().questionnairesDao().updateCompletedAt(now, questionnaireId);
                    // The case update gets the same instant as epoch milliseconds.
                    db().updateDao().updateToDoAndCompleted(now.getTime(), updateId);
                }
            } finally {
                endProgress(progressBar, button);
            }
            return null;
        });
    }

    /** Hides the page's progress and enables its button again, on the main thread. */
    private void endProgress(ProgressBar progressBar, Button button) {
        // Posted because views may only be touched on the main thread, and this is called from
        // background tasks.
        mainHandler.post(() -> {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (button != null) {
                button.setEnabled(true);
                // Alpha is restored along with enabled, so the button looks active again.
                button.setAlpha(1f);
            }
        });
    }
}
