/*
 * Feeds a RecyclerView that shows one shopping list as a rate-us header, the products not yet
 * bought, a separator row that can hold an ad or an empty-list message, the bought products, and a
 * fixed-height footer. Positions are derived from the two product lists, which refresh replaces
 * together before redrawing, and every position lookup goes through getItemViewType and getItem. A
 * tap collapses a row with an animation, then stores the product's id and height and reports the
 * click; when that product is bound again its row grows back from zero while the separator shrinks
 * to match. The separator's height and ad content live in shared fields (separatorHeight,
 * adsHeight, listSeparator, oldProvider) that binding, the animations and clearAd all read and
 * write.
 */
package com.jalvino.android.bmp.adapters;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.ads.AdManager;
import com.jalvino.android.bmp.ads.IAdProvider;
import com.jalvino.android.bmp.ads.IAdViewListener;
import com.jalvino.android.bmp.analytics.IAnalytics;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.managers.AppRes;
import com.jalvino.android.bmp.managers.ListsManager;
import com.jalvino.android.bmp.managers.RateUsManager;
import com.jalvino.android.bmp.managers.SharedData;
import com.jalvino.android.bmp.views.GroupIconView;
import com.jalvino.bmap.R;
import com.crashlytics.android.Crashlytics;
import com.eclipsesource.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Acts as the RateUsManager observer so the header row can be rebound whenever the rate-us status
 * changes.
 */
public class ProductListAdapter extends RecyclerView.Adapter implements RateUsManager.IObserver {
    /**
     * Filled by App.appComponent.inject in the constructor; the constructor's analytics parameter
     * is only handed to RateUsManager, while this field backs the adapter's own ad and rate-us
     * events.
     */
    @Inject public IAnalytics analytics;

    /**
     * Row count the list is padded up to: with fewer unbought products, the separator grows by one
     * minimum row height per missing row.
     */
    private static final int DEFAULT_LIST_HEIGHT = 5;
    /**
     * Read once when the class loads, so AppRes.instance must be ready before the adapter class is
     * first used; it is the separator's base height without an ad.
     */
    private static final int listItemSeparatorHeight = AppRes.instance.getListItemSeparatorHeights();
    /**
     * Position layout for n unbought and m bought products: 0 header, 1..n unbought, n+1
     * separator, n+2..n+m+1 bought, n+m+2 footer.
     */
    private static final int TYPE_NON_PURCHASED = 1,
                             TYPE_PURCHASED = 2,
                             TYPE_SEPARATOR = 3,
                             TYPE_HEADER = 4,
                             TYPE_FOOTER = 5;
    private List<TProduct> nonPurchasedProducts = new ArrayList<>();
    private List<TProduct> purchasedProducts = new ArrayList<>();
    /**
     * Current separator row height in pixels; recomputed on bind only when no row is waiting to
     * grow back, and changed frame by frame by resizeSeparator.
     */
    private int separatorHeight;
    /**
     * Upper bound for resizeSeparator, computed lazily on the first separator bind; zero means not
     * yet computed.
     */
    private int separatorMaxHeight = 0;
    /**
     * Separator height captured when an animation starts; resizeSeparator subtracts the animated
     * row height from it.
     */
    private int separatorStartHeight;
    /**
     * Height the tapped row had before collapsing, used as the target when it is rebound and
     * expands again.
     */
    private int showedProductHeight;
    /**
     * The single separator holder; onCreateViewHolder reuses it, and resizeSeparator and clearAd
     * act on it directly.
     */
    private SeparatorHolder listSeparator;
    /**
     * Id of the product whose row should expand on its next bind; -1 means none, and it is reset
     * when the expand animation ends.
     */
    private long showedProductId = -1;
    /**
     * Set on a tap and cleared when the collapse animation ends or is cancelled, so only one row
     * animates at a time.
     */
    private boolean blocked = false;
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * Separator base height plus the ad row height when an ad is showing; acts as the lower bound
     * for the separator.
     */
    private int adsHeight = 0;
    /**
     * Provider whose ad listener was last set, so clearAd can detach it.
     */
    private IAdProvider oldProvider;
    /**
     * Ad placement chosen by the last separator bind; the ad click handler reports it too.
     */
    private AdManager.Place place;
    /**
     * Gate set by refreshAds; while false the separator never asks a provider for an ad view.
     */
    private boolean canShowAd = false;
    private RateUsManager headerManager;

    /**
     * refresh runs last because item counts and binds depend on the product lists; a null list
     * leaves both empty and is only logged.
     */
    public ProductListAdapter(Context context, TList list, String from, IAnalytics analytics) {
        App.appComponent.inject(this);
        this.headerManager = new RateUsManager(analytics);
        headerManager.setObserver(this);
        this.context = context;
        refresh(list, from);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_NON_PURCHASED: {
                View view = inflater.inflate(AppRes.instance.getProductAdapterNonPurchasedItemLayout(), parent, false);
                return new NonPurchasedHolder(view);
            }
            case TYPE_PURCHASED: {
                View view = inflater.inflate(AppRes.instance.getProductAdapterPurchasedItemLayout(), parent, false);
                return new PurchasedHolder(view);
            }
            case TYPE_SEPARATOR: {
                if (listSeparator == null) {
                    View view = inflater.inflate(AppRes.instance.getProductAdapterSeparatorLayout(), parent, false);
                    listSeparator = new SeparatorHolder(view);
                }
                return listSeparator;
            }
            case TYPE_HEADER: {
                final View view = inflater.inflate(R.layout.rate_us, parent, false);
                return new HeaderHolder(view);
            }
            // The footer is a plain view of fixed height with no binding, giving space below the
            // last bought product.
            case TYPE_FOOTER: {
                View view = new View(context);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.product_list_footer_height)));
                return new FooterHolder(view);
            }
        }
        return null;
    }

    /**
     * Picks icon, texts and button labels per status; HIDDEN matches no case, so it keeps the old
     * content but the row is collapsed to zero height and GONE.
     */
    private void onBindHeader(HeaderHolder holder) {
        RateUsManager.Status status = headerManager.getStatus();
        switch (status) {
            case FIRST:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rate_us_def));
                holder.title.setText(R.string.rateus_def_title);
                holder.label.setText(R.string.rateus_def_text);
                holder.leftButton.setText(R.string.rateus_def_left_button);
                holder.rightButton.setText(R.string.rateus_def_right_button);
                break;
            case RATE_US:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rate_us_ru));
                holder.title.setText(R.string.rateus_ru_title);
                holder.label.setText(R.string.rateus_ru_text);
                holder.leftButton.setText(R.string.rateus_ru_left_button);
                holder.rightButton.setText(R.string.rateus_ru_right_button);
                break;
            case FEEDBACK:
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rate_us_fb));
                holder.title.setText(R.string.rateus_fb_title);
                holder.label.setText(R.string.rateus_fb_text);
                holder.leftButton.setText(R.string.rateus_fb_left_button);
                holder.rightButton.setText(R.string.rateus_fb_right_button);
                break;
        }
        // Height is reset as well as visibility, because a holder hidden earlier keeps its zero
        // height.
        holder.itemView.getLayoutParams().height = status == RateUsManager.Status.HIDDEN? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.itemView.setVisibility(status == RateUsManager.Status.HIDDEN? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_NON_PURCHASED:
                onBindNonPurchasedHolder((NonPurchasedHolder)holder, position);
                break;
            case TYPE_PURCHASED:
                onBindPurchasedHolder((PurchasedHolder)holder, position);
                break;
            case TYPE_SEPARATOR:
                onBindSeparator((SeparatorHolder)holder);
                break;
            case TYPE_HEADER:
                onBindHeader((HeaderHolder) holder);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= getItemCount())
            throw new RuntimeException("ProductListAdapter.getItemViewType(): unknown position = " + position);
        if (position == 0)
            return TYPE_HEADER;
        if (position == getItemCount() - 1)
            return TYPE_FOOTER;
        int separatorPosition = nonPurchasedProducts.size() + 1;
        if (position == separatorPosition)
            return TYPE_SEPARATOR;
        return (position < separatorPosition) ? TYPE_NON_PURCHASED : TYPE_PURCHASED;
    }

    @Override
    public int getItemCount() {
        return nonPurchasedProducts.size() + purchasedProducts.size() + 3;
    }

    /**
     * A null list is reported to Crashlytics and the current content is kept; otherwise both lists
     * are reloaded, split by the purchased flag, and the whole adapter is redrawn.
     */
    public void refresh(TList list, String from) {
        if (list == null) {
            Crashlytics.logException(new RuntimeException("ProductListAdapter.refresh() list is null, from = " + from));
            return;
        }
        nonPurchasedProducts = TProduct.get(list, false);
        purchasedProducts = TProduct.get(list, true);
        notifyDataSetChanged();
    }

    @Override
    public void changeRateUsStatus() {
        RateUsManager.Status status = headerManager.getStatus();
        switch (status) {
            case FIRST:
                SharedData.resetUsedDayAfterShowingRateUs();
                analytics.rateUsShow("enjoy_dialog", "show");
                break;
            case RATE_US:
                SharedData.setShowingRateUs();
                analytics.rateUsShow("rate_us_dialog", "show");
                break;
            case FEEDBACK:
                SharedData.setShowingRateUs();
                analytics.rateUsShow("feedback_dialog", "show");
                break;
        }
        notifyItemChanged(0);
    }

    /**
     * Builds the group marker shape from neighbours in the unbought block: same group as both
     * neighbours gives CENTER, only the one above BOTTOM, only the one below TOP, neither ALONE; a
     * product with no unique record is drawn CENTER with group 0.
     */
    private void onBindNonPurchasedHolder(final NonPurchasedHolder holder, int position) {
        TProduct product = getItem(position);
        // Position 1 is the first unbought row, so it has no row above; getItem would throw on the
        // header at 0.
        TUnique previousUnique = (position == 1)? null : TUnique.get(getItem(position - 1).unique);
        int previousGroup = (previousUnique == null)? -1 : previousUnique.group;
        TUnique unique = TUnique.get(product.unique);
        // Position n is the last unbought row, e.g. 3 of 3; the next position is the separator, so
        // there is no neighbour below.
        TUnique nextUnique = (position >= nonPurchasedProducts.size())? null : TUnique.get(getItem(position + 1).unique);
        int nextGroup = (nextUnique == null)? -1 : nextUnique.group;
        final GroupIconView.Type type;
        if (unique != null) {
            if (previousGroup == unique.group) {
                if (nextGroup == unique.group) {
                    type = GroupIconView.Type.CENTER;
                } else {
                    type = GroupIconView.Type.BOTTOM;
                }
            } else {
                if (nextGroup == unique.group) {
                    type = GroupIconView.Type.TOP;
                } else {
                    type = GroupIconView.Type.ALONE;
                }
            }
        } else {
            type = GroupIconView.Type.CENTER;
        }

        holder.marker.setVisibility(product.marked? View.VISIBLE : View.GONE);
        holder.name.setText(product.unique);
        if (unique != null) {
            holder.group.setParams(type, unique.group);
        } else {
            holder.group.setParams(type, 0);
        }
        holder.amount.setText(product.amount);
        // Draws the divider under every unbought row except the last one, which sits right above
        // the separator.
        holder.separator.setVisibility( (position < nonPurchasedProducts.size()) ? View.VISIBLE : View.GONE);
        final View view = holder.itemView;
        // Height is reset because a recycled holder can still carry the zero height left by a
        // collapse animation.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setSelected(false);
        // This is the product whose tap animation finished last: its row grows from 0 to its old
        // height over 300 ms, and while the separator has height it shrinks by the same amount,
        // e.g. separatorHeight 200, base 10, row at 80: 200 − 80 + 10 = 130, then clamped.
        if (showedProductId == product.getId()) {
            separatorStartHeight = separatorHeight;
            ValueAnimator va = ValueAnimator.ofInt(0, showedProductHeight);
            va.setDuration(300);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (Integer) animation.getAnimatedValue();
                    if (listSeparator != null && separatorHeight > 0)
                        resizeSeparator(animatedValue);
                    view.getLayoutParams().height = animatedValue;
                    view.requestLayout();
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Clearing the id stops later binds of this product from replaying the expand.
                    showedProductId = -1;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            va.start();
        }
    }

    /**
     * Same as the unbought bind but without group marker or divider, and its expand does not touch
     * the separator; the row is drawn in the selected state.
     */
    private void onBindPurchasedHolder(final PurchasedHolder holder, int position) {
        TProduct product = getItem(position);
        holder.marker.setVisibility(product.marked? View.VISIBLE : View.GONE);
        holder.name.setText(product.unique);
        holder.amount.setText(product.amount);
        final View view = holder.itemView;
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setSelected(true);
        if (showedProductId == product.getId()) {
            ValueAnimator va = ValueAnimator.ofInt(0, showedProductHeight);
            va.setDuration(300);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    view.requestLayout();
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    showedProductId = -1;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            va.start();
        }
    }

    /**
     * An empty unbought block uses the SHEET ad place and shows the empty-list text, otherwise
     * ROW; an ad counts as shown only when ads are allowed, a provider exists, it returns a view
     * and that view is activated.
     */
    private void onBindSeparator(SeparatorHolder holder) {
        boolean emptyList = nonPurchasedProducts.size() == 0;
        place = emptyList? AdManager.Place.SHEET : AdManager.Place.ROW;
        IAdProvider provider = AdManager.instance.getActiveProvider(place);
        ViewGroup adContainer = holder.adContainer;
        View adView = (canShowAd && provider != null)? provider.getAdView(place) : null;
        boolean adShown = adView != null && adView.isActivated();
        adsHeight = listItemSeparatorHeight + (adShown ? AppRes.instance.getAdRowHeight() : 0);
        if (separatorMaxHeight == 0) {
            // Max = base + one ad row + five minimum rows, e.g. 10 + 50 + 5·48 = 300.
            separatorMaxHeight = listItemSeparatorHeight + AppRes.instance.getAdRowHeight() + DEFAULT_LIST_HEIGHT * AppRes.instance.getListItemMinHeight();
        }
        // Skipped while a row waits to expand, so the separator does not jump before the expand
        // animation shrinks it.
        if (showedProductId < 0)
            separatorHeight = getSeparatorHeightShouldBe();

        adContainer.setVisibility(adShown ? View.VISIBLE : View.GONE);
        String text = emptyList? AppRes.instance.getEmptyListText() : "";
        holder.emptyListMessage.setText(text);
        final View view = holder.itemView;
        view.getLayoutParams().height = separatorHeight;

        // With no loaded provider the ad is removed and oldProvider is cleared by clearAd;
        // returning early skips reassigning it below.
        if (provider == null || provider.getStatus() != IAdProvider.Status.Loaded) {
			clearAd();
			return;
        }	else if (!adShown) {
            clearAd();
        } else {
            // Registers the click handler that turns ad clicks into products.
            provider.setOnAdViewListener(adClickListener);
            Logger.trace("[ad] ProductListAdapter.onBindSeparator", adContainer.getChildCount(), place, adView.getTag());
            // Empty list: the ad is centred and wraps its content; otherwise it sits at the bottom
            // at the fixed ad row height.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    emptyList ? FrameLayout.LayoutParams.WRAP_CONTENT : AppRes.instance.getAdRowHeight());
            lp.gravity = emptyList ? Gravity.CENTER : Gravity.BOTTOM;
            // The ad view is attached only when the container is empty or holds a view with a
            // different tag; a view can have only one parent, so it is first detached from its
            // current one, and a show event is logged only on such a change.
            if (adContainer.getChildCount() == 0) {
                if (adView.getParent() != null) ((ViewGroup)adView.getParent()).removeView(adView);
                adContainer.addView(adView, lp);
                analytics.ads(provider.getName() + "_" + place, "show");
            } else if (!adContainer.getChildAt(0).getTag().equals(adView.getTag())) {
                adContainer.removeViewAt(0);
                if (adView.getParent() != null) ((ViewGroup)adView.getParent()).removeView(adView);
                adContainer.addView(adView, lp);
                analytics.ads(provider.getName() + "_" + place, "show");
            }
        }
        oldProvider = provider;
    }

    /**
     * Sets the separator to its start height minus the animated row height plus the base height,
     * clamped to [adsHeight, separatorMaxHeight], with the floor winning if they cross; e.g. start
     * 130, row at 40, base 10: 100.
     */
    private void resizeSeparator(int height) {
        int tempHeight = separatorStartHeight - height + listItemSeparatorHeight;
        separatorHeight = Math.max(Math.min(separatorMaxHeight, tempHeight), adsHeight);
        listSeparator.itemView.getLayoutParams().height = separatorHeight;
        listSeparator.itemView.requestLayout();
    }

    /**
     * Maps an adapter position to a product; header, footer, separator and out-of-range positions
     * throw. Example n=2: position 2 is unbought index 1, position 5 is bought index 5 − 3 − 1 =
     * 1.
     */
    private TProduct getItem(int position) {
        int separatorPosition = nonPurchasedProducts.size() + 1;
        if (position <= 0 || position >= getItemCount() - 1 || position == separatorPosition) {
            throw new RuntimeException("Product is null. Position = " + position + " count = " + getItemCount());
        }
        if (position < separatorPosition)
            return nonPurchasedProducts.get(position - 1);
        if (position > separatorPosition)
            return purchasedProducts.get(position - separatorPosition - 1);

        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Handles an ad click: logs it with the current place, and if the ad view's tag is set, reads
     * it as a JSON array whose elements are taken as strings, adds them as products to the current
     * list, and reloads the adapter from that list.
     */
    private IAdViewListener adClickListener = new IAdViewListener() {
        @Override
        public void onAdClick(IAdProvider provider, String tag) {
            analytics.ads(provider.getName() + "_" + place, "click");
            if (tag == null) return;

            JsonArray items = JsonArray.readFrom(tag);
            String[] strs = new String[items.size()];
            for (int i = 0; i < items.size(); ++ i)	strs[i] = items.get(i).asString();

            TList list = ListsManager.instance.getCurrentList();
            TProduct.addProducts(strs, list, -1, null, true);
            refresh(list, "ProductListAdapter.adClickListener");
        }
    };

	/**
	 * Stores the ad gate and rebinds only the separator at n+1, which re-evaluates whether an ad
	 * is shown.
	 */
	public void refreshAds(boolean canShow) {
        Logger.trace("[ad] ProductListAdapter.refreshAds()");
        canShowAd = canShow;
		if (nonPurchasedProducts == null) return;

		notifyItemChanged(nonPurchasedProducts.size() + 1);
	}

    /**
     * The separator fills the gap so the list looks at least five rows tall: adsHeight plus one
     * minimum row height per missing unbought row, e.g. 2 products, ads 10, row 48: 10 + 3·48 =
     * 154; five or more products give just adsHeight.
     */
    private int getSeparatorHeightShouldBe() {
		int requiredMin = DEFAULT_LIST_HEIGHT - nonPurchasedProducts.size();
		return 	adsHeight + ((requiredMin < 0) ? 0 : AppRes.instance.getListItemMinHeight() * requiredMin);
	}

	/**
	 * Removes the first child of the separator's ad container, if any, and detaches the click
	 * listener from the last provider; before the separator holder exists only the listener part
	 * runs.
	 */
	public void clearAd() {
        ViewGroup adContainer = (listSeparator != null)? listSeparator.adContainer : null;
        if (adContainer != null && adContainer.getChildCount() != 0) {
            adContainer.removeViewAt(0);
        }
        if (oldProvider != null) {
            oldProvider.setOnAdViewListener(null);
            oldProvider = null;
        }
	}

    /**
     * Releases the rate-us manager; afterwards the header must not be bound and status callbacks
     * must not arrive, since headerManager is null.
     */
    public void destroy() {
        headerManager.destroy();
        headerManager = null;
    }

    /**
     * Holds the views of an unbought row; a tap starts the collapse animation, a long press
     * reports the product.
     */
    private class NonPurchasedHolder extends RecyclerView.ViewHolder {
        public GroupIconView group;
        public TextView name;
        public TextView amount;
        ImageView separator;
        ImageView marker;

        NonPurchasedHolder(final View itemView) {
            super(itemView);
            group = (GroupIconView) itemView.findViewById(AppRes.instance.getProductAdapterItemGroup());
            name = (TextView) itemView.findViewById(AppRes.instance.getProductAdapterItemName());
            amount = (TextView) itemView.findViewById(AppRes.instance.getProductAdapterItemAmount());
            separator = (ImageView) itemView.findViewById(AppRes.instance.getProductAdapterItemSeparator());
            marker = (ImageView) itemView.findViewById(R.id.il_marker);
            View item = itemView.findViewById(AppRes.instance.getProductAdapterItem());
            // Position is read at tap time with getLayoutPosition, and blocked drops taps while
            // another row animates.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (blocked)
                        return;
                    blocked = true;
                    animateNonPurchased(NonPurchasedHolder.this, getLayoutPosition());
                }
            });
            // Returning true consumes the long press, so a tap does not also fire.
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemLongClick(itemView, getItem(getLayoutPosition()));
                    }
                    return true;
                }
            });
        }
    }

    private class PurchasedHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView amount;
        ImageView marker;

        PurchasedHolder(final View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(AppRes.instance.getProductAdapterItemName());
            amount = (TextView) itemView.findViewById(AppRes.instance.getProductAdapterItemAmount());
            marker = (ImageView) itemView.findViewById(R.id.il_marker);
            View item = itemView.findViewById(AppRes.instance.getProductAdapterItem());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (blocked)
                        return;
                    blocked = true;
                    animatePurchased(PurchasedHolder.this, getLayoutPosition());
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemLongClick(itemView, getItem(getLayoutPosition()));
                    }
                    return true;
                }
            });
        }
    }

    private class SeparatorHolder extends RecyclerView.ViewHolder {
        TextView emptyListMessage;
        ViewGroup adContainer;
        View img;

        SeparatorHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(AppRes.instance.getProductAdapterSeparatorImg());
            emptyListMessage = (TextView) itemView.findViewById(AppRes.instance.getProductAdapterSeparatorPaper());
            adContainer = (ViewGroup) itemView.findViewById(AppRes.instance.getProductAdapterSeparatorAdContainer());
            // Tapping the text opens add mode only while the unbought block is empty; context must
            // then be a MainActivity.
            emptyListMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nonPurchasedProducts.size() == 0)
                        ((MainActivity)context).openProductFragmentInAddMode();
                }
            });
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView label;
        TextView leftButton;
        TextView rightButton;

        /**
         * Both buttons share one click handler from the manager, which decides what each does.
         */
        HeaderHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.rate_us_icon);
            title = (TextView) itemView.findViewById(R.id.rate_us_title);
            label = (TextView) itemView.findViewById(R.id.rate_us_text);
            leftButton = (TextView) itemView.findViewById(R.id.rate_us_btn_left);
            leftButton.setOnClickListener(headerManager.getRateUsClicker());
            rightButton = (TextView) itemView.findViewById(R.id.rate_us_btn_right);
            rightButton.setOnClickListener(headerManager.getRateUsClicker());
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Collapses a tapped unbought row: name struck through, height animated from its current value
     * to 0 over 500 ms on an anticipate curve that first rises a little above the start. While
     * five or fewer unbought products remain, the separator grows as the row shrinks. On end or
     * cancel the original paint flags return, taps are unblocked, id and height are stored for the
     * expand, and the click listener is told.
     */
    private void animateNonPurchased(final NonPurchasedHolder holder, final int position) {
        final int flags = holder.name.getPaintFlags();
        holder.name.setPaintFlags(flags | Paint.STRIKE_THRU_TEXT_FLAG);
        // Height and product are captured before the animation so later position changes do not
        // affect them.
        final int productContainerheight = holder.itemView.getHeight();
        final TProduct product = getItem(position);
        ValueAnimator va = ValueAnimator.ofInt(productContainerheight, 0);
        va.setDuration(500);
        va.setInterpolator(new AnticipateInterpolator(0.5f));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer animatedValue = (Integer) animation.getAnimatedValue();
                if (listSeparator != null && nonPurchasedProducts.size() <= DEFAULT_LIST_HEIGHT) resizeSeparator(animatedValue);
                holder.itemView.getLayoutParams().height = animatedValue;
                holder.itemView.requestLayout();
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Start height is taken from the empty-list text plus this row, not from
                // separatorHeight.
                separatorStartHeight = ((listSeparator != null)? listSeparator.emptyListMessage.getHeight() : 0) + holder.itemView.getHeight();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finishAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                finishAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            private void finishAnimation() {
                holder.name.setPaintFlags(flags);
                blocked = false;
                if (product == null) {
                    return;
                }
                showedProductId = product.getId();
                showedProductHeight = productContainerheight;

                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, product);
                }
            }
        });
        va.start();
    }

    /**
     * Collapses a tapped bought row over 300 ms without touching the separator, then stores id and
     * height and reports the click like the unbought case.
     */
    private void animatePurchased(final PurchasedHolder holder, final int position) {
        final int productContainerheight = holder.itemView.getHeight();
        final TProduct product = getItem(position);
        ValueAnimator va = ValueAnimator.ofInt(productContainerheight, 0);
        va.setDuration(300);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                holder.itemView.getLayoutParams().height = animatedValue;
                holder.itemView.requestLayout();
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishAnimation();
                // After a normal end the separator height is only lowered, never raised, to the
                // padding value for the current unbought count; a cancel skips this.
                int separatorHeightShouldBe = getSeparatorHeightShouldBe();
                if (separatorHeight > separatorHeightShouldBe) {
                    separatorHeight = separatorHeightShouldBe;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finishAnimation();
            }

            private void finishAnimation() {
                blocked = false;
                if (product == null) {
                    return;
                }
                showedProductId = product.getId();
                showedProductHeight = productContainerheight;

                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, product);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
    }

    /**
     * Callbacks for the screen: onItemClick after a tap's collapse animation finishes,
     * onItemLongClick on a long press.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, TProduct product);
        void onItemLongClick(View view, TProduct product);
    }
}
