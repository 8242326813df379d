/*
 * Unit tests for the app's small text, view, time-formatting, sample-data, notification-id and
 * login-token helpers, run on Robolectric's simulated Android so that views, activities, touch
 * events and shared preferences work without a device. Each test builds its own input and checks
 * the helper's output directly. The helpers share no state through this class. The notification
 * counter is static, though, so that test compares consecutive ids and not fixed values. The token
 * test writes the same preference file and key that the helper reads.
 */
package app.uk.co.incase.willans.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.uk.co.incase.willans.helpers.AuthorizationHelper;
import app.uk.co.incase.willans.notifications.NotificationId;
import app.uk.co.incase.willans.roommodel.Case;
import app.uk.co.incase.willans.roommodel.CaseUpdate;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextAndViewUtilsTest {
    /**
     * Robolectric's Application, used as the Context for views, formatters and preferences. The
     * only exception is the link test, which needs a real Activity so that the intent it starts
     * can be recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLettersOfEachWordUpperCased() {
        // Leading, trailing and repeated spaces produce no empty words, and each first letter is
        // upper-cased, so two words give two letters. Both null and whitespace-only input give an
        // empty string rather than throwing.
        assertEquals("JD", StringUtils.getStringFirstLetters("  jane   doe "));
        assertEquals("", StringUtils.getStringFirstLetters(null));
        assertEquals("", StringUtils.getStringFirstLetters("   "));
    }

    @Test
    public void htmlLinksOpenTheirUrl() {
        // The activity is built and set up because clicking the link starts an activity.
        // shadowOf(activity) records that intent instead of launching anything.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView textView = new TextView(activity);
        TextViewHtmlUtils.setTextViewHTML(textView, "Read <a href=\"https://example.org/terms\">the terms</a>", activity);
        Spanned text = (Spanned) textView.getText();
        // URLSpan is itself a ClickableSpan, so finding zero URLSpans here shows that the single
        // ClickableSpan counted below is the helper's own span, not the one Html parsing leaves on
        // the anchor.
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("the terms", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // The click is expected to start an ACTION_VIEW intent whose data is exactly the anchor's
        // href.
        links[0].onClick(textView);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/terms", opened.getDataString());
    }

    @Test
    public void maxLengthReplacesFiltersAndCuts() {
        EditText editText = new EditText(app);
        TextViewHtmlUtils.setEditTextMaxLength(editText, 4);
        // The second call leaves a single filter, so each call replaces the filters rather than
        // adding to them. Under the later limit of 3, "abcdef" is cut to "abc" when it is set.
        TextViewHtmlUtils.setEditTextMaxLength(editText, 3);
        editText.setText("abcdef");
        assertEquals(1, editText.getFilters().length);
        assertEquals("abc", editText.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void touchListenerFiresLinkOnUpOnly() {
        boolean[] clicked = {false};
        SpannableString text = new SpannableString("plain link");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clicked[0] = true;
            }
        }, 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = new TextView(app);
        textView.setText(text);
        // Measuring and laying out at 1000x200 gives the view a Layout. Before layout, getLayout()
        // is null and no touch point could be mapped to a character.
        textView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        textView.layout(0, 0, 1000, 200);
        Layout layout = textView.getLayout();
        // y is the middle of the first line. onLink is the middle of character 7, which lies
        // inside "link" (offsets 6 to 10), and onPlain is the middle of character 1, inside
        // "plain". Both are shifted by the view's padding, the same way a real touch would be.
        float y = textView.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        float onLink = textView.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(7) + layout.getPrimaryHorizontal(8)) / 2f;
        float onPlain = textView.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(1) + layout.getPrimaryHorizontal(2)) / 2f;
        View.OnTouchListener listener = ViewUtils.getListener();

        // DOWN on the link is consumed but does not click. UP away from the link and MOVE over it
        // are not consumed. Only UP over the link both returns true and calls onClick.
        assertTrue(listener.onTouch(textView, touch(MotionEvent.ACTION_DOWN, onLink, y)));
        assertFalse(clicked[0]);
        assertFalse(listener.onTouch(textView, touch(MotionEvent.ACTION_UP, onPlain, y)));
        assertFalse(listener.onTouch(textView, touch(MotionEvent.ACTION_MOVE, onLink, y)));
        assertFalse(clicked[0]);
        assertTrue(listener.onTouch(textView, touch(MotionEvent.ACTION_UP, onLink, y)));
        assertTrue(clicked[0]);
    }

    /**
     * The down time and event time are the same instant, and the meta state is 0. x and y are in
     * the view's own coordinates.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void colloquialTimeBands() {
        SimpleColloquialTimeFormatting formatting = new SimpleColloquialTimeFormatting(app);
        DateTime now = DateTime.now();
        // Each pair of cases pins a band edge. 5 s is "Just now" and 30 s is "A few moments ago".
        // Going from 9 to 10 minutes switches from a phrase to a count. 119 minutes is still "An
        // hour ago", and 47 hours is "Yesterday". Going from 729 to 730 days switches from "A year
        // ago" to "2 years ago". The first call passes a java.util.Date, the rest a DateTime.
        assertEquals("Just now", formatting.niceTimeSince(now.minusSeconds(5).toDate()));
        assertEquals("A few moments ago", formatting.niceTimeSince(now.minusSeconds(30)));
        assertEquals("A minute ago", formatting.niceTimeSince(now.minusSeconds(90)));
        assertEquals("A few minutes ago", formatting.niceTimeSince(now.minusMinutes(9)));
        assertEquals("10 minutes ago", formatting.niceTimeSince(now.minusMinutes(10)));
        assertEquals("An hour ago", formatting.niceTimeSince(now.minusMinutes(119)));
        assertEquals("23 hours ago", formatting.niceTimeSince(now.minusHours(23)));
        assertEquals("Yesterday", formatting.niceTimeSince(now.minusHours(47)));
        assertEquals("364 days ago", formatting.niceTimeSince(now.minusDays(364)));
        assertEquals("A year ago", formatting.niceTimeSince(now.minusDays(729)));
        assertEquals("2 years ago", formatting.niceTimeSince(now.minusDays(730)));
        DateTime future = now.plusDays(1);
        // A time in the future gets no relative phrase: the result is "On " followed by the
        // DateTime's own toString().
        assertEquals("On " + future, formatting.niceTimeSince(future));
    }

    @Test
    public void sampleCasesAndUpdates() {
        List<Case> cases = SampleData.getCases();
        assertEquals(5, cases.size());
        // The fifth case has id 4 and repeats the first case's title. Of the updates, only the
        // third of the first three carries a completion time.
        assertEquals(4, cases.get(4).getId());
        assertEquals(cases.get(0).getTitle(), cases.get(4).getTitle());
        List<CaseUpdate> updates = SampleData.getUpdates();
        assertNull(updates.get(0).getCompleted_at());
        assertNull(updates.get(1).getCompleted_at());
        assertNotNull(updates.get(2).getCompleted_at());
        assertEquals("message", updates.get(1).getType());
    }

    @Test
    public void notificationIdsCountUp() {
        // The counter is static and advances by one on each call, so only the difference between
        // two calls is checked.
        int first = NotificationId.getID();
        assertEquals(first + 1, NotificationId.getID());
    }

    @Test
    public void authorizationTokenFromPreferencesOrFallback() {
        SharedPreferences preferences = app.getSharedPreferences("app.uk.co.incase.willans.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the helper's read on the next line already sees the
        // token.
        preferences.edit().putString("LOGIN_TOKEN", "abc").commit();
        assertEquals("abc", AuthorizationHelper.getAuthorizationToken(app));
        preferences.edit().remove("LOGIN_TOKEN").commit();
        // Once the key is removed, the helper returns its fixed fallback string instead of null.
        assertEquals("DEFAULTVALUE!!!", AuthorizationHelper.getAuthorizationToken(app));
    }
}
