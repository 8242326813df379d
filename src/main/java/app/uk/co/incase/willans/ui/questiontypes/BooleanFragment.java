package app.uk.co.incase.willans.ui.questiontypes;

import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.roommodel.QuestionActionListener;

/**
 * A yes/no page whose radio reads value.choices directly, with no key.
 */
public class BooleanFragment extends QuestionPageFragment {

    public static BooleanFragment newInstance(Question question) {
        return withQuestion(new BooleanFragment(), question);
    }

    @Override
    protected Input[] inputs() {
        return new Input[]{choice(null)};
    }

    /** A yes/no answer applies the question's yes/no rule: Yes is the first choice, No the second. */
    @Override
    protected void checkRule(QuestionActionListener listener, Choice choice) {
        // With no choice made, chosen is -1.
        listener.onCheckBooleanRule(choice.chosen == 0, choice.chosen == 1);
    }
}
