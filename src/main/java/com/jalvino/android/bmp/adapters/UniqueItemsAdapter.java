/*
 * Binds unique products from a cursor into unq_item rows, each showing a name and a check marker
 * tinted by the product's group, and serves as a SectionIndexer for fast scrolling. A marker's
 * state comes first from a caller-supplied map keyed by product id, and otherwise from DataProxy
 * for the adapter's list id. Every cursor change also hands an UnqIndexer the column that matches
 * the sort order, and all three section methods delegate to that indexer.
 */
package com.jalvino.android.bmp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.database.DataProxy;
import com.jalvino.android.bmp.holders.UniqueProductHolder;
import com.jalvino.android.bmp.widgets.CheckButton;
import com.jalvino.android.bmp.widgets.UnqIndexer;
import com.jalvino.bmap.R;

import java.util.HashMap;

public class UniqueItemsAdapter extends SimpleCursorAdapter implements  
																	   SectionIndexer
{
	private LayoutInflater 					_inflater;
	/**
	 * Held by reference from the constructor, so entries the caller puts into this map are seen at
	 * the next bind.
	 */
	private HashMap<Long, Boolean>			_requestBuffer;
	private long		 					_listId;
	private UnqIndexer 						_indexer;
	
	public UniqueItemsAdapter(	Context context, int layout, Cursor c, long listId, 
								HashMap<Long, Boolean> requestBuffer	)
	{
		super(context, layout, c, new String[]{}, new int[]{});
        _inflater = LayoutInflater.from(context);
        _indexer = new UnqIndexer();
        _listId = listId;
        _requestBuffer = requestBuffer;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		
        View view = _inflater.inflate(R.layout.unq_item, parent, false);
		
		UniqueProductHolder prod = new UniqueProductHolder();
		prod.name				=(TextView) view.findViewById(R.id.unq_item_name);
		prod.need_adding_marker =(CheckButton) view.findViewById(R.id.unq_item_marker);
		prod.edit 		   		= (Button) view.findViewById(R.id.unq_item_btn_edit);
		prod.delete 	   		= (Button) view.findViewById(R.id.unq_item_btn_delete);
		prod.menu 		   		= (RelativeLayout) view.findViewById(R.id.unq_item_menu);
		prod.separator 	   		= (View) view.findViewById(R.id.unq_item_separator);
		
		view.setTag(prod);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		UniqueProductHolder prod = (UniqueProductHolder) view.getTag();
		if(prod == null) return;
		
		// Определение состояния маркера необходимости добавления юникального продукта
		long entity_id   = cursor.getLong(cursor.getColumnIndex("_id"));
		String name 	 = cursor.getString(cursor.getColumnIndex("name"));
		int group   	 = cursor.getInt(cursor.getColumnIndex("group_id"));
		boolean marked;
		
		// A value in the buffer wins over the stored state; only products with no entry cost a
		// DataProxy query on each bind.
		if (_requestBuffer.containsKey(entity_id))
			marked =_requestBuffer.get(entity_id);
		else
			marked= DataProxy.getInstance().isProductListHasUniqueProduct(_listId, entity_id);
		
		// Заполнение данных продукта
		prod.name.setTextColor(context.getResources().getColor(R.color.item_name_non_purchased_color));
		prod.name.setText(name);
		prod.id = entity_id;
		prod.group = group;
		prod.need_adding_marker.setChecked(marked);
		// The group id indexes both Config arrays directly, the CK array first and the plain one
		// second.
		prod.need_adding_marker.setIconSources(Config.GROUPS_UNQ_CK_BACKGROUNDS[group], Config.GROUPS_UNQ_BACKGROUNDS[group]);
		prod.need_adding_marker.setVisibility(View.VISIBLE);
		prod.menu.setVisibility(View.INVISIBLE);
		// The divider under the row is hidden only for the last cursor row.
		prod.separator.setVisibility(cursor.isLast()?View.INVISIBLE:View.VISIBLE);
	}

	@Override
	public void changeCursor(Cursor cursor)
	{
		// The one-argument form keeps whatever sort order the indexer already holds.
		changeCursor(cursor, _indexer.getOrder());
	}
	
	public void changeCursor(Cursor cursor, int order)
	{
		String colName = "";
		
		// Column used by the indexer for the given sort order
		switch (order)
		{
			// Order 0 indexes by like_name, 1 by group_id and 2 by use_count.
			case 0:{ colName = "like_name"; break;}
			case 1:{ colName = "group_id";  break;}
			case 2:{ colName = "use_count"; break;}
				
			default: break;
		}
		
		// The indexer is updated before the adapter takes the cursor. A null cursor passes column
		// -1 without a lookup, and getColumnIndexOrThrow throws if a non-null cursor lacks the
		// column for this order.
		_indexer.changeCursor(cursor, cursor != null ? cursor.getColumnIndexOrThrow(colName) : -1, order);
		super.changeCursor(cursor) ;
	}

// SectionIndexer
	@Override
	public int getPositionForSection(int section) {
		
		// Section answers come from UnqIndexer, built from the cursor and column given in the
		// latest changeCursor.
		return _indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		
		return _indexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		
		return _indexer.getSections();
	}
}
