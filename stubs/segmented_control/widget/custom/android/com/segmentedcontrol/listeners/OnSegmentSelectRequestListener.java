// Stand-in for the SegmentedControl view library (not served by any registry): see README.
package segmented_control.widget.custom.android.com.segmentedcontrol.listeners;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;

/** Asked before a tapped segment is selected: true allows the selection, false blocks it. */
public interface OnSegmentSelectRequestListener<D> {
    boolean onSegmentSelectRequest(SegmentViewHolder<D> segmentViewHolder);
}
