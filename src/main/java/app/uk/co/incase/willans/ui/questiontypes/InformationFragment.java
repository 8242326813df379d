/*
 * Question page with no inputs: its Next button finds nothing to send and just moves to the next
 * page.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class InformationFragment extends QuestionPageFragment {

    public static InformationFragment newInstance(Question question) {
        return withQuestion(new InformationFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{};
    }
}
