package app.uk.co.incase.willans.utilities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.uk.co.incase.willans.roommodel.Question;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

import timber.log.Timber;

public class QuestionnaireUtils {

    /** Question texts may hold HTML links, which open in the browser. */
    public static void setQuestionTextView(TextView textView, String questionText) {
        // Null text is shown as empty rather than passed on.
        TextViewHtmlUtils.setTextViewHTML(textView, questionText == null ? "" : questionText, textView.getContext());
    }

    public static void setViewAndChildrenEnabled(View view, boolean enabled) {
        // Recurses through every descendant, so a disabled group leaves no child enabled.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewAndChildrenEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Fills the control with the radio's choices, by name, and selects the selected one (selected
     * == 1). Returns that choice's index, or -1 when none is selected.
     */
    public static int setRadioValues(JSONObject radio, SegmentedControl<String> segmentedControl) throws JSONException {
        JSONArray choices = radio.getJSONArray("choices");
        List<String> names = new ArrayList<>();
        int selected = -1;
        for (int i = 0; i < choices.length(); i++) {
            // getString throws when a choice has no name; the throw comes before any segment is
            // added.
            names.add(choices.getJSONObject(i).getString("name"));
            // If several choices are marked selected, the last one wins.
            if (choices.getJSONObject(i).optInt("selected") == 1) {
                selected = i;
            }
        }
        segmentedControl.addSegments(names);
        segmentedControl.setSelectedSegment(selected);
        return selected;
    }

    /**
     * The list index of the first incomplete question after the one shown on pager page
     * currentPage (page n shows question n - 1). With none left it returns the list's size, the
     * index of the last page, from which the next page is the summary.
     */
    public static int getNextIncompleteQuestionIndex(Context context, List<Question> questions, String questionnaireName, int currentPage) {
        // Example: on page 3, which shows question 2, the search begins at question 3; a negative
        // page starts at 0.
        for (int i = Math.max(currentPage, 0); i < questions.size(); i++) {
            if (!isComplete(questions.get(i))) {
                return i;
            }
        }
        return questions.size();
    }

    /** Whether the question's JSON is marked completed, as the API and sendQuestions mark it. */
    public static boolean isComplete(Question question) {
        try {
            // A missing "completed" key, or text that isn't a JSON object, counts as incomplete.
            return new JSONObject(question.getValue()).optBoolean("completed");
        } catch (JSONException e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Whether a question's JSON holds an answer. Information needs none; an NFC or ID check is done
     * once its value has a completed_at; any other answer counts when its value holds a selected
     * choice (selected == 1), a non-empty text or a true box.
     */
    public static boolean isQuestionComplete(JSONObject question) {
        String type = question.optString("type");
        JSONObject value = question.optJSONObject("value");
        if (type.equals("information")) {
            return true;
        } else if (type.equals("nfc-check") || type.equals("id-check")) {
            // isNull is true both for a missing completed_at and for an explicit JSON null, so
            // either counts as not done.
            return value != null && !value.isNull("completed_at");
        }
        // optJSONObject gives null when value is missing or isn't an object, so such a value
        // counts as unanswered.
        return value != null && hasAnswer(value);
    }

    private static boolean hasAnswer(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            // A "selected" key decides its object alone: selected 0 makes the whole object
            // unanswered even when other keys hold text.
            if (object.has("selected")) {
                return object.optInt("selected") == 1;
            }
            // Otherwise any answered member answers the object, searched depth first.
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                if (hasAnswer(object.opt(keys.next()))) {
                    return true;
                }
            }
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                if (hasAnswer(((JSONArray) json).opt(i))) {
                    return true;
                }
            }
        } else if (json instanceof String) {
            return !((String) json).isEmpty();
        } else if (json instanceof Boolean) {
            return (Boolean) json;
        }
        // Numbers, JSON null and anything else never count as answers.
        return false;
    }
}
