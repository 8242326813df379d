/*
 * Binds the ten annotated view fields of NfcCheckFragment to views found by id in the inflated
 * layout, and nulls them again on unbind.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.uk.co.incase.willans.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class NfcCheckFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, so a null target marks bindings as already released.
     */
    private NfcCheckFragment target;

    /**
     * Each lookup requires the view to exist with the given type, so a layout missing one of these
     * ids fails here rather than on later use. The string names the field in the error message.
     */
    public NfcCheckFragment_ViewBinding(NfcCheckFragment target, View source) {
        this.target = target;

        target.questionTextView = Utils.findRequiredViewAsType(source, R.id.questionnaire_question, "field 'questionTextView'", TextView.class);
        target.questionRequiredTextView = Utils.findRequiredViewAsType(source, R.id.questionnaire_required_text, "field 'questionRequiredTextView'", TextView.class);
        target.biometricPassportHintImageView = Utils.findRequiredViewAsType(source, R.id.biometric_passport_hint_iv, "field 'biometricPassportHintImageView'", ImageView.class);
        target.questionNextButton = Utils.findRequiredViewAsType(source, R.id.question_next_button, "field 'questionNextButton'", Button.class);
        target.questionNfcSegmentedControl = Utils.findRequiredViewAsType(source, R.id.question_radio_free_text_selector, "field 'questionNfcSegmentedControl'", SegmentedControl.class);
        target.startNfcButton = Utils.findRequiredViewAsType(source, R.id.question_nfc_start_button, "field 'startNfcButton'", Button.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.send_progress_bar, "field 'progressBar'", ProgressBar.class);
        target.nfcLayout = Utils.findRequiredViewAsType(source, R.id.type_nfc_check_layout, "field 'nfcLayout'", ConstraintLayout.class);
        target.nfcMissingLayout = Utils.findRequiredViewAsType(source, R.id.type_nfc_missing_layout, "field 'nfcMissingLayout'", ConstraintLayout.class);
        target.nfcHintLayout = Utils.findRequiredViewAsType(source, R.id.type_nfc_hint_layout, "field 'nfcHintLayout'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        NfcCheckFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the views once they are released.
        target.questionTextView = null;
        target.questionRequiredTextView = null;
        target.biometricPassportHintImageView = null;
        target.questionNextButton = null;
        target.questionNfcSegmentedControl = null;
        target.startNfcButton = null;
        target.progressBar = null;
        target.nfcLayout = null;
        target.nfcMissingLayout = null;
        target.nfcHintLayout = null;
    }
}
