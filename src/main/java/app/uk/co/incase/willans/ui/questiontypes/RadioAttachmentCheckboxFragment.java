/*
 * Question page built by newInstance around one Question; inputs() gives its three inputs in this
 * order: choice("radio"), attachments() and checkbox().
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class RadioAttachmentCheckboxFragment extends QuestionPageFragment {

    public static RadioAttachmentCheckboxFragment newInstance(Question question) {
        return withQuestion(new RadioAttachmentCheckboxFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{choice("radio"), attachments(), checkbox()};
    }
}
