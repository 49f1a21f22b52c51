/*
 * Shows the products of one list, found by listId from the KEY_LIST argument, through a
 * ProductListAdapter in a RecyclerView, with a footer ad below it. Removing a product runs
 * TProduct.purchase on a background task and then posts ChangeListEvent. This fragment receives
 * that event while registered with EventBus, between onResume and onPause, and reloads the
 * adapter. The footer ad and the in-list ads follow the inherited active flag: activate and
 * AdsChangedEvent call refreshContent, which toggles the adapter's ads and adds, swaps or removes
 * the footer view. onStart and onStop resume and pause the row and sheet ad placements.
 */
package app.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.core.BaseFragment;
import com.jalvino.android.bmp.core.Page.FragmentType;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.utils.DaysUtils;

import java.util.HashMap;
import java.util.List;

import app.ads.AdManager;
import app.ads.AdManager.AdPlacement;
import app.ads.AdUnit;
import app.core.CrashReporter;
import app.core.ListManager;
import app.core.SharedData;
import com.jalvino.android.bmp.events.ChangeListEvent;
import com.jalvino.android.bmp.events.AdsChangedEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import reporting.AdLogger;
import analytics.Analytics;
import analytics.InputState;
import ui.productlist.ProductListAdapter;

public class ListFragment extends BaseFragment {

    /**
     * Set through ListFragmentInjector; the adapter and every logging path read it.
     */
    public Analytics analytics;
    public CrashReporter errorReporter;

    private ProductListAdapter adapter;
    private String listId;
    /**
     * Holds the footer ad; this class adds to it only when it is empty or right after removing
     * index 0, so it keeps at most one child.
     */
    private ViewGroup footerContainer;

    private void refreshAfterShow() {
        refreshContent();
    }

    @Override
    public String getTitle() {
        // An unknown id is reported to the crash reporter, and a placeholder title is returned
        // instead of throwing.
        TList list = TList.get(listId);
        if (list == null) {
            Exception e = new Exception("unknown list: list id = " + listId);
            errorReporter.logException(e);
            return "error: unknown list";
        }
        return list.name;
    }

    @Override
    public FragmentType getType() {
        return FragmentType.List;
    }

    @Override
    public void activate() {
        super.activate();
        // Becoming active re-runs the ad refresh, so the footer and in-list ads show once the page
        // is active.
        refreshAfterShow();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (arguments != null) {
            listId = arguments.getString("KEY_LIST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_product_list, container, false);

        App.appComponent.inject(this);

        // listId has to be set here, before the adapter is built, and arguments must be non-null
        // at this point.
        listId = arguments.getString("KEY_LIST");
        adapter = new ProductListAdapter(getActivity(), TList.get(listId), arguments.getString("FROM"), analytics);
        adapter.setProductActionListener(new ProductListAdapter.ProductActionListener() {
            @Override
            public void onProductRemoved(View view, final TProduct product) {
                // TProduct.purchase runs off the main thread; afterwards product.purchased decides
                // both the logged result, "done" or "cancel", and whether the session counter and
                // the empty-list check run.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Thread.currentThread().setName("purchaseProduct_at");
                        TProduct.purchase(product);
                        analytics.logPurchaseResult(product.purchased ? "done" : "cancel");
                        if (product.purchased) {
                            SharedData.incrementSessionPurchasedProducts();

                            TList list = TList.get(listId);

                            List<TProduct> products = TProduct.get(list, false);
                            // An empty result from TProduct.get(list, false) is logged as an
                            // emptied list.
                            if (products.size() == 0) {
                                analytics.logListEmpty();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // The task can finish after the fragment has detached, so the UI steps are
                        // skipped then.
                        if (getActivity() == null)
                            return;

                        getActivity().supportInvalidateOptionsMenu();
                        // This fragment's own onEvent(ChangeListEvent) reloads the adapter, but
                        // only while it is registered between onResume and onPause.
                        EventBus.getDefault().post(new ChangeListEvent());
                    }
                }.execute();
            }

            @Override
            public void onProductLongClick(View view, final TProduct product) {
                showProductMenu(view, product);
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        registerForContextMenu(recyclerView);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

        // Turning off change animations stops the default crossfade when rows are rebound after a
        // product changes.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        footerContainer = rootView.findViewById(R.id.footer_container);

        // Only a height change is passed on: a footer going from 0 to 50 pixels high sets the
        // activity's bottom margin to 50; the cast needs the host to be MainActivity.
        footerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                int prevHeight = oldBottom - oldTop;
                if (height != prevHeight) {
                    ((MainActivity) getActivity()).setBottomMargin(height);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Ad views are released before the adapter is destroyed, because releaseViews still calls
        // into the adapter.
        releaseViews();
        adapter.destroy();
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(AdsChangedEvent event) {
        refreshContent();
    }

    @Subscribe
    public void onEvent(ChangeListEvent event) {
        adapter.setProducts(TList.get(listId), "ListFragment.onUpdateList()");
    }

    @Override
    public void onPause() {
        super.onPause();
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

        AdManager.instance.resume(AdPlacement.ROW);
        AdManager.instance.resume(AdPlacement.SHEET);

        adapter.setProducts(TList.get(listId), "ListFragment.onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();

        // Marked products of the current list are reset whenever the page stops, before ad
        // placements are paused.
        resetMarkedProducts();

        AdManager.instance.pause(AdPlacement.ROW);
        AdManager.instance.pause(AdPlacement.SHEET);
    }

    /**
     * Returns false and changes nothing when the list is already shown; otherwise it resets marks
     * on the old list, then updates arguments so that a later read of KEY_LIST sees the new id.
     */
    public boolean openList(String list, String source) {
        if (listId.equals(list))
            return false;

        resetMarkedProducts();

        listId = list;
        arguments.putString("KEY_LIST", list);

        adapter.setProducts(TList.get(listId), source);

        return true;
    }

    @Override
    public void setArguments(Bundle newArgs) {
        super.setArguments(newArgs);

        // Reads the inherited arguments field after super stores the new bundle; the adapter is
        // null until onCreateView runs, so the reload is skipped before then.
        listId = arguments.getString("KEY_LIST");

        if (adapter != null) {
            adapter.setProducts(TList.get(listId), arguments.getString("FROM"));
        }
    }

    public TList getList() {
        return TList.get(listId);
    }

    private void resetMarkedProducts() {
        TProduct.resetMarked(listId);
    }

    private void showProductMenu(View view, final TProduct product) {
        PopupMenu popup = new PopupMenu(getContext(), view);
        popup.inflate(R.menu.menu_product);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_edit: {
                        Bundle args = new Bundle();
                        args.putString("PRODUCT", product.idx);
                        // The editor gets ListManager's current list id rather than this
                        // fragment's listId; mode 2 is passed as given.
                        args.putString("KEY_LIST", ListManager.instance.getCurrentListId());
                        args.putInt("PRODUCT_MODE", 2);
                        openScreen(FragmentType.Product, args);
                        return true;
                    }
                    case R.id.menu_delete: {
                        InputState state = new InputState();
                        state.tracker = analytics;
                        state.source = "delete_button";

                        // Delete builds an InputState tagged "delete_button", removes the product,
                        // refreshes ListManager and reloads the adapter before counting the
                        // deletion for the session.
                        TProduct.delete(product, state, true, true);
                        ListManager.instance.refresh();
                        adapter.setProducts(TList.get(listId), "ListFragment.PopupMenu.OnMenuItemClickListener()");

                        SharedData.incrementSessionDeletedProducts();

                        return true;
                    }
                }
                // Unhandled menu items return false so that the popup's default handling
                // continues.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Static bridge that lets FooterAdListener reach the private trackFooterAdClick.
     */
    public static void dispatchAdClick(ListFragment fragment, AdUnit adUnit) {
        fragment.trackFooterAdClick(adUnit);
    }

    public void refresh() {
        adapter.setProducts(TList.get(listId), "ListFragment.refresh()");
    }

    private void removeFooterView() {
        if (footerContainer == null || footerContainer.getChildCount() == 0)
            return;

        footerContainer.removeViewAt(0);
    }

    private void trackFooterAdClick(AdUnit adUnit) {
        String name = adUnit.getName();
        AdPlacement placement = AdPlacement.FOOTER;
        // Key is the provider name, an underscore, and the placement's string form.
        String key = name + "_" + placement;
        Analytics analytics = this.analytics;
        analytics.logEvent(key, "click");
    }

    private void refreshContent() {
        // Adapter ads are toggled first, then the footer is updated; both use the same active
        // flag.
        updateAdsVisibility();
        updateFooterAd();
    }

    private void updateFooterAd() {
        if (footerContainer == null) {
            return;
        }

        // An inactive page drops any footer ad, without asking a provider.
        if (!active) {
            removeFooterView();
            return;
        }

        AdManager adManager = AdManager.instance;
        AdPlacement placement = AdPlacement.FOOTER;
        AdUnit provider = adManager.getProvider(placement);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("time", DaysUtils.getCurrentTime());

        // No provider or no ad view both clear the footer, and each case is logged with the time
        // and, when known, the provider name.
        if (provider == null) {
            AdLogger.log("ad Footer: no provider", params);
            removeFooterView();
            return;
        }

        provider.onStart();

        View adView = provider.getAdView(placement);
        params.put("provider", provider.getName());

        if (adView == null) {
            AdLogger.log("ad Footer: no adView", params);
            removeFooterView();
            return;
        }

        AdLogger.log("ad Footer: show", params);

        // The click listener is set again on every pass, even when the shown view stays the same.
        provider.setClickListener(new FooterAdListener(this));

        if (footerContainer.getChildCount() == 0) {
            // A View can have only one parent, and addView throws if it still has one, so the ad
            // is detached from any earlier container first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            footerContainer.addView(adView);

            String name = provider.getName();
            String key = name + "_" + placement;
            analytics.logEvent(key, "show");
            return;
        }

        View oldAdView = footerContainer.getChildAt(0);

        // Views are told apart by tag: a different tag swaps the view and logs a new show, while
        // the same tag leaves the view in place and logs nothing.
        if (!oldAdView.getTag().equals(adView.getTag())) {
            footerContainer.removeViewAt(0);

            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            footerContainer.addView(adView);

            String name = provider.getName();
            String key = name + "_" + placement;
            analytics.logEvent(key, "show");
            return;
        }
    }

    /**
     * active is inherited. The adapter may not exist yet.
     */
    private void updateAdsVisibility() {
        if (adapter != null)
            adapter.setAdsEnabled(active);
    }

    public void releaseViews() {
        // Clears the adapter's ad and removes the footer view; onDestroy calls this before
        // destroying the adapter.
        adapter.clearAd();
        removeFooterView();
    }

}
