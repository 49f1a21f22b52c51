/*
 * Shows help pages in a paged view with a row of dots below it, and rebuilds the pages when a
 * specific broadcast arrives. onCreate sets up the pager, its adapter and the indicator, then
 * registers the receiver. onDestroy unregisters the receiver, so the two calls must stay paired,
 * or the receiver outlives the activity.
 */
package com.jalvino.android.bmp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;

import com.jalvino.android.bmp.adapters.HelperAdapter;
import com.jalvino.android.bmp.helpers.CirclePageIndicator;
import com.jalvino.android.bmp.widgets.BounceBackViewPager;
import com.jalvino.bmap.R;

public class HelpsActivity extends BmpActivity {
	
	private BounceBackViewPager _viewPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_BmpActivity);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.helps);
		
		_viewPager = (BounceBackViewPager) findViewById(R.id.helps_view_pager);
		_viewPager.setAdapter(new HelperAdapter(this));
        // 20 dp converted to pixels for this screen, e.g. a 40-pixel gap between pages at density
        // 2.0.
        _viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(_viewPager);
        float density = getResources().getDisplayMetrics().density;
        // The dot radius is also given in dp, e.g. 10 pixels at density 2.0.
        indicator.setRadius(5 * density);
        indicator.setPageColor(0xFF525252);
        indicator.setFillColor(0xFFFFFFFF);
        // The alpha byte is zero, so the dot outline is fully transparent.
        indicator.setStrokeColor(0x00000000);
        indicator.setCentered(true);
        
        registerReceiver(startProEvent, new IntentFilter("com.jalvino.bmap.intent.action.START_PRO_EVENT"));
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(startProEvent);
		super.onDestroy();
	}
	
	private final BroadcastReceiver startProEvent = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			// A new adapter replaces the old one, so the pager drops its pages and builds them
			// again.
			_viewPager.setAdapter(new HelperAdapter(context));
		}
	};
}
