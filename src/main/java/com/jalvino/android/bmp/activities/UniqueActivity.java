/*
 * Shows the shared product dictionary as a sortable list and lets the user mark products to add to
 * the shopping list whose id comes in the "listId" intent extra. A tap toggles a product's marker
 * and records the net change in a request buffer that is shared with the adapter. A long tap opens
 * an edit/delete menu on that row, and opening one closes any other. The three sort buttons store
 * the chosen order in preferences and reload the cursor through updateAdapter. Done or Back hands
 * a copy of the buffer to DataProxy on a background thread, broadcasts a list-update intent and
 * finishes with result code 50.
 */
package com.jalvino.android.bmp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvino.android.bmp.adapters.UniqueItemsAdapter;
import com.jalvino.android.bmp.database.DataProxy;
import com.jalvino.android.bmp.holders.UniqueProductHolder;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.GA;
import com.jalvino.android.bmp.widgets.CheckButton;
import com.jalvino.android.bmp.widgets.IndexableListView;
import com.jalvino.bmap.R;

import java.util.HashMap;

public class UniqueActivity extends BmpActivity
    implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener
{
	/**
	 * Target list id from the launching intent, or -1 when the extra is missing.
	 */
	private long _listId;
	private AppManager _appManager;
	private IndexableListView _list;
	private UniqueItemsAdapter _adapter;
	private Cursor _cursor;
	/**
	 * Maps product id to its new checked state, holding only products whose state differs from
	 * when the screen opened; the adapter receives this same map instance.
	 */
	private HashMap<Long, Boolean> _requestBuffer;
	
	/**
	 * Row whose edit/delete menu is open, or null; taps and button clicks check it so they close
	 * that menu first.
	 */
	private View _itemWithMenu;
	private OnProductMenuClicker _productMenuClicker;

	
	private CheckButton _btn_abc;
	private CheckButton _btn_color;
	private CheckButton _btn_pop;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unique_list);
        
        _productMenuClicker = new OnProductMenuClicker();
        
        Intent requestIntent = getIntent();        
    	_listId = requestIntent.getLongExtra("listId", -1);
    	
    	_appManager             = AppManager.instance;
		int order = _appManager.getPreference().getOrderUniqueList();
        
        // 0 - ABC
    	// 1 - Color
        // 2 - Pop
    	_btn_abc = (CheckButton)findViewById(R.id.unq_btn_abc);
    	_btn_abc.setIconSources(R.drawable.icon_abc_sort_checked, R.drawable.icon_abc_sort);
    	// Exactly one button is checked for a stored order of 0, 1 or 2; any other stored value
    	// leaves none checked.
    	_btn_abc.setChecked(order == 0);
    	_btn_abc.setOnClickListener(this);
    	// The touch listener drives the pressed fade in onTouch, which expects the button
    	// background to be a TransitionDrawable.
    	_btn_abc.setOnTouchListener(this);
    	
    	_btn_color = (CheckButton)findViewById(R.id.unq_btn_color);
    	_btn_color.setIconSources(R.drawable.icon_color_sort_checked, R.drawable.icon_color_sort);
    	_btn_color.setChecked(order == 1);
    	_btn_color.setOnClickListener(this);
    	_btn_color.setOnTouchListener(this);
    	
    	_btn_pop = (CheckButton)findViewById(R.id.unq_btn_pop);
    	_btn_pop.setIconSources(R.drawable.icon_favorite_sort_checked, R.drawable.icon_favorite_sort);
    	_btn_pop.setChecked(order == 2);
    	_btn_pop.setOnClickListener(this);
    	_btn_pop.setOnTouchListener(this);
    	
    	RelativeLayout inputMethodPanel = (RelativeLayout)getLayoutInflater().inflate(R.layout.list, null);
    	inputMethodPanel.setOnClickListener(this);
        
    	ImageButton btn = (ImageButton) findViewById(R.id.unq_btn_done);
        btn.setOnClickListener(this);
        btn.setOnTouchListener(this);
        
        _requestBuffer = new HashMap<Long, Boolean>();
        // The adapter starts without a cursor; onResume supplies one through updateAdapter.
        _adapter = new UniqueItemsAdapter(
			this, R.layout.unq_item, null, _listId, _requestBuffer
		);

        _list = (IndexableListView)findViewById(R.id.unique_lv);
        _list.setDividerHeight(0);
        _list.setCacheColorHint(0);
        _list.setOnItemClickListener(this);
        _list.setOnItemLongClickListener(this);
        _list.setFastScrollEnabled(true);
        _list.setAlwaysShowScrollEnable(true);
        
        _list.setAdapter(_adapter);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	// Reloading on every resume picks up products changed in the editor opened from a row
    	// menu.
    	updateAdapter();
    }
    
    /**
     * Wrapped in a Runnable so sort changes can post the reload through a Handler with a delay.
     */
    private Runnable _updateAdapter = new Runnable()
    {
		public void run()
		{
			updateAdapter();
		}
	};
	
    private void updateAdapter()
    {
    	//*****************************************************************************************************//
    	// Сортировокa списка продуктов. Сохраняется локально.
        // values         0         1        2
    	// names        "ABC"   "By Color" "Popular"
    	int order = _appManager.getPreference().getOrderUniqueList();
    	Cursor cursor = DataProxy.getInstance().getUniqueListCursor(order);
        _adapter.changeCursor(cursor, order);
        // Kept so onDestroy can close the cursor from the latest reload.
        _cursor = cursor;
        _list.changeScroll(order);
    }

	/**
	 * While any row menu is open, a tap only closes it and toggles nothing; otherwise the row
	 * fades, its marker flips and the change is recorded.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Проверяем не закрываем ли мы меню продукта в который тапнули
		if(_itemWithMenu != null)
		{
			hideProductMenu();
		}
		else
		{
			UniqueProductHolder product = (UniqueProductHolder)view.getTag();
	    	Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
	    	anim.setDuration(200);
	    	view.startAnimation(anim);
	    	
	    	product.need_adding_marker.toggle();
	    	
	    	changeRequestBuffer(product.id, product.need_adding_marker.getChecked());
		}
	}
	
	
	/**
	 * A key that is already present means this tap undoes an earlier one, so the entry is dropped
	 * instead of being overwritten; for example, tapping an unchecked product stores {id: true},
	 * and tapping it again removes the entry, so nothing is sent for it.
	 */
	private void changeRequestBuffer(long key, boolean value)
	{
		if(_requestBuffer.containsKey(key))
		{
			removeProductFromRequestBuffer(key);
		}
		else
		{
			_requestBuffer.put(key, value);
		}
	}
	
	
	private void removeProductFromRequestBuffer(long productId)
	{
		_requestBuffer.remove(productId);
	}
	
	/**
	 * With nothing pending it just finishes.
	 */
	private void onDone()
	{
		// Если в буфере пусто выходим
		if(_requestBuffer.size() == 0)
		{
			finish();
		}
		else
		{
			// The copy lets the thread read the changes after the shared buffer is cleared;
			// clearing makes a second onDone, such as Back during the Done fade, find the buffer
			// empty and only finish.
			final HashMap<Long, Boolean> changes = new HashMap<Long, Boolean>(_requestBuffer);
			_requestBuffer.clear();
			// The database write, the analytics event and the broadcast run off the UI thread, and
			// finish is called without waiting for them.
			new Thread()
			{
				public void run()
				{
					DataProxy.getInstance().changeProductList(_listId, changes);
					
					// Reports the sort in use; popular is the fallback when neither alphabetical
					// nor color is checked.
					if (_btn_abc.getChecked())
					    GA.dictionarySortAlphabet();
					else if (_btn_color.getChecked())
					    GA.dictionarySortColor();
					else
					    GA.dictionarySortFavorite();
												    
					
					Intent intent = new Intent("com.jalvino.android.bmp.NEED_LIST_UPDATE");
	    			intent.putExtra("listId", _listId);
					sendBroadcast(intent);
				}
			}.start();
			
			finish();
		}
	}
	
	
	/**
	 * Toggles the row menu, and returning true consumes the long press so onItemClick does not
	 * also toggle the product.
	 */
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Нажат долгий клик. Показываем меню
		UniqueProductHolder product = (UniqueProductHolder)view.getTag();
		
		if(product != null)
		{
			switchProductMenu(view, product.menu.getVisibility() != View.VISIBLE);
		}

		return true;
	}
	
	/**
	 * The view here is the row's edit button, whose tag switchProductMenu set to the row holder.
	 */
	private void onEditListItem(View view)
	{
		UniqueProductHolder product = (UniqueProductHolder)view.getTag();
		
		// Переходим к окну редактирования продукта
		Intent editorIntent = new Intent(this, ProductEditorActivity.class);
		editorIntent.putExtra("isUnique", true);
		editorIntent.putExtra("productId", product.id);
		editorIntent.putExtra("productName", product.name.getText());
		editorIntent.putExtra("group", product.group);

		startActivity(editorIntent);
	}

	/**
	 * Down jumps the background to its pressed state at once, and up or cancel fades it back over
	 * 100 ms; returning false lets the click listener still receive the click.
	 */
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		TransitionDrawable background = (TransitionDrawable)view.getBackground();
		
		switch(motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                background.startTransition(0);
                break;
            
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            	background.reverseTransition(100);
            break;
        }

		return false;
	}

	/**
	 * Any click closes an open row menu first.
	 */
	public void onClick(View view)
	{
		hideProductMenu();

		switch(view.getId())
		{
			case R.id.unq_btn_color:
				// A click on the sort button that is already checked does nothing; otherwise all
				// three buttons are updated, the order is saved and the list is reloaded 100 ms
				// later.
				if (!_btn_color.getChecked())
				{
				    _btn_color.setChecked(true);
				    _btn_abc.setChecked(false);
					_btn_pop.setChecked(false);
					_appManager.getPreference().setOrderUniqueList(1);
					new Handler().postDelayed(_updateAdapter, 100);
				}
				break;
				
			case R.id.unq_btn_abc:
				if (!_btn_abc.getChecked())
				{
					_btn_abc.setChecked(true);
					_btn_color.setChecked(false);
					_btn_pop.setChecked(false);
					_appManager.getPreference().setOrderUniqueList(0);
					new Handler().postDelayed(_updateAdapter, 100);
				}
				break;
				
			case R.id.unq_btn_pop:
				if (_btn_pop.getChecked() == false)
				{
					_btn_pop.setChecked(true);
					_btn_color.setChecked(false);
					_btn_abc.setChecked(false);
					_appManager.getPreference().setOrderUniqueList(2);
					new Handler().postDelayed(_updateAdapter, 100);
				}
				break;
				
			case R.id.unq_btn_done:
		    	// The Done button fades over 300 ms, and onDone runs once that same duration has
		    	// passed.
		    	Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		    	anim.setDuration(300);
		    	
		    	view.startAnimation(anim);
		    	
		    	new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						onDone();
					}
				}, anim.getDuration());
				
				break;
		}
	}
	
	/**
	 * A null view does nothing, so hideProductMenu can be called when no menu is open. Opening the
	 * menu recolors the name, hides the marker, changes the right margin and remembers the row;
	 * closing the menu reverses each of these steps.
	 */
	private void switchProductMenu(View view, boolean needOn)
	{
		if(view != null)
		{
			UniqueProductHolder product = (UniqueProductHolder)view.getTag();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)product.name.getLayoutParams();
			
			if(needOn)
			{
				// Only one row is tracked in _itemWithMenu, so any previously opened menu is
				// closed before this one opens.
				hideProductMenu();
				
				int productNameColor = this.getResources().getColor(R.color.menu_product_text_color_enable);

				product.menu.setVisibility(View.VISIBLE);
				product.edit.setOnClickListener(_productMenuClicker);
				// The holder is stored as the tag on the edit and delete buttons so
				// OnProductMenuClicker can find the product from the clicked button.
				product.edit.setTag(product);
				product.delete.setOnClickListener(_productMenuClicker);
				product.delete.setTag(product);
				product.name.setTextColor(productNameColor);
				product.need_adding_marker.setVisibility(View.INVISIBLE);
				
				params.setMargins(params.leftMargin, params.topMargin, (int)this.getResources().getDimensionPixelSize(R.dimen.unq_list_item_right_margin_menu_mode), params.bottomMargin);
				
				_itemWithMenu = view;
			}
			else
			{
				int productNameColor = this.getResources().getColor(R.color.item_name_non_purchased_color);
				
				product.menu.setVisibility(View.INVISIBLE);
				product.name.setTextColor(productNameColor);
				product.need_adding_marker.setVisibility(View.VISIBLE);
				
				params.setMargins(params.leftMargin, params.topMargin, (int)this.getResources().getDimensionPixelSize(R.dimen.unq_list_item_right_margin), params.bottomMargin);

				_itemWithMenu = null;
			}
			
			// The changed margin takes effect only once the params are set back on the view.
			product.name.setLayoutParams(params);
		}
	}
	
	
	private void hideProductMenu()
	{
		switchProductMenu(_itemWithMenu, false);
	}
	
	
	/**
	 * Handles the edit and delete buttons in a row menu; the menu is closed before either action
	 * runs.
	 */
	private class OnProductMenuClicker implements View.OnClickListener
	{
		public void onClick(View view)
		{
			hideProductMenu();

			switch(view.getId())
			{	
				case R.id.unq_item_btn_edit:
					// Редактируем продукт
					onEditListItem(view);
					break;
					
				case R.id.unq_item_btn_delete:
					// Удаляем продукт
					UniqueProductHolder product = (UniqueProductHolder)view.getTag();
					
					DataProxy.getInstance().markForDeletionUniqueProduct(product.id);
					// Drops any pending toggle so onDone does not send a change for a product
					// marked for deletion.
					removeProductFromRequestBuffer(product.id);
					
					Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.splash_fade_out);
					
					product.need_adding_marker.setVisibility(View.INVISIBLE);
					
					product.menu.startAnimation(anim);
					
					// On API level 15 only the menu is animated, not the name.
					if(Build.VERSION.SDK_INT != 15)
					{
						product.name.startAnimation(anim);
					}
					
					// The list is reloaded only after the fade has had its full duration.
					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							updateAdapter();
						}
					}, anim.getDuration());
					GA.dictionaryItemDelete();
					break;
			}
		}
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Closes the cursor from the most recent updateAdapter call.
		if (_cursor != null)
		{
			_cursor.close();
		}
	}
	
	
	@Override
	public void finish()
	{
		// Every way of leaving this screen through finish returns result code 50 to the caller.
		setResult(50);
		super.finish();
	}
	
	
	@Override
	public void onBackPressed()
	{
		// Back goes through onDone, so pending changes are saved rather than dropped.
		onDone();
	}
}
