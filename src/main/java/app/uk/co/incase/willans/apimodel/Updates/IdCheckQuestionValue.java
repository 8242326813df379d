package app.uk.co.incase.willans.apimodel.Updates;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * An id-check question, whose value holds the SDK's applicant_id and the check's completed_at once
 * they are known.
 */
public class IdCheckQuestionValue extends QuestionValue {
    public IdCheckQuestionValue(String json, String id, String name, List<String> tags, String type, String question, boolean required, String information, boolean isRule, boolean isEnabled, String skipTo, String skipToYes, String skipToNo) {
        super(json, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
    }

    /**
     * The whole JSON text is parsed again on every call; null until the applicant is known.
     */
    public String getApplicantId() {
        return valueField("applicant_id");
    }

    public String getCompletedAt() {
        return valueField("completed_at");
    }

    /** A string field of the "value" object; null when it, or the object, is missing or JSON null. */
    private String valueField(String key) {
        // Malformed JSON, or text that is not an object, throws rather than giving null.
        JsonElement value = JsonParser.parseString(json).getAsJsonObject().get("value");
        if (value == null || !value.isJsonObject()) {
            return null;
        }
        JsonElement field = ((JsonObject) value).get(key);
        // A number or boolean comes back as its text, such as 12 as "12".
        return field == null || field.isJsonNull() ? null : field.getAsString();
    }
}
