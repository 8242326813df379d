package app.uk.co.incase.willans;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.uk.co.incase.willans.ui.questiontypes.QuestionnaireActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here (README): TestApp starts the API stand-in and
 * logs in, then the questionnaire (-Dquestionnaire=N, default 1) opens by intent as the app opens
 * it, and the toolbar title and the texts on the page shown are printed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // A property that is not a number makes parseLong throw before any screen opens.
        long id = Long.parseLong(System.getProperty("questionnaire", "1"));
        Intent intent = new Intent(MyApplication.getInstance(), QuestionnaireActivityNew.class)
                .putExtra("MESSAGE_ID", id)
                .putExtra("MESSAGE_TITLE", TestApp.server.questionnaire(id).get("name").getAsString());
        QuestionnaireActivityNew activity = Robolectric.buildActivity(QuestionnaireActivityNew.class, intent).setup().get();
        // The fragment and its view appear only after main-looper work, so this waits for them, up
        // to ten seconds.
        TestApp.await(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getView() != null);
        System.out.println("Toolbar: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        print(activity.getCurrentFragment().getView());
        print(activity.findViewById(R.id.buttons_layout));
    }

    /**
     * Views that are not visible are skipped together with all their children, and empty texts
     * print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
