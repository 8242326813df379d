/*
 * Questionnaire rules that read the local Room database and, for read times, the server. An
 * instance holds the context and database. The id-check lookup and the read-time update run on the
 * shared AppExecutorService. isQuestionnaireEnabled blocks on those futures and combines the
 * ID-check start state with the signature counts and completion time to decide whether a
 * questionnaire is enabled.
 */
package app.uk.co.incase.willans.helpers;

import android.content.Context;

import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.networking.IncaseApiClient;
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.roommodel.Questionnaires;
import app.uk.co.incase.willans.utilities.AppExecutorService;
import app.uk.co.incase.willans.utilities.DateUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireHelpers {
    public static String TAG = "QuestionnaireHelpers";
    Context context;
    AppDatabase db;

    public QuestionnaireHelpers(Context context) {
        this.context = context;
        this.db = AppDatabase.getDatabase(context);
    }

    /**
     * Checks if questionnaire contains an id-check question. Defaults to false if no questions
     *
     * @param questionnaireId The questionnaireId to check.
     * @return true if questionnaire contains id-check question, False if not
     */
    public Future<Boolean> isIdCheckQuestionnaire(long questionnaireId) {
        // Exact, case-sensitive type match; an empty list gives false.
        Callable<Boolean> isIdCheck = () -> {
            List<Question> questionList = db.questionsDao().getQuestionsListStaticData(questionnaireId);
            for (Question q : questionList) {
                if (q.getType().equals("id-check")) {
                    return true;
                }
            }
            return false;
        };
        return AppExecutorService.getInstance().submitRunnable(isIdCheck);
    }

    public boolean shouldSkipSummaryScreen(List<Question> questionList, int currentPage) {
        // Skips only on the first page while the first question has no read time; the list must
        // not be empty on page 0, since get(0) runs only then.
        return currentPage == 0 && questionList.get(0).getRead_at() == null;
    }

    /**
     * Sets the question read_at field to the given date, on the server and in the local database
     *
     * @param question The question to mark as read
     */
    public void setQuestionReadAt(Question question, Date date) {
        // The server is updated first, and the local read_at is only changed once the server has
        // taken it. If the call throws or is refused, the local state is left as it was.
        Callable<Void> updateQuestionnaire =
                new Callable<Void>() {
                    @Override
                    public Void call() throws JSONException, IOException {
                        // Builds a body of the form questions: [question value with read_at set];
                        // the org.json object is re-parsed into Gson because updateQuestion is
                        // passed a Gson JsonObject.
                        JSONObject questionJson = new JSONObject(question.getValue());
                        questionJson.put("read_at", DateUtils.toISO8601UTC(date));
                        JsonArray jsonQuestionList = new JsonArray();
                        jsonQuestionList.add(JsonParser.parseString(questionJson.toString()).getAsJsonObject());
                        JsonObject jsonBody = new JsonObject();
                        jsonBody.add("questions", jsonQuestionList);

                        if (!IncaseApiClient.getAuthorizedInstance(
                                        AuthorizationHelper.getAuthorizationToken(context), true).getQuestionnnaireApi()
                                .updateQuestion(question.getQuestionnairesId(), jsonBody).execute().isSuccessful()) {
                            return null;
                        }
                        question.setRead_at(date);
                        AppDatabase.getDatabase(context).questionsDao().updateReadAt(question.getRead_at(), question.getId());
                        return null;
                    }
                };

        // Nothing waits on this task, so the caller returns before the server answers.
        AppExecutorService.getInstance().submitRunnable(updateQuestionnaire);
    }

    /**
     * Blocks the calling thread until the database lookups on the executor finish; a failure
     * inside those tasks comes back as ExecutionException.
     */
    public boolean isQuestionnaireEnabled(Questionnaires questionnaire) throws ExecutionException, InterruptedException, TimeoutException {

        boolean enabled = false;
        boolean isIdCheck = isIdCheckQuestionnaire(questionnaire.getId()).get();

        //disabled if ID Check has been started
        if(isIdCheck) {
            Question idCheckQuestion = AppExecutorService.getInstance().submitRunnable(new Callable<Question>() {
                @Override
                public Question call() throws Exception {
                    return IdCheckHelpers.getIdCheckQuestionFromList(db.questionsDao().getSyncQuestionsList(questionnaire.getId()));
                }
            }).get();

            // Only a version 2 ID check can lock the questionnaire. started_at is read from the
            // top level of the question value, and Gson prints a JSON null as null, so any other
            // value means the check has started and false is returned at once.
            if (IdCheckHelpers.isIdCheckV2(idCheckQuestion)) {
                String startedAtString = JsonParser.parseString(idCheckQuestion.getValue()).getAsJsonObject().get("started_at").toString();
                if(!startedAtString.equals("null")){
                    return false;
                }
            }
        }

        // With signatures required, the questionnaire is enabled only when the collected count
        // equals the required count: 2 of 2 is enabled, 1 of 2 is not. With none required, it is
        // enabled only while completed_at is unset. A negative requirement leaves it disabled.
        if(questionnaire.getRequired_signatures() > 0) {
            if(questionnaire.getRequired_signatures() == questionnaire.getSignatures()) {
                enabled = true;
            }
        }
        else if(questionnaire.getRequired_signatures() == 0) {
            if(questionnaire.getCompleted_at() == null) {
                enabled = true;
            }
        }

        return enabled;
    }
}
