// Stand-in for the SegmentedControl view library (not served by any registry): see README.
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

/** One segment of a SegmentedControl, by its position among the segments. */
public class SegmentViewHolder<D> {
    private final int absolutePosition;

    public SegmentViewHolder(int absolutePosition) {
        this.absolutePosition = absolutePosition;
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }
}
