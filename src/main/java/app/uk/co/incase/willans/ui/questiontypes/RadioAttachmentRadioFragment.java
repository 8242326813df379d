/*
 * Question page built by newInstance around one Question, whose inputs() returns two choices,
 * "radio" and "radio2", with attachments() between them.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class RadioAttachmentRadioFragment extends QuestionPageFragment {

    public static RadioAttachmentRadioFragment newInstance(Question question) {
        return withQuestion(new RadioAttachmentRadioFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{choice("radio"), attachments(), choice("radio2")};
    }
}
