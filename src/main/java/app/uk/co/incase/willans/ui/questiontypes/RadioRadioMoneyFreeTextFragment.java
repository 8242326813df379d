/*
 * Question page built by newInstance around one Question; inputs() returns two choices, "radio"
 * then "radio2", followed by money() and details("freetext").
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class RadioRadioMoneyFreeTextFragment extends QuestionPageFragment {

    public static RadioRadioMoneyFreeTextFragment newInstance(Question question) {
        return withQuestion(new RadioRadioMoneyFreeTextFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{choice("radio"), choice("radio2"), money(), details("freetext")};
    }
}
