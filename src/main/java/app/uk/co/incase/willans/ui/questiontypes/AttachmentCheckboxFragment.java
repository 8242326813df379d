/*
 * Question page combining a file picker, saved under value.attachments, with a confirm box saved
 * as value.checkbox.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class AttachmentCheckboxFragment extends QuestionPageFragment {

    public static AttachmentCheckboxFragment newInstance(Question question) {
        return withQuestion(new AttachmentCheckboxFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{attachments(), checkbox()};
    }
}
