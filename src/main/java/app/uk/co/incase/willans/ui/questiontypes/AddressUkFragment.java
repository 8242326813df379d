/*
 * Question page asking for a UK address as one multi-line postal-address field saved under
 * value.address, followed by a capitalised postcode field saved under value.postcode.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.text.InputType;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.roommodel.Question;

public class AddressUkFragment extends QuestionPageFragment {

    public static AddressUkFragment newInstance(Question question) {
        return withQuestion(new AddressUkFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{
                text("address", R.string.hint_address, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE),
                postcode()};
    }
}
