/*
 * Question page asking for a first and last name in two person-name fields, saved under first_name
 * and last_name in the question's value. A field left untouched saves its prefilled text, or an
 * empty string.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.text.InputType;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.roommodel.Question;

public class NameFragment extends QuestionPageFragment {

    public static NameFragment newInstance(Question question) {
        return withQuestion(new NameFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{
                text("first_name", R.string.hint_first_name, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME),
                text("last_name", R.string.hint_last_name, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME)};
    }
}
