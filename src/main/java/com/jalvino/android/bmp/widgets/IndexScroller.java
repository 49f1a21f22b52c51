/*
 * Draws a fast-scroll index bar over the right edge of a ListView and moves the list when the user
 * touches it. It reads its sections from the adapter's SectionIndexer and draws them either as
 * colored blocks or as letters; letters are thinned out with bullet separators when they would not
 * fit the bar's height. A four-state machine (hidden, showing, shown, hiding) is driven by a
 * Handler that posts one message type. That message steps the alpha during fade-in and fade-out
 * and triggers the delayed hide. onSizeChanged must run before draw or onTouchEvent, since both
 * read the bar rectangle it creates.
 */
package com.jalvino.android.bmp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.managers.Logger;
import com.jalvino.bmap.R;

public class IndexScroller
{
    private final static int STATE_HIDDEN        = 0;
    private final static int STATE_SHOWING       = 1;
    private final static int STATE_SHOWN         = 2;
    private final static int STATE_HIDING        = 3;
    
    /**
     * Starting divisor for thinning letters; the search pre-increments it, so the first real
     * divisor tried is 3, and a divisor still equal to this value means "keep all sections".
     */
    private final static int BASE_DIVISOR  = 2; // смещение делителя по умолчанию
    /**
     * Extra slots allowed beyond the estimated number of letters that fit, so thinning starts only
     * when sections clearly overflow.
     */
    private final static int NUM_SECTION_FAULT   = 5;

    private float _alphaRate; // インデックスの不透明度 (0〜1)
    private float _indexbarMargin; // インデックスバーの上下の余白
    private float _indexbarWidth; // インデックスバーの幅
    private float _previewPadding;
    private float _fontSize;
    private float _density; // 解像度依存係数
    private float _scaledDensity; // 解像度とフォントスケール依存係数
    private int _state = STATE_HIDDEN;
    private int _listViewWidth;
    private int _listViewHeight;
    private int _currentSection = -1; // 現在選択中の子のindex, 無い場合は-1
    /**
     * Drawing mode set by change(): 1 draws colored blocks, 0 draws letters, any other value draws
     * nothing.
     */
    private int _order; 
    private boolean _isIndexing = false; // ユーザによるBarへのタッチ中か否か
    private boolean _isAlwaysShow = false; // 常に表示するか否か
    private ListView _listView = null;
    private SectionIndexer _indexer = null;
    private String[] _sections = null;
    private RectF _indexbarRect;

    public IndexScroller(Context context, ListView lv)
    {
        // Sizes below are given in dp or sp and converted to pixels: bar 20dp wide, 10dp margin,
        // 5dp preview padding, 12sp font.
        float density = context.getResources().getDisplayMetrics().density;
        _density = density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        _scaledDensity = scaledDensity;
        _listView = lv;
        setAdapter(_listView.getAdapter());
        _indexbarWidth = 20 * _density;
        _indexbarMargin = 10 * _density;
        _previewPadding = 5 * _density;
        _fontSize = 12 * _scaledDensity;
    }

    public void draw(Canvas canvas)
    {
        // 表示状態でない場合
        if (_state == STATE_HIDDEN) return;
        // Sections are re-read from the indexer on every frame, so adapter changes show without
        // another setAdapter call.
        if(_indexer != null) _sections = (String[]) _indexer.getSections();
        if(_sections == null || _sections.length <= 0) return;
        // индексируем цветами
        if(_order == 1)
        {
            drawColors(canvas);
        }
        // индексируем буквами в соответствии с language
        else if(_order == 0)
        {
            drawLetters(canvas);
        }
    }
    
    /**
     * Вывод сегментов в виде цветов
     */
    private void drawColors(Canvas canvas)
    {
        Paint paint;
        // Blocks are inset 3dp from the left and 11dp from the right of the bar, so they are
        // narrower than the letter column.
        float left = _indexbarRect.left + _density * 3;
        float right = _indexbarRect.right - _density * 11;
        int countSections = _sections.length;
        float parentHeight = _indexbarRect.height();
        float sectionHeight = (parentHeight - 2 * _indexbarMargin) / countSections;
        float marginElement = 4 * _density;
        
        for (int i = 0; i < countSections; i++)
        {
            // Each section string is parsed as an integer group index into Config.GROUPS_COLORS;
            // group 0 is drawn as an outline instead of a filled block.
            int group = Integer.valueOf(_sections[i]);
            paint = new Paint();
            paint.setColor(_listView.getContext().getResources().getColor(Config.GROUPS_COLORS[group]));
            paint.setAntiAlias(true);
            if(group == 0) paint.setStyle(Paint.Style.STROKE);
            // The 4dp margin is added to the top only and subtracted from the height, leaving a
            // 4dp gap above each block within its equal share of the bar.
            float top = _indexbarRect.top + _indexbarMargin + i * sectionHeight + marginElement;
            float bottom = top + sectionHeight - marginElement;
            RectF rect = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rect, 0, 0, paint);
        }
    }
    
    /**
     * Вывод сегментов в виде букв в соответствии с language
     */
    private void drawLetters(Canvas canvas)
    {
        Paint paint;
        float sectionHeight;
        
        // 選択中
        if (_currentSection >= 0)
        {
            paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAlpha(96);
            paint.setAntiAlias(true);
            paint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

            Paint previewTextPaint = new Paint();
            previewTextPaint.setColor(Color.WHITE);
            previewTextPaint.setAntiAlias(true);
            previewTextPaint.setTextSize(50 * _scaledDensity);
            float previewTextWidth = previewTextPaint.measureText(_sections[_currentSection]);
            // The preview is square, with its side set to the text height plus padding on both
            // sides, so its size does not depend on text width.
            float previewSize = 2 * _previewPadding + previewTextPaint.descent() - previewTextPaint.ascent();
            RectF previewRect = new RectF((_listViewWidth - previewSize) / 2, (_listViewHeight - previewSize) / 2, (_listViewWidth - previewSize) / 2 + previewSize, (_listViewHeight - previewSize) / 2 + previewSize);
            canvas.drawRoundRect(previewRect, 5 * _density, 5 * _density, paint);
            // The text is centered horizontally and its baseline placed one padding below the top;
            // the -1 and +1 nudge the glyph by a pixel.
            canvas.drawText(_sections[_currentSection], previewRect.left + (previewSize - previewTextWidth) / 2 - 1, previewRect.top + _previewPadding - previewTextPaint.ascent() + 1, previewTextPaint);
        }
        // インデックスバーの表示
        paint = new Paint();
        paint.setColor(_listView.getContext().getResources().getColor(R.color.item_name_non_purchased_color));
        // The bar's opacity follows _alphaRate, which the fade handler animates between 0 and 1.
        paint.setAlpha((int) (255 * _alphaRate));
        paint.setAntiAlias(true);
        paint.setTextSize(_fontSize);
        Logger.d("IndexScroller.drawLetters() _sections.length =", _sections.length, _fontSize);
        // проверяем полученное от адаптера число сегментов на предмет соответствия фактической высоте обрабатываемой области
        String[] validSections = getValidSections(_indexbarRect.height());
        int countSections = validSections.length;
        // The height is divided by the length of the thinned array, including any trailing null
        // slots, so each entry gets a fixed row and the nulls leave blank rows at the bottom.
        sectionHeight = (_indexbarRect.height() - 2 * _indexbarMargin) / countSections;
        // Vertical padding that centers one line of text inside its row.
        float marginNames = (sectionHeight - (paint.descent() - paint.ascent())) / 2;
        
        for(int i = 0; i < countSections; i++)
        {
            // The thinned array can be longer than the entries written into it; the unused null
            // slots are skipped.
            if(validSections[i] != null)
            {
                float x = _indexbarRect.left + (_indexbarWidth - paint.measureText(validSections[i])) / 2;
                float y = _indexbarRect.top + _indexbarMargin + i * sectionHeight + marginNames - paint.ascent();
                canvas.drawText(validSections[i], x, y, paint);
            }
        }
    }
    
    /**
     * Формируем заведомо корректный по числу сегментов массив сегметнов
     * @param parentHeight - высота обрабатываемой области
     */
    private String[] getValidSections(float parentHeight)
    {
        // сколько теоретически могло бы влезть букв в обрабатываемую область
        int maxCountSection = (int)(parentHeight / (_fontSize + 4)) + NUM_SECTION_FAULT;
        int divisor = BASE_DIVISOR;
        float countSections = _sections.length;
        // в цикле подбираем такое значение divisor, которое достаточно уменьшает получаемый массив
        while(countSections > maxCountSection)
        {
            countSections = _sections.length * 2f / ++divisor + 1;
        }
        Logger.d("IndexScroller.getValidSections() countSections/maxCountSection =", countSections, maxCountSection, parentHeight);
        int correctCountSection = (int)Math.ceil(countSections);
        // The count is forced to be odd, so letters and bullets alternate and the array starts and
        // ends with a letter slot: 27.67 rounds up to 28 and becomes 29.
        if(correctCountSection % 2 == 0) correctCountSection++;
        Logger.d("IndexScroller.getValidSections() correctCountSection =", correctCountSection);
        return getValidSections(correctCountSection, divisor);
    }

    /**
     * Получаем массив допустимой длинны уменьшением исходного массива сегметов в divisor раз
     * @param countSections фактическое число букв, которое вмещается в обрабатываемую область
     * @param divisor  делитель для минимизации массива сегментов
     */
    private String[] getValidSections(int countSections, int divisor)
    {
        Logger.d("IndexScroller.getValidSections() divisor =", divisor);
        // No thinning was needed, so the original array is returned as is.
        if(divisor == BASE_DIVISOR) return _sections;
        String[] sections;
        int j = -1;
        int countAllSections = _sections.length;
        sections = new String[countSections];
        // Indexes run from 1, so i % divisor == 1 keeps the 1st, (divisor+1)-th, … sections. With
        // 40 sections and divisor 3 this keeps 1, 4, …, 40: 14 letters and 13 bullets, which is 27
        // entries in an array of 29.
        for(int i = 1; i <= countAllSections; i++)
        {
            // включаем каждый divisor-й section + добавляем в конец полученного массива последнее значение
            if(i % divisor == 1 || i == countAllSections)
            {
                j++;
                sections[j] = _sections[i-1];
                // добавляем разделитель между сегментами
                if(i < countAllSections && j < countSections)
                {
                    j++;
                    sections[j] = "•";
                }
            }
        }
        return sections;
    }
    
    /**
     * タッチ操作の制御
     */
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A press counts only while the bar is visible in some state. It pins the state to
                // SHOWN, which cancels any pending fade, and starts tracking the finger.
                if (_state != STATE_HIDDEN && contains(ev.getX(), ev.getY()))
                {
                    setState(STATE_SHOWN);

                    _isIndexing = true;
                    _currentSection = getSectionByPoint(ev.getY());
                    // Jumps the list to the first item of the touched section, using the indexer
                    // set by setAdapter.
                    _listView.setSelection(_indexer.getPositionForSection(_currentSection));
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (_isIndexing)
                {
                    // Moves outside the bar keep the gesture but leave the selection unchanged;
                    // the true return keeps the events from the list.
                    if (contains(ev.getX(), ev.getY()))
                    {
                        _currentSection = getSectionByPoint(ev.getY());
                        _listView.setSelection(_indexer.getPositionForSection(_currentSection));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (_isIndexing)
                {
                    _isIndexing = false;
                    // Clearing the section removes the preview on the next draw.
                    _currentSection = -1;
                }
                // Releasing schedules a fade-out that starts after 3000 ms.
                if (_state == STATE_SHOWN) setState(STATE_HIDING);
                break;
        }
        return false;
    }

    // changed size.
    // 大きさが変わった際に呼び出される
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        _listViewWidth = w;
        _listViewHeight = h;
        // The bar hugs the right edge, inset by the margin on the top, right and bottom, and spans
        // the full list height.
        _indexbarRect = new RectF(w - _indexbarMargin - _indexbarWidth, _indexbarMargin, w - _indexbarMargin, h - _indexbarMargin);
    }

    // インデックスを表示する
    public void show()
    {
        if (_state == STATE_HIDDEN) setState(STATE_SHOWING);
        else if (_state == STATE_HIDING) setState(STATE_HIDING);
    }

    // インデックスを隠す
    public void hide()
    {
        // Only a fully shown bar starts hiding; a bar that is hidden or still fading in is left
        // alone.
        if (_state == STATE_SHOWN) setState(STATE_HIDING);
    }

    // セクションのインデキサを設定
    public void setAdapter(Adapter adapter)
    {
        // Adapters that do not implement SectionIndexer leave the previous indexer and sections in
        // place.
        if (adapter instanceof SectionIndexer)
        {
            _indexer = (SectionIndexer) adapter;
            _sections = (String[]) _indexer.getSections();
        }
    }

    // 表示状態を制御
    private void setState(int state)
    {
        // Out-of-range states are ignored.
        if (state < STATE_HIDDEN || state > STATE_HIDING) return;

        // In always-show mode every transition into hiding is refused, so the bar stays visible at
        // its current alpha.
        if(state == STATE_HIDING && _isAlwaysShow) return;

        _state = state;
        switch (_state)
        {
            case STATE_HIDDEN:
                _handler.removeMessages(0);
                break;
            case STATE_SHOWING:
                // Fade-in starts from transparent with an immediate first step; fade-out starts
                // from opaque after a 3000 ms delay.
                _alphaRate = 0;
                fade(0);
                break;
            case STATE_SHOWN:
                _handler.removeMessages(0);
                break;
            case STATE_HIDING:
                _alphaRate = 1;
                fade(3000);
                break;
        }
    }

    // インデックスの矩形内にあるかどうかを判定
    private boolean contains(float x, float y)
    {
        // インデックスの矩形内にあるかを判定(やや幅広に判定する)
        return (x >= _indexbarRect.left && y >= _indexbarRect.top && y <= _indexbarRect.top + _indexbarRect.height());
    }

    // 座標に対応するセクションを取得
    private int getSectionByPoint(float y)
    {
        if (_sections == null || _sections.length == 0) return 0;
        if (y < _indexbarRect.top + _indexbarMargin) return 0;
        if (y >= _indexbarRect.top + _indexbarRect.height() - _indexbarMargin) return _sections.length - 1;
        // Maps y to one of the unthinned sections in equal slices of the padded height. Example:
        // top 10, margin 10, height 820, 40 sections gives slices of 20px, so y = 125 maps to
        // (125-20)/20 = section 5.
        return (int) ((y - _indexbarRect.top - _indexbarMargin) / ((_indexbarRect.height() - 2 * _indexbarMargin) / _sections.length));
    }

    // フェード処理の次のステップを予約する
    private void fade(long delay)
    {
        _handler.removeMessages(0);
        // Pending fade messages are removed first, so at most one fade step is queued at a time.
        _handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }

    // フェード用ハンドラ
    private Handler _handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (_state)
            {
                case STATE_SHOWING:
                    // フェードインさせる
                    _alphaRate += (1 - _alphaRate) * 0.2;
                    if (_alphaRate > 0.9)
                    {
                        _alphaRate = 1;
                        // Moving to SHOWN clears the queue, but the fade(10) below re-queues a
                        // message, which then starts the delayed hide.
                        setState(STATE_SHOWN);
                    }
                    _listView.invalidate();
                    fade(10);
                    break;
                case STATE_SHOWN:
                    setState(STATE_HIDING);
                    break;
                case STATE_HIDING:
                    // フェードアウトさせる
                    _alphaRate -= _alphaRate * 0.2;
                    if (_alphaRate < 0.1)
                    {
                        _alphaRate = 0;
                        setState(STATE_HIDDEN);
                    }
                    _listView.invalidate();
                    fade(10);
                    break;
                case STATE_HIDDEN:
                default:
                    break;
            }
        }

    };
    
    public void setAlwaysShow(boolean isAlwaysShow)
    {
        if(_isAlwaysShow != isAlwaysShow) _isAlwaysShow = isAlwaysShow;
    }
    
    public void change(int viewModel)
    {
        // Switches between letter (0) and color (1) mode and requests a redraw so the bar updates
        // right away.
        _order = viewModel;
        _listView.invalidate();
    }
}
