// Stand-in for the SegmentedControl view library (not served by any registry): see README.
package segmented_control.widget.custom.android.com.segmentedcontrol.listeners;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;

public interface OnSegmentClickListener<D> {
    void onSegmentClick(SegmentViewHolder<D> segmentViewHolder);
}
