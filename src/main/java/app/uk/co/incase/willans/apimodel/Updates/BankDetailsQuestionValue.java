/*
 * Distinct only as a Java type; the stored row records the kind through the type argument, which
 * the constructor passes on untouched.
 */
package app.uk.co.incase.willans.apimodel.Updates;

import java.util.List;

public class BankDetailsQuestionValue extends QuestionValue {
    public BankDetailsQuestionValue(String json, String id, String name, List<String> tags, String type, String question, boolean required, String information, boolean isRule, boolean isEnabled, String skipTo, String skipToYes, String skipToNo) {
        super(json, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
    }
}
