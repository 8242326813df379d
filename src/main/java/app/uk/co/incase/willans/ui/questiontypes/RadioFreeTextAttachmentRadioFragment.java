/*
 * Question page built by newInstance around one Question; inputs() returns choice("radio"),
 * details("freetext"), attachments() and then a second choice, "radio2".
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class RadioFreeTextAttachmentRadioFragment extends QuestionPageFragment {

    public static RadioFreeTextAttachmentRadioFragment newInstance(Question question) {
        return withQuestion(new RadioFreeTextAttachmentRadioFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{choice("radio"), details("freetext"), attachments(), choice("radio2")};
    }
}
