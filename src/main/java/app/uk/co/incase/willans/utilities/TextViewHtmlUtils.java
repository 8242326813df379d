/*
 * Helpers for text widgets: one renders HTML into a TextView with links that open through an
 * ACTION_VIEW intent, the other caps an EditText's length on a single line.
 */
package app.uk.co.incase.willans.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class TextViewHtmlUtils {

    public static void setTextViewHTML(TextView textView, String html, Context context)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        // Each URLSpan is swapped for a ClickableSpan over the same range and flags; the movement
        // method set below is what makes taps on those spans reach onClick.
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span, context);
        }
        textView.setText(strBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final Context context)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                context.startActivity(i);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // The original span is removed so only the new span sits on that range and handles the
        // tap.
        strBuilder.removeSpan(span);
    }

    public static void setEditTextMaxLength (EditText editText, int length) {
        // Replaces any filters already on the field with this one length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        editText.setSingleLine();
    }
}
