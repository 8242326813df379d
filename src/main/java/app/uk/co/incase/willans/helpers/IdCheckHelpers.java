/*
 * Helpers that work out the state of a questionnaire's ID-check question. areIdQuestionsComplete
 * fetches the questionnaire from the server on the shared executor and reports through a Future.
 * The other methods work on locally held Question objects: they find the id-check question, read
 * its version and check its stored JSON for a completed_at time.
 */
package app.uk.co.incase.willans.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.networking.IncaseApiClient;
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.utilities.AppExecutorService;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;

public class IdCheckHelpers {

    public static final String TAG = "IdCheckHelpers";

    /**
     * The caller must call get() on the returned Future to wait for the network result; a null
     * body or a missing questions, completed or type field makes the task fail, and get() reports
     * this as an ExecutionException.
     */
    public static Future<Boolean> areIdQuestionsComplete(final long questionnaireId, final Activity activity){

        Callable<Boolean> areQuestionsComplete = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Context context = activity.getApplicationContext();
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                JsonObject data = IncaseApiClient.getAuthorizedInstance(
                        sharedPreferences.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!"),
                        true).getQuestionnnaireApi().getQuestionnaire(questionnaireId).execute().body();
                JsonArray questions = data.getAsJsonArray("questions");
                for(JsonElement question: questions){
                    JsonObject questionObject = question.getAsJsonObject();
                    // Returns false at the first question that is not completed and whose type
                    // does not contain id-check in any case, so id-check questions themselves are
                    // ignored. For example, completed false with type id-check is skipped, while
                    // completed false with type text returns false.
                    if(!Boolean.valueOf(questionObject.get("completed").getAsString()) && !StringUtils.containsIgnoreCase(questionObject.get("type").getAsString(), "id-check")){
                        Log.d(TAG, "ID Check question incomplete");
                        return false;
                    }
                }
                Log.d(TAG, "Completed IdCheckHelper.areIdQuestionsComplete");
                return true;
            }
            };
        return AppExecutorService.getInstance().submitRunnable(areQuestionsComplete);
    }

    public static Question getIdCheckQuestionFromList(List<Question> questionList) {

        for(Question q:questionList) {
            // Unlike the check above, this match is exact and case-sensitive; null means no
            // id-check question was found.
            if (q.getType().equals("id-check")) {
                return q;
            }
        }

        return null;
    }

    public static Integer getIdCheckQuestionVersion(Question question){
        // A question with no version is treated as version 1.
        if(question.getVersion() == null){
            return 1;
        }
        else return question.getVersion();
    }

    public static boolean isIdCheckV2(Question question) {
        return getIdCheckQuestionVersion(question) == 2;
    }

    /**
     * Retrieves whether the "id-check" question's value's value contains "completed_at" field
     * and if this field is defined
     *
     * @param q
     * @return true if the ID check is not completed, false if the completed_at field is populated
     */
    public static boolean isIdCheckQuestionIncomplete(Question q) {
        // The value string must hold a value object with a completed_at key, or this throws; Gson
        // prints a JSON null as the text null, which the comparison below tests for.
        JsonObject questionValue = JsonParser.parseString(q.getValue()).getAsJsonObject();
        String completedAtString = questionValue.getAsJsonObject("value").get("completed_at").toString();
        return completedAtString.equals("null");
    }
}
