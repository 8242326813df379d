/*
 * Lists the questions handed to newInstance, which travel in the fragment's arguments Bundle and
 * are read back each time the view is built. It relies on its host in two ways. The activity must
 * implement SummaryFragmentListener, which hears taps and the sign button state. It must also be a
 * QuestionnaireActivityNew, which keeps the show-all switch's last state and owns the pager whose
 * adapter holds the saved scroll position. QuestionnaireUtils.isComplete decides the filter, the
 * status text and the sign check.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.SummaryFragmentListener;
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.utilities.QuestionnaireUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 0 of a questionnaire: its enabled questions, each marked complete or not. A tap opens the
 * question's page. The show-all switch shows all of them or only the incomplete ones. The sign
 * button is enabled when every required question is complete.
 */
public class SummaryFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView; showQuestions depends on it being set first.
     */
    private List<Question> questions;
    /**
     * The host activity, set in onAttach and used for the sign state and for taps.
     */
    private SummaryFragmentListener listener;

    public static SummaryFragment newInstance(List<Question> questions) {
        SummaryFragment fragment = new SummaryFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because putSerializable needs a Serializable value, which the
        // List type does not promise.
        args.putSerializable("QUESTIONS", new ArrayList<>(questions));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws at attach when the host lacks the listener, rather than failing later at the
        // first callback.
        if (context instanceof SummaryFragmentListener) {
            listener = (SummaryFragmentListener) context;
        } else {
            throw new RuntimeException(context + " must implement SummaryFragmentListener");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        // Taken from the arguments rather than from a field set by newInstance, so a fragment that
        // is recreated from saved state still has its questions.
        questions = (List<Question>) requireArguments().getSerializable("QUESTIONS");
        // The host must be a QuestionnaireActivityNew, or this cast throws.
        QuestionnaireActivityNew activity = (QuestionnaireActivityNew) requireActivity();
        // May be null; the scroll restore below checks for that.
        ScreenSlidePagerAdapter pagerAdapter = (ScreenSlidePagerAdapter) activity.questionnaireViewPager.getAdapter();

        RecyclerView list = view.findViewById(R.id.summary_questions_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        CompoundButton showAll = view.findViewById(R.id.summary_show_all_switch);
        // Set before the change listener is added, so restoring the state does not trigger a
        // second showQuestions.
        showAll.setChecked(activity.getShowAllQuestionsLastState());
        showQuestions(list, showAll.isChecked());
        showAll.setOnCheckedChangeListener((button, checked) -> {
            activity.setShowAllQuestionsLastState(checked);
            showQuestions(list, checked);
        });
        // Restores a scroll position saved through ScreenSlidePagerAdapter.setRecycleViewState, if
        // one exists, after showQuestions has set the adapter.
        if (pagerAdapter != null && pagerAdapter.getRecycleViewState() != null) {
            list.getLayoutManager().onRestoreInstanceState(pagerAdapter.getRecycleViewState());
        }

        // Starts true, so an empty list enables signing. Each question passes if it is optional or
        // complete. With a required complete question, an optional incomplete one and a required
        // incomplete one, the last one makes it false.
        boolean requiredComplete = true;
        for (Question q : questions) {
            requiredComplete &= !q.isRequired() || QuestionnaireUtils.isComplete(q);
        }
        // Sent every time the view is built, so the sign button follows answers given since the
        // summary was last shown.
        listener.onSignButtonEnabledChange(requiredComplete);
        return view;
    }

    /** Lists all the questions, or only the incomplete ones; a tap passes the question's index among all. */
    private void showQuestions(RecyclerView list, boolean showAll) {
        // Positions in questions of the rows to show. With three questions of which only index 1
        // is complete and showAll false, shown is [0, 2], and row 1 then binds question 2.
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            if (showAll || !QuestionnaireUtils.isComplete(questions.get(i))) {
                shown.add(i);
            }
        }
        // A new adapter replaces the old one each time the switch changes, with shown captured at
        // that moment.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary_question, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                int index = shown.get(position);
                // The status text shows complete first; otherwise it shows required or optional,
                // depending on isRequired.
                Question q = questions.get(index);
                ((TextView) holder.itemView.findViewById(R.id.summary_question_text)).setText(Html.fromHtml(q.getQuestion()));
                ((TextView) holder.itemView.findViewById(R.id.summary_question_status)).setText(
                        QuestionnaireUtils.isComplete(q) ? R.string.summary_complete_text : q.isRequired() ? R.string.summary_required_text : R.string.summary_optional_text);
                // The listener also receives the list and the current showAll value along with the
                // index.
                holder.itemView.setOnClickListener(v -> listener.onItemClick(v, index, list, showAll));
            }

            @Override
            public int getItemCount() {
                return shown.size();
            }
        });
    }
}
