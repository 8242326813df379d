/*
 * Question page for bank details: an account holder name plus number-keyboard fields for account
 * number and sort code. All three are saved as strings under account_name, account_number and
 * sort_code.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.text.InputType;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.roommodel.Question;

public class BankFragment extends QuestionPageFragment {

    public static BankFragment newInstance(Question question) {
        return withQuestion(new BankFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{
                text("account_name", R.string.hint_account_name, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME),
                text("account_number", R.string.hint_account_number, InputType.TYPE_CLASS_NUMBER),
                text("sort_code", R.string.hint_sort_code, InputType.TYPE_CLASS_NUMBER)};
    }
}
