/*
 * Draws a fast-scroll track at the right edge of the view and scrolls a LinearLayoutManager to the
 * section under a touch. The track shows either sampled section labels or colored blocks per
 * section group. Sections come from an adapter that implements SectionIndexer, set through
 * setAdapter and read again on every draw. A handler-driven state machine (hidden, showing, shown,
 * hiding) moves animationProgress, which sets the text alpha. setLayoutManager should run before
 * the first size change, because onSizeChanged builds bounds from the padding and width it
 * computes; before that call both are zero.
 */
package com.jalvino.android.bmp.views;

import analytics.Analytics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ResourceProvider;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.utils.GroupColors;

/**
 * Custom IndexScroller view.
 * <p>
 * Displays a vertical fast scrolling track on the side of the view,
 * and manages scrolling feedback.
 */
public class IndexScroller extends View {
    
    /**
     * Receives trackDictionaryScroll each time a touch-down inside the visible track starts a
     * drag.
     */
    public Analytics listener;
    
    private int viewWidth;
    private int viewHeight;
    // 0 hidden, 1 showing, 2 shown, 3 hiding
    private int state = 0;
    private float density;
    private float scaledDensity;
    /**
     * Track rectangle in view pixels, rebuilt in onSizeChanged. Drawing and touch handling only
     * read it when state is not 0, and state starts at 0.
     */
    private RectF bounds;
    /**
     * -1 while no drag is in progress; touch-down and move set it to the section under the finger,
     * and touch-up resets it.
     */
    private int selectedSection = -1;
    private boolean dragging = false;
    /**
     * While true, setState refuses state 3, so once shown the track never fades out.
     */
    private boolean alwaysShow = true;
    private LinearLayoutManager layoutManager = null;
    private SectionIndexer sectionIndexer = null;
    private String[] sections = null;
    
    private float sectionWidth;
    private float padding;
    private float textSize;
    private float spacing;
    /**
     * Runs from 0 to 1. drawSectionText uses it as text alpha, so 0.5 gives alpha 127.
     */
    private float animationProgress;
    /**
     * Any value other than 0 or 1 makes draw render nothing.
     */
    private int order;
    
    /**
     * Creates a IndexScroller object
     *
     * @param context Association context
     */
    public IndexScroller(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
    
    /**
     * Creates a IndexScroller object
     *
     * @param context Association context
     */
    public IndexScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        App.appComponent.inject(this);
    }
    
    /**
     * Checks if a screen point is inside the bounds of the IndexScroller.
     * Returns true if the point is inside the bounds of the IndexScroller,
     * false otherwise.
     *
     * @param x x position in pixels
     * @param y y position in pixels
     * @return True if point is within the bounds of the IndexScroller
     */
    private boolean isPointInside(float x, float y) {
        // Only the left edge is tested on x, so a touch anywhere between the track and the right
        // side of the view also counts.
        return x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height();
    }
    
    /**
     * Draw colored sections
     *
     * @param canvas The canvas used to draw the color sections
     */
    private void drawColorSections(Canvas canvas) {
        float widthArc = density * 7F;
        float heightSpacing = density * 4F;
        int count = sections.length;
        // The track minus top and bottom padding is split evenly. For example, a height of 500,
        // padding of 20 and 8 sections give slots 57.5 px tall.
        float hitem = (bounds.height() - padding * 2F) / count;
        RectF segment;
        int groupIndex;
        Paint paint;
        float top;
        float x1 = bounds.left + widthArc;
        float x2 = bounds.right - widthArc;
        for (int i = 0; i < count; i++) {
            // Each section label is parsed as an integer, which throws NumberFormatException for a
            // non-numeric label, so order 1 needs numeric sections.
            groupIndex = GroupColors.toGroupIndex(Integer.valueOf(sections[i]));
            paint = new Paint();
            paint.setColor(ResourceProvider.instance.getThemeColorIndexed(groupIndex));
            paint.setAntiAlias(true);
            // The top is moved down by heightSpacing while the bottom stays at the slot end, which
            // leaves a gap of heightSpacing above each block. A corner radius of 0 draws square
            // corners.
            top = bounds.top + padding + hitem * i + heightSpacing;
            segment = new RectF(x1, top, x2, top + hitem - heightSpacing);
            canvas.drawRoundRect(segment, 0, 0, paint);
        }
    }
    
    /**
     * Draw letter sections
     *
     * @param canvas The canvas used to draw the letter sections
     */
    private void drawSectionText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(ResourceProvider.instance.getIndexTextColor());
        paint.setAlpha((int) (animationProgress * 255F));
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        // Uses the sampled label list and not the full sections, so long indexes still fit the
        // track height.
        String[] sections = getDisplaySections(bounds.height());
        int count = sections.length;
        float hItem = (bounds.height() - padding * 2F) / count;
        // Centers the text's line height vertically inside each slot; subtracting ascent (a
        // negative value) on the next lines moves the baseline down from the slot top.
        float yItem = (hItem - (paint.descent() - paint.ascent())) / 2F;
        String letter;
        float x;
        float y;
        for (int i = 0; i < count; i++) {
            letter = sections[i];
            if (letter != null) {
                // Centers each label horizontally within the sectionWidth column.
                x = bounds.left + (sectionWidth - paint.measureText(letter)) / 2F;
                y = bounds.top + padding + i * hItem + yItem - paint.ascent();
                canvas.drawText(sections[i], x, y, paint);
            }
        }
    }
    
    /**
     * Each message runs one animation step for the current state and, while showing or hiding,
     * posts the next step 10 ms later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (state) {
                case 1:
                    //Show animation
                    animationProgress += (1F - animationProgress) * 0.2;
                    if (animationProgress > 0.9) {
                        animationProgress = 1F;
                        setState(2);
                    }
                    invalidate();
                    scheduleAnimationStep(10);
                    break;
                case 2:
                    //Start timeout, show until not touched again
                    setState(3);
                    break;
                case 3:
                    //Hide animation
                    animationProgress -= animationProgress * 0.2;
                    if (animationProgress < 0.1) {
                        animationProgress = 0F;
                        setState(0);
                    }
                    invalidate();
                    scheduleAnimationStep(10);
                    break;
            }
        }
    };
    
    /**
     * Schedules the next animation step after the given delay
     */
    private void scheduleAnimationStep(long frameDelay) {
        // Clears any pending step first, so only one step is ever queued; otherwise repeated calls
        // would stack steps and speed up the animation.
        handler.removeMessages(0);
        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + frameDelay);
    }
    
    /**
     * Returns the section index at the given y position
     */
    private int getSectionForY(float y) {
        if (sections == null || sections.length == 0)
            return 0;
        if (y < bounds.top + padding)
            return 0;
        if (y >= bounds.top + bounds.height() - padding)
            return sections.length - 1;
        // For example, with bounds.top 10, padding 10, height 420 and 10 sections, each slot is 40
        // px, and y = 105 gives (105 - 20) / 40 = 2.125, so section 2.
        return (int) ((y - bounds.top - padding) /
                ((bounds.height() - padding * 2F) / sections.length));
    }
    
    /**
     * Builds the sections that fit the given height; their count is always odd
     */
    private String[] getDisplaySections(float height) {
        // Estimates how many labels fit, with 5 extra of slack, then raises the step until
        // len*2/multiplier + 1 fits. For example, 40 sections and a limit of 25 try 80/3 + 1 =
        // 27.7 (too many), then 80/4 + 1 = 21, so sampleSections(21, 4) is called.
        int hItem = (int) ((height / (textSize + 4F))) + 5;
        float count = sections.length;
        int multiplier = 2;
        while (count > hItem) {
            multiplier++;
            count = (sections.length * 2F) / multiplier + 1F;
        }
        int p = (int) Math.ceil(count);
        if ((p % 2) == 0)
            p++;
        return sampleSections(p, multiplier);
    }
    
    /**
     * Picks every mod-th section (and the last one), separated by bullets
     */
    private String[] sampleSections(int count, int mod) {
        // With a step of 2 no reduction was needed, so the full array is returned unchanged and
        // count is ignored.
        if (mod == 2)
            return sections;
        int totalCount = sections.length;
        String[] l = new String[count];
        int index = -1;
        for (int i = 1; i <= totalCount; i++) {
            // With 40 sections and a step of 4, this picks positions 1, 5, ..., 37 and 40, each
            // followed by a bullet except the last: 21 entries. Slots that are never filled stay
            // null, and drawSectionText skips them.
            if (i % mod == 1 || i == totalCount) {
                l[++index] = sections[i - 1];
                if (i < totalCount && index < count) {
                    l[++index] = "•";
                }
            }
        }
        return l;
    }
    
    /**
     * @return Current order
     */
    public int getOrder() {
        return order;
    }
    
    public void setOrder(int order) {
        this.order = order;
        invalidate();
    }
    
    /**
     * Switches the visibility state and starts the matching animation step
     */
    private void setState(int state) {
        // Values outside 0 to 3 are ignored.
        if (state < 0 || state > 3)
            return;
        if (state == 3 && alwaysShow)
            return; //Don't hide
        this.state = state;
        switch (this.state) {
            case 0:
                handler.removeMessages(0);
                break;
            case 1:
                animationProgress = 0F;
                scheduleAnimationStep(0);
                break;
            case 2:
                handler.removeMessages(0);
                break;
            case 3:
                animationProgress = 1F;
                // The first hide step is delayed by 3000 ms at full opacity, so the track stays
                // visible for three seconds after the last release.
                scheduleAnimationStep(3000);
                break;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (state == 0)
            return;
        // Reading the sections on every frame picks up changes in the adapter's index without
        // another setAdapter call.
        if (sectionIndexer != null)
            sections = (String[]) sectionIndexer.getSections();
        if (sections == null || sections.length <= 0)
            return;
        // 0 draws letters, 1 draws group colors
        switch (order) {
            case 0:
                drawSectionText(canvas);
                break;
            case 1:
                drawColorSections(canvas);
                break;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // Builds a column sectionWidth wide, inset by padding from the right, top and bottom. At
        // density 2 on a 1080x1920 view this gives left 1020, right 1060, top 20 and bottom 1900.
        bounds = new RectF(viewWidth - padding - sectionWidth,
                padding, viewWidth - padding, viewHeight - padding);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (state != 0
                        && isPointInside(event.getX(), event.getY())) {
                    // Moving to state 2 clears any pending hide step, so the track stays fully
                    // visible during the drag.
                    setState(2);
                    listener.trackDictionaryScroll();
                    dragging = true;
                    selectedSection = getSectionForY(event.getY());
                    // An offset of 0 puts the first item of the touched section at the top of the
                    // list.
                    layoutManager.scrollToPositionWithOffset(sectionIndexer
                            .getPositionForSection(selectedSection), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (isPointInside(event.getX(), event.getY())) {
                        selectedSection = getSectionForY(event.getY());
                        layoutManager.scrollToPositionWithOffset(sectionIndexer
                                .getPositionForSection(selectedSection), 0);
                    }
                    // Moves outside the track are still consumed while dragging, but they do not
                    // scroll.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    selectedSection = -1;
                }
                // The hide countdown starts on release, not when the drag began.
                if (state == 2) {
                    setState(3);
                }
                break;
        }
        // Returning false for unhandled touches lets them reach the views underneath.
        return false;
    }
    
    /**
     * Show scrollbar
     */
    public void show() {
        // From hidden this starts the fade-in. From hiding it restarts the three-second countdown
        // at full opacity. In showing or shown nothing changes.
        if (state == 0)
            setState(1);
        else if (state == 3)
            setState(3);
    }
    
    /**
     * Set adapter
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        // An adapter that does not implement SectionIndexer is ignored, and the previous indexer
        // is kept.
        if (adapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) adapter;
            sections = (String[]) sectionIndexer.getSections();
        }
    }
    
    /**
     * Sets whether the scroller never hides
     */
    public void setAlwaysShow(boolean alwaysShow) {
        if (this.alwaysShow != alwaysShow)
            this.alwaysShow = alwaysShow;
    }
    
    /**
     * Sets the layout manager to scroll and computes sizes from the display density
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        density = getResources().getDisplayMetrics().density;
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        this.layoutManager = layoutManager;
        sectionWidth = 20F * density;
        padding = 10F * density;
        spacing = 5F * density;
        // Sizes are given in dp and converted to pixels; text uses scaledDensity so it follows the
        // user's font scale. For example, density 3 gives sectionWidth 60 and padding 30.
        textSize = 12F * scaledDensity;
    }
}
