/*
 * Supplies a touch listener for a TextView that finds the ClickableSpan under the finger and runs
 * it when the finger lifts.
 */
package app.uk.co.incase.willans.utilities;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    public static View.OnTouchListener getListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean result = false;
                // The view is cast, so the listener must only be attached to a TextView.
                TextView widget = (TextView) v;
                CharSequence text = widget.getText();

                Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);

                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
                {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Padding is removed and scroll added to turn view coordinates into layout
                    // coordinates, which the line and offset lookups expect.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0)
                    {
                        // Consuming both the down and the up event over a link keeps the up event
                        // coming to this listener; only the first span at the offset is run.
                        result = true;
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                    }
                }
                return result;
            }
        };
    }
}
