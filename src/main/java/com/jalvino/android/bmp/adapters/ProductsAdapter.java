/*
 * Binds product rows from a cursor into list_item views, styling each row as purchased or not
 * purchased by a flag fixed at construction. newView inflates a row and caches its child views in
 * a ProductHolder stored as the view tag. bindView reads that holder back and fills it from the
 * cursor's _id, group_id, name, amount, changed and list_id columns. Rows flagged as changed get a
 * highlight colour, and when they belong to the currently selected list their id is passed to
 * DataProxy.setProductUnchangedAfterDelay.
 */
package com.jalvino.android.bmp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.database.DataProxy;
import com.jalvino.android.bmp.holders.ProductHolder;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.SharedDataManager;
import com.jalvino.bmap.R;

public class ProductsAdapter extends SimpleCursorAdapter
{
	private LayoutInflater 	_inflater;
	private boolean		   	_isPurchased;
	private SharedDataManager _preference;
	private DataProxy		_dataProxy;

	public ProductsAdapter(Context context, boolean isPurchased)
	{
		// The cursor starts as null and the from/to mappings are empty, so SimpleCursorAdapter
		// maps no columns itself; all binding happens in bindView, and rows appear only once a
		// cursor is supplied through changeCursor.
		super(context, R.layout.list_item,null, new String[]{}, new int[]{});
        _inflater = LayoutInflater.from(context);
        _isPurchased = isPurchased;
        _dataProxy = DataProxy.getInstance();
        _preference = AppManager.instance.getPreference();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = _inflater.inflate(R.layout.list_item, parent, false);
		ProductHolder prod = new ProductHolder();

		prod.name 		   = (TextView) view.findViewById(R.id.list_item_name);
		prod.amount 	   = (TextView) view.findViewById(R.id.list_item_amount);
		prod.group_marker  = (ImageView) view.findViewById(R.id.list_item_group);
		prod.edit 		   = (Button) view.findViewById(R.id.list_item_btn_edit);
		prod.delete 	   = (Button) view.findViewById(R.id.list_item_btn_delete);
		prod.menu 		   = (RelativeLayout) view.findViewById(R.id.list_item_menu);
		prod.item_separator = (ImageView) view.findViewById(R.id.list_item_separator);

		view.setTag(prod);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ProductHolder prod = (ProductHolder) view.getTag();
		// A view without a ProductHolder tag is left untouched.
		if(prod == null){return;}

		prod.id 		  = cursor.getLong(cursor.getColumnIndex("_id"));
		prod.group 		  = cursor.getInt(cursor.getColumnIndex("group_id"));

		prod.name.setText(cursor.getString(cursor.getColumnIndex("name")));
		prod.amount.setText(cursor.getString(cursor.getColumnIndex("amount")));

		// The per-row menu is hidden on every bind, so a recycled view always starts with it
		// hidden.
		prod.menu.setVisibility(View.INVISIBLE);
		prod.isPurchased = _isPurchased;
		// Boolean.parseBoolean yields true only for the text "true" in any letter case; null or
		// any other value counts as unchanged.
		prod.isChanged = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("changed")));

		// Установка фона под иконку группы
		prod.group_marker.setVisibility(View.VISIBLE);
		if(_isPurchased)
		{
			prod.group_marker.setBackgroundResource(R.drawable.bg_list_group_non);
			prod.edit.setVisibility(View.INVISIBLE);
			prod.menu.setBackgroundResource(R.drawable.bg_transparent);
			prod.item_separator.setBackgroundResource(R.drawable.bg_list_purchased_item_separator);
			view.setBackgroundResource(R.drawable.bg_transparent);
		}
		else
		{
			// The group id indexes Config.GROUPS_LIST_BACKGROUNDS directly; if the lookup throws,
			// for example for an id past the end of the array, the first entry is used instead.
			try{prod.group_marker.setBackgroundResource(Config.GROUPS_LIST_BACKGROUNDS[prod.group]);}
			catch (Exception e){prod.group_marker.setBackgroundResource(Config.GROUPS_LIST_BACKGROUNDS[0]);}
			prod.edit.setVisibility(View.VISIBLE);
			prod.menu.setBackgroundColor(context.getResources().getColor(R.color.menu_product_bg_color));
			prod.item_separator.setBackgroundResource(R.drawable.bg_list_non_purchased_item_separator);
			BitmapDrawable bitmap = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.paper_texture));
			// The paper texture repeats horizontally across the row.
			bitmap.setTileModeX(Shader.TileMode.REPEAT);
			view.setBackgroundDrawable(bitmap);
		}

		// Если продукт изменен, выделяем цветом
		if (prod.isChanged)
		{
			// This colour replaces the background set in either branch above, so the changed
			// highlight has to come after them.
			view.setBackgroundColor(context.getResources().getColor(R.color.changed_product_color));
			long id_prod_list = cursor.getLong(cursor.getColumnIndex("list_id"));
			long id_curr_list = _preference.getCurrentListId();

			// Only rows whose list_id equals the current list id from the shared preferences are
			// handed to DataProxy; changed rows of any other list keep their flag.
			if (id_prod_list == id_curr_list)
			{
				_dataProxy.setProductUnchangedAfterDelay(prod.id);
			}
		}
	}

}
