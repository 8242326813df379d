package app.uk.co.incase.willans.apimodel.Updates;

import java.util.List;

/**
 * A question whose value combines several inputs, such as a radio part under "radio".
 */
public class CombinedTypeQuestionValue extends QuestionValue {
    /**
     * Adds only getJsonValue; the combined parts stay inside that text and are parsed nowhere in
     * this class.
     */
    public CombinedTypeQuestionValue(String json, String id, String name, List<String> tags, String type, String question, boolean required, String information, boolean isRule, boolean isEnabled, String skipTo, String skipToYes, String skipToNo) {
        super(json, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
    }

    /** The question's whole JSON text. */
    public String getJsonValue() {
        return json;
    }
}
