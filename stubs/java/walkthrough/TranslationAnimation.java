/* Stand-in for WoWoViewPager's translation animation (com.nightonke.wowoviewpager), which no
 * registry serves: while the pager scrolls from page to the next one, it moves a view from
 * (fromX, fromY) by (targetX, targetY). */
package walkthrough;

import android.view.View;

import easing.Ease;

public class TranslationAnimation {

    private final int page;
    private final float startOffset;
    private final float endOffset;
    private final float fromX;
    private final float fromY;
    private final float targetX;
    private final float targetY;
    private final Ease ease;

    /**
     * The move runs while the scroll offset from page goes from startOffset to endOffset (both 0
     * to 1). targetX and targetY are the distance moved, not an end point. The position is worked
     * out from the scroll offset alone, so scrolling back always uses the same ease and
     * useSameEaseBack changes nothing.
     */
    public TranslationAnimation(int page, float startOffset, float endOffset, float fromX, float fromY,
            float targetX, float targetY, Ease ease, boolean useSameEaseBack) {
        this.page = page;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.fromX = fromX;
        this.fromY = fromY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.ease = ease;
    }

    /**
     * Leaves the view alone before its page is reached, and holds it at the end of the move once
     * the pager is past that page.
     */
    void play(View view, int position, float positionOffset) {
        if (position < page) {
            return;
        }
        float progress;
        if (position > page || positionOffset >= endOffset) {
            progress = 1f;
        } else if (positionOffset <= startOffset) {
            progress = 0f;
        } else {
            progress = (positionOffset - startOffset) / (endOffset - startOffset);
        }
        float eased = ease.getOffset(progress);
        view.setTranslationX(fromX + targetX * eased);
        view.setTranslationY(fromY + targetY * eased);
    }
}
