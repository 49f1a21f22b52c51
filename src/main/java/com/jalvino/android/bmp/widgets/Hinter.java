/*
 * Lays out a wrapping set of pooled text buttons, one per "text:group" string given to setData,
 * and reports taps with the button's text and group number. setData relabels existing buttons,
 * takes extra ones from a CustomButtonPool and gives surplus ones back, keeping _buttons and
 * _groups index-aligned. Backgrounds are chosen by group while buttons are styled, so setButtonsBG
 * must come before setData to take effect. onLayout places children left to right, wraps lines and
 * hides those past the line limit.
 */
package com.jalvino.android.bmp.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.jalvino.android.bmp.utils.CustomButtonPool;
import com.jalvino.bmap.R;

import java.util.ArrayList;

public class Hinter extends ViewGroup implements View.OnClickListener {

    private final static String ITEMS_SEPARATOR = ":";

    public interface OnSelectedHintListener {
        void onSelectedHint(CharSequence text, int groupId);
    }

    private final Context _context;
    /**
     * Background drawable ids, indexed by group number.
     */
    private int[] _bg;
    private String[] _data;
    private float _hGap, _vGap;
    /**
     * _maxLine of 0 or less means no line limit; _textSize is in pixels.
     */
    private int _maxLine, _textSize;
    private ColorStateList _textColor;
    private CustomButtonPool _pool;
    private ArrayList<CustomButton> _buttons;
    /**
     * Group number of each button, at the same index as in _buttons.
     */
    private ArrayList<Integer> _groups;
    private OnSelectedHintListener _listener;

    public Hinter(Context context) {
        this(context, null);
    }

    public Hinter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hinter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
        _pool = new CustomButtonPool(_context);
        _buttons = new ArrayList<CustomButton>();
        _groups = new ArrayList<Integer>();

        setAttribute(attrs);
    }

    private void setAttribute(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = _context.obtainStyledAttributes(attrs, R.styleable.Hinter, 0, 0);
            if (ta != null) {
                _vGap = ta.getDimension(0, 10);
                _hGap = ta.getDimension(1, 10);
                _maxLine = ta.getInt(2, -1);
                _textSize = ta.getDimensionPixelSize(3, 11);
                _textColor = ta.getColorStateList(4);

                ta.recycle();
            }
        }
    }

    public void setButtonsBG(int [] bg) {
        _bg = bg;
    }

    public void setData(String [] data) {
        _data = data;
        updateButtons();
        requestLayout();
        invalidate();
    }

    private void updateButtons() {
        int numButtons = _buttons.size();
        int needButtons = _data.length;
        // Walks the larger count: with 3 buttons and 5 items, three are relabelled and two come
        // from the pool; with 5 buttons and 3 items, indexes 3 and 4 are marked for removal.
        int max = Math.max(numButtons, needButtons);
        ArrayList<Integer> removeIndex = new ArrayList<Integer>();
        boolean hasButton;
        for (int i = 0; i < max; i++) {
            hasButton = i < numButtons;
            CustomButton btn = (hasButton)
                    ? _buttons.get(i)
                    : _pool.getItem();
            if (i < needButtons) {
                // each item is "text:group"
                String [] dataStr = _data[i].split(ITEMS_SEPARATOR);
                btn.setText(dataStr[0]);
                int id;
                try {
                    id = Integer.parseInt(dataStr[1]);
                } catch (NumberFormatException nfe) {
                    id = 0;
                }
                buttonSetStyle(btn, id);
                // A reused button is already a child with this listener attached, so only its
                // group changes.
                if (hasButton) _groups.set(i, id);
                else {
                    _buttons.add(btn);
                    _groups.add(id);
                    btn.setOnClickListener(this);
                    addView(btn);
                    btn.requestLayout();
                }
            } else {
                removeIndex.add(i);
            }
        }
        removeButtons(removeIndex);
    }

    private void removeButtons(ArrayList<Integer> indexes) {
        // Removing from the highest index down keeps lower indexes valid; index is an int, so
        // _groups.remove removes by position, not by value.
        for (int i = indexes.size() - 1; i >= 0; i--) {
            int index = indexes.get(i);
            CustomButton btn = _buttons.remove(index);
            _groups.remove(index);
            removeView(btn);
            btn.setOnClickListener(null);
            _pool.returnItem(btn);
        }
    }

    private void buttonSetStyle(CustomButton btn,int style) {
        // With no table, or a group outside 0 to length-1, the transparent drawable is used; for
        // example, group 2 with a two-entry table gets transparent.
        int bgId = R.drawable.bg_transparent;
        if (_bg != null && style>-1 && style <_bg.length) {
            bgId = _bg[style];
        }
        btn.setBackgroundResource(bgId);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
        if (_textColor != null) btn.setTextColor(_textColor);
        btn.setSingleLine(true);
        btn.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the left and top padding are subtracted from the available area.
        int width = r - l - getPaddingLeft();
        int height = b - t - getPaddingTop();
        int i, count = getChildCount(),
                startPosX, startPosY;
        int currentPosX, currentPosY, maxH = 0, line = 1;
        View child;
        currentPosX = startPosX = getPaddingLeft();
        currentPosY = startPosY = getPaddingTop();
        for (i = 0; i < count; i++) {
            child = getChildAt(i);
            // Visibility is reset on each pass so that children hidden by an earlier layout can
            // show again.
            child.setVisibility(View.VISIBLE);
            measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), height);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Wraps when the child would overflow; for example, width 300, x 250 and w 80 start a
            // new line maxH lower.
            if (currentPosX + w > width && currentPosX > 0) {
                currentPosX = startPosX;
                currentPosY += maxH;
                line++;
            }
            // line only grows, so once one child passes _maxLine, every later child is hidden too.
            if (_maxLine > 0 && line > _maxLine) {
                child.setVisibility(View.GONE);
            } else {
                child.layout(currentPosX, currentPosY, currentPosX + w, currentPosY + h);
                // maxH is fixed by the first laid-out child's height plus _vGap and is the step
                // used for every later line.
                if (maxH == 0) {
                    maxH = (int) (h + _vGap);
                }
                // The compound assignment casts the float sum back to int, truncating the
                // fractional part.
                currentPosX += w + _hGap;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (_listener != null) {
            CustomButton btn = (CustomButton) v;
            // The button's position in _buttons selects its group from the parallel _groups list.
            int index = _buttons.indexOf(btn);
            int id = _groups.get(index);
            _listener.onSelectedHint(btn.getText(), id);
        }
    }

    public void setOnSelectedHintListener(OnSelectedHintListener listener) {
        _listener = listener;
    }
}
