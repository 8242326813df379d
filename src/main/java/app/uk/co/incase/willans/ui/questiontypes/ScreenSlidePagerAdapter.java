package app.uk.co.incase.willans.ui.questiontypes;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The questionnaire's pages: the summary, then a page per enabled question. Pages are built anew
 * whenever the adapter is set again.
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> questionFragmentsList = new ArrayList<>();
    private Parcelable recycleViewState;

    public ScreenSlidePagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void setQuestionFragmentsList(List<Fragment> questionFragmentsList) {
        // The caller's list is kept as it is, not copied, so position n always returns its nth
        // fragment.
        this.questionFragmentsList = questionFragmentsList;
    }

    /** Nothing to keep: the pages read whether answers can change from the activity (isQuestionnaireEnabled). */
    public void setQuestionnaireEnabled(boolean questionnaireEnabled) {
    }

    /** Keeps the summary list's scroll position, to be restored when the summary is built again. */
    public void setRecycleViewState(RecyclerView recyclerView) {
        // getLayoutManager() is null until one is set, so this must only be called on a list that
        // has one.
        recycleViewState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    public Parcelable getRecycleViewState() {
        return recycleViewState;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance rather than a new one; a position outside the list throws.
        return questionFragmentsList.get(position);
    }

    @Override
    public int getCount() {
        return questionFragmentsList.size();
    }
}
