/*
 * Question page built by newInstance around one Question, whose inputs() returns choice("radio")
 * followed by details("freetext") as its two inputs.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class RadioFreeTextFragment extends QuestionPageFragment {

    public static RadioFreeTextFragment newInstance(Question question) {
        return withQuestion(new RadioFreeTextFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{choice("radio"), details("freetext")};
    }
}
