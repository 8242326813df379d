/*
 * Question page with two radios, under value.radio and value.radio2, between two free texts and an
 * amount. Only the radio keyed radio feeds the skip rule, because firstChoice stops at the first
 * radio in display order.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class FreeTextRadioRadioMoneyFreeTextFragment extends QuestionPageFragment {

    public static FreeTextRadioRadioMoneyFreeTextFragment newInstance(Question question) {
        return withQuestion(new FreeTextRadioRadioMoneyFreeTextFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{
                details("freetext"),
                choice("radio"),
                choice("radio2"),
                money(),
                details("freetext2")};
    }
}
