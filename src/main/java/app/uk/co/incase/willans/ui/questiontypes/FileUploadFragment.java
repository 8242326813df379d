/*
 * Question page whose only input is the file picker; picked files are Base64-encoded into
 * value.attachments.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;

public class FileUploadFragment extends QuestionPageFragment {

    public static FileUploadFragment newInstance(Question question) {
        return withQuestion(new FileUploadFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{attachments()};
    }
}
