/*
 * Question page with a single multi-line text box whose answer is saved under value.freetext.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class FreeTextFragment extends QuestionPageFragment {

    public static FreeTextFragment newInstance(Question question) {
        return withQuestion(new FreeTextFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{details("freetext")};
    }
}
