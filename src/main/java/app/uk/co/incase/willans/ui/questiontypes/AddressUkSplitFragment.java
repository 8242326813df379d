/*
 * Question page taking a UK address in separate single-line fields, shown and saved in this order:
 * two address lines, town and postcode. They are stored under line1, line2, town and postcode in
 * the question's value object.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.text.InputType;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.roommodel.Question;

public class AddressUkSplitFragment extends QuestionPageFragment {

    public static AddressUkSplitFragment newInstance(Question question) {
        return withQuestion(new AddressUkSplitFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{
                text("line1", R.string.hint_line1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS),
                text("line2", R.string.hint_line2, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS),
                text("town", R.string.hint_town, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS),
                postcode()};
    }
}
