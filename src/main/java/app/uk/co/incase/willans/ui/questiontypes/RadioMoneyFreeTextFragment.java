/*
 * Question page built by newInstance around one Question; inputs() returns choice("radio"),
 * money() and details("freetext"), in that order.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class RadioMoneyFreeTextFragment extends QuestionPageFragment {

    public static RadioMoneyFreeTextFragment newInstance(Question question) {
        return withQuestion(new RadioMoneyFreeTextFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{choice("radio"), money(), details("freetext")};
    }
}
