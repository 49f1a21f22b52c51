/*
 * Shows a four-page, full-screen help walkthrough whose slide views move horizontally as the pager
 * scrolls. onCreate makes the window full screen and sets up the pager adapter and the page dots
 * for four pages. It keeps the dots in step with the selected page, registers per-slide
 * translation animations and lets the close label finish the activity. onPause and onResume pause
 * and resume an AppMetrica reporter session.
 */
package com.jalvino.android.bmp;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.jalvino.android.bmp.views.DotsView;
import com.nightonke.wowoviewpager.WoWoViewPager;
import com.yandex.metrica.YandexMetrica;

import easing.Ease;

import walkthrough.HelpPagerAdapter;
import walkthrough.ScreenUtils;
import walkthrough.TranslationAnimation;
import walkthrough.ViewAnimation;

public class HelpActivity
        extends AppCompatActivity {
    /**
     * Registers one ViewAnimation per slide view with pager.v; the leading int of each
     * TranslationAnimation runs from 0 to 3 across the slides, the same range as the four pages
     * set in onCreate.
     */
    private void setupPageAnimations(WoWoViewPager pager) {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        View firstView = findViewById(R.id.help_slide_1);
        ViewAnimation animation = new ViewAnimation(firstView);
        // offset is the negative screen width, so on a 1080-pixel screen the entries below move
        // between the values 1080, 0 and -1080.
        float offset = -screenWidth;
        // Slide 1 starts from whatever translation it already has rather than from a fixed value.
        animation.add(new TranslationAnimation(0, 0.0F, 1.0F, firstView.getTranslationX(), 0.0F, offset, 0.0F, Ease.EaseInOutSine, false));
        pager.v(animation);
        View secondView = findViewById(R.id.help_slide_2);
        animation = new ViewAnimation(secondView);
        animation.add(new TranslationAnimation(0, 0.0F, 1.0F, screenWidth, 0.0F, offset, 0.0F, Ease.EaseInOutSine, false));
        animation.add(new TranslationAnimation(1, 0.0F, 1.0F, 0.0F, 0.0F, offset, 0.0F, Ease.EaseInOutSine, false));
        pager.v(animation);
        View view = findViewById(R.id.help_slide_3);
        animation = new ViewAnimation(view);
        // Entry 0 repeats screenWidth as both values, so slide 3 does not move in that step; slide
        // 4 further down has no entry keyed 1.
        animation.add(new TranslationAnimation(0, 0.0F, 1.0F, screenWidth, 0.0F, screenWidth, 0.0F, Ease.EaseInOutSine, false));
        animation.add(new TranslationAnimation(1, 0.0F, 1.0F, screenWidth, 0.0F, offset, 0.0F, Ease.EaseInOutSine, false));
        animation.add(new TranslationAnimation(2, 0.0F, 1.0F, 0.0F, 0.0F, offset, 0.0F, Ease.EaseInOutSine, false));
        pager.v(animation);
        view = findViewById(R.id.help_slide_4);
        animation = new ViewAnimation(view);
        animation.add(new TranslationAnimation(0, 0.0F, 1.0F, screenWidth, 0.0F, screenWidth, 0.0F, Ease.EaseInOutSine, false));
        animation.add(new TranslationAnimation(2, 0.0F, 1.0F, screenWidth, 0.0F, offset, 0.0F, Ease.EaseInOutSine, false));
        animation.add(new TranslationAnimation(3, 0.0F, 1.0F, 0.0F, 0.0F, offset, 0.0F, Ease.EaseInOutSine, false));
        pager.v(animation);
        // The listener hands the insets to the view's own onApplyWindowInsets and returns them
        // unchanged; only the first two slides get it.
        View.OnApplyWindowInsetsListener insetsListener = new View.OnApplyWindowInsetsListener() {
            public WindowInsets onApplyWindowInsets(View insetsView, WindowInsets insets) {
                insetsView.onApplyWindowInsets(insets);
                return insets;
            }
        };
        firstView.setOnApplyWindowInsetsListener(insetsListener);
        secondView.setOnApplyWindowInsetsListener(insetsListener);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, passed as both value and mask so
        // only that flag changes.
        getWindow().setFlags(1024, 1024);
        // layoutInDisplayCutoutMode exists only from API 28; 1 is
        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, which lets content extend into a cutout on
        // the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = 1;
            getWindow().setAttributes(attributes);
        }
        setContentView(R.layout.activity_help);
        WoWoViewPager pager = (WoWoViewPager) findViewById(R.id.view_pager);
        final DotsView dotsView = (DotsView) findViewById(R.id.dots);
        dotsView.setDrawables(R.drawable.dot_selected, R.drawable.dot_unselected);
        // The dots, the adapter and the slides animated in setupPageAnimations must all agree on
        // four pages.
        dotsView.setNumberOfPage(4);
        HelpPagerAdapter adapter = new HelpPagerAdapter(getSupportFragmentManager());
        adapter.setPageCount(4);
        adapter.setColorRes(R.color.panel_bg);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                dotsView.updateSelection(position);
            }
        });
        // setupPageAnimations finds the slide views through this activity's findViewById, so it
        // needs the content view set first.
        setupPageAnimations(pager);
        ((TextView) findViewById(R.id.help_close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                HelpActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume both look up the reporter by the same key string, so a change to
        // one must be matched in the other.
        YandexMetrica.getReporter(this, "YOUR_APPMETRICA_API_KEY").pauseSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.getReporter(this, "YOUR_APPMETRICA_API_KEY").resumeSession();
    }
}
