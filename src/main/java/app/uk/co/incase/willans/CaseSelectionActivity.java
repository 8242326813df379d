package app.uk.co.incase.willans;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Where the user picks one of their cases; a notification about a case opens it.
 */
public class CaseSelectionActivity extends AppCompatActivity {
}
