/*
 * Shows the user's lists as swipeable pages in a pager, one ProductsListFragment per row of the
 * DataProxy lists cursor, with an indicator showing the page count. onCreate makes sure a current
 * list exists, builds the adapter over the lists cursor, opens the stored list and registers four
 * broadcast receivers that onDestroy unregisters. Page changes update _focusedPage and store the
 * selected list id, which delete, clone, back and menu handling then rely on. Adding, cloning and
 * deleting go through DataProxy, then refresh the adapter cursor and the indicator count. The
 * login receiver sets flags that the entities-update receiver and onResume read to rebuild the
 * adapter or show a toast.
 */
package com.jalvino.android.bmp.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.jalvino.android.bmp.adapters.ListPagerAdapter;
import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.database.DataProxy;
import com.jalvino.android.bmp.helpers.TimeNotificator;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.GA;
import com.jalvino.android.bmp.managers.Logger;
import com.jalvino.android.bmp.widgets.BounceBackViewPager;
import com.jalvino.android.bmp.widgets.ListsIndicator;
import com.jalvino.bmap.R;
import com.google.analytics.tracking.android.EasyTracker;

public class ProductsListActivity extends FragmentActivity {

    private BounceBackViewPager _viewPager;
    private ListPagerAdapter _listPagerAdapter;
	/**
	 * Index of the page treated as current; read from preferences in onStart, written back in
	 * onStop, and set on every page selection.
	 */
	private int _focusedPage;
    private AppManager _appManager;
    private ListsIndicator _listsIndicator;

    /**
     * Set when the user becomes unregistered; together with listsCountIsChanged it makes onResume
     * show the swipe toast once.
     */
    private boolean checkIfListsCountChanged = false;
    private boolean listsCountIsChanged = false;
    /**
     * Set when the user becomes registered, so the next entities update rebuilds the adapter even
     * if the list count is unchanged.
     */
    private boolean updateAdapterAfterLogin = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
 	    // The theme is set before super.onCreate and setContentView so inflated views pick it up.
 	    setTheme(R.style.Theme_BmpActivity);

        super.onCreate(savedInstanceState);

        Logger.d("ProductsListActivity.onCreate() user e-mail =", Config.getUserEmail(this));

        Intent intent = getIntent();
        Uri uri = intent.getData();
        EasyTracker easyTracker = EasyTracker.getInstance();
        easyTracker.setContext(this);

        // Only one source is recorded: a utm_source parameter sets the campaign to the URI path,
        // otherwise a referrer parameter is passed on as is.
        if(uri != null){
            if(uri.getQueryParameter("utm_source") != null){
                easyTracker.getTracker().setCampaign(uri.getPath());
            } else if(uri.getQueryParameter("referrer") != null){
                easyTracker.getTracker().setReferrer(uri.getQueryParameter("referrer"));
            }
        }

        _appManager = AppManager.instance;

        setContentView(R.layout.main);

        // initCurrentList may create a list when none exists, so it runs before the cursor is
        // fetched and that cursor already contains the new list.
        long currentListId = initCurrentList(); // we need first Cursor - so before init lists

        _listPagerAdapter = new ListPagerAdapter(this, getSupportFragmentManager(), DataProxy.getInstance().getListsCursor());

        _viewPager = (BounceBackViewPager) findViewById(R.id.list_pager);
        _viewPager.setAdapter(_listPagerAdapter);
        // The stored list id is mapped to its page index, so the pager opens on the list used
        // last.
        _viewPager.setCurrentItem(_listPagerAdapter.getItemPositionById(currentListId));
        _viewPager.setOnPageChangeListener(new PageChangeListener());
        int gapBetweenLists = getResources().getDimensionPixelSize(R.dimen.gap_between_lists);
        _viewPager.setPageMargin(gapBetweenLists);

        _listsIndicator = (ListsIndicator) findViewById(R.id.lists_indicator);

        TimeNotificator.appLaunched(this);

        // get size of display:
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        GA.screenInfo(metrics.widthPixels + "x" + metrics.heightPixels, String.valueOf(metrics.densityDpi));

        // Runs after _listsIndicator is looked up, since updateCursor also sets the indicator's
        // section count.
        updateCursor();

        // Each receiver registered here is unregistered in onDestroy; the two sets must stay
        // paired.
        registerReceiver(apiBroadcastReceiver, new IntentFilter("com.jalvino.android.bmp.intent.action.ENTITIES_UPDATE"));

        registerReceiver(needUpdateList, new IntentFilter("com.jalvino.android.bmp.NEED_LIST_UPDATE"));

        IntentFilter filter = new IntentFilter("com.jalvino.android.bmp.LOGIN_STATUS_CHANGED");
        registerReceiver(onLoginStatusChanged, filter);

        filter = new IntentFilter("com.jalvino.android.bmp.intent.action.UPDATE_CURRENT_ADAPTER");
        registerReceiver(updateListBroadcastReceiver, filter);

        Logger.d("ProductsListActivity.onCreate", metrics.toString());
        Logger.d("ProductsListActivity.onCreate app is paid =", Boolean.valueOf(Config.APP_IS_PRO()));
        Logger.d("ProductsListActivity.onCreate app package name =", getPackageName());

    }

    /**
     * Returns the stored current list id unless none is stored (-1) or the database holds zero
     * lists; then a new list is created and its id stored. On a fresh install, -1 is stored, so a
     * list is created and its id returned.
     */
    private long initCurrentList() {
        long currentListId = _appManager.getPreference().getCurrentListId();

        if((currentListId == -1L) || (DataProxy.getInstance().getNumLists() == 0) ) {
            currentListId = DataProxy.getInstance().createNewList(false);
            saveCurrentListId(currentListId);
        }
        return currentListId;
    }

    private void saveCurrentListId(final long listId) {
        _appManager.getPreference().setCurrentListId(listId);
    }

    @Override
    public void onStart() {
        super.onStart();

        _appManager.getPreference().incrementUsedDay();
        EasyTracker.getInstance().activityStart(this);
        _focusedPage = _appManager.getPreference().getFocusedPage();
    }

    @Override
    public void onStop() {
        // Saved before stopping and restored in onStart, so the focused index survives the
        // activity going to the background.
        _appManager.getPreference().setFocusedPage(_focusedPage);
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(apiBroadcastReceiver);
        unregisterReceiver(needUpdateList);
        unregisterReceiver(onLoginStatusChanged);
        unregisterReceiver(updateListBroadcastReceiver);
        _appManager.appExit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A "listId" extra of 0 or more refreshes the lists and jumps to the last page, not to
        // that id's page; the extra is removed so later resumes don't repeat the jump.
        Intent notify_intent = getIntent();
        long listId = notify_intent.getLongExtra("listId", -1);
        if(listId > -1){
        	updateCursor();
        	moveToLastList();
        	notify_intent.removeExtra("listId");
        }
        AppManager.instance.setActivityVisible(true);

        NotificationManager _notMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        _notMgr.cancel(42); // delete notification in bar

        // The toast appears only after a logout followed by an entities update that grew the pages
        // from fewer than 2 to more than 1, and only if the user is registered now; both flags are
        // cleared either way.
        if (this.checkIfListsCountChanged && this.listsCountIsChanged) {
            if(_appManager.getPreference().getIsRegistered()) {
                Toast toast = Toast.makeText(this, getResources().getText(R.string.toast_swipe_message), Toast.LENGTH_LONG);
                toast.show();
            }
            this.checkIfListsCountChanged = false;
            this.listsCountIsChanged = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppManager.instance.setActivityVisible(false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu preparation is passed to the fragment of the focused page; if it can't be obtained,
        // only an error line is printed.
        ProductsListFragment currentListFragment = getCurrentFragment();
        if(currentListFragment != null){
            currentListFragment.changeSettingsMenu();
        } else{
            System.err.println("ProductsListActivity::onPrepareOptionsMenu - getCurrentFragment() is null");
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public void handleNewListAdded() {

    	// New lists are added only while fewer than 8 exist; at 8 the call does nothing.
    	if (DataProxy.getInstance().getNumLists() < 8) {
            DataProxy.getInstance().createNewList(true);
            updateCursor();
            moveToLastList();
    	}
	}

    private void moveToLastList() {
        // Posting defers the page change to a later turn of the message loop, after the adapter
        // has handled the data change.
        Handler hn = new Handler();
        hn.post(new Runnable() {
            public void run() {
                _viewPager.setCurrentItem(_listPagerAdapter.getCount() - 1, true);
            }
        });

    }

	/**
	 * Swaps in a fresh lists cursor, notifies the pager and resizes the indicator to the new page
	 * count.
	 */
	private void updateCursor() {
        _listPagerAdapter.changeCursor(DataProxy.getInstance().getListsCursor());
        _listPagerAdapter.notifyDataSetChanged();
        _listsIndicator.setSectionsCount(_listPagerAdapter.getCount());
    }

    /**
     * Handling delete button in each list
     *
     * @param view the clicked view
     */
	public void handleDeleting(View view) {
        // The child-view count is checked before deleting, to tell DataProxy whether this is the
        // last list.
        final boolean theOnlyList = _viewPager.getChildCount() == 1;
        // The list id is read at the old index before _focusedPage moves back one page, clamped at
        // 0: deleting page 2 focuses page 1, deleting page 0 stays on 0.
        long thisListId = _listPagerAdapter.getInternalId(_focusedPage);
        if((--_focusedPage) < 0){
        	_focusedPage = 0;
        }
        DataProxy.getInstance().markForDeletionList(thisListId, theOnlyList);
        _listPagerAdapter.deleteItem(_viewPager, _viewPager.getCurrentItem(), view);
        _listsIndicator.setSectionsCount(_listPagerAdapter.getCount());

        _viewPager.setCurrentItem(_focusedPage, true);
    }

    public void handleCloning() {

        if (DataProxy.getInstance().getNumLists() < 8) {
            // The clone runs on a worker thread while a progress dialog is shown; adapter and
            // pager changes are sent back to the UI thread.
            final ProgressDialog pd = ProgressDialog.show(ProductsListActivity.this, null, null);

            new Thread() {
                @Override
                public void run() {
                    try {
                        long listId = _listPagerAdapter.getInternalId(_focusedPage);
                        Logger.d("ProductListActivity.handleCloning() listId =", listId, _focusedPage);
                        // An id of -1 aborts the clone unless there is exactly one page, in which
                        // case list id 1 is cloned.
                        if (listId == -1) {
                            if (_listPagerAdapter.getCount() != 1) {
                                pd.dismiss();
                                return;
                            }
                            listId = 1; // for clone mission
                        }
                        final long new_list_id = DataProxy.getInstance().cloneList(listId);
                        pd.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _listPagerAdapter.changeCursor(DataProxy.getInstance().getListsCursor());
                                Handler hn = new Handler();
                                // The page move is posted so it runs after the cursor change has
                                // been applied, letting getItemPositionById find the new list.
                                hn.post(new Runnable() {
                                    public void run() {
                                        _viewPager.setCurrentItem(_listPagerAdapter.getItemPositionById(new_list_id),true);
                                    }
                                });
                                _listsIndicator.setSectionsCount(_listPagerAdapter.getCount());
                            }
                        });
                    } catch (Exception e) {
                        Logger.d("ProductListActivity.handleCloning() exception =", e.toString());
                        Logger.d("ProductListActivity.handleCloning() exception =", e.getStackTrace());
                        pd.dismiss();
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    @Override
    public void onBackPressed() {
        ProductsListFragment pListFragment = getCurrentFragment();
        // Back is consumed when the current fragment's isHideKnowPanels returns true; otherwise
        // the activity finishes.
        if(pListFragment != null && pListFragment.isHideKnowPanels()){
            // do nothing
        } else {
            this.finish();
        }
    }

    /**
     * Fetches the focused page's fragment through instantiateItem; an IllegalStateException is
     * swallowed and yields null, so every caller checks for null.
     */
    private ProductsListFragment getCurrentFragment() {
        ProductsListFragment listFragment = null;
        try{
            listFragment = (ProductsListFragment) _listPagerAdapter.instantiateItem(_viewPager, _focusedPage);
        } catch (IllegalStateException exc){
            // todo this is workaround
        }
        return listFragment;
    }

    /**
     * Same lookup as getCurrentFragment, but the page index comes from the list id.
     */
    private ProductsListFragment getFragmentByListId(long listId) {
        ProductsListFragment listFragment = null;
        try{
            listFragment = (ProductsListFragment) _listPagerAdapter.instantiateItem(_viewPager, _listPagerAdapter.getPositionByListId(listId));
        } catch(IllegalStateException exc){
            // fragment not available, null is returned
        }
        return listFragment;
    }

    /**
     * On an entities update, refreshes the cursor and makes sure a current list exists. If the
     * page count changed or a login is pending, the adapter is rebuilt and the pager reset to the
     * current list. Going from 1 page to 3 also sets listsCountIsChanged for the toast in
     * onResume.
     */
    private BroadcastReceiver apiBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int listsCountBefore = _listPagerAdapter.getCount();
            updateCursor();
            long selectedList = initCurrentList();
            if ((listsCountBefore != _listPagerAdapter.getCount()) || updateAdapterAfterLogin){
                updateAdapterAfterLogin = false;
                _listPagerAdapter = new ListPagerAdapter(ProductsListActivity.this, getSupportFragmentManager(),
                        DataProxy.getInstance().getListsCursor());

                _viewPager.setAdapter(_listPagerAdapter);
                _viewPager.setCurrentItem(_listPagerAdapter.getItemPositionById(selectedList));
                if (listsCountBefore < 2 && _listPagerAdapter.getCount() > 1){
                    listsCountIsChanged = true;
                }
            }
        }
    };

    /**
     * Refreshes only the fragment of the list named in the "listId" extra (default -1), and only
     * if that fragment can be obtained.
     */
    private BroadcastReceiver needUpdateList = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long listId = intent.getLongExtra("listId", -1);
            // look up ListFragment with ID - listId

            ProductsListFragment listFragment = getFragmentByListId(listId);
            if(listFragment != null){
                listFragment.updateAdapter();
            }
        }
    };

    /**
     * A logout arms the toast check in onResume; a login makes the next entities update rebuild
     * the adapter.
     */
    private final BroadcastReceiver onLoginStatusChanged = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!_appManager.getPreference().getIsRegistered()) {
                checkIfListsCountChanged = true;
            } else {
                updateAdapterAfterLogin = true;
            }
        }
    };

    /**
     * Refreshes the focused page's fragment, if it can be obtained.
     */
    private BroadcastReceiver updateListBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ProductsListFragment currentListFragment = getCurrentFragment();
            if(currentListFragment != null){
                currentListFragment.updateAdapter();
            }
        }
    };

    /**
     * Order matters: the old fragment is fetched and told to prepare for closing while
     * _focusedPage still points at it. Only then does the index move, and the new list id is
     * stored so initCurrentList reopens it later.
     */
    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int newPosition) {
            // hide previous panels
            ProductsListFragment pListFragment = getCurrentFragment();
            if(pListFragment != null){
                pListFragment.preparationForClosing();
            }

            _focusedPage = newPosition;
            saveCurrentListId(_listPagerAdapter.getInternalId(_focusedPage));

            pListFragment = getCurrentFragment();
            if(pListFragment != null){
                pListFragment.updateAdapter();
            }
        }
    }

    /**
     * Maps a list id to its page index through the adapter; used by code outside this activity.
     */
    public int getListPosition(long listId) {
        return _listPagerAdapter.getPositionByListId(listId);
    }

}
