/*
 * Butterknife binding that fills four view fields of an IdCheckFragment from its inflated layout,
 * then clears them again. The constructor looks up each id in the given source view and casts it.
 * unbind nulls the same four fields and can run only once per binding.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import app.uk.co.incase.willans.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds each annotated view of IdCheckFragment by id. Every view is required.
 */
public class IdCheckFragment_ViewBinding implements Unbinder {
    private IdCheckFragment target;

    public IdCheckFragment_ViewBinding(IdCheckFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view has another
        // type, naming the field in the message.
        target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
        target.continueIdCheckButton = Utils.findRequiredViewAsType(source, R.id.question_id_check_continue_button, "field 'continueIdCheckButton'", Button.class);
        target.startIdCheckButton = Utils.findRequiredViewAsType(source, R.id.question_id_check_start_button, "field 'startIdCheckButton'", Button.class);
    }

    @Override
    public void unbind() {
        IdCheckFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target first makes a second unbind throw instead of silently passing.
        this.target = null;

        target.questionNextButton = null;
        target.progressBar = null;
        target.continueIdCheckButton = null;
        target.startIdCheckButton = null;
    }
}
