/*
 * Question page showing free text, a radio read from value.radio.choices, an amount, and a second
 * free text, in that order. The radio drives the page's skip rule.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class FreeTextRadioMoneyFreeTextFragment extends QuestionPageFragment {

    public static FreeTextRadioMoneyFreeTextFragment newInstance(Question question) {
        return withQuestion(new FreeTextRadioMoneyFreeTextFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{details("freetext"), choice("radio"), money(), details("freetext2")};
    }
}
