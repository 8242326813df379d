// Stand-in for the NFC passport chip reader (a device that can't be had here): see README.
package app.uk.co.incase.willans.passportreader.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import app.uk.co.incase.willans.R;

/**
 * Instead of reading the chip, offers "Passport read" and "Skip"; it records the choice in the
 * preference file as the reader does (IS_NFC_COMPLETED or HAS_SKIPPED_NFC_CHECK) and finishes.
 */
public class SelectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(button("Passport read", "IS_NFC_COMPLETED"));
        layout.addView(button("Skip", "HAS_SKIPPED_NFC_CHECK"));
        setContentView(layout);
    }

    private Button button(String text, String preference) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> {
            getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().putBoolean(preference, true).apply();
            setResult(RESULT_OK);
            finish();
        });
        return button;
    }
}
