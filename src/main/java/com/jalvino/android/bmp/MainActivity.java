/*
 * Runs the main screen: one fragment container whose pages are built by createFragment and swapped
 * through openFragment, plus a left drawer with lists, menu and account actions and a right drawer
 * with dictionary items. After each page switch, onFragmentChanged brings the drawers, toolbar
 * colours, menu items and list header in line with the page type. A drawer menu click only records
 * a view id, and the toggle's onDrawerClosed runs the matching action once the left drawer has
 * closed. EventBus handlers, registered from onStart to onStop, drive list refreshes, sync
 * progress, banners and logout. Logout can wait through logoutPending for a sync parse to finish,
 * then resets the database and calls the server, whose callback ends in onSignedOut whatever the
 * outcome.
 */
package com.jalvino.android.bmp;

import app.ads.AdManager;
import app.ads.AdUnit;
import analytics.Analytics;
import analytics.InputState;
import app.api.ApiCallback;
import app.api.ApiRequests;
import app.inapp.InAppManager;
import com.jalvino.android.bmp.dialogs.DialogFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.jalvino.android.bmp.events.AdsChangedEvent;
import com.jalvino.android.bmp.events.AccEvent;
import com.jalvino.android.bmp.events.ChangeListEvent;
import com.jalvino.android.bmp.events.NeedOpenListEvent;
import com.jalvino.android.bmp.events.SyncGetFinishedEvent;
import com.jalvino.android.bmp.events.ChangeRestrictionsEvent;
import com.jalvino.android.bmp.events.UnauthorizedUserEvent;
import com.jalvino.android.bmp.events.SyncRequestEvent;
import app.account.AccountFragment;
import app.account.DevSettingsFragment;
import app.account.InAppFragment;
import app.account.ListFragment;
import app.account.ListNameFragment;
import app.account.ProductFragment;
import app.account.SettingsFragment;
import com.jalvino.android.bmp.fragments.SharingFragment;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.jalvino.android.bmp.log.Logger;
import app.core.AccountHelper;
import app.core.AppManager;
import app.core.CrashReporter;
import app.core.DictionaryManager;
import app.core.ListManager;
import app.core.ResourceProvider;
import app.core.RevisionManager;
import app.core.RightsManager;
import app.core.SharedData;
import app.core.StatusListener;
import protection.Protector;
import tracking.EventTracker;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvino.android.bmp.core.FrmActivity;
import com.jalvino.android.bmp.core.Page;
import com.jalvino.android.bmp.db.DB;
import com.jalvino.android.bmp.db.sync.ISyncManager;
import com.jalvino.android.bmp.db.sync.SyncParser;
import com.jalvino.android.bmp.db.tables.TEmail;
import com.jalvino.android.bmp.db.tables.TField;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.managers.SyncStatusManager;
import com.jalvino.android.bmp.managers.UserManager;
import com.jalvino.android.bmp.push.TokenManager;
import com.jalvino.android.bmp.utils.GroupColors;
import com.jalvino.android.bmp.utils.DaysUtils;
import com.jalvino.android.bmp.views.BmpUnqListTab;
import com.jalvino.android.bmp.views.GroupViewer;
import com.jalvino.android.bmp.views.IndexScroller;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.yandex.metrica.YandexMetrica;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends FrmActivity implements StatusListener {

	/**
	 * Marker stored in pendingMenuId meaning "open the list in pendingArgs" rather than run a menu
	 * action; -1 means nothing is pending, so this value must stay distinct from -1 and from every
	 * id handled in onDrawerClosed.
	 */
	private final int noOpenRequest = -2;

	private AppBarLayout appBar;
	private View statusBarSpacer;
	private View fragmentContainer;

	private EditText searchField;

	// List header
	private View sourceRow;
	private View loadingView;
	private TextView sourceHostText;
	private TextView titleText;
	private TextView subtitleText;
	private TextView statusText;
	private DilatingDotsProgressBar progressBar;

	// App manager & network state monitor
	private AppManager syncService;
	/**
	 * Created at the end of onCreate with the registration flag read then, and destroyed in
	 * onDestroy.
	 */
	private SyncStatusManager syncMonitor;
	/**
	 * Set by sendLogout when a sync response is still being parsed; the SyncGetFinishedEvent
	 * handler consumes it and runs performLogout instead of refreshing the list.
	 */
	private boolean logoutPending = false;

	// Navigation drawer
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * View id of the drawer item last clicked, or noOpenRequest, or -1 when nothing waits; read
	 * and reset to -1 by onDrawerClosed.
	 */
	private int pendingMenuId = -1;
	/**
	 * Arguments for the deferred List page when pendingMenuId is noOpenRequest; it holds the same
	 * Bundle object the NeedOpenListEvent carried.
	 */
	private Bundle pendingArgs;

	// Drawer: main panel
	private View headerImage;
	private View signInHeader, accountHeader;
	private View drawerListPanel, drawerAccountPanel;
	/**
	 * True while the list panel is visible and the account panel hidden; onToggleAccountPanel
	 * flips it and onSignedOut sets it back to true along with the list panel.
	 */
	private boolean drawerListShown = true;
	private TextView addButton;
	private View freeUserView, upgradeView, premiumUserView;
	private TextView accountNameText;
	private ImageView accountIcon;

	// Drawer: dictionary panel
	private View sortHeaderView;

	// Dialogs
	private Dialog groupDialog, deleteListDialog, removeListDialog;

	/**
	 * Read by onCreateOptionsMenu for every item and by onPrepareOptionsMenu for the share item;
	 * change it only through setMenuItemsVisible so the menu is rebuilt.
	 */
	private boolean menuItemsVisible = true;
	/**
	 * True until the first onResume finishes, so that first resume skips
	 * RightsManager.refreshRights.
	 */
	private boolean firstStart = true;

	public CrashReporter crashReporter;

	// Advertisement
	private boolean bannerPending = false;
	/**
	 * Id of the last banner shown; showBannerView returns early for the same id, so each banner id
	 * opens its dialog at most once per activity instance.
	 */
	private String shownBannerId = "";

	public Analytics analytics;
	/**
	 * Marks a logout forced by the server or by the SharedData flag: performLogout then skips
	 * uploading unsynced data, and onSignedOut shows the signed-out dialog and clears it.
	 */
	private boolean logoutRequested = false;

	// Fragment container & FAB buttons
	private int bottomMarginBase;
	private ViewGroup contentContainer;
	private FloatingActionButton addFab;
	private FloatingActionButton secondaryFab;
	/**
	 * Last status reported to onStatusChanged; updateSyncStatus reads it whenever the page or list
	 * header is refreshed.
	 */
	private StatusListener.SyncStatus syncStatus = StatusListener.SyncStatus.INVISIBLE;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Protector.attach(this);
		super.onCreate(savedInstanceState);

		// Injection must come first: analytics and crashReporter are injected fields passed to
		// AppManager.start, and trackAppStart uses analytics.
		App.appComponent.inject(this);
		// AppManager.instance is read only after start, so syncService refers to the instance that
		// start set up.
		AppManager.start(this, analytics, crashReporter);
		syncService = AppManager.instance;

		analytics.trackAppStart();

		setContentView(R.layout.activity_main);
		// Registers the container id with FrmActivity, which places the pages built by
		// createFragment inside it.
		setFragmentContainer(R.id.fragment_container);

		appBar = (AppBarLayout) findViewById(R.id.app_bar);
		statusBarSpacer = findViewById(R.id.status_bar_spacer);
		// Every insets dispatch resizes the spacer through onApplyInsets, so the status bar area
		// follows the current top inset.
		statusBarSpacer.setOnApplyWindowInsetsListener((v, insets) -> onApplyInsets(v, insets));

		fragmentContainer = findViewById(R.id.fragment_container);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Depends on the toolbar's fourth child being a TextView; a different child order in the
		// layout would make this cast throw.
		TextView titleView = (TextView) toolbar.getChildAt(3);
		titleView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		titleView.setOnLongClickListener(titleLongClickListener);
		// Each title view shares the same pair of listeners: a click opens the current list's
		// source URL and a long click opens the list name screen on list pages.
		titleView.setOnClickListener(sourceLinkListener);

		searchField = findViewById(R.id.title_input);

		// List header
		sourceRow = findViewById(R.id.title_url_row);
		loadingView = findViewById(R.id.title_wait_row);

		sourceHostText = findViewById(R.id.title_host);
		sourceHostText.setOnClickListener(sourceLinkListener);
		sourceHostText.setOnLongClickListener(titleLongClickListener);

		titleText = findViewById(R.id.title_text);
		titleText.setOnClickListener(sourceLinkListener);
		titleText.setOnLongClickListener(titleLongClickListener);

		subtitleText = findViewById(R.id.title_text_small);
		subtitleText.setOnClickListener(sourceLinkListener);
		subtitleText.setOnLongClickListener(titleLongClickListener);

		statusText = findViewById(R.id.title_status);
		progressBar = findViewById(R.id.progress_dots);

		drawerLayout = findViewById(R.id.drawer_layout);
		// Besides the hamburger toggle, this subclass runs deferred menu actions on close and
		// refreshes drawer content once per opening gesture.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

			// These flags make onDrawerSlide refresh each panel once per slide sequence instead of
			// on every offset change; onDrawerClosed sets them again for the matching view id.
			private boolean accountPanelPending = true;
			private boolean checkedPending = true;

			// For view R.id.panel_left this runs the action deferred in pendingMenuId. With -1 no case
			// matches and nothing runs; with noOpenRequest the list in pendingArgs is opened.
			// Resetting to -1 afterwards keeps a later call from repeating the same action.
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);

				switch (drawerView.getId()) {
					case R.id.panel_left:

						// Re-arms the one-time refresh in onDrawerSlide for the next time the left
						// drawer opens.
						accountPanelPending = true;
						// The selected menu action runs once the drawer is closed
						if (pendingMenuId != noOpenRequest) {
							switch (pendingMenuId) {
								case R.id.plm_logout:
									sendLogout();
									break;
								case R.id.plm_new_list:
									// createList returns false when no list may be created; the
									// InApp page then opens only where billing is supported, and
									// otherwise the click has no effect.
									if (ListManager.instance.createList()) {
										invalidateOptionsMenu();
										analytics.trackListCreated();
										SharedData.markListCreated();
									} else if (RightsManager.isBillingSupported()) {
										openFragment(Page.FragmentType.InApp, null);
										analytics.trackOpenInApp("new_list");
									}
									break;
								case R.id.plm_upgrade:
									openFragment(Page.FragmentType.InApp, null);
									analytics.trackOpenInApp("upgrade");
									break;
								case R.id.plm_settings:
									openFragment(Page.FragmentType.Settings, null);
									break;
								case R.id.plm_feedback:
									AppManager.instance.sendFeedback();
									break;
								case R.id.plm_buy_pro:
									openFragment(Page.FragmentType.InApp, null);
									analytics.trackOpenInApp("menu");
									break;
								case R.id.plm_help:
									openHelp();
									break;
							}
						} else
							openFragment(Page.FragmentType.List, pendingArgs);

						pendingMenuId = -1;
						break;

					case R.id.panel_right:
						// Re-arms the reload of checked product ids for the next opening of the
						// right drawer.
						checkedPending = true;
						break;
				}
			}

			// Slide callbacks arrive many times per gesture. Only the first one after each reset
			// refreshes the premium views, account header and add button, or reloads the checked
			// product ids for view R.id.panel_right.
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);

				switch (drawerView.getId()) {
					case R.id.panel_left:

						if (!accountPanelPending) {
							return;
						}
						accountPanelPending = false;

						updatePremiumViews();
						updateAccountHeader();
						updateAddButton();
						break;

					case R.id.panel_right:

						if (!checkedPending) {
							return;
						}
						checkedPending = false;

						// Feeds the dictionary the ids of checked products in the current list, so
						// the right drawer shows the state at opening time.
						DictionaryManager.instance.setItems(
								TList.getCheckedProductsId(ListManager.instance.getCurrentList()));
						break;
				}
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);
		// Run after adding the listener so the toggle indicator matches whether a drawer is
		// already open, for example after recreation.
		drawerToggle.syncState();

		// Navigation drawer: main menu
		ViewGroup drawerMenu = findViewById(R.id.panel_left);
		// Clicks on the panel background also reach menuClickListener; the panel's own id matches
		// no case in onDrawerClosed, so only closing happens.
		drawerMenu.setOnClickListener(menuClickListener);

		// Navigation drawer: panels
		headerImage = drawerMenu.findViewById(R.id.pl_header);
		headerImage.setBackground(ContextCompat.getDrawable(this, R.drawable.img_drawer_header));
		// The header image either sends unregistered users to the Account page or swaps the list
		// and account panels.
		headerImage.setOnClickListener(v -> onToggleAccountPanel(v));

		signInHeader = drawerMenu.findViewById(R.id.acc_sign_in);
		accountHeader = drawerMenu.findViewById(R.id.account_header);

		drawerListPanel = drawerMenu.findViewById(R.id.list_panel);
		drawerAccountPanel = drawerMenu.findViewById(R.id.logged_in_panel);

		accountNameText = accountHeader.findViewById(R.id.user_name);
		accountIcon = accountHeader.findViewById(R.id.account_icon);
		// Called once here so the header matches the stored registration state before the drawer
		// is first opened.
		updateAccountHeader();

		// List panel in the drawer
		RecyclerView listRecycler = drawerListPanel.findViewById(R.id.pl_lists);
		// ListManager draws the lists in this recycler from now on; list refreshes elsewhere
		// update it through ListManager.
		ListManager.instance.setRecyclerView(listRecycler);

		addButton = drawerListPanel.findViewById(R.id.plm_new_list);
		addButton.setOnClickListener(menuClickListener);
		// Sets the initial enabled look of the new list item; updateAddButton runs again on each
		// left drawer opening and after each GET sync.
		updateAddButton();

		drawerListPanel.findViewById(R.id.plm_settings).setOnClickListener(menuClickListener);
		drawerListPanel.findViewById(R.id.plm_feedback).setOnClickListener(menuClickListener);

		freeUserView = drawerListPanel.findViewById(R.id.plm_buy_pro);
		freeUserView.setOnClickListener(menuClickListener);
		drawerListPanel.findViewById(R.id.plm_help).setOnClickListener(menuClickListener);

		// Account panel in the drawer
		drawerAccountPanel.findViewById(R.id.plm_logout).setOnClickListener(menuClickListener); // Logout button
		// Account deletion goes through showSignOutDialog first; only its positive button reaches
		// deleteAccount.
		drawerAccountPanel.findViewById(R.id.plm_delete_account).setOnClickListener(v -> onSignOutClick(v));

		upgradeView = drawerAccountPanel.findViewById(R.id.plm_upgrade);
		upgradeView.setOnClickListener(menuClickListener);
		premiumUserView = drawerAccountPanel.findViewById(R.id.plm_user_pro);

		drawerAccountPanel.findViewById(R.id.plm_desktop).setOnClickListener(v -> onOpenAppLinkClick(v));

		// Dictionary panel in the drawer
		ViewGroup dictionaryMenu = findViewById(R.id.panel_right);
		sortHeaderView = dictionaryMenu.findViewById(R.id.pr_header);

		RecyclerView dictionaryList = dictionaryMenu.findViewById(R.id.pr_list);
		// Items in the dictionary list can show a context menu from long presses.
		registerForContextMenu(dictionaryList);
		DictionaryManager.instance.setupRecycler(dictionaryList,
				(IndexScroller) dictionaryMenu.findViewById(R.id.pr_index_scroller));

		TabLayout sortTabs = dictionaryMenu.findViewById(R.id.pr_tabs);
		// Tabs are added in a fixed order, and setSortMode receives both the tab position and tag,
		// so position 0 is alphabet, 1 is colour and 2 is favourite.
		sortTabs.addTab(sortTabs.newTab()
				.setCustomView(new BmpUnqListTab(this).setIconResource(R.drawable.sort_alphabet))
				.setTag("sort_dictionary_alphabet"));
		sortTabs.addTab(sortTabs.newTab()
				.setCustomView(new BmpUnqListTab(this).setIconResource(R.drawable.sort_group))
				.setTag("sort_dictionary_color"));
		sortTabs.addTab(sortTabs.newTab()
				.setCustomView(new BmpUnqListTab(this).setIconResource(R.drawable.sort_favorite))
				.setTag("sort_dictionary_favorite"));
		sortTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The custom tab view's selected state follows the tab's, so its icon can show
				// which sort mode is active.
				tab.getCustomView().setSelected(true);
				DictionaryManager.instance.setSortMode(tab.getPosition(), (String) tab.getTag());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				tab.getCustomView().setSelected(false);
			}
		});

		// Content container & FAB buttons
		contentContainer = findViewById(R.id.fab_panel);

		addFab = contentContainer.findViewById(R.id.fab_add);
		addFab.setOnClickListener(v -> onAddProductClick(v));

		ViewGroup.MarginLayoutParams contentMargins =
				(ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
		// Read before any call to setBottomMargin has changed it.
		bottomMarginBase = contentMargins.bottomMargin;

		secondaryFab = contentContainer.findViewById(R.id.fab_dictionary);
		secondaryFab.setBackgroundTintList(ColorStateList.valueOf(-1));
		secondaryFab.setOnClickListener(v -> onClearCheckedClick(v));

		// The activity, which implements StatusListener, is handed to the monitor together with
		// the registration state at creation.
		syncMonitor = new SyncStatusManager(this, this, SharedData.isRegistered());

		getWindow().setBackgroundDrawableResource(R.color.window_background);
		// Clears the reopen flag, so during onStart after creation the List page opens only if the
		// container is empty.
		SharedData.setReopenListRequired(false);

		// May show a banner dialog right away when an ad provider has a full page view ready.
		showBannerAd();
	}

	/**
	 * For unregistered users the header opens the Account page instead; registered users toggle
	 * between the two panels, with the arrow icon pointing up while the account panel is shown.
	 */
	private void onToggleAccountPanel(View v) {
		if (!SharedData.isRegistered()) {
			openFragment(Page.FragmentType.Account, null);
			return;
		}

		if (drawerListShown) {
			drawerListPanel.setVisibility(View.GONE);
			drawerAccountPanel.setVisibility(View.VISIBLE);
			accountIcon.setImageResource(R.drawable.round_arrow_drop_up);
		} else {
			drawerListPanel.setVisibility(View.VISIBLE);
			drawerAccountPanel.setVisibility(View.GONE);
			accountIcon.setImageResource(R.drawable.round_arrow_drop_down);
		}
		drawerListShown = !drawerListShown;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Every item starts with the same visibility; onPrepareOptionsMenu may then change the
		// share item while items are visible.
		for (int i = 0; i < menu.size(); i++)
			menu.getItem(i).setVisible(menuItemsVisible);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Shuts down the app manager and the sync monitor before the activity itself is torn down.
		syncService.exitApp();
		syncMonitor.destroy();
		super.onDestroy();
	}

	@Subscribe
	public void onEvent(AccEvent event) {
		// RESET only refreshes lists; every other status is handled as a sign-in: the push token,
		// purchases or rights are refreshed, and a forced sync uploads with PUT when unsynced
		// local data exists and downloads with GET otherwise.
		if (event.status == AccEvent.Status.RESET) {
			ListManager.instance.refresh();
			refreshListFragment();
		} else {
			TokenManager.instance.refreshToken();
			if (RightsManager.isBillingSupported())
				InAppManager.instance.refreshPurchases();
			else {
				RightsManager.loadRights();
			}
			syncService.syncManager.sync(ISyncManager.Mode.FORCED, TField.hasNonSyncedData() ?
					ISyncManager.Method.PUT : ISyncManager.Method.GET);
		}
	}

	@Subscribe
	public void onEvent(AdsChangedEvent event) {
		// While the Account page is in the container, the banner waits in bannerPending;
		// onFragmentChanged shows it when the user returns from Account to List.
		Fragment fr = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (fr instanceof AccountFragment) {
			bannerPending = true;
		} else showBannerAd();
	}

	@Subscribe
	public void onEvent(ChangeRestrictionsEvent event) {
		updatePremiumViews();

		// A discount banner is loaded only when the restrictions carry the discountBannerId key,
		// and the time of that load is stored first.
		if (event.restrictions.names().contains("discountBannerId")) {
			SharedData.setDiscountBannerTime(DaysUtils.formatTime(System.currentTimeMillis()));
			String discountBannerId = event.restrictions.get("discountBannerId").asString();
			loadDiscountBanner(discountBannerId);
		}
	}

	@Subscribe
	public void onEvent(NeedOpenListEvent event) {
		// The event's own bundle is reused and gains a FROM entry. When the condition on 8388611
		// holds, opening is deferred through noOpenRequest to onDrawerClosed, which reads
		// pendingArgs at that point.
		pendingArgs = event.bundle;
		pendingArgs.putString("FROM", "MainActivity.onNeedOpenList()");
		if (drawerLayout.isDrawerOpen(8388611)) {
			pendingMenuId = noOpenRequest;
			drawerLayout.closeDrawer(8388611);
		} else
			openFragment(Page.FragmentType.List, pendingArgs);
	}

	@Subscribe
	public void onEvent(SyncRequestEvent event) {
		showProgress();
	}

	@Subscribe
	public void onEvent(SyncGetFinishedEvent event) {
		// Runs after each finished GET sync: the add button and drawer toggle refresh in both
		// branches, and the list refresh is skipped when a postponed logout is about to reset the
		// database.
		updateAddButton();
		updateDrawerToggle();

		if (logoutPending) {
			logoutPending = false;
			performLogout();
		} else {
			ListManager.instance.refresh();
			refreshListFragment();
		}

		// Hidden in both branches; onSignedOut hides it again once the logout request answers.
		hideProgress();
	}

	@Subscribe
	public void onEvent(UnauthorizedUserEvent event) {
		// Setting the flag before sendLogout makes performLogout drop unsynced data and
		// onSignedOut show the signed-out dialog.
		logoutRequested = true;
		sendLogout();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the Branch session started in onStart read the new
		// intent's data.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TList currentList = ListManager.instance.getCurrentList();

		switch (item.getItemId()) {
			case R.id.menu_clear:
				// menu_clear shows the dialog that clears purchased products, while menu_delete
				// shows the one that removes the whole list.
				showDeleteListDialog(currentList);
				break;

			case R.id.menu_delete:
				showRemoveListDialog(currentList);
				break;

			case R.id.menu_duplicate:
				ListManager.instance.copyList(currentList);
				// Rebuilding the menu lets onPrepareOptionsMenu recheck the duplicate item against
				// the new list count.
				invalidateOptionsMenu();
				analytics.trackListCopied();
				break;

			case R.id.menu_send:
				ListManager.instance.shareList(currentList, this);
				analytics.trackListShared();
				break;

			case R.id.menu_edit:
				openListNameScreen(currentList, "menu");
				break;

			case R.id.menu_share:
				if (SharedData.isRegistered())
					openFragment(Page.FragmentType.Sharing, null);
				else
					openFragment(Page.FragmentType.Account, null);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		YandexMetrica.getReporter(this, "YOUR_APPMETRICA_API_KEY").pauseSession();

		// The sync manager is told it runs in the background before the app manager's own pause
		// handling.
		syncService.syncManager.setInBackground(true);
		syncService.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		TList currentList = ListManager.instance.getCurrentList();

		// The send item is enabled when TProduct.get with false returns any product, and the clear
		// item when TProduct.get with true does.
		boolean hasProduct = TProduct.get(currentList, false).size() > 0;
		int listCount = ListManager.instance.getListCount();

		if (menuItemsVisible) {
			// The share item is visible when sharing is allowed for the list's owner count or the
			// user is not premium; while menuItemsVisible is false it stays hidden from
			// onCreateOptionsMenu.
			menu.findItem(R.id.menu_share).setVisible(RightsManager.canShare(TEmail.getListOwnersCount(currentList))
					|| !RightsManager.isPremium());
		}
		menu.findItem(R.id.menu_send).setEnabled(hasProduct);
		menu.findItem(R.id.menu_clear).setEnabled(TProduct.get(currentList, true).size() > 0);
		// Duplicating needs room for one more list, checked against the current count.
		menu.findItem(R.id.menu_duplicate).setEnabled(RightsManager.canCreateList(listCount));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 100 with a non-empty result array whose first entry is 0 triggers the
		// data load; other results are ignored.
		if (requestCode == 100
				&& grantResults.length != 0
				&& grantResults[0] == 0)
			UserManager.instance.loadAndSaveData(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		syncService.onResume();
		// The lists are refreshed on every resume, before a pending logout flag is checked.
		ListManager.instance.refresh();

		// A logout flagged in SharedData is handled as a requested logout, with the same effects
		// as a UnauthorizedUserEvent.
		if (SharedData.isLogoutRequired()) {
			logoutRequested = true;
			sendLogout();
		}

		YandexMetrica.getReporter(this, "YOUR_APPMETRICA_API_KEY").resumeSession();

		Map<String, String> event = new HashMap<>();
		event.put("time", DaysUtils.getCurrentTime());
		event.put("start", String.valueOf(this.firstStart));
		event.put("config", AdManager.instance.getActiveCampaignsJson());
		EventTracker.logEvent("app activated", event);

		// Skipped on the first resume after creation: create, resume (no refresh, firstStart
		// becomes false), pause, resume (refresh with "activate").
		if (!firstStart)
			RightsManager.refreshRights("activate");

		firstStart = false;

		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		syncService.syncManager.setInBackground(false);
		// Clearing the background state first means this forced GET sync runs as a foreground sync
		// on every resume.
		syncService.syncManager.sync(ISyncManager.Mode.FORCED, ISyncManager.Method.GET);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The List page for the current list opens when the container has no page, as on a fresh
		// start, or when SharedData asks for the list to be reopened.
		if (getContainerFragment() == null || SharedData.isReopenListRequired()) {
			Bundle args = new Bundle();
			args.putString("KEY_LIST", ListManager.instance.getCurrentListId());
			openFragment(Page.FragmentType.List, args);

			SharedData.setReopenListRequired(false);
		}

		// Event handlers in this class run only between this registration and the unregister in
		// onStop.
		EventBus.getDefault().register(this);
		// Branch reads link data from the current intent; onBranchImport is static, so the session
		// callback holds no reference to this activity.
		Branch.getInstance().initSession(MainActivity::onBranchImport, getIntent().getData(), this);
		// Header height is the drawer width times the ratio resource, truncated: a 1080 pixel
		// screen minus a 168 pixel end margin gives 912, and a ratio of 0.5625 gives 513.
		int imageWidth = ResourceProvider.instance.getDisplayMetrics().widthPixels
				- getResources().getDimensionPixelSize(R.dimen.drawer_end_margin);
		headerImage.getLayoutParams().height = (int) (imageWidth
				* getResources().getFraction(R.fraction.drawer_header_ratio, 1, 1));
		headerImage.requestLayout();
	}

	@Override
	protected void onStop() {
		Logger.d("[lifecycle] MainActivity.onStop()");
		super.onStop();

		EventBus.getDefault().unregister(this);
	}

	/**
	 * Unregistered users are ignored. Sync stops, requests are cancelled and progress shows; the
	 * database is reset and a default list created off the main thread before the server deletion
	 * runs, and accountCallback then calls onSignedOut whether the request succeeds or fails.
	 */
	public void deleteAccount() {
		Logger.d("MainActivity.deleteAccount()", SharedData.isRegistered());
		if (!SharedData.isRegistered()) {
			return;
		}

		syncService.syncManager.stop();
		ApiRequests.cancelAllRequests();
		showProgress();

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... v) {
				Thread.currentThread().setName("delete_account");

				SharedData.resetColorIndex();
				DB.reset();
				TList.createDefaultList(false);
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				ApiRequests.deleteAccount(accountCallback);
			}
		}.execute();
	}

	public View getFragmentContainer() {
		return fragmentContainer;
	}

	@Override
	protected Page createFragment(Page.FragmentType type, Bundle args) {
		Page page = null;
		switch (type) {

			case Account:
				page = new AccountFragment();
				page.setArguments(args);
				page.setOpenMode(2);
				break;

			case DevSettings:
				page = new DevSettingsFragment();
				page.setArguments(args);
				page.setOpenMode(2);
				break;

			case InApp:
				page = new InAppFragment();
				page.setArguments(args);
				page.setOpenMode(2);
				break;

			case List:
				page = new ListFragment();
				page.setArguments(args);
				page.setOpenMode(1);
				break;

			case ListName:
				page = new ListNameFragment();
				page.setArguments(args);
				page.setOpenMode(2);
				break;

			case Product:
				page = new ProductFragment();
				page.setArguments(args);
				page.setOpenMode(2);
				break;

			case Settings:
				page = new SettingsFragment();
				page.setArguments(args);
				page.setOpenMode(2);
				break;

			case Sharing:
				page = new SharingFragment();
				page.setArguments(args);
				page.setOpenMode(2);
				break;
		}
		return page;
	}

	@Override
	protected void onFragmentChanged(Page page) {
		// Read before selectList below changes the current list, so it names the list being left.
		String previousList = ListManager.instance.getCurrentListId();
		super.onFragmentChanged(page);

		// Both drawers close on every page change, whatever the new page.
		drawerLayout.closeDrawer(8388611);
		drawerLayout.closeDrawer(8388613);

		Page.FragmentType type = page.getType();
		if (type == Page.FragmentType.List) {
			TList currentList = ((ListFragment) page).getList();

			// Going from List to List selects the new list in ListManager and records a switch
			// that names the list left, or "unknown" when it no longer exists.
			if (previousType == Page.FragmentType.List) {
				ListManager.instance.selectList(currentList.idx);
				TList previousList2 = TList.get(previousList);
				analytics.trackListSwitched(previousList2 != null ? previousList2.name : "unknown");
			}

			ListManager.instance.refresh();

			if (analytics != null)
				analytics.trackListOpened(currentList != null ? currentList.name : "unknown");

			// Coming back from Account may follow a sign-in, so the header is redrawn and a banner
			// postponed by the ads event is shown.
			if (previousType == Page.FragmentType.Account) {
				updateAccountHeader();
				if (bannerPending)
					showBannerAd();
			}
			updateListHeader(currentList);
		} else {
			// Any other page locks both drawers; the List fragment stays in the fragment manager
			// under its tag and is only deactivated.
			lockDrawerForNonList();

			ListFragment list = getListFragment();
			if (list != null)
				list.deactivate();
		}

		// Title, screen colour and sync row are updated for every page type.
		setToolbarTitle(page.getTitle());
		applyScreenColor(type);
		updateSyncStatus();
	}

	@Override
	public void openFragment(Page.FragmentType key, Bundle args) {
		// When a list is already shown, the existing fragment switches lists in place and
		// onFragmentChanged is called directly, since no fragment transaction takes place; args
		// must then be non-null and carry KEY_LIST.
		if (key == Page.FragmentType.List && currentType == Page.FragmentType.List) {

			ListFragment listFragment = getListFragment();
			if (listFragment == null) {
				super.openFragment(key, args);
			} else {
				listFragment.openList(args.getString("KEY_LIST"), "MainActivity.changeListFragment()");
				onFragmentChanged(listFragment);
			}
		} else super.openFragment(key, args);
	}

	@Override
	public void loadData() {
		// Adds FLAG_KEEP_SCREEN_ON when the freeze display setting is on and otherwise clears
		// flags 128.
		if (SharedData.isFreezeDisplay())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else getWindow().clearFlags(128);
	}

	public void setBottomMargin(int offset) {
		// With a base margin of 16 and an offset of 40 the margin becomes 56; a later call with 0
		// brings it back to 16.
		offset += bottomMarginBase;

		ViewGroup.MarginLayoutParams margins =
				(ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
		margins.bottomMargin = offset;
		contentContainer.requestLayout();
	}

	public EditText getSearchField() {
		return searchField;
	}

	public ListFragment getListFragment() {
		// Found by tag, so it can be non-null while another page is on top, and it is null only
		// when no List fragment has been added.
		return (ListFragment) getSupportFragmentManager().findFragmentByTag(Page.FragmentType.List.toString());
	}

	@Override
	public void onStatusChanged(StatusListener.SyncStatus status) {
		// Stores the status so later page changes can redraw it, then updates the header right
		// away.
		syncStatus = status;
		updateSyncStatus();
	}

	// Always consumes the long click
	private boolean onListLongClick(View v) {
		// The list name screen opens only on the List page; the click is consumed in every case.
		if (currentType == Page.FragmentType.List)
			openListNameScreen(ListManager.instance.getCurrentList(), "long_tap");
		return true;
	}

	public void openHelp() {
		startActivity(new Intent(this, HelpActivity.class));
	}

	void loadDiscountBanner(String id) {
		Logger.d("[ad] trying to load banner from id =", id);
		// Errors are ignored. On success the banner HTML is read from the "body" of the entry
		// under the response's first name and shown under the given id, so showBannerView's repeat
		// check applies.
		ApiRequests.loadBanner(new ApiCallback() {

			@Override
			protected void onError(int code, String message, JsonObject response) {

			}

			@Override
			protected void onSuccess(JsonObject response) {
				if (response == null) return;

				WebView bannerView = new WebView(MainActivity.this);

				String key = response.names().get(0);
				String body = response.get(key).asObject().get("body").asString();
				bannerView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);

				showBannerView(bannerView, id);
			}
		}, id);
	}

	private void showBannerAd() {

		// Only the full page placement is used; without a provider or without a view ready,
		// nothing is shown or tracked.
		AdManager.AdPlacement placement = AdManager.AdPlacement.FULL_PAGE;
		AdUnit provider = AdManager.instance.getProvider(placement);
		Logger.d("[ad] MainActivity.showBanner() provider is null =", provider == null);
		if (provider == null) {
			return;
		}
		View adView = provider.getAdView(placement);

		Logger.d("[ad] MainActivity.showBanner() adView is null =",
				adView == null, provider.getName());
		if (adView == null) {
			return;
		}

		// The banner id is taken from the view's tag, and the ad view must be a WebView for the
		// cast below.
		String id = (String) adView.getTag();
		// The tracked ad name joins the provider name and the placement with an underscore.
		String adName = provider.getName() + "_" + placement;

		showBannerView((WebView) adView, id);

		analytics.trackBanner(id, "show");
		analytics.trackAd(adName, "show");
	}

	void showBannerView(WebView bannerView, String bannerId) {
		// A banner whose id matches the last one shown is skipped, even if the earlier dialog was
		// closed.
		if (shownBannerId.equals(bannerId)) return;

		Dialog dialog = DialogFactory.createBannerDialog(this, bannerView);

		bannerView.setBackgroundColor(0);
		// Banner HTML may run scripts, and the client below handles each link the banner opens.
		bannerView.getSettings().setJavaScriptEnabled(true);
		bannerView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				Logger.d("[ad] MainActivity.shouldOverrideUrlLoading() link =", link);

				boolean stayInApp = true;
				if (link.contains("bmap://")) {

					String[] parts = link.split("/");
					String pagePath = parts[parts.length - 1];
					if ("subscription".equals(pagePath)) {
						openFragment(Page.FragmentType.InApp, null);
						analytics.trackOpenInApp("banner");
					}
				} else {

					if (link.contains("http")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
						stayInApp = false;
					} else {
						Intent openIntent = new Intent(Intent.ACTION_VIEW);
						openIntent.setData(Uri.parse(link));
						startActivity(openIntent);
					}
				}
				dialog.cancel();
				return stayInApp;
			}
		});

		// Cancelling, whether by the user or from a link above, records the close of this banner
		// id.
		dialog.setOnCancelListener(d -> onBannerClosed(bannerId, d));
		dialog.show();

		// Both fields change only after the dialog is shown, so a pending banner counts as handled
		// from here on.
		bannerPending = false;
		shownBannerId = bannerId;
	}

	public void sendLogout() {
		Logger.d("MainActivity.sendLogout()", SharedData.isRegistered());
		if (!SharedData.isRegistered()) {
			return;
		}

		// The parsing state is read before the sync is stopped. It decides whether logout runs now
		// or later from the SyncGetFinishedEvent handler.
		boolean hasData = syncService.syncManager.isParsing();
		syncService.syncManager.stop();
		ApiRequests.cancelAllRequests();
		// Progress stays on until onSignedOut hides it after the server answers the logout.
		showProgress();

		// While a sync response is being parsed, logout is postponed until the sync finishes
		if (!hasData)
			performLogout();
		else logoutPending = true;
	}

	private void setMenuItemsVisible(boolean visible) {
		// Rebuilding the menu applies the new visibility through onCreateOptionsMenu and
		// onPrepareOptionsMenu.
		menuItemsVisible = visible;
		invalidateOptionsMenu();
	}

	private void setToolbarTitle(String title) {
		// The same title goes into the action bar, if any, and into both header texts.
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle(title);
		titleText.setText(title);
		subtitleText.setText(title);
	}

	private void applyScreenColor(Page.FragmentType type) {
		// List, ListName, Product and Sharing pages take the current list's colour, so a current
		// list must exist for them; every other page uses the primary colour.
		int listColor = (type == Page.FragmentType.List
				|| type == Page.FragmentType.ListName
				|| type == Page.FragmentType.Product
				|| type == Page.FragmentType.Sharing)
				? ResourceProvider.instance.getListColor(ListManager.instance.getCurrentList().colorIndex)
				: ResourceProvider.instance.getPrimaryColor();

		searchField.setBackgroundColor(listColor);
		appBar.setBackgroundColor(listColor);
		statusBarSpacer.setBackgroundColor(listColor);

		addFab.setBackgroundTintList(ColorStateList.valueOf(listColor));
		// The secondary button keeps its tint list from onCreate, and only its icon takes the
		// screen colour.
		DrawableCompat.setTint(secondaryFab.getDrawable(), listColor);
		sortHeaderView.setBackgroundColor(listColor);
	}

	/**
	 * On pages other than List: the button panel and source row are hidden, both drawers are
	 * locked closed, the drawer icon becomes a back arrow that calls onBackPressed, and menu items
	 * are hidden.
	 */
	private void lockDrawerForNonList() {
		contentContainer.setVisibility(View.GONE);
		sourceRow.setVisibility(View.GONE);

		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, 8388611);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, 8388613);

		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerToggle.setHomeAsUpIndicator(ResourceProvider.instance.getToolbarArrowIcon());
		drawerToggle.setToolbarNavigationClickListener(v -> onBackClick(v));

		setMenuItemsVisible(false);
	}

	/**
	 * Reverses lockDrawerForNonList for list pages, then lets updateDrawerToggle choose the
	 * navigation icon.
	 */
	private void updateListHeader(TList list) {
		contentContainer.setVisibility(View.VISIBLE);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, 8388611);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, 8388613);
		updateDrawerToggle();

		setMenuItemsVisible(true);

		// The source row shows only for recipe lists whose source URL has a non-empty authority; a
		// URL such as a bare path without an authority keeps it hidden.
		boolean showSource = list != null && list.sourceUrl != null;

		if (showSource) {
			String host = Uri.parse(list.sourceUrl).getAuthority();
			if (host != null && !host.isEmpty())
				sourceHostText.setText(host);
			else showSource = false;
		}
		sourceRow.setVisibility(showSource && list.listType.equals(TList.LIST_TYPE_RECIPE) ?
				View.VISIBLE : View.GONE);
	}

	private void updateSyncStatus() {
		// INVISIBLE hides the loading row; CONNECTING and UPDATING hide the source row and show
		// the loading row with their text. Once back to INVISIBLE, the source row reappears only
		// through the next updateListHeader.
		switch (syncStatus) {
			case INVISIBLE:
				loadingView.setVisibility(View.GONE);
				progressBar.i();
				break;
			case CONNECTING:
				sourceRow.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				statusText.setText(getString(R.string.status_connecting));
				progressBar.q();
				break;
			case UPDATING:
				sourceRow.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				statusText.setText(getString(R.string.status_updating));
				progressBar.q();
				break;
			default:
				break;
		}
	}

	private void updateAddButton() {
		// The item stays clickable for non-premium users even when the list limit is reached, so a
		// click goes to onDrawerClosed, where a failed createList can open InApp.
		boolean can = RightsManager.canCreateList(ListManager.instance.getListCount()) || !RightsManager.isPremium();
		addButton.setClickable(can);
		addButton.setTextColor(ContextCompat.getColor(getApplicationContext(),
				can ? R.color.color_primary : R.color.icons_color_no_active));
	}

	private void updateDrawerToggle() {
		// Only the List page changes the navigation icon; other pages keep the back arrow set by
		// lockDrawerForNonList.
		if (currentType != Page.FragmentType.List) {
			return;
		}

		// When TProduct.hasMarkedLists holds for the current list id, a close icon replaces the
		// drawer indicator and its click runs onCloseDrawerClick; otherwise the default indicator
		// and behaviour come back.
		if (TProduct.hasMarkedLists(ListManager.instance.getCurrentListId())) {
			drawerToggle.setDrawerIndicatorEnabled(false);
			drawerToggle.setHomeAsUpIndicator(R.drawable.ic_close);
			drawerToggle.setToolbarNavigationClickListener(v -> onCloseDrawerClick(v));
		} else {
			drawerToggle.setDrawerIndicatorEnabled(true);
			drawerToggle.setHomeAsUpIndicator(null);
			drawerToggle.setToolbarNavigationClickListener(null);
		}
	}

	private void updatePremiumViews() {
		// Premium users see only the premium view; all others see the buy and upgrade items
		// instead.
		freeUserView.setVisibility(!RightsManager.isPremium() ? View.VISIBLE : View.GONE);
		upgradeView.setVisibility(!RightsManager.isPremium() ? View.VISIBLE : View.GONE);
		premiumUserView.setVisibility(RightsManager.isPremium() ? View.VISIBLE : View.GONE);
	}

	private void updateAccountHeader() {
		// For registered users the email is shown and the arrow reset to point down;
		// drawerListShown is not changed here.
		if (SharedData.isRegistered()) {
			accountNameText.setText(AccountHelper.getCurrentEmail());
			signInHeader.setVisibility(View.GONE);
			accountHeader.setVisibility(View.VISIBLE);
			accountIcon.setImageResource(R.drawable.round_arrow_drop_down);
		} else {
			signInHeader.setVisibility(View.VISIBLE);
			accountHeader.setVisibility(View.GONE);
		}

	}

	public void showSignOutDialog() {
		// The positive button runs onSignOutConfirm, which presses back and then deletes the
		// account; the negative button only dismisses.
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_delete_account_title)
				.setMessage(R.string.dialog_delete_account_msg)
				.setNegativeButton(R.string.dialog_delete_account_cancel, (d, i) -> dismissDialog(d, i))
				.setPositiveButton(R.string.dialog_delete_account_ok, (d, i) -> onSignOutConfirm(d, i))
				.create().show();
	}

	public void showGroupPicker(TUnique value) {
		// A null value is ignored. The picker starts at the value's current index, and every
		// cancel of the dialog, including those from handleGroupEditResult, runs applyGroupChange
		// with the index selected at that moment.
		if (value == null) return;

		View content = LayoutInflater.from(this).inflate(R.layout.dialog_group_picker, null);
		GroupViewer groupViewer = content.findViewById(R.id.group_viewer);
		groupViewer.setOnClickItemListener((changed, needBecomeOwner) -> handleGroupEditResult(changed, needBecomeOwner));
		groupViewer.setSelectedIndex(value.index);

		groupDialog = DialogFactory.createUnqDialog(this, content, value.idx);
		groupDialog.setOnCancelListener(d -> applyGroupChange(groupViewer, value, d));
		groupDialog.show();
	}

	public void openAddProduct() {
		// Opens the Product page in mode 1 for the current list.
		Bundle args = new Bundle();
		args.putInt("PRODUCT_MODE", 1);
		args.putString("KEY_LIST", ListManager.instance.getCurrentListId());
		openFragment(Page.FragmentType.Product, args);
	}

	private void openListNameScreen(TList list, String event) {
		// The list must be non-null, since its idx is read; FROM records which action opened the
		// screen.
		Bundle args = new Bundle();
		args.putString("FROM", event);
		args.putString("KEY_LIST", list.idx);
		openFragment(Page.FragmentType.ListName, args);
	}

	private void showRemoveListDialog(TList list) {
		// The dialog is built only when no cached one exists, so the list bound to its confirm
		// action is the one passed on that call; its cancel listener drops the cache so the next
		// call rebuilds it.
		if (removeListDialog == null) {
			removeListDialog = DialogFactory.createConfirmDialog(true, this, (d, i) -> onRemoveListConfirm(list, d, i), (d, i) -> onRemoveListCancel(d, i));
			removeListDialog.setOnCancelListener(d -> clearRemoveDialogRef(d));
		}

		removeListDialog.show();
	}

	/**
	 * Caching works as in showRemoveListDialog. Confirming clears the purchased products of the
	 * bound list and posts a ChangeListEvent.
	 */
	private void showDeleteListDialog(TList list) {
		if (deleteListDialog == null) {
			deleteListDialog = DialogFactory.createConfirmDialog(false, this, (d, i) -> onClearPurchasedConfirm(list, d, i), (d, i) -> onDeleteDialogCancel(d, i));
			deleteListDialog.setOnCancelListener(d -> clearDeleteDialogRef(d));
		}

		deleteListDialog.show();
	}

	private void refreshListFragment() {
		// A current list must exist, since its idx is used. When the List fragment cannot switch
		// to it, the fragment only refreshes; header, title and colours are redrawn only while the
		// List page is shown.
		boolean pageIsList = currentType == Page.FragmentType.List;
		ListFragment listFragment = getListFragment();
		TList currentList = ListManager.instance.getCurrentList();

		Logger.d("MainActivity.changeListFragment", currentList.idx, pageIsList, listFragment != null);
		if (listFragment == null) return;

		if (!listFragment.openList(currentList.idx, "MainActivity.changeListFragment()"))
			listFragment.refresh();

		if (pageIsList) {
			ListManager.instance.refresh();
			DictionaryManager.instance.refresh();

			setToolbarTitle(currentList.name);
			applyScreenColor(Page.FragmentType.List);
			updateListHeader(currentList);
			updateSyncStatus();
		}
	}

	private void performLogout() {
		// The unsynced data snapshot is taken before DB.reset, since the reset would erase it; a
		// forced logout or no unsynced data sends null. The server logout then runs on the main
		// thread and ends in onSignedOut.
		new AsyncTask<Void, Void, JsonObject>() {

			@Override
			protected JsonObject doInBackground(Void... v) {
				Thread.currentThread().setName("logout_at");

				JsonObject request = null;
				if (TField.hasNonSyncedData() && !logoutRequested)
					request = SyncParser.getJsonFromDB(false);

				SharedData.resetColorIndex();
				DB.reset();
				TList.createDefaultList(false);
				return request;
			}

			@Override
			protected void onPostExecute(JsonObject requestBody) {
				ApiRequests.logout(accountCallback, requestBody);
			}
		}.execute();
	}

	private static void dismissDialog(DialogInterface dialog, int i) {
		dialog.dismiss();
	}

	private void onGoToAccountClick(DialogInterface dialog, int i) {
		dialog.dismiss();
		openFragment(Page.FragmentType.Account, null);
	}

	private void onSignedOut() {
		// Stored credentials are cleared and the unsync flag set, and the logout flag is cleared
		// so onResume does not start another logout.
		AccountHelper.saveAccountEmail("", 2);
		SharedData.saveLogin("", "");
		SharedData.setRegistered(false);
		SharedData.setUnsyncFlag(true);
		SharedData.setRequiredToLogout(false);

		updateAccountHeader();
		// The drawer always returns to the list panel, matching drawerListShown set just below.
		drawerListPanel.setVisibility(View.VISIBLE);
		drawerAccountPanel.setVisibility(View.GONE);

		analytics.trackAccountEvent("account_logged_out");
		drawerListShown = true;

		ListManager.instance.refresh();
		refreshListFragment();
		RevisionManager.clearRevisions();
		hideProgress();

		// With the account gone, the push token and the purchases or rights are reloaded for the
		// signed-out state.
		TokenManager.instance.refreshToken();
		if (RightsManager.isBillingSupported())
			InAppManager.instance.refreshPurchases();
		else {
			RightsManager.loadRights();
		}
		syncMonitor.hide();

		// Only forced logouts show this dialog; its positive button opens the Account page to sign
		// in again.
		if (logoutRequested) {
			logoutRequested = false;
			new AlertDialog.Builder(this)
					.setTitle(R.string.auth_signed_out_title)
					.setMessage(R.string.auth_signed_out_message)
					.setNegativeButton(R.string.dialog_not_now, (d, i) -> dismissDialogOnly(d, i))
					.setPositiveButton(R.string.inapp_error_positive, (d, i) -> onGoToAccountClick(d, i))
					.create().show();
		}
	}

	private static void dismissDialogOnly(DialogInterface dialog, int i) {
		dialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void applyGroupChange(GroupViewer groupViewer, TUnique value, DialogInterface dialog) {
		// The group is taken from the viewer's selected index, then the dictionary and any List
		// fragment are refreshed so both show the new colour.
		TUnique.changeGroup(value, GroupColors.fromIndex(groupViewer.getSelectedIndex()), true);
		analytics.trackGroupChanged();
		DictionaryManager.instance.refresh();

		ListFragment listFragment = getListFragment();
		if (listFragment != null)
			listFragment.refresh();
	}

	private void onClearPurchasedConfirm(TList list, DialogInterface dialog, int i) {
		// The InputState passes the analytics tracker and the action name to the product clearing.
		InputState state = new InputState();
		state.tracker = analytics;
		state.action = "delete_release";
		TProduct.clearPurchasedProducts(list, state);

		// cancel rather than dismiss also fires the cancel listener, which drops the cached dialog
		// before the list change event is posted.
		deleteListDialog.cancel();
		postRefreshEvent();
	}

	private void onRemoveListConfirm(TList list, DialogInterface dialog, int i) {
		// The menu is rebuilt after deletion so duplicate and other items reflect the new list
		// count.
		ListManager.instance.deleteList(list);
		invalidateOptionsMenu();
		removeListDialog.cancel();
		analytics.trackListDeleted();
	}

	private void onSignOutConfirm(DialogInterface dialog, int i) {
		// The dialog closes and back is pressed before the account deletion starts.
		dialog.dismiss();
		onBackPressed();
		deleteAccount();
	}

	private void onBannerClosed(String id, DialogInterface dialog) {
		analytics.trackBanner(id, "close");
	}

	private void handleGroupEditResult(boolean changed, boolean needBecomeOwner) {
		// When the user must become owner, InApp opens and the picker closes; with no change it
		// just closes; after a change it stays open.
		if (needBecomeOwner) {
			openFragment(Page.FragmentType.InApp, null);
			analytics.trackOpenInApp("unique_item_edit_group");
			groupDialog.cancel();
		} else if (!changed)
			groupDialog.cancel();
	}

	private void clearRemoveDialogRef(DialogInterface dialog) {
		// Dropping the cached dialog makes the next showRemoveListDialog build one bound to the
		// list passed then.
		removeListDialog = null;
	}

	private void clearDeleteDialogRef(DialogInterface dialog) {
		deleteListDialog = null;
	}

	private void onDeleteDialogCancel(DialogInterface dialog, int i) {
		// cancel is used so the cancel listener clears the cached dialog, which dismiss would not
		// trigger.
		deleteListDialog.cancel();
	}

	private void postRefreshEvent() {
		// The event goes to every registered subscriber, including those outside this activity.
		EventBus.getDefault().post(new ChangeListEvent());
	}

	private void onRemoveListCancel(DialogInterface dialog, int i) {
		removeListDialog.cancel();
	}

	// The status bar spacer takes the height of the top system inset
	private static WindowInsets onApplyInsets(View v, WindowInsets insets) {
		v.getLayoutParams().height = insets.getSystemWindowInsetTop();
		// After the spacer is resized, the insets are still passed to the view's default handling.
		return v.onApplyWindowInsets(insets);
	}

	private void onSignOutClick(View v) {
		showSignOutDialog();
	}

	private void onOpenAppLinkClick(View v) {
		// The link is built from the format string with the app host and the import scheme
		// followed by "://open"; back is pressed before the browser intent starts.
		String url = getString(R.string.open_app_link_format,
				SharedData.getAppHost(), getString(R.string.import_scheme) + "://open");
		onBackPressed();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private void onAddProductClick(View v) {
		analytics.trackAddProduct();
		openAddProduct();
	}

	private void onClearCheckedClick(View v) {
		// Loads the checked ids before opening the right drawer; the slide handler may reload them
		// once more during that opening.
		DictionaryManager.instance.setItems(
				TList.getCheckedProductsId(ListManager.instance.getCurrentList()));
		drawerLayout.openDrawer(8388613);
		analytics.trackOpenChecked();
	}

	private void onCloseDrawerClick(View v) {
		drawerLayout.openDrawer(8388611);
	}

	private void onBackClick(View v) {
		onBackPressed();
	}

	private static void onBranchImport(JSONObject data, BranchError error) {
		// The JSON from the link is converted to a minimal-json object and imported only when it
		// has a "lists" key; an error is only logged.
		if (data != null) {
			Logger.d("[link] MainActivity.onStart() import data =", data);
			JsonObject json = Json.parse(data.toString()).asObject();

			if (json.names().contains("lists"))
				ListManager.instance.importLists(json);
		} else if (error != null)
			Logger.d("[link] MainActivity.onStart() import error =", error.a());
	}

	private final View.OnClickListener sourceLinkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TList list = ListManager.instance.getCurrentList();
			// Nothing happens when the current list is missing or has no non-empty source URL.
			if (list != null && list.sourceUrl != null && !list.sourceUrl.isEmpty()) {
				analytics.trackOpenUrl(list.sourceUrl);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list.sourceUrl)));
			}
		}
	};

	private final View.OnLongClickListener titleLongClickListener = v -> onListLongClick(v);

	private final View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view id is kept so onDrawerClosed can run the matching action.
			pendingMenuId = v.getId();
			drawerLayout.closeDrawer(8388611);
		}
	};

	/**
	 * Success and error are handled the same way, so the local sign-out always completes, whether
	 * or not the server accepted the logout or deletion.
	 */
	private final ApiCallback accountCallback = new ApiCallback() {

		@Override
		public void onSuccess(JsonObject response) {
			onSignedOut();
		}

		@Override
		protected void onError(int code, String message, JsonObject response) {
			onSignedOut();
		}
	};
}
