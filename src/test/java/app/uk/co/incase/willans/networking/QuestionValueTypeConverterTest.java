package app.uk.co.incase.willans.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.networking.GsonTypeConverters.QuestionValueTypeConverter;

import com.google.gson.Gson;
import com.google.gson.JsonNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionValueTypeConverterTest {
    /**
     * The client's Gson is used so the registered QuestionValueTypeConverter handles
     * QuestionValue; the token plays no part in parsing.
     */
    private final Gson gson = IncaseApiClient.getAuthorizedInstance("token", false).getGson();

    private QuestionValue parse(String json) {
        // Parsing always asks for the base QuestionValue type, so the converter alone chooses the
        // subclass.
        return gson.fromJson(json, QuestionValue.class);
    }

    @Test
    public void eachTypeBecomesItsValueClass() {
        Map<String, Class<?>> classes = Map.ofEntries(Map.entry("addressuk", AddressUKQuestionValue.class),
                Map.entry("addressuk-split", AddressUKSplitQuestionValue.class), Map.entry("image", ImagesQuestionValue.class),
                Map.entry("bankdetails", BankDetailsQuestionValue.class), Map.entry("money", MoneyQuestionValue.class),
                Map.entry("boolean", BooleanQuestionValue.class), Map.entry("radio", RadioQuestionValue.class),
                Map.entry("multiselect", MultiSelectQuestionValue.class), Map.entry("date", DateQuestionValue.class),
                Map.entry("phone-number", PhoneNumberQuestionValue.class), Map.entry("freetext", FreetextQuestionValue.class),
                Map.entry("name", FullNameQuestionValue.class), Map.entry("id-check", FullNameQuestionValue.class));
        // The type string is the assertion message, so a failure names the type that mapped
        // wrongly; "name" and "id-check" both map to FullNameQuestionValue.
        classes.forEach((type, valueClass) -> assertEquals(type, valueClass, parse("{\"type\":\"" + type + "\",\"tags\":[]}").getClass()));
    }

    @Test
    public void fieldsAndTheirDefaults() {
        String json = "{\"id\":\"q2\",\"type\":\"boolean\",\"name\":\"n\",\"tags\":[\"a\",\"b\"],\"question\":\"Q?\",\"required\":false,"
                + "\"information\":\"i\",\"isRule\":true,\"isEnabled\":false,\"skipTo\":\"\",\"skipToYes\":\"q5\",\"skipToNo\":\"q7\"}";
        Question q = parse(json).toQuestion(1);
        // getValue holds the exact input text, character for character, so the raw JSON is stored
        // as received rather than re-serialized.
        assertEquals(json, q.getValue());
        assertEquals(List.of("a", "b"), q.getTags());
        assertEquals("q5", q.getSkipToYes());
        assertEquals("q7", q.getSkipToNo());
        // Booleans present in the JSON override the defaults: isRule true, isEnabled false,
        // required false.
        assertTrue(q.isRule() && !q.isEnabled() && !q.isRequired());

        Question bare = parse("{\"tags\":[]}").toQuestion(1);
        // With every field missing, required and enabled default to true and isRule to false.
        assertTrue(bare.isRequired() && bare.isEnabled() && !bare.isRule());
        // A missing type becomes an empty string rather than null.
        assertEquals("", bare.getType());
        assertNull(bare.getSkipToYes());

        // deserialize is called directly with JsonNull and a null context; it still returns a
        // value, whose skipToYes is "" where the bare object above gave null.
        Question fromNull = new QuestionValueTypeConverter().deserialize(JsonNull.INSTANCE, QuestionValue.class, null).toQuestion(1);
        assertTrue(fromNull.isRequired() && fromNull.isEnabled());
        assertEquals("", fromNull.getSkipToYes());
    }

    @Test
    public void missingTagsGiveNoneAndWrongTypesNull() {
        // A missing tags array yields an empty list, not null.
        assertEquals(List.of(), parse("{\"type\":\"freetext\"}").toQuestion(1).getTags());
        // A string where a boolean is expected makes the whole parse return null instead of
        // throwing.
        assertNull(parse("{\"type\":\"freetext\",\"tags\":[],\"required\":\"perhaps\"}"));
    }

    @Test
    public void readAtAndVersionOnlyWhereApplied() {
        // Shared tail of the JSON, appended after each type so the three cases differ only in
        // type.
        String times = ",\"tags\":[],\"read_at\":\"2024-01-02T10:00:00.000Z\",\"version\":2}";
        Question idCheck = parse("{\"type\":\"id-check\"" + times).toQuestion(1);
        // An id-check question keeps both its version and its read_at.
        assertEquals(Integer.valueOf(2), idCheck.getVersion());
        assertEquals(1704189600000L, idCheck.getRead_at().getTime());
        Question name = parse("{\"type\":\"name\"" + times).toQuestion(1);
        // A name question keeps read_at but not version.
        assertNull(name.getVersion());
        assertEquals(1704189600000L, name.getRead_at().getTime());
        Question freetext = parse("{\"type\":\"freetext\"" + times).toQuestion(1);
        // A freetext question keeps neither read_at nor version.
        assertNull(freetext.getRead_at());
        assertNull(freetext.getVersion());
        // A non-numeric version on an id-check question makes the parse return null.
        assertNull(parse("{\"type\":\"id-check\",\"tags\":[],\"version\":\"two\"}"));
    }
}
