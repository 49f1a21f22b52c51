/*
 * Draws a horizontal strip split into side-by-side colored rectangles, one per section, filling
 * the view's full height. The colors come from Config.LIST_TITLE_COLORS, indexed in reverse
 * against the length of Config.GROUPS_UNQ_BACKGROUNDS. setSectionsCount sets the number of
 * rectangles and triggers a redraw.
 */
package com.jalvino.android.bmp.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.utils.MathUtil;

public class ListsIndicator extends View
{
    private final static int MIN_SECTION_COUNT = 1;
    
    private int _sectionsCount = MIN_SECTION_COUNT;
    
    public ListsIndicator(Context context)
    {
        this(context, null);
    }

    public ListsIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }
    
    public ListsIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        Resources res = getContext().getResources();
        int color;
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = getHeight();
        int width = getWidth();
        // Integer division leaves a remainder; one rectangle gets width_last_section so the widths
        // add up to the full width. Example: width 100 and 3 sections give 33 and 34 pixels.
        int width_section = width / _sectionsCount;
        int width_last_section = width - (_sectionsCount-1) * width_section;
        int last_section = _sectionsCount - 2;
        Paint rectPaint;
        
        for(int i = 0; i < _sectionsCount; i++)
        {
            try
            {
                // If the reversed index cannot be resolved, the exception is caught and the first
                // list color is used instead.
                color = res.getColor(Config.LIST_TITLE_COLORS[positionToGroup(i)]);
            }
            catch(Exception e)
            {
                color = res.getColor(Config.LIST_TITLE_COLORS[0]);
            }
            rectPaint = new Paint();
            rectPaint.setColor(color);
            rectPaint.setAntiAlias(true);
            // Each rectangle starts where the previous one ended.
            left = right;
            right += (last_section == i) ? width_last_section : width_section;
            RectF rect = new RectF(left, top, right, bottom);
            canvas.drawRect(rect, rectPaint);
        }
    }
    
    private int positionToGroup(int position)
    {
        // Position 0 maps to the last group, so the strip lists groups in reverse order.
        return Config.GROUPS_UNQ_BACKGROUNDS.length - position - 1;
    }
    
    public void setSectionsCount(int count)
    {
        _sectionsCount = MathUtil.getMinMaxInt(MIN_SECTION_COUNT, count, count);
        invalidate();
    }
}
