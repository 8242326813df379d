/*
 * Question page built by newInstance around one Question, whose inputs() returns choice("radio")
 * followed by date() as its two inputs.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class RadioDateFragment extends QuestionPageFragment {

    public static RadioDateFragment newInstance(Question question) {
        return withQuestion(new RadioDateFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{choice("radio"), date()};
    }
}
