/* Stand-in for WoWoViewPager's per-view animation list (com.nightonke.wowoviewpager), which no
 * registry serves: the page animations of one view, which the pager plays as it scrolls. */
package walkthrough;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimation {

    private final View view;
    private final List<TranslationAnimation> animations = new ArrayList<>();

    public ViewAnimation(View view) {
        this.view = view;
    }

    public void add(TranslationAnimation animation) {
        animations.add(animation);
    }

    /**
     * Puts the view where its animations place it for the pager's position. They are applied in
     * the order they were added, so a later page's animation starts from where an earlier one
     * ended.
     */
    public void play(int position, float positionOffset) {
        for (TranslationAnimation animation : animations) {
            animation.play(view, position, positionOffset);
        }
    }
}
