/*
 * Turns each question JSON object into a typed QuestionValue for Gson. The element is
 * re-serialized and parsed with org.json, its common fields are read with defaults, and the "type"
 * string picks the subclass to build. Every subclass gets the raw JSON text along with those
 * common fields. "read_at" is applied for "name" and unknown types, and "version" only for unknown
 * types. A JSON null yields an empty base QuestionValue, and any JSONException is logged and
 * yields null instead of a parse failure.
 */
package app.uk.co.incase.willans.networking.GsonTypeConverters;

import app.uk.co.incase.willans.apimodel.Updates.AddressUKQuestionValue;
import app.uk.co.incase.willans.apimodel.Updates.AddressUKSplitQuestionValue;
import app.uk.co.incase.willans.apimodel.Updates.BankDetailsQuestionValue;
import app.uk.co.incase.willans.apimodel.Updates.BooleanQuestionValue;
import app.uk.co.incase.willans.apimodel.Updates.DateQuestionValue;
import app.uk.co.incase.willans.apimodel.Updates.FreetextQuestionValue;
import app.uk.co.incase.willans.apimodel.Updates.FullNameQuestionValue;
import app.uk.co.incase.willans.apimodel.Updates.ImagesQuestionValue;
import app.uk.co.incase.willans.apimodel.Updates.MoneyQuestionValue;
import app.uk.co.incase.willans.apimodel.Updates.MultiSelectQuestionValue;
import app.uk.co.incase.willans.apimodel.Updates.PhoneNumberQuestionValue;
import app.uk.co.incase.willans.apimodel.Updates.QuestionValue;
import app.uk.co.incase.willans.apimodel.Updates.RadioQuestionValue;
import app.uk.co.incase.willans.utilities.DateUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Stateless: it keeps no fields, so one instance can serve every question in a response.
 */
public class QuestionValueTypeConverter implements JsonDeserializer<QuestionValue> {

    @Override
    public QuestionValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // A JSON null becomes a plain QuestionValue, not a subclass. In the same positions as the
        // subclass calls below it has empty strings, required true, isRule false, isEnabled true
        // and empty skip targets, so callers never receive null for this case.
        if (json.isJsonNull()) {
            List<String> tags = new ArrayList<String>();
            return new QuestionValue("","","",tags,"","", true,"",false,true,"","","");
        } else {
            QuestionValue returnValue;
            try {
                // The Gson tree is written back to compact JSON text so the org.json API can read
                // it. The same text is passed to whichever constructor the switch picks.
                String json_str = json.toString();
                JSONObject jsonObject = new JSONObject(json_str);

                // Missing keys fall back to defaults: required and isEnabled default to true,
                // isRule to false, tags to an empty list, and the strings to "". skipToYes and
                // skipToNo default to null instead.
                boolean required = jsonObject.has("required") ? jsonObject.getBoolean("required") : true;
                // With no "type" key the value is "", which matches no case and lands in the
                // default branch.
                String type = jsonObject.has("type") ? jsonObject.getString("type") : "";
                String id = jsonObject.has("id") ? jsonObject.getString("id") : "";
                String name = jsonObject.has("name") ? jsonObject.getString("name") : "";
                List<String> tags = jsonObject.has("tags") ? parseTags(jsonObject.getJSONArray("tags")) : new ArrayList<String>();
                String question = jsonObject.has("question") ? jsonObject.getString("question") : "";
                String information = jsonObject.has("information")?jsonObject.getString("information"):"";
                boolean isRule = jsonObject.has("isRule") ? jsonObject.getBoolean("isRule") : false;
                boolean isEnabled = jsonObject.has("isEnabled") ? jsonObject.getBoolean("isEnabled") : true;
                String skipTo = jsonObject.has("skipTo")?jsonObject.getString("skipTo"):"";
                String skipToYes = jsonObject.has("skipToYes")?jsonObject.getString("skipToYes"):null;
                String skipToNo = jsonObject.has("skipToNo")?jsonObject.getString("skipToNo"):null;

                // String matching is exact and case-sensitive. For example,
                // {"type":"money","id":"7"} builds a MoneyQuestionValue with required true and
                // skipToYes null, while "Money" falls to default.
                switch (type) {
                    case "addressuk":
                        return new AddressUKQuestionValue(json_str, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                    case "addressuk-split":
                        return new AddressUKSplitQuestionValue(json_str, id, name, tags, type, question, required,information, isRule,isEnabled,skipTo,skipToYes,skipToNo);
                    case "image":
                        return new ImagesQuestionValue(json_str, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                    case "bankdetails":
                        return new BankDetailsQuestionValue(json_str, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                    case "money":
                        return new MoneyQuestionValue(json_str, id, name, tags, type, question, required,information, isRule,isEnabled,skipTo,skipToYes,skipToNo);
                    case "boolean":
                        return new BooleanQuestionValue(json_str, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                    case "radio":
                        return new RadioQuestionValue(json_str, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                    case "multiselect":
                        return new MultiSelectQuestionValue(json_str, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                    case "date":
                        return new DateQuestionValue(json_str, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                    case "phone-number":
                        return new PhoneNumberQuestionValue(json_str, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                    case "freetext":
                        return new FreetextQuestionValue(json_str, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                    case "name":
                        // For "name", read_at is applied but version is not.
                        FullNameQuestionValue nameQuestionValue = new FullNameQuestionValue(json_str, id, name, tags, type, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        return setReadAt(nameQuestionValue, jsonObject);
                    // Any unrecognised or missing type is treated as a full-name question, keeping
                    // its own type string, so "signature" becomes a FullNameQuestionValue whose
                    // type is "signature". Both read_at and version are applied here.
                    default:
                        returnValue = new FullNameQuestionValue(json_str, id, name, tags,type , question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo);
                        returnValue =  setReadAt(returnValue, jsonObject);
                        returnValue = setVersion(returnValue, jsonObject);
                        break;
                }

            } catch (JSONException e) {
                Timber.e(e);
                return null;
            }
            // Only the default branch reaches this line; every other case returns directly from
            // the switch.
            return returnValue;
        }
    }

    /**
     * Entries that cannot be read as a string are logged and dropped. A three-element array with
     * one unreadable entry therefore yields a two-element list.
     */
    private static List<String> parseTags(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();

        for (int i = 0, count = jsonArray.length(); i < count; i++) {
            try {
                list.add(jsonArray.getString(i));
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        return list;
    }

    /**
     * Returns the stored value for key, or null when the key is absent. An explicit JSON null
     * comes back as JSONObject.NULL, because has() is true for it.
     */
    public static Object tryToGet(JSONObject jsonObj, String key) {
        if (jsonObj.has(key))
            return jsonObj.opt(key);
        else
            return null;
    }

    /**
     * Mutates and returns the same object so calls can be chained. A missing or explicit-null
     * "read_at" leaves readAt untouched, and no date parse is attempted.
     */
    private QuestionValue setReadAt(QuestionValue questionValueObject, JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("read_at") && !jsonObject.isNull("read_at")) {
            String questionnaireReadAtString = jsonObject.getString("read_at");
            questionValueObject.setReadAt(DateUtils.fromISO8601UTC(questionnaireReadAtString));
        }
        return questionValueObject;
    }

    /**
     * Sets version only when present and non-null. getInt throws JSONException for a non-numeric
     * value, which deserialize catches.
     */
    private QuestionValue setVersion(QuestionValue questionValueObject, JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("version") && !jsonObject.isNull("version")) {
            questionValueObject.setVersion(jsonObject.getInt("version"));
        }
        return questionValueObject;
    }
}
