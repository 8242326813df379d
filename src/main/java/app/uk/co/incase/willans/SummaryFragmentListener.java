package app.uk.co.incase.willans;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a questionnaire's summary page asks of the screen that hosts it.
 */
public interface SummaryFragmentListener {

    /** A question of the summary was tapped; position is its index among the enabled questions. */
    void onItemClick(View view, int position, RecyclerView rvQuestions, boolean isShowAllQuestionsChecked);

    /**
     * Called with whether the host's sign button should be enabled.
     */
    void onSignButtonEnabledChange(boolean isSignButtonEnabled);

    /**
     * True asks the host to stop its pager being swiped.
     */
    void onSwipeViewPagerLockedChange(boolean isSwipeLocked);

    /**
     * Moves the host's pager to the given page.
     */
    void onViewPagerItemChange(int itemNumber);
}
