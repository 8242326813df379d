/*
 * Question page built by newInstance around one Question; inputs() returns boxes() and
 * details("freetext"), with no choice input, unlike the radio pages.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class SourceOfFundsFragment extends QuestionPageFragment {

    public static SourceOfFundsFragment newInstance(Question question) {
        return withQuestion(new SourceOfFundsFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{boxes(), details("freetext")};
    }
}
