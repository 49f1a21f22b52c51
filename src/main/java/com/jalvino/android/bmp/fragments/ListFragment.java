/*
 * Shows the products of one shopping list in a RecyclerView and keeps a footer ad slot in step
 * with AdManager. The list id is read from the fragment bundle's "KEY_LIST" entry, and every
 * reload fetches the list again with TList.get(listId) and hands it to the adapter. A tap runs
 * TProduct.purchase on an AsyncTask and then posts a ChangeListEvent, which this fragment receives
 * to reload its rows. A long tap opens an edit/delete popup. AdEvent and ChangeListEvent are only
 * handled between onResume and onPause, while the fragment is registered on EventBus.
 */
package com.jalvino.android.bmp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.adapters.ProductListAdapter;
import com.jalvino.android.bmp.ads.AdManager;
import com.jalvino.android.bmp.ads.IAdProvider;
import com.jalvino.android.bmp.ads.IAdViewListener;
import com.jalvino.android.bmp.analytics.AnalyticsProductHolder;
import com.jalvino.android.bmp.analytics.IAnalytics;
import com.jalvino.android.bmp.core.FrmFragment;
import com.jalvino.android.bmp.core.IFragment;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.events.AdEvent;
import com.jalvino.android.bmp.events.ChangeListEvent;
import com.jalvino.android.bmp.managers.ListsManager;
import com.jalvino.android.bmp.managers.SharedData;
import com.jalvino.android.bmp.utils.DaysUtils;
import com.jalvino.bmap.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * List view
 */

public class ListFragment extends FrmFragment {

    /**
     * Created in onCreateView. Most methods use it without a null check, so they must not run
     * before the view exists; only refreshListAds and setArguments guard against null.
     */
    private ProductListAdapter adapter;
    private String listId;
    /**
     * Footer ad holder. refreshFooterAds keeps at most one child in it, always at index 0.
     */
    private ViewGroup adContainer;
    /**
     * Filled by App.appComponent.inject in onCreateView. The adapter, the popup and the purchase
     * task all read it afterwards.
     */
    @Inject public IAnalytics analytics;

    /**
     * Removes only index 0, which is enough because the container holds at most one ad. Does
     * nothing before onCreateView has found the container.
     */
    private void clearFooterAd() {
        if (adContainer != null) {
            if (adContainer.getChildCount() != 0) {
                adContainer.removeViewAt(0);
            }
        }
    }

    /**
     * Row ads go through the adapter, and the footer ad goes through adContainer.
     */
    private void refreshAds() {
        refreshListAds();
        refreshFooterAds();
    }

    /**
     * Decides in order: no container means nothing to do; an inactive fragment, a missing provider
     * or a missing ad view clears the footer; otherwise the provider's view is shown. Each outcome
     * is logged to Flurry with the current time and, once known, the provider name.
     */
    private void refreshFooterAds() {

        if (adContainer == null) {
            return;
        }
        if (!isActive) {
            clearFooterAd();
            return;
        }

        IAdProvider provider = AdManager.instance.getActiveProvider(AdManager.Place.FOOTER);
        HashMap<String, String> log = new HashMap<>();
        log.put("time", DaysUtils.getCurrentTime());
        if (provider == null) {
            FlurryAgent.logEvent("ad Footer: no provider", log);
            clearFooterAd();
            return;
        }
        // The provider is started before its footer view is requested, on every refresh.
        provider.onStart();
        View adView = provider.getAdView(AdManager.Place.FOOTER);
        log.put("provider", provider.getName());
        if (adView == null) {
            FlurryAgent.logEvent("ad Footer: no adView", log);
            clearFooterAd();
            return;
        }

        FlurryAgent.logEvent("ad Footer: show", log);

        // The click listener is set again on each refresh, so clicks are reported for the provider
        // currently in use, keyed by its name plus the footer place.
        provider.setOnAdViewListener(new IAdViewListener() {
            @Override
            public void onAdClick(IAdProvider provider, String debugInfo) {
                analytics.ads(provider.getName() + "_" + AdManager.Place.FOOTER, "click");
            }
        });

        // A View can have only one parent and addView throws if it already has one, so the ad view
        // is detached from any earlier container first.
        if (adContainer.getChildCount() == 0) {
            if (adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            adContainer.addView(adView);
            analytics.ads(provider.getName() + "_" + AdManager.Place.FOOTER, "show");
        } else {
            // Ads are compared by tag. When the tag is the same, nothing is re-added and no second
            // "show" event is sent.
            View oldAd = adContainer.getChildAt(0);
            if (!oldAd.getTag().equals(adView.getTag())) {
                adContainer.removeViewAt(0);
                if (adView.getParent() != null) {
                    ((ViewGroup)adView.getParent()).removeView(adView);
                }
                adContainer.addView(adView);
                analytics.ads(provider.getName() + "_" + AdManager.Place.FOOTER, "show");
            }
        }
    }

    /**
     * isActive is passed on so the adapter can either show or clear its row ads.
     */
    private void refreshListAds() {
        if (adapter == null) return;
        adapter.refreshAds(isActive);
    }

    private void showAds() {
        refreshAds();
    }

    /**
     * Edit opens the Product fragment in mode 2, taking the list id from ListsManager's current
     * list rather than from listId. Delete removes the product, updates ListsManager, reloads the
     * rows and counts the deletion for the session. An unknown item returns false, leaving the
     * click unhandled.
     */
    private void showPopupMenu(View v, final TProduct product) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.inflate(R.menu.product_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.prod_edit:
                        Bundle bundle = new Bundle();
                        bundle.putString("PRODUCT", product.idx);
                        bundle.putString("KEY_LIST", ListsManager.instance.getCurrentListId());
                        bundle.putInt("PRODUCT_MODE", 2);
                        needOpenFragment(IFragment.Type.Product, bundle);
                        break;

                    case R.id.prod_delete:
                        AnalyticsProductHolder productHolder = new AnalyticsProductHolder();
                        productHolder.analytics = analytics;
                        productHolder.deleteFrom = "delete_button";
                        TProduct.delete(product, productHolder, true, true);
                        ListsManager.instance.updateItems();
                        adapter.refresh(TList.get(listId), "ListFragment.PopupMenu.OnMenuItemClickListener()");
                        SharedData.incSessionDeletedProductsCount();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Resets the marked state of the products in the list held in listId. It is called when
     * leaving a list and in onStop.
     */
    private void unMarkList() {
        TProduct.resetMarked(listId);
    }

    /**
     * If new list, change adapter, display and return true
     *
     * @param listId new list id
     * @return true if the list has been changed
     */
    public boolean changeList(String listId, String from) {
        // Switching to the same id changes nothing and returns false.
        if (this.listId.equals(listId)) {
            return false;
        }
        // Unmarking must happen before listId is overwritten, or the reset would hit the new list
        // instead of the old one.
        unMarkList();
        this.listId = listId;
        // The bundle is kept in step so that getKey and later reads of "KEY_LIST" see the new
        // list.
        bundle.putString("KEY_LIST", listId);
        adapter.refresh(TList.get(listId), from);
        return true;
    }

    @Override
    public String getKey() {
        // getKey can run before onCreateView, so the id is loaded from the bundle on demand. For
        // example, the id "42" gives the key "list-42".
        if (listId == null) {
            listId = bundle.getString("KEY_LIST");
        }
        return "list-" + listId;
    }

    public TList getList() {
        return TList.get(listId);
    }

    @Override
    public String getTitle() {
        TList list = TList.get(listId);

        // An unknown id is sent to Crashlytics and a placeholder title is shown instead of
        // throwing.
        if (list == null) {
            Crashlytics.logException(new Exception("unknown list: list id = " + listId));
            return "error: unknown list";
        }
        return list.name;
    }

    @Override
    public IFragment.Type getType() {
        return IFragment.Type.List;
    }

    /**
     * Clears both the row ads and the footer ad.
     */
    public void hideAds() {
        adapter.clearAd();
        clearFooterAd();
    }

    @Override
    public void onActive() {
        super.onActive();
        showAds();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (bundle != null) {
            listId = bundle.getString("KEY_LIST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (ViewGroup) inflater.inflate(R.layout.fr_list, container, false);

        // Injection has to come first, because analytics is passed into the adapter's constructor.
        App.appComponent.inject(this);
        listId = bundle.getString("KEY_LIST");
        adapter = new ProductListAdapter(getActivity(), TList.get(listId), bundle.getString("FROM"), analytics);
        adapter.setOnItemClickListener(new ProductListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, final TProduct product) {
                // The purchase and its queries run off the main thread. The outcome is reported as
                // "done" or "cancel" from product.purchased after the call. When a product becomes
                // purchased, the session count goes up, and emptyList is reported if
                // TProduct.get(list, false) returns no rows.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Thread.currentThread().setName("purchaseProduct_at");
                        TProduct.purchase(product);
                        analytics.sendProductPurchase(product.purchased ? "done" : "cancel");
                        if (product.purchased) {
                            SharedData.incSessionPurchasedProductsCount();
                            if (TProduct.get(TList.get(listId), false).size() == 0) {
                                analytics.emptyList();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // The fragment may have been detached while the task ran, so the UI work
                        // is skipped when there is no activity.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().supportInvalidateOptionsMenu();
                        // Every subscriber reloads, including this fragment through
                        // onEvent(ChangeListEvent), but only while it is resumed.
                        EventBus.getDefault().post(new ChangeListEvent());
                    }
                }.execute();
            }

            @Override
            public void onItemLongClick(View view, TProduct product) {
                showPopupMenu(view, product);
            }

        });

        final RecyclerView rw = (RecyclerView) layout.findViewById(R.id.rw_list);
        rw.setLayoutManager(new LinearLayoutManager(getActivity()));
        rw.setAdapter(adapter);
        registerForContextMenu(rw);

        // Turning off change animations makes refreshed rows redraw in place without the default
        // cross-fade.
        RecyclerView.ItemAnimator animator = rw.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        adContainer = (ViewGroup) layout.findViewById(R.id.ad_footer_container);
        // MainActivity is told only when the footer height really changes. For example, going from
        // 0 to 50 px notifies it, while a relayout at the same height does not.
        adContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int h = bottom - top;
                int oldH = oldBottom - oldTop;
                if (h != oldH) {
                    ((MainActivity) getActivity()).onChangeAdContainer(h);
                }
            }
        });

        return layout;
    }

    @Override
    public void onDestroy() {
        // hideAds calls adapter.clearAd, so it has to run before the adapter is destroyed.
        hideAds();
        adapter.destroy();
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(AdEvent event) {
        refreshAds();
    }

    @Subscribe
    public void onEvent(ChangeListEvent event) {
        adapter.refresh(TList.get(listId), "ListFragment.onUpdateList()");
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, neither ad nor list-change events reach this fragment until onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the row and sheet ad places and reloads the rows on every start. onStop mirrors
        // this and also unmarks the list.
        AdManager.instance.onStart(AdManager.Place.ROW);
        AdManager.instance.onStart(AdManager.Place.SHEET);
        adapter.refresh(TList.get(listId), "ListFragment.onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        unMarkList();
        AdManager.instance.onStop(AdManager.Place.ROW);
        AdManager.instance.onStop(AdManager.Place.SHEET);
    }

    public void refresh() {
        adapter.refresh(TList.get(listId), "ListFragment.refresh()");
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // Reads the bundle after super.setArguments has run. Before onCreateView there is no
        // adapter, so only the id is stored.
        listId = bundle.getString("KEY_LIST");

        if (adapter != null) {
            adapter.refresh(TList.get(listId), bundle.getString("FROM"));
        }
    }
}
