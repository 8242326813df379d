/*
 * Builds the signing screen from the launching intent. The title shows the signatures-left and
 * required counts, and the questionnaire's signature rows are observed to make one button for each
 * unsigned signatory. Tapping a button records that signatory, forwards a copy of this intent to
 * SignatureCaptureActivity and closes this screen.
 */
package app.uk.co.incase.willans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.roommodel.QuestionnaireSignature;

/**
 * Lists the questionnaire's signatories who have not signed yet; the one chosen signs next, in
 * SignatureCaptureActivity, which gets this screen's extras and the chosen signatory's id.
 */
public class QuestionnairePartySelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_selection);
        // Missing extras give 0 for both counts and -1 for DOCUMENT_ID, which is passed to the
        // query unchanged.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.party_selection_title)).setText(getString(R.string.tap_to_sign_no_required_text,
                intent.getIntExtra("NUMBER_OF_SIGNATURES_LEFT", 0), intent.getIntExtra("NUMBER_OF_REQUIRED_SIGNATURES", 0)));
        LinearLayout parties = findViewById(R.id.party_selection_list);
        AppDatabase.getDatabase(this).questionnairesDao().getQuestionnaireSignatures(intent.getLongExtra("DOCUMENT_ID", -1))
                .observe(this, signatures -> {
                    parties.removeAllViews();
                    for (QuestionnaireSignature signature : signatures) {
                        if (signature.isSigned()) {
                            continue;
                        }
                        Button party = new Button(this);
                        party.setText(signature.getName());
                        party.setOnClickListener(v -> {
                            // The id is also saved to the preference file, which
                            // SignatureCaptureActivity falls back to when the extra is absent.
                            getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                                    .putLong("QUESTIONNAIRE_SIGNATORY_ID", signature.getId()).apply();
                            // Copying the intent keeps every extra this screen got, including
                            // DOCUMENT_ID, so the capture screen knows which questionnaire to
                            // sign.
                            Intent capture = new Intent(intent).setClass(this, SignatureCaptureActivity.class);
                            capture.putExtra("QUESTIONNAIRE_SIGNATORY_ID", signature.getId());
                            startActivity(capture);
                            // Finishing here means going back from the capture screen skips this
                            // list.
                            finish();
                        });
                        parties.addView(party);
                    }
                });
    }
}
