/*
 * Shows and edits the products of one shopping list, whose id arrives through the fragment
 * arguments set by newInstance. Tapping a row toggles its purchased state, long-pressing opens a
 * per-row edit/delete menu, and an addition panel builds new entries from typed text, name hints
 * and group buttons. The addition panel, the row menu, the settings menu, the list menu and the
 * list-name editor are closed together by hidePanels, which reports whether any was open so that
 * taps first just close panels. Broadcast receivers registered in onCreateView and unregistered in
 * onDestroyView refresh the adapter, the sync error icon or the full-mode flag.
 */
package com.jalvino.android.bmp.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalvino.android.bmp.adapters.ProductsListAdapter;
import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.database.DataProxy;
import com.jalvino.android.bmp.holders.ProductHolder;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.GA;
import com.jalvino.android.bmp.managers.Logger;
import com.jalvino.android.bmp.widgets.CheckButton;
import com.jalvino.android.bmp.widgets.CustomEditText;
import com.jalvino.android.bmp.widgets.Hinter;
import com.jalvino.android.bmp.widgets.MenuItem;
import com.jalvino.bmap.R;

import java.net.HttpURLConnection;

public class ProductsListFragment extends Fragment implements
        android.view.View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
        View.OnFocusChangeListener, Hinter.OnSelectedHintListener,TextWatcher,AdapterView.OnItemLongClickListener,AbsListView.OnScrollListener, View.OnTouchListener
{

    /**
     * Group last picked with a group button, used by changeGroup when a typed name has no stored
     * group; reset to 0 when the panel opens and after each add.
     */
    private int			 _userChoosedGroup;

    private Hinter _hinter;

    private Context _context;

    private View _error_icon;

    private long _listId;

    private EditText _listNameET;

    private TextView _listNameTV;


    private InputMethodManager _imm;

    private OnProductMenuClicker _productMenuClicker;

    private RelativeLayout _title;

    private Button _btn_new_item;
    private LinearLayout _panel_addition;

    private CustomEditText _new_item;

    /**
     * Group buttons stored by position, which runs in reverse group order (see groupToPosition).
     */
    private CheckButton[] _group_buttons;
    private LinearLayout _group_panel;
    private ProductsListAdapter _adapter;
    private ListView _list;
    private MenuItem _sendLMItem;
    private MenuItem _newListSMItem;
    private AlertDialog _liteModeDialog;
    private MenuItem _aboutProSMItem;
    private MenuItem _dublicateLMItem;
    private MenuItem _clearListLMItem;

    private ImageButton _uniqueButton;
    private ImageButton _uniqueButton2;
    private LinearLayout _settingsMenu;
    private RelativeLayout _btnListMenu;
    private LinearLayout _listMenu;
    private ViewSwitcher _listNameSwitcher;
    private CheckButton _btnAddAmount;

    /**
     * True while the "add amount" button must do nothing: the new-item text is empty or already
     * holds a separator.
     */
    private boolean _isDisabledAmount;

    /**
     * Joins name and amount in one entry, e.g. "Milk : 2"; the short form is what the text checks
     * look for, so spacing does not matter.
     */
    private static final String LONG_PRODUCT_SEPARATOR = " : ";
    private static final String SHORT_PRODUCT_SEPARATOR = ":";

    /**
     * Last text handed to the hinter, so the same prefix does not trigger a second hint query.
     */
    private String _lastHinterText ="";
    /**
     * Position of the checked group button; -1 until checkGroupButton first runs, meaning no
     * button is checked.
     */
    private int _checkedPosition = -1;    
    
    
    /**
     * Last text seen by onTextChanged, used to skip callbacks that do not change the text.
     */
    private String _lastChangedText ="";
    /**
     * Row whose edit/delete menu is open, or null; at most one row shows its menu at a time.
     */
    private View _itemWithMenu;

    /**
     * Set when a hint filled the field, so addNewProduct can log an autocomplete add instead of a
     * manual one.
     */
    private boolean _selectedHint = false;
    private AppManager _appManager = AppManager.instance;

    /**
     * Read once here and again when the pro-start broadcast arrives; gates sharing, duplication
     * and new lists.
     */
    private boolean _isFullMode = Config.APP_IS_PRO();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The four receivers registered here are unregistered in onDestroyView, so each view
        // creation and destruction stays paired.
        _context = getActivity();
        _context.registerReceiver(apiBroadcastReceiver,new IntentFilter("com.jalvino.android.bmp.intent.action.ENTITIES_UPDATE"));
        _context.registerReceiver(updateListBroadcastReceiver,new IntentFilter("com.jalvino.android.bmp.intent.action.UPDATE_CURRENT_ADAPTER"));
        _context.registerReceiver(startProEvent,new IntentFilter("com.jalvino.bmap.intent.action.START_PRO_EVENT"));
        _context.registerReceiver(syncBroadcastReceiver,new IntentFilter("com.jalvino.android.bmp.SYNC_RESPONSE"));
        _productMenuClicker = new OnProductMenuClicker();

        // Built before any menu can show; in full mode no dialog is built and showLiteModeDialog
        // does nothing.
        createLiteModeDialog();

        // Inflated with no parent, so the returned layout is attached by the fragment machinery
        // rather than here.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.list,null);

        layout.setOnClickListener(this);

        _listNameSwitcher = (ViewSwitcher)layout.findViewById(R.id.list_header_switcher);
        _listNameSwitcher.setOnClickListener(this);
        _listNameSwitcher.setOnLongClickListener(this);
        // Touch on the header drives the list menu button's highlight (see onTouch), so the whole
        // name area acts like that button.
        _listNameSwitcher.setOnTouchListener(this);
        _error_icon = layout.findViewById(R.id.sync_error_icon);

        _listNameTV = (TextView)layout.findViewById(R.id.list_name_tv);
        _listNameET = (EditText)layout.findViewById(R.id.list_name_et);

        // When the preference flags the device, no IME action is offered; onEditorAction then
        // still saves on a null event or an Enter key press.
        _listNameET.setImeOptions((_appManager.getPreference().isKindle())? EditorInfo.IME_ACTION_NONE : EditorInfo.IME_ACTION_DONE);
        _listNameET.setOnEditorActionListener(this);

        _list = (ListView)layout.findViewById(R.id.list);

        _list.setDividerHeight(0);
        _list.setCacheColorHint(0);
        _list.setFastScrollEnabled(true);
        _list.setOnItemClickListener(this);
        _list.setOnItemLongClickListener(this);
        _list.setOnScrollListener(this);
        createMenu(layout);

        _btnListMenu = (RelativeLayout)layout.findViewById(R.id.list_menu_button);
        _btnListMenu.setOnClickListener(this);
        _btnListMenu.setOnTouchListener(this);

        _title = (RelativeLayout) layout.findViewById(R.id.list_title);
        _uniqueButton = (ImageButton) layout.findViewById(R.id.list_btn_unique_list);
        _uniqueButton.setOnClickListener(this);
        _uniqueButton.setOnTouchListener(this);

        _uniqueButton2 = (ImageButton) layout.findViewById(R.id.list_btn_unique_list2);
        _uniqueButton2.setOnClickListener(this);
        _uniqueButton2.setOnTouchListener(this);
        ImageButton ibtn = (ImageButton) layout.findViewById(R.id.list_btn_settings_menu);
        ibtn.setOnClickListener(this);
        ibtn.setOnTouchListener(this);
        _btn_new_item = (Button)layout.findViewById(R.id.list_btn_new_item);
        _btn_new_item.setOnClickListener(this);

        _panel_addition = (LinearLayout)layout.findViewById(R.id.list_addition);
        _group_panel = (LinearLayout) _panel_addition.findViewById(R.id.list_group_panel);

        View view = layout.findViewById(R.id.list_top_empty_area);
        view.setOnClickListener(this);
        _new_item = (CustomEditText)_panel_addition.findViewById(R.id.list_new_item);
        _new_item.addTextChangedListener(this);
        _new_item.setOnFocusChangeListener(this);
        _new_item.setOnEditorActionListener(this);
        // Back while typing a new item closes all panels instead of leaving the screen.
        _new_item.setOnBackButtonListener(new CustomEditText.IOnBackButtonListener() {
            @Override
            public boolean OnEditTextBackButton() {
                hidePanels();
                return true;
            }
        });

        if(_appManager.getPreference().isKindle())
        {
            _new_item.setImeOptions(EditorInfo.IME_ACTION_NONE);
        }

        // Needs _group_panel and _context set above, because buttons are found by resource name
        // inside that panel.
        updateGroupButtons();

        _hinter = (Hinter)_panel_addition.findViewById(R.id.list_hinter);
        _hinter.setOnSelectedHintListener(this);
        _hinter.setButtonsBG(Config.GROUPS_HINTS_BACKGROUNDS);
        _hinter.setOnClickListener(this);

        _btnAddAmount = (CheckButton)_panel_addition.findViewById(R.id.list_btn_add_amount);
        _btnAddAmount.setOnClickListener(this);
        // Sets the amount button's initial state from the still empty field, which disables it.
        actualizationAddAmountButton();

        // Starts with every panel closed; hidePanels also syncs the draft text onto the new-item
        // button.
        hidePanels();
        return layout;
	}
    private void createLiteModeDialog()
    {
        // Only the lite mode needs the upsell dialog.
        if(!_isFullMode)
        {
            OnLiteModeDialogClicker dialogClicker = new OnLiteModeDialogClicker();
            AlertDialog.Builder liteModeDialogBuilder = new AlertDialog.Builder(_context);
            liteModeDialogBuilder.setMessage(R.string.lite_dialog_message);
            liteModeDialogBuilder.setPositiveButton(R.string.lite_dialog_details,dialogClicker);
            liteModeDialogBuilder.setNegativeButton(R.string.lite_dialog_close,dialogClicker);
            _liteModeDialog = liteModeDialogBuilder.create();
        }
    }

	/**
	 * Wires every settings and list menu item to one clicker per menu; the items kept in fields
	 * are later enabled or disabled per mode and list state.
	 */
	@SuppressWarnings("deprecation")
	private void createMenu(RelativeLayout container)
	{


        _settingsMenu = (LinearLayout)container.findViewById(R.id.settings_menu);

        OnSettingsMenuClicker smClicker = new OnSettingsMenuClicker();
        MenuItem sm = (MenuItem) _settingsMenu.findViewById(R.id.sm_account);
        sm.setOnClickListener(smClicker);


        sm = (MenuItem) _settingsMenu.findViewById(R.id.sm_feedback);
        sm.setOnClickListener(smClicker);

        _newListSMItem = (MenuItem) _settingsMenu.findViewById(R.id.sm_new_list);
        _newListSMItem.setOnClickListener(smClicker);

        sm = (MenuItem) _settingsMenu.findViewById(R.id.sm_settings);
        sm.setOnClickListener(smClicker);

        sm = (MenuItem) _settingsMenu.findViewById(R.id.sm_help);
        sm.setOnClickListener(smClicker);

        _aboutProSMItem = (MenuItem) _settingsMenu.findViewById(R.id.sm_about_pro);
        _aboutProSMItem.setOnClickListener(smClicker);


        _listMenu = (LinearLayout)container.findViewById(R.id.list_menu);

        OnListMenuClicker lmClicker = new OnListMenuClicker();
        MenuItem lm = (MenuItem) _listMenu.findViewById(R.id.lm_rename);
        lm.setOnClickListener(lmClicker);

        _sendLMItem = (MenuItem) _listMenu.findViewById(R.id.lm_send);
        _sendLMItem.setOnClickListener(lmClicker);

        lm = (MenuItem) _listMenu.findViewById(R.id.lm_delete);
        lm.setOnClickListener(lmClicker);

        _dublicateLMItem = (MenuItem) _listMenu.findViewById(R.id.lm_duplicate);
        _dublicateLMItem.setOnClickListener(lmClicker);

        _clearListLMItem = (MenuItem) _listMenu.findViewById(R.id.lm_clear_purchased_products);
        _clearListLMItem.setOnClickListener(lmClicker);

	}
    /**
     * Finds buttons by ids of the form "btn_group_panel_<group>", tags each with its group and
     * stores it at the reversed position, then checks group 0. Every id must exist, or
     * findViewById yields null and setOnClickListener fails.
     */
    private void updateGroupButtons()
    {
        int numGroup = Config.GROUPS_UNQ_BACKGROUNDS.length;

        OnGroupClicker onClicker = new OnGroupClicker();
        _group_buttons = new CheckButton[numGroup];

        for(int i=numGroup-1 ; i>=0 ;i--)
        {
            int id = _group_panel.getResources().getIdentifier("btn_group_panel_" + i,"id",_context.getPackageName());
            CheckButton btn = (CheckButton) _group_panel.findViewById(id);
            btn.setOnClickListener(onClicker);
            btn.setTag(i);
            _group_buttons[groupToPosition(i)] = btn;
        }
        checkGroupButton(0);
    }
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // The input method service is fetched here, so keyboard calls in saveListName and the
	    // focus handlers expect this to have run.
	    _imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // The id comes only from arguments set by newInstance; a fragment built another way has no
	    // "listId" and gets 0.
	    _listId = getArguments().getLong("listId");
	    _adapter = new ProductsListAdapter(_context);
	    // The adapter is loaded before it is attached, so the list never shows an empty pass
	    // first.
	    updateAdapter();
	    _list.setAdapter(_adapter);
	    
	}
    /**
     * Reloads name, rows and title colour each time the screen returns, since other activities may
     * have changed the data.
     */
    @Override
	public void onResume() {
    	super.onResume();
		updateListName();
    	updateAdapter();
    	updateTitle();
    	// Re-enables the unique-list buttons, which onClick disables before opening that screen.
    	_uniqueButton.setEnabled(true);
    	_uniqueButton2.setEnabled(true);

        // Unregistered users get all of this app's pending notifications cleared on each resume.
        if(!_appManager.getPreference().getIsRegistered())
        {
            NotificationManager mManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
            mManager.cancelAll();
        }
	}

    /**
     * The icon is hidden only for status 200; any other stored code, including -1 or a missing 0,
     * shows it.
     */
    private void updateErrorStatus()
    {
        if(_error_icon !=null)
        {
            switch (_appManager.getPreference().getLastSyncStatusCode())
            {
                case HttpURLConnection.HTTP_OK:
                    _error_icon.setVisibility(View.GONE);
                    break;
                default:
                    _error_icon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView(); 
		// Detaching the adapter and the receivers here matches the setup in onActivityCreated and
		// onCreateView.
		_list.setAdapter(null);
        _context.unregisterReceiver(apiBroadcastReceiver);
        _context.unregisterReceiver(updateListBroadcastReceiver);
        _context.unregisterReceiver(startProEvent);
        _context.unregisterReceiver(syncBroadcastReceiver);
	}
	
    private void updateListName()
    {
        if(_listNameTV!=null)
        {
            _listNameTV.setText(DataProxy.getInstance().getListName(_listId));
        }
    }

    /**
     * Colours the title bar by the list's position in the host activity. That position goes
     * through positionToGroup to pick a colour; if any exception is thrown, e.g. the computed
     * index falls outside LIST_TITLE_COLORS, the first colour is used.
     */
    private void updateTitle()
    {
        if(_title!=null)
        {
            int index = ((ProductsListActivity)getActivity()).getListPosition(_listId);

            int color;
            try{
                color =  _context.getResources().getColor(Config.LIST_TITLE_COLORS[positionToGroup(index)]);
            }
            catch (Exception e){
                color =  _context.getResources().getColor(Config.LIST_TITLE_COLORS[0]);
            }

            _title.setBackgroundColor(color);
        }
    }


	/**
	 * Called from receivers and delayed runnables as well as lifecycle methods. Before
	 * onActivityCreated the adapter is null, so only the name and error icon update and the call
	 * is logged.
	 */
	public void updateAdapter() {
        updateListName();
        updateErrorStatus();
        if(_adapter == null)
        {
            Logger.d("ProductsListFragment.updateAdapter() adapter is null");
            return;
        }
        _adapter.update(_listId);
		_adapter.notifyDataSetChanged();

	}
	
    /**
     * Use this factory: onActivityCreated reads the list id from the bundle it builds.
     */
    public static ProductsListFragment newInstance(long listId)
    {
        ProductsListFragment fragment = new ProductsListFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("listId", listId);
        fragment.setArguments(bundle);

        return fragment;
    }
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) 
	{
		// A tap that closes any open panel does nothing else, so the row is not toggled by
		// accident.
		if(!hidePanels())
		{
            ProductHolder product = (ProductHolder)view.getTag();
            if(!product.isSeparator)
            {
                Animation anim;
                // The boolean from purchaseProduct picks the animation direction and which
                // analytics event is logged.
                if(DataProxy.getInstance().purchaseProduct(product.id))
                {
                    anim = AnimationUtils.loadAnimation(_context, R.anim.top_to_down);
                    GA.itemsPurchaseDone();
                }
                else
                {
                    anim = AnimationUtils.loadAnimation(_context, R.anim.down_to_top);
                    GA.itemsPurchaseUndone();
                }

                anim.setDuration(200);
                product.amount.startAnimation(anim);
                product.group_marker.startAnimation(anim);
                product.name.startAnimation(anim);
                // The adapter is refreshed only after the 200 ms animation, so it plays on the old
                // row before the data rebinds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapter();
                    }
                }, anim.getDuration());

            }
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,int position, long id) {
		// Stops at the first of these that closes something; only with nothing closed does the
		// long press toggle the row menu. The addition panel is not checked here.
		if(!hideSettingsMenu() && !hideListMenu() && !saveListName())
		{
            ProductHolder product = (ProductHolder)view.getTag();
            if(product != null && !product.isSeparator)
            {
                switchProductMenu(view, product.menu.getVisibility() != View.VISIBLE);
            }


		}
        // Always consumed, so no item click follows the long press.
        return true;
	}
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(v.isEnabled())
        {

            // Assumes each view's background is a TransitionDrawable; otherwise the cast throws.
            // The header switcher uses the list menu button's background so both highlight
            // together.
            TransitionDrawable cd;
            if(v.getId() == R.id.list_header_switcher)
            {
                cd = (TransitionDrawable) _btnListMenu.getBackground();
            }
            else
            {
                cd = (TransitionDrawable) v.getBackground();
            }


            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:

                    // Press highlight starts at once; release or cancel fades it back over 100 ms.
                    cd.startTransition(0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    cd.reverseTransition(100);
                    break;
            }
        }
        // Returning false lets click and long-click listeners still receive the event.
        return false;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.list_back:
			{
				hideProductMenu();
				hideSettingsMenu();
				hideListMenu();
				saveListName();
				break;
			}
			case R.id.list_menu_button:
			{
				// While the name is being edited the menu button commits the new name rather than
				// opening the menu.
				if(!_listNameET.hasFocus())
				{
					changeListMenu();
					break;
				}
				else
				{
					saveListName();
					break;
				}
			}
			case R.id.list_header_switcher:
			{
				changeListMenu();
				break;
			}
			case R.id.list_btn_settings_menu:
			{
				changeSettingsMenu();
				break;
			}
			case R.id.list_btn_new_item	: 
			{
				showAdditionalPanel();
				break;
			}
			case R.id.list_btn_unique_list	: 
			{
                // Disabled to stop a second tap opening the screen twice; onResume enables it
                // again. The zero-delay post runs the launch after this click finishes.
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openUniqueList();
                    }
                }, 0);

				break;
			}
			case R.id.list_btn_unique_list2	: 
			{
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openUniqueList();
                    }
                },0);

				break;
			}
			case R.id.list_top_empty_area :
			{
                hideAdditionalPanel();
				break;
			}
			case R.id.list_hinter: 
			{
                hideAdditionalPanel();
				break;
			}

			case R.id.list_btn_add_amount	:
			{
                // Appends the separator so the user types an amount next, e.g. "Milk" becomes
                // "Milk : " with the cursor at the end.
                if(!_isDisabledAmount)
                {
                    String currentString =_new_item.getText().toString()+LONG_PRODUCT_SEPARATOR;
                    _new_item.setText(currentString);
                    _new_item.setSelection(currentString.length());
                }
				break;
			}
		}
	}

    @Override
    public boolean onLongClick(View v) {
        // Closing panels first also commits any name edit in progress, so the switcher is back on
        // the text view when onEditListName checks it.
        hidePanels();
        switch (v.getId())
        {
            case R.id.list_header_switcher :
                onEditListName();
                break;
        }
        return true;
    }
    private void openUniqueList()
    {
        hidePanels();
        Intent intent = new Intent(_context, UniqueActivity.class);
        intent.putExtra("listId",_listId);
        startActivity(intent);
        // Zoom transition on entry, none for the exiting screen.
        getActivity().overridePendingTransition(R.anim.zoom_enter,0);

    }
	
	/**
	 * Switches the header from text to editor only when the text view is showing. The default list
	 * name is replaced by an empty field so the user types a fresh name, e.g. a list still holding
	 * that name opens blank.
	 */
	private void onEditListName()
	{
		if(_listNameSwitcher.getCurrentView() == _listNameTV)
		{
			String name = _listNameTV.getText().toString();
			_listNameSwitcher.showNext();
			_listNameET.setText(name.equals(_context.getString(R.string.default_list_name))?"":name);
			_listNameET.requestFocus();
			_listNameET.setSelection(_listNameET.getText().length());
			_imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}	
	}
    /**
     * Opens the product editor with list, group and id, plus the name rebuilt in the same "name :
     * amount" form the addition panel uses; a row with amount "2" and name "Milk" sends "Milk :
     * 2", one with no amount sends just the name.
     */
    private void onEditListItem(View view)
    {
        ProductHolder product = (ProductHolder)view.getTag();
        Intent intent = new Intent(_context, ProductEditorActivity.class);

        intent.putExtra("listId",_listId);
        intent.putExtra("group",product.group);
        intent.putExtra("productId",product.id);

        String name = product.name.getText().toString();
        String amount = product.amount.getText().toString();

        if(!amount.equals(""))
        {
            name+=LONG_PRODUCT_SEPARATOR+amount;
        }

        intent.putExtra("productName",name);

        startActivity(intent);
    }
    /**
     * Shows the keyboard when the new-item field gains focus and hides it when focus leaves.
     */
    @Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {

			case R.id.list_new_item	: {
                if(hasFocus)
                {
                    _imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
				else _imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
			}
		}
		
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId())
		{
			case R.id.list_name_et	: 
			{
				// The name is saved on the Done action, on a null event, or on an Enter key-down.
				if(actionId==EditorInfo.IME_ACTION_DONE || event==null || (event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_ENTER))
				{
					saveListName();
				}
				break;				
			}
			case R.id.list_new_item : 
			{
				// Unlike the name editor, the action id is ignored here: only a null event or an
				// Enter key-down adds the product.
				if(event==null || (event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_ENTER))
				{
					addNewProduct();
				}
				break;
			}
		}
		// Always consumed, so the editor does not run its own default action.
		return true;
	}

	/**
	 * Lets the host close every panel and learn whether any was open.
	 */
	public boolean isHideKnowPanels() {

		return hidePanels();
	}
	/**
	 * Fills the field as "name : " so the amount comes next, clears the hints, and checks the
	 * stored group of that name. The setText fires onTextChanged, but since the text now holds the
	 * separator, changeGroup leaves the group alone and changeHinter keeps the hints empty.
	 */
	@Override
	public void onSelectedHint(CharSequence productName, int group) {
        String currentString =productName + LONG_PRODUCT_SEPARATOR;
        _new_item.setText(currentString);
        _new_item.setSelection(currentString.length());
        _hinter.setData(new String[0]);



        checkGroupButton(DataProxy.getInstance().getProductGroupByName(productName.toString()));
        _selectedHint = true;
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}
	/**
	 * Reads the field's full text and acts only when it differs from the last seen text, updating
	 * hints, group and the amount button in that order.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
        String text = _new_item.getText().toString();
        if(!_lastChangedText.equals(text))
        {
            changeHinter(text);
            changeGroup(text);
            _lastChangedText = text;
            actualizationAddAmountButton();
        }

    }

    /**
     * Empty text resets to group 0. A name without separator takes its stored group, or, when the
     * lookup gives a value of -1 or less, the group the user picked. Text with a separator keeps
     * the current group, so typing the amount does not move it.
     */
    private void changeGroup(String text)
    {
        if(text.equals(""))
        {
            checkGroupButton(0);
        }
        else if(!text.contains(SHORT_PRODUCT_SEPARATOR))
        {
            int group = DataProxy.getInstance().getProductGroupByName(text.trim());
            if(group<=-1)
            {
                group = _userChoosedGroup;
            }
            checkGroupButton(group);
        }
    }

    /**
     * Queries hints once per new prefix without separator, e.g. "mi" then "mil"; as soon as the
     * text has a separator the hints are cleared, since an amount is being typed.
     */
    private void changeHinter(String text)
    {
        if(!_lastHinterText.equals(text) && !text.contains(SHORT_PRODUCT_SEPARATOR))
        {
            _lastHinterText = text;
            _hinter.setData(DataProxy.getInstance().getProductsForHinter(text));
        }
        else if(text.contains(SHORT_PRODUCT_SEPARATOR))
        {
            _lastHinterText = text;
            _hinter.setData(new String[0]);
        }
    }

	@Override
	public void afterTextChanged(Editable s) {
		
	}

    /**
     * Unchecks the previously checked button and checks the new one, so exactly one stays checked.
     * The group must lie in 0..length-1 of GROUPS_UNQ_BACKGROUNDS, or the array index fails.
     */
    private void checkGroupButton(int group)
    {
        int position =  groupToPosition(group);

        if(position != _checkedPosition)
        {
            if(_checkedPosition != -1)
            {
                _group_buttons[_checkedPosition].setChecked(false);
            }

            _group_buttons[position].setChecked(true);
            _checkedPosition = position;
        }
    }


    /**
     * Reverses the order: with 5 entries, group 0 maps to position 4 and group 4 to position 0.
     * positionToGroup is the same formula, so the two undo each other.
     */
    private int groupToPosition(int group)
    {
        return Config.GROUPS_UNQ_BACKGROUNDS.length - group -1;
    }
    private int positionToGroup(int position)
    {
        return Config.GROUPS_UNQ_BACKGROUNDS.length - position-1;
    }
    private void actualizationAddAmountButton()
    {
        String text =  _new_item.getText().toString();
        // The button's checked state mirrors this flag; e.g. "" or "Milk : 2" set it, "Milk"
        // clears it.
        _isDisabledAmount = text.length()==0 || text.contains(SHORT_PRODUCT_SEPARATOR);
        _btnAddAmount.setChecked(_isDisabledAmount);
    }
    private void addNewProduct()
    {
        // Group and name are read before the field is cleared, because clearing fires
        // onTextChanged, which resets the checked group to 0.
        int group = positionToGroup(_checkedPosition);
        String name = _new_item.getText().toString().trim();
        _new_item.setText("");

        // Submitting an empty or blank entry closes the panel instead of adding anything.
        if(name.equals(""))
        {
            hideAdditionalPanel();
        }
        else
        {
            _userChoosedGroup =0;
            DataProxy.getInstance().addProducts(name,_listId,group);
            updateAdapter();
            if(_selectedHint)
            {
                GA.itemsAddAutocomplete();
                _selectedHint = false;
            }
            else
                GA.itemsAddManually();
        }
    }
    /**
     * Closes every panel and clears the draft caption kept on the new-item button.
     */
    public void preparationForClosing()
    {
        hidePanels();
        resetNewProductName();
    }
    private void resetNewProductName()
    {
        if(_btn_new_item!=null)
            _btn_new_item.setText("");
    }
    // Hides every panel; returns true if any of them was open
    private boolean hidePanels()
    {
        // Each call is kept in its own variable so all five run; an || chain would stop after the
        // first open panel. If only the list menu was open, con4 alone makes the result true.
        boolean con1 = hideAdditionalPanel();
        boolean con2 = hideProductMenu();
        boolean con3 = hideSettingsMenu();
        boolean con4 = hideListMenu();
        boolean con5 = saveListName();
        return con1 || con2 || con3 || con4 || con5;
    }
	/**
	 * Leaves name editing if the editor is showing. The name is stored only when non-blank and
	 * changed; a blank entry keeps the old name. Returns true whenever edit mode was left, even
	 * without a rename, so callers treat the tap as used.
	 */
	private boolean saveListName()
	{
        boolean result = false;

		if(_listNameSwitcher != null && _listNameTV != null && _listNameSwitcher.getCurrentView() != _listNameTV)
		{
			_listNameSwitcher.showNext();
			_imm.hideSoftInputFromWindow(_listNameET.getWindowToken(),0);
			String name = _listNameET.getText().toString().trim();
			
			if(!name.equals("") && !name.equals(_listNameTV.getText().toString()) )
			{
				DataProxy.getInstance().setListName(_listId, name);
                _listNameTV.setText(name);
			}
            GA.listsRename();
            result = true;
		}
        return result;
	}
	
	/**
	 * Opens the addition panel with the draft kept on the new-item button, and disables the list
	 * so rows cannot be tapped underneath it.
	 */
	private void showAdditionalPanel()
	{
        hidePanels();
        _userChoosedGroup = 0;
		String name = _btn_new_item.getText().toString();
		_panel_addition.setVisibility(View.VISIBLE);
		_new_item.setText(name);
		_new_item.requestFocus();
		_list.setEnabled(false);
	}
	/**
	 * Closed here means INVISIBLE, the state this check and showAdditionalPanel use. On closing,
	 * the typed text is kept as the button caption so reopening restores the draft.
	 */
	private boolean hideAdditionalPanel()
	{
        boolean result = true;
		if(_panel_addition == null  || _panel_addition.getVisibility() == View.INVISIBLE)
		{
			result = false;
		}
		else
		{
			_panel_addition.setVisibility(View.INVISIBLE);
			String text = _new_item.getText().toString();
			_btn_new_item.setText(text);
			_list.setEnabled(true);			
			_list.invalidate();
		}
		return result;
	}
	/**
	 * Turns a row's menu on or off and returns true if it changed anything; a null view returns
	 * false, which is what hideProductMenu gets with no open menu.
	 */
	private boolean switchProductMenu(View v, boolean needOn)
    {
        boolean result = false;

        if(v == null)
            return result;

        ProductHolder product = (ProductHolder)v.getTag();

        if(needOn)
        {
            // Closes any other row's menu first, keeping at most one open.
            hideProductMenu();

            int productNameColor = _context.getResources().getColor(R.color.menu_product_text_color_enable);


            product.menu.setVisibility(View.VISIBLE);
            // The buttons carry the holder as their tag so OnProductMenuClicker and onEditListItem
            // can find the product.
            product.edit.setOnClickListener(_productMenuClicker);
            product.edit.setTag(product);
            product.delete.setOnClickListener(_productMenuClicker);
            product.delete.setTag(product);
            product.amount.setVisibility(View.INVISIBLE);
            product.name.setTextColor(productNameColor);
            product.group_marker.setVisibility(View.INVISIBLE);
            _itemWithMenu = v;
            result = true;

        }
        else if(product.menu.getVisibility()!= View.INVISIBLE)
        {
            // The name colour is restored by purchased state, undoing the menu colour set when it
            // opened.
            int colorId = product.isPurchased? R.color.item_name_purchased_color:R.color.item_name_non_purchased_color;
            int  productNameColor = _context.getResources().getColor(colorId);
            product.menu.setVisibility(View.INVISIBLE);
            product.amount.setVisibility(View.VISIBLE);
            product.name.setTextColor(productNameColor);
            product.group_marker.setVisibility(View.VISIBLE);
            product.name.setTextColor(productNameColor);
            product.group_marker.setVisibility(View.VISIBLE);
            _itemWithMenu = null;
            result =true;
        }
        return result;
    }
    private boolean hideProductMenu()
    {
        return switchProductMenu(_itemWithMenu,false);
    }

    /**
     * Toggles the settings menu; showing it also closes all other panels.
     */
    public void changeSettingsMenu()
    {
        if(_settingsMenu.getVisibility() == View.VISIBLE)
        {
            hideSettingsMenu();
        }
        else
        {
            showSettingsMenu();
        }
    }
	private void showSettingsMenu()
	{
		hidePanels();
        _newListSMItem.setIsProVersion(_isFullMode);
        // New lists need full mode and fewer than 8 existing lists.
        _newListSMItem.setEnabled(_isFullMode && DataProxy.getInstance().getNumLists()<8);
        // The pro upsell entry shows only in lite mode.
        _aboutProSMItem.setVisibility(_isFullMode? View.GONE : View.VISIBLE);
        _settingsMenu.setVisibility(View.VISIBLE);
	}
	
	private boolean hideSettingsMenu()
	{
		boolean result = true;
		if(_settingsMenu == null  || _settingsMenu.getVisibility() == View.INVISIBLE)
		{
			result = false;
		}
		else
		{
			_settingsMenu.setVisibility(View.INVISIBLE);
		}
		return result;		
	}

	/**
	 * Toggles the list menu. After opening it, reports the last sync result once: -1 gives the
	 * network message, 200 shows nothing and returns, any other code gives the sync error message.
	 * The stored code is then set to 200 so the icon hides and the same failure is not reported
	 * again.
	 */
	private void changeListMenu()
    {
        if(_listMenu.getVisibility() == View.VISIBLE)
        {
            hideListMenu();
        }
        else
        {
            showListMenu();

            String message="";


            switch (_appManager.getPreference().getLastSyncStatusCode())
            {
                case -1:
                    message = _context.getResources().getString(R.string.error_network_message);
                    break;
                case  HttpURLConnection.HTTP_OK:

                    return;
                default:
                    message = _context.getResources().getString(R.string.notify_error_sync);
                    break;
            }
            _appManager.showDisplayNotify(message);

            _appManager.getPreference().setLastSyncStatusCode(HttpURLConnection.HTTP_OK);
            updateErrorStatus();
        }
    }
	private void showListMenu()
	{
		hidePanels();
        _sendLMItem.setIsProVersion(_isFullMode);
		// Sharing needs full mode and at least one unpurchased product; duplication uses the same
		// limit of 8 lists as new lists, and clearing needs a purchased product.
		_sendLMItem.setEnabled(_isFullMode && _adapter.getNonPurchasedCount()>0);
        _dublicateLMItem.setIsProVersion(_isFullMode);
        _dublicateLMItem.setEnabled(_isFullMode && DataProxy.getInstance().getNumLists()<8);
		_clearListLMItem.setEnabled(_adapter.getPurchasedCount() > 0);
		_listMenu.setVisibility(View.VISIBLE);
	}	
	

	private boolean hideListMenu()
	{
		boolean result = true;
		if(_listMenu == null || _listMenu.getVisibility() == View.INVISIBLE)
		{
			result = false;
		}
		else
		{
			_listMenu.setVisibility(View.INVISIBLE);
		}
		return result;
	}
	/**
	 * Titles the upsell dialog with the menu item that was tapped; no-op in full mode, where no
	 * dialog exists.
	 */
	private void showLiteModeDialog(CharSequence title)
    {
        if(_liteModeDialog !=null)
        {
            _liteModeDialog.setTitle(title);
            _liteModeDialog.show();
        }

    }
    private void showAboutFullVersion()
    {
        startActivity(new Intent(_context, AboutPaidActivity.class));
        getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
    }

    /**
     * Removes the list's purchased products, then reloads the rows.
     */
    private void clearPurchasedProducts()
    {
        DataProxy.getInstance().clearPurchasedProductsInList(_listId);
        updateAdapter();
    }

	/**
	 * Handles the edit and delete buttons shown by switchProductMenu; each button's tag is the
	 * row's ProductHolder.
	 */
	private class OnProductMenuClicker implements android.view.View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            // hidePanels closes the row's menu before the action runs.
            hidePanels();
            switch (v.getId()) {
                case R.id.list_item_btn_delete	:
                {
                    ProductHolder product = (ProductHolder)v.getTag();

                    // The row fades out first and the adapter reloads only after the fade, so the
                    // removal is seen.
                    DataProxy.getInstance().markForDeletionProduct(product.id);
                    Animation anim = AnimationUtils.loadAnimation(_context, R.anim.splash_fade_out);
                    product.group_marker.setVisibility(View.INVISIBLE);
                    product.amount.setVisibility(View.INVISIBLE);
                    product.menu.startAnimation(anim);
                    product.name.startAnimation(anim);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            updateAdapter();
                        }
                    }, anim.getDuration());
                    if(product.isPurchased)
                        GA.itemsDeletePurchased();
                    else
                        GA.itemsDeleteActive();
                    break;
                }
                case R.id.list_item_btn_edit	:
                {
                    // The edit button itself is passed, whose tag is the holder onEditListItem
                    // reads.
                    onEditListItem(v);
                    break;
                }
            }
        }
    }

	/**
	 * Each tap animates the item and runs the action only when the animation ends. The item stays
	 * unclickable for 1000 ms so repeated taps cannot queue duplicate actions.
	 */
	private class OnListMenuClicker implements android.view.View.OnClickListener
    {

        @Override
        public void onClick(final View view) {

            view.setClickable(false);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    view.setClickable(true);
                }
            }, 1000);

            final Animation anim = AnimationUtils.loadAnimation(_context, R.anim.alpha_out_less);
            view.startAnimation(anim);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Menus close before the action, so e.g. rename switches the header with the
                    // list menu already gone.
                    hidePanels();
                    // The item's label becomes the title of the upsell dialog in lite mode.
                    CharSequence title = (CharSequence) ((MenuItem) view).getText();
                    switch (view.getId()) {
                        case R.id.lm_rename:
                        {
                            onEditListName();
                            break;
                        }
                        case R.id.lm_send:
                        {
                            GA.listsShare();
                            if(_isFullMode)
                            {
                                _appManager.runSharingList(_context, _listId);
                            }
                            else
                            {
                                GA.proOpenShare();
                                showLiteModeDialog(title);
                            }
                            break;
                        }
                        case R.id.lm_delete:
                        {
                            ((ProductsListActivity) getActivity()).handleDeleting(getView());
                            GA.listsDelete();
                            break;
                        }
                        case R.id.lm_duplicate:
                        {
                            GA.listsDuplicate();
                            if(_isFullMode)
                            {
                                ((ProductsListActivity) getActivity()).handleCloning();
                            }
                            else
                            {
                                GA.proOpenDuplicate();
                                showLiteModeDialog(title);
                            }
                            break;
                        }
                        case R.id.lm_clear_purchased_products:
                        {
                            GA.itemsDeletePurchasedClearButton();
                            clearPurchasedProducts();
                            break;
                        }
                    }

                }
            }, anim.getDuration());
        }
    }

	/**
	 * Same pattern as the list menu: unclickable for 1000 ms, action deferred until the fade ends,
	 * panels closed first.
	 */
	private class OnSettingsMenuClicker implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(final View view) {
            view.setClickable(false);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    view.setClickable(true);
                }
            }, 1000);
            final Animation anim = AnimationUtils.loadAnimation(_context, R.anim.alpha_out_less);
            view.startAnimation(anim);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    hidePanels();
                    CharSequence title = (CharSequence) ((MenuItem) view).getText();

                    switch (view.getId()) {
                        case R.id.sm_account:
                            // Full and lite mode open different account screens.
                            startActivity(new Intent(_context, _isFullMode? AccountActivity.class : AccountLiteActivity.class));
                            getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
                            break;
                        case R.id.sm_new_list:
                            if(_isFullMode)
                            {
                                ((ProductsListActivity) getActivity()).handleNewListAdded();
                                GA.listsNew();
                                GA.listsQuantity(DataProxy.getInstance().getNumLists());
                            }
                            else
                            {
                                GA.proOpenNewList();
                                showLiteModeDialog(title);
                            }
                            break;
                        case R.id.sm_feedback:
                            GA.feedback("list_menu");
                            AppManager.instance.sendFeedback(_context);
                            break;

                        case R.id.sm_settings:
                            GA.settingsOpen();
                            startActivity(new Intent(_context, UserSettingsActivity.class));
                            getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
                            break;
                        case R.id.sm_help:
                            GA.help("list_menu");
                            startActivity(new Intent(_context, HelpsActivity.class));
                            getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
                            break;
                        case R.id.sm_about_pro:
                            GA.proOpenAbout();
                            showAboutFullVersion();
                            break;
                    }


                }
            }, anim.getDuration());
        }
    }
	
	/**
	 * The tag is the group index set in updateGroupButtons; it is also remembered as the user's
	 * pick for names with no stored group.
	 */
	private class OnGroupClicker implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            CheckButton btn  = (CheckButton)view;
            int group = (Integer)btn.getTag();
            _userChoosedGroup = group ;
            checkGroupButton(group);
        }
    }

    /**
     * Any entity update refreshes this list's rows.
     */
    private BroadcastReceiver apiBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAdapter();
        }
    };
    private BroadcastReceiver updateListBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only when this fragment's list is the current one in preferences.
            if(_listId == _appManager.getPreference().getCurrentListId())
            {
                updateAdapter();
            }
        }
    };

    private final BroadcastReceiver startProEvent = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the full-mode flag; the menus use it the next time they are shown.
            _isFullMode = Config.APP_IS_PRO();
        }
    };

    /**
     * Only the positive button does anything, opening the full-version details screen; the
     * negative button just dismisses.
     */
    private class OnLiteModeDialogClicker implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int buttonId)
        {
            switch (buttonId)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    showAboutFullVersion();
                    break;
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // A touch scroll closes any open panel.
        if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
        {
            hidePanels();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {

    }

    /**
     * Stores the status code of each sync response and updates the error icon; a response without
     * the extra stores 0, which shows the icon because it is not 200.
     */
    private BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("response_status_code",0);
            _appManager.getPreference().setLastSyncStatusCode(code);
            updateErrorStatus();
        }
    };
}
