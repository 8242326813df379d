/*
 * Question page with one date field, typed as text and saved as a string under value.date.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class DateFragment extends QuestionPageFragment {

    public static DateFragment newInstance(Question question) {
        return withQuestion(new DateFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{date()};
    }
}
