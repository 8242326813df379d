// Stand-in for the SegmentedControl view library (not served by any registry): see README.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentClickListener;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of segments of which at most one is selected. A tap tells the click listeners, then
 * selects the segment unless the select-request listener blocks it. The selected segment is dark
 * blue with white text, the others light grey with dark text.
 */
public class SegmentedControl<D> extends LinearLayout {
    private final List<TextView> views = new ArrayList<>();
    private final List<OnSegmentClickListener<D>> clickListeners = new ArrayList<>();
    private OnSegmentSelectRequestListener<D> selectRequestListener;
    private int selected = -1;

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addSegments(List<D> data) {
        for (D d : data) {
            TextView view = new TextView(getContext());
            view.setText(String.valueOf(d));
            view.setGravity(Gravity.CENTER);
            view.setPadding(24, 24, 24, 24);
            SegmentViewHolder<D> holder = new SegmentViewHolder<>(views.size());
            view.setOnClickListener(v -> {
                for (OnSegmentClickListener<D> listener : clickListeners) {
                    listener.onSegmentClick(holder);
                }
                if (selectRequestListener == null || selectRequestListener.onSegmentSelectRequest(holder)) {
                    setSelectedSegment(holder.getAbsolutePosition());
                }
            });
            views.add(view);
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setSelectedSegment(selected);
    }

    public void removeAllSegments() {
        views.clear();
        removeAllViews();
        selected = -1;
    }

    public void addOnSegmentClickListener(OnSegmentClickListener<D> listener) {
        clickListeners.add(listener);
    }

    public void setOnSegmentSelectRequestListener(OnSegmentSelectRequestListener<D> listener) {
        selectRequestListener = listener;
    }

    public void setSelectedSegment(int position) {
        selected = position;
        for (int i = 0; i < views.size(); i++) {
            TextView view = views.get(i);
            view.setSelected(i == position);
            view.setBackgroundColor(i == position ? Color.rgb(21, 62, 117) : Color.rgb(226, 229, 234));
            view.setTextColor(i == position ? Color.WHITE : Color.rgb(33, 33, 33));
        }
    }

    /** The selected segment's position, -1 when none is selected. */
    public int getLastSelectedAbsolutePosition() {
        return selected;
    }
}
