/*
 * Question page with multi-select checkboxes over value.choices, followed by a multi-line text box
 * saved under value.freetext.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class MultiSelectFreeTextFragment extends QuestionPageFragment {

    public static MultiSelectFreeTextFragment newInstance(Question question) {
        return withQuestion(new MultiSelectFreeTextFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{boxes(), details("freetext")};
    }
}
