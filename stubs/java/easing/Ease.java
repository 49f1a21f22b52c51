/* Stand-in for WoWoViewPager's easing curves (com.nightonke.wowoviewpager), which no registry
 * serves. */
package easing;

public enum Ease {
    EaseInOutSine;

    /**
     * Maps linear progress (0 to 1) onto the curve: slow at both ends, fastest in the middle.
     */
    public float getOffset(float progress) {
        return (float) (1 - Math.cos(Math.PI * progress)) / 2f;
    }
}
