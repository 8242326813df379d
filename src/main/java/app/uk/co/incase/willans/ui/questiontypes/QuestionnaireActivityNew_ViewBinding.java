/*
 * Butterknife binding that finds seven views of a QuestionnaireActivityNew, stores them in its
 * fields, and clears those fields on unbind. The one-argument constructor searches the activity
 * window's decor view, so it must run after the content view is set. The two-argument form
 * searches any given root. Each lookup is required and typed, and unbind works once per binding.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.ui.LockableViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds each annotated view of QuestionnaireActivityNew by id. Every view is required.
 */
public class QuestionnaireActivityNew_ViewBinding implements Unbinder {
    private QuestionnaireActivityNew target;

    public QuestionnaireActivityNew_ViewBinding(QuestionnaireActivityNew target) {
        this(target, target.getWindow().getDecorView());
    }

    public QuestionnaireActivityNew_ViewBinding(QuestionnaireActivityNew target, View source) {
        this.target = target;

        target.questionnaireSummarySignButton = Utils.findRequiredViewAsType(source, R.id.questionnaire_summary_sign_button, "field 'questionnaireSummarySignButton'", Button.class);
        // Cast to LockableViewPager, so the layout must declare that class at this id or binding
        // throws.
        target.questionnaireViewPager = Utils.findRequiredViewAsType(source, R.id.questionnaire_view_pager, "field 'questionnaireViewPager'", LockableViewPager.class);
        target.questionInfoButton = Utils.findRequiredViewAsType(source, R.id.question_info_button, "field 'questionInfoButton'", Button.class);
        target.questionnaireBackButton = Utils.findRequiredViewAsType(source, R.id.questionnaire_back_button, "field 'questionnaireBackButton'", ImageView.class);
        target.questionnaireCloseButton = Utils.findRequiredViewAsType(source, R.id.questionnaire_close_image, "field 'questionnaireCloseButton'", ImageView.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        // Cast as ConstraintLayout; any other container type at this id fails here when binding.
        target.buttonsLayouts = Utils.findRequiredViewAsType(source, R.id.buttons_layout, "field 'buttonsLayouts'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        QuestionnaireActivityNew target = this.target;
        // A second unbind throws, because the first one already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.questionnaireSummarySignButton = null;
        target.questionnaireViewPager = null;
        target.questionInfoButton = null;
        target.questionnaireBackButton = null;
        target.questionnaireCloseButton = null;
        target.toolbarTitle = null;
        target.buttonsLayouts = null;
    }
}
