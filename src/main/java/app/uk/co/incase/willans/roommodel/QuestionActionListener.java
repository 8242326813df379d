package app.uk.co.incase.willans.roommodel;

import android.widget.Button;
import android.widget.ProgressBar;

import org.json.JSONObject;

/**
 * What a question page asks of the questionnaire screen: to move between pages, to apply a skip
 * rule, and to send the page's answer.
 */
public interface QuestionActionListener {

    /** The answer is being sent; the page after it opens once the questions reload. */
    void onNextClick();

    /** Moves on one page without sending anything. */
    void onNextPageClick();

    /**
     * Moves back one page. Nothing is sent.
     */
    void onPreviousClick();

    void onSetPage(int pageNo);

    /**
     * Both flags are false when the chosen position is neither the first nor the second.
     */
    void onCheckBooleanRule(boolean isYesSelected, boolean isNoSelected);

    /** skipToIdTemp: the skip target of the choice selected before; invertSkipId: of the one chosen now. */
    void onCheckRadioRule(Question q, String skipToIdTemp, String invertSkipId);

    /**
     * Called on the page's worker thread while the page's calling thread waits.
     */
    void onSendQuestionnaire(JSONObject questionnaireObjTemp, Question q, ProgressBar pb, Button nextButton);
}
