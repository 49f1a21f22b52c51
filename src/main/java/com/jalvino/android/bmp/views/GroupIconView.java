/*
 * A View that paints a solid colored strip whose ends are shaped by its place in a group: TOP
 * rounds the upper end, BOTTOM the lower end, ALONE both ends, and CENTER neither. The color
 * starts as the default resource and is replaced from ResourceProvider theme colors by
 * setTypeAndGroup, setGroup or setParams. draw rebuilds the one shared path each time from the
 * current width and height.
 */
package com.jalvino.android.bmp.views;

import app.core.ResourceProvider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.jalvino.android.bmp.R;

public class GroupIconView
    extends View
{

    private int color;
    private GroupPosition position = GroupPosition.CENTER;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    public GroupIconView(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GroupIconView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.color = context.getResources().getColor(R.color.listGroupDefault);
    }

    public void setTypeAndGroup(GroupPosition type, int group) {
        this.position = type;
        this.color = ResourceProvider.instance.getThemeColorIndexed(group);
        requestLayout();
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();

        paint.setColor(color);
        // The Path object is reused across draws, so it must be cleared of the previous outline
        // first.
        path.reset();

        switch (this.position) {
            case TOP: {
                // The curve uses one width of height. It starts at (0, width), bends toward the
                // control point (width, width) and ends at (width, 2*width). For a 10x100 view
                // that is (0,10) to (10,20), and the top 10 px stay empty.
                path.moveTo(0, width);
                path.quadTo(width, width, width, width * 2);
                path.lineTo(width, height);
                path.lineTo(0, height);
                path.lineTo(0, width);
                canvas.drawPath(path, paint);
                break;
            }
            case CENTER: {
                canvas.drawRect(0, 0, width, height, paint);
                break;
            }
            case BOTTOM: {
                path.moveTo(0, 0);
                path.lineTo(width, 0);
                // This mirrors TOP. For a 10x100 view the right edge stops at y 80 and curves back
                // to (0, 90), leaving the bottom 10 px empty.
                path.lineTo(width, height - width * 2);
                path.quadTo(width, height - width, 0, height - width);
                path.lineTo(0, 0);
                canvas.drawPath(path, paint);
                break;
            }
            case ALONE: {
                path.moveTo(0, width);
                path.quadTo(width, width, width, width * 2);
                path.lineTo(width, height - width * 2);
                path.quadTo(width, height - width, 0, height - width);
                path.lineTo(0, width);
                canvas.drawPath(path, paint);
                break;
            }

        }

    }

    public void setGroup(int group) {
        this.color = ResourceProvider.instance.getThemeColorIndexed(group);
        requestLayout();
    }

    public void setParams(int groupType) {
        this.position = GroupPosition.CENTER;
        this.color = ResourceProvider.instance.getThemeColorFor(groupType);
        requestLayout();
    }

    public void setType(final GroupPosition type) {
        // This only stores the position; the shape follows on the view's next draw.
        this.position = type;
    }

    public enum GroupPosition
    {
        TOP, CENTER, BOTTOM, ALONE
    }

}
