/*
 * Question page with one text field for value.nin. The keyboard capitalises every character, but
 * the text is saved exactly as entered, with no format check.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.text.InputType;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.roommodel.Question;

public class NINFragment extends QuestionPageFragment {

    public static NINFragment newInstance(Question question) {
        return withQuestion(new NINFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{
                text("nin", R.string.hint_nin, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)};
    }
}
