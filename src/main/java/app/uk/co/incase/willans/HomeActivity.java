package app.uk.co.incase.willans;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's home screen, which notifications and a finished ID check open.
 */
public class HomeActivity extends AppCompatActivity {
}
