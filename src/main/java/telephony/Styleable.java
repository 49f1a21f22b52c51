package telephony;

/**
 * ProgressCircle applies the style and then schedules a redraw.
 */
public interface Styleable {
    /**
     * Applies the given style to this progress indicator.
     *
     * @param style the new style
     */
    void setStyle(ProgressStyle style);
}
