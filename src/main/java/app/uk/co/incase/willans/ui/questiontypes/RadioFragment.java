/*
 * Question page built by newInstance around one Question, with a single choice input.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class RadioFragment extends QuestionPageFragment {

    public static RadioFragment newInstance(Question question) {
        return withQuestion(new RadioFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        // Here choice gets null, where the other pages pass "radio".
        return new Input[]{choice(null)};
    }
}
