/*
 * Question page listing value.choices as checkboxes, any number of which may be ticked; each
 * choice's selected becomes 1 or 0.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class MultiSelectFragment extends QuestionPageFragment {

    public static MultiSelectFragment newInstance(Question question) {
        return withQuestion(new MultiSelectFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{boxes()};
    }
}
