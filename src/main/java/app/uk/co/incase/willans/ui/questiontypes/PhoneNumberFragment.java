/*
 * Question page with one phone-keyboard field saved as text under value.phone_number, prefilled
 * from the stored answer or blank when there is none.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.text.InputType;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.roommodel.Question;

public class PhoneNumberFragment extends QuestionPageFragment {

    public static PhoneNumberFragment newInstance(Question question) {
        return withQuestion(new PhoneNumberFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{text("phone_number", R.string.hint_phone, InputType.TYPE_CLASS_PHONE)};
    }
}
