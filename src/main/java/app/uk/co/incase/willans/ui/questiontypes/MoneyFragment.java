/*
 * Question page with one decimal-number field whose text is saved as a string under value.money.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class MoneyFragment extends QuestionPageFragment {

    public static MoneyFragment newInstance(Question question) {
        return withQuestion(new MoneyFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{money()};
    }
}
