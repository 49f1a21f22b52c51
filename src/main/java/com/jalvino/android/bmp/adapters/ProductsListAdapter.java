/*
 * Merges two ProductsAdapter instances into one list: products not yet purchased on top, one
 * separator row, then purchased products. With n top rows, positions 0 to n-1 go to the top
 * adapter, position n is the separator, and later positions go to the bottom adapter shifted by
 * n+1. When both adapters are empty the single row is a blank-state view. update swaps both
 * cursors for a list id, and getView restyles each product row after delegating, hiding its
 * divider on the last row of its block and toggling strikethrough.
 */
package com.jalvino.android.bmp.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvino.android.bmp.database.DataProxy;
import com.jalvino.android.bmp.holders.ProductHolder;
import com.jalvino.bmap.R;

public class ProductsListAdapter extends BaseAdapter
{
	private Context 		_context 		= null;
	private ProductsAdapter	_topAdapter 	= null;
	private ProductsAdapter	_bottomAdapter 	= null;
	/**
	 * The separator views are created once and the same instances are returned for their positions
	 * every time.
	 */
	private View			_normalSeparator;
	private ImageView		_normalSeparatorEmptyZone;
	private View			_emptyTopSeparator;
	private View			_blankstateSeparator;
	
	public ProductsListAdapter(Context context)
	{
		
		ProductHolder holder = null;		
		_context = context;
		_topAdapter = new ProductsAdapter(_context, false);
		_bottomAdapter = new ProductsAdapter(_context, true);
		LayoutInflater inflater = LayoutInflater.from(_context);
		
		holder = new ProductHolder();
		// Marking the tag as a separator lets getView tell these shared views apart from product
		// rows when one comes back as convertView.
		holder.isSeparator = true;
		_normalSeparator = inflater.inflate(R.layout.list_separator_norm, null);
		_normalSeparator.setFocusable(false);
		_normalSeparator.setTag(holder);
		_normalSeparatorEmptyZone = (ImageView)_normalSeparator.findViewById(R.id.list_separator_empty_zone);
		
		holder = new ProductHolder();
		holder.isSeparator = true;
		_emptyTopSeparator = inflater.inflate(R.layout.list_separator_empty, null);
		_emptyTopSeparator.setFocusable(false);
		_emptyTopSeparator.setTag(holder);
		
		holder = new ProductHolder();
		holder.isSeparator = true;
		_blankstateSeparator = inflater.inflate(R.layout.list_blankstate, null);
		_blankstateSeparator.setFocusable(false);
		_blankstateSeparator.setTag(holder);
		
		ImageSpan image = new ImageSpan(context, R.drawable.icon_unique_products);
		TextView textView = (TextView) _blankstateSeparator.findViewById(R.id.blankstate_text2);
		
		String text = context.getResources().getString(R.string.tutor_predefined);
		// The "|" in the tutor string marks where the icon is drawn, with the ImageSpan covering
		// that single character. If there is no "|", indexOf returns -1, setSpan throws, and the
		// caught exception leaves the text from the layout.
		int index = text.indexOf("|");
		
		try
		{
			SpannableString sText = new SpannableString(text);
			sText.setSpan(image, index, index+1, 0);
			textView.setText(sText);
		}
		catch(Exception e)
		{
			
		}
		
	}
	
	
	@Override
	public int getCount() {
		
		// The extra 1 is the separator row, which is always counted, so the count is never below
		// 1; exactly 1 means both adapters are empty.
		return _topAdapter.getCount() + _bottomAdapter.getCount() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		Object o = null;
		int totalItems = getCount();
		int nonPurchasedItemsAmount = _topAdapter.getCount();
		
		// Example with 3 unpurchased and 2 purchased items: the count is 6, positions 0 to 2 are
		// top rows, 3 is the normal separator, and 4 and 5 map to bottom indices 0 and 1.
		if ( totalItems == 1 )
			o = _blankstateSeparator;
		else
			if ( position < nonPurchasedItemsAmount )
				o = _topAdapter.getItem(position);
			else if ( position == nonPurchasedItemsAmount )
				o = (nonPurchasedItemsAmount == 0 ? _emptyTopSeparator : _normalSeparator);
			else if ( position < totalItems )
				o = _bottomAdapter.getItem(position - (nonPurchasedItemsAmount + 1));
			else
				throw new IllegalStateException("ProductsListAdapter.getView: illegal position " + position + " totalItems = " + totalItems);
		
		return o;
	}

	@Override
	public long getItemId(int position) {
		// The id is the flat position, not a product id, so it changes whenever items move between
		// the two blocks.
		return position;
	}
	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		int totalItems = getCount();
		int nonPurchasedItemsAmount = _topAdapter.getCount();
		ProductHolder holder = null;
		if ( convertView != null )
			holder = (ProductHolder)convertView.getTag(); 		
		
		if ( totalItems == 1 )
			v = _blankstateSeparator;
		else
			if ( position < nonPurchasedItemsAmount )
			{
				View productView = null;
				// A recycled view tagged as a separator is one of the shared separator views, so
				// it is not handed to ProductsAdapter; null makes it inflate a fresh row.
				if ( holder == null || !holder.isSeparator )
					productView = convertView;

					v = _topAdapter.getView(position, productView, parent);
					holder = (ProductHolder)v.getTag();
					// Only the last top row hides its divider, since the block separator follows
					// it.
					boolean isLast = ( position == ( nonPurchasedItemsAmount - 1 ) );
					holder.item_separator.setVisibility( isLast ? View.GONE : View.VISIBLE  );
					
					TextView textView = holder.name;
					textView.setTextColor(_context.getResources().getColor(R.color.item_name_non_purchased_color));
					// x & (x ^ STRIKE) clears only the strikethrough bit: if the bit is set, the
					// XOR removes it and the AND keeps the rest; if not, the XOR adds it and the
					// AND drops it again, leaving x unchanged. A reused view may have been a
					// purchased row.
					int NotPaintFlags = textView.getPaintFlags()^Paint.STRIKE_THRU_TEXT_FLAG;
					textView.setPaintFlags(textView.getPaintFlags() & NotPaintFlags);

					textView = holder.amount;
					textView.setTextColor(_context.getResources().getColor(R.color.item_amount_color));
					NotPaintFlags = textView.getPaintFlags()^Paint.STRIKE_THRU_TEXT_FLAG;
					textView.setPaintFlags(textView.getPaintFlags() & NotPaintFlags);
			}
			else if ( position == nonPurchasedItemsAmount )
			{
				if ( nonPurchasedItemsAmount == 0 )
					v = _emptyTopSeparator;
				else
				{
					// Разделитель
					v = _normalSeparator;
					int item_height = _context.getResources().getDimensionPixelSize(R.dimen.list_item_height);
					int desired_empty_zone_height;
					// The separator is padded so the top area spans at least three row heights:
					// with 1 unpurchased item the empty zone is 2 × list_item_height, with 2 it is
					// one row height, and from 3 on it is 0.
					if ( nonPurchasedItemsAmount > 2 )
						desired_empty_zone_height = 0;
					else
						desired_empty_zone_height = ( 3 - nonPurchasedItemsAmount ) * item_height;
					
					// The params are cast to LinearLayout.LayoutParams, so the empty zone must sit
					// directly inside a LinearLayout in list_separator_norm.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)_normalSeparatorEmptyZone.getLayoutParams();
					params.height = desired_empty_zone_height;
					_normalSeparatorEmptyZone.setLayoutParams(params);
				}
			}
			else if ( position < getCount() )
			{
				View productView = null;
				if ( holder == null || !holder.isSeparator )
					productView = convertView;

					// Subtracting n+1 skips the top rows and the separator; with n = 3, position 4
					// becomes bottom index 0.
					v = _bottomAdapter.getView(position - nonPurchasedItemsAmount - 1, productView, parent);
					holder = (ProductHolder)v.getTag();
					// The last row of the whole list is the last purchased row, and only that row
					// hides its divider here.
					boolean isLast = ( position == ( getCount() - 1 ) );
					holder.item_separator.setVisibility( isLast ? View.GONE : View.VISIBLE  );
					
					TextView textView = holder.name;
					textView.setTextColor(_context.getResources().getColor(R.color.item_name_purchased_color));
					// Purchased rows OR the strikethrough flag in, the reverse of the clearing
					// done for top rows.
					textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					
					textView = holder.amount;
					textView.setTextColor(_context.getResources().getColor(R.color.item_name_purchased_color));
					textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else
				throw new IllegalStateException("ProductsListAdapter.getView: illegal position " + position + " getCount() = " + getCount());
		
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		
		// Drop-down rows reuse the same views and styling as the list rows.
		return getView(position, convertView, parent);
	}
	
	public void update(long list_id)
	{
		// CursorAdapter.changeCursor closes the previous cursor; the boolean matches each
		// adapter's purchased flag, false for the top adapter and true for the bottom one.
		_topAdapter.changeCursor( DataProxy.getInstance().getProductsCursor(list_id, false) );
		_bottomAdapter.changeCursor( DataProxy.getInstance().getProductsCursor(list_id, true) );
	}
	
	public int getNonPurchasedCount()
	{
		return _topAdapter.getCount();
	}
	
	public int getPurchasedCount()
	{
		return _bottomAdapter.getCount();
	}
}
