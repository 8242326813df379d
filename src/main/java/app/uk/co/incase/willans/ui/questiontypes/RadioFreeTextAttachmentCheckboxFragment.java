/*
 * Question page built by newInstance around one Question; inputs() returns four inputs:
 * choice("radio"), details("freetext"), attachments() and checkbox(), in that order.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class RadioFreeTextAttachmentCheckboxFragment extends QuestionPageFragment {

    public static RadioFreeTextAttachmentCheckboxFragment newInstance(Question question) {
        return withQuestion(new RadioFreeTextAttachmentCheckboxFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{choice("radio"), details("freetext"), attachments(), checkbox()};
    }
}
