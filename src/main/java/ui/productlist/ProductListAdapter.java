/*
 * Lays out a RecyclerView as a fixed sequence of rows: a review-prompt row at position 0, the
 * primary products, a separator row that can hold an ad, the secondary products, and a bottom
 * spacer as the last row. getItemViewType and getProductAt share the same index arithmetic around
 * the separator position P + 1, where P is the number of primary products. Tapping a product
 * collapses its row and then reports it through ProductActionListener. The tap also records the
 * product's id and former height, so the next bind of that product grows its row back in. While
 * rows collapse or grow, the separator is resized within bounds set in bindSeparator, so the bind
 * methods and the animator callbacks share the separator holder, its height and the animation
 * fields. setProducts reloads both lists and redraws everything, while setAdsEnabled and
 * onStatusChanged redraw only the separator or the prompt row.
 */
package ui.productlist;

import app.ads.AdClickListener;
import app.ads.AdLoadListener;
import app.ads.AdManager;
import app.ads.AdUnit;

import app.core.CrashReporter;
import app.core.ListManager;
import com.jalvino.android.bmp.managers.RateUsManager;
import app.core.ResourceProvider;
import app.core.SharedData;

import analytics.Analytics;

import com.jalvino.android.bmp.log.Logger;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.views.GroupIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered in the constructor as its own RateUsManager's status listener, so prompt status
 * changes come back through onStatusChanged.
 */
public class ProductListAdapter extends RecyclerView.Adapter implements RateUsManager.StatusListener {

    /**
     * Read once when the class loads, so ResourceProvider.instance must exist by then; it is a
     * term in the separator minimum, in the maximum and in the resize formula.
     */
    private final static int basePadding = ResourceProvider.instance.getMediumSpacing();

    private Context context;
    /**
     * Rows 1 to P of the list, filled from TProduct.get(list, false); its size P fixes the
     * separator at position P + 1.
     */
    private List primaryProducts = new ArrayList();
    /**
     * Rows after the separator, filled from TProduct.get(list, true).
     */
    private List secondaryProducts = new ArrayList();

    /**
     * Set in the constructor and nulled by destroy; the prompt binder, the prompt view holder and
     * onStatusChanged all read it.
     */
    private RateUsManager reviewPrompt;

    /**
     * The separator holder last bound. The resize and ad code reach the separator row
     * through this field.
     */
    private SeparatorViewHolder separatorHolder;
    /**
     * Height the separator row is laid out with; a bind recomputes it only when no item is growing
     * in, otherwise updateSeparatorHeight drives it.
     */
    private int separatorHeight;
    /**
     * Reference height that updateSeparatorHeight subtracts from: at removal start it is label
     * height plus row height, at grow-in it is the current separator height.
     */
    private int animationStartHeight;
    /**
     * Target of the grow-in animation, taken from the height the removed row had before it
     * collapsed.
     */
    private int animatedItemHeight;
    /**
     * Zero means not yet computed; the first bindSeparator sets it and nothing recomputes it
     * afterwards.
     */
    private int maxSeparatorHeight = 0;
    /**
     * Id of the product whose next bind animates its row from 0 to animatedItemHeight; -1 means
     * none, and the end of that animation resets it.
     */
    private long animatingItemId = -1;
    /**
     * Shared by every product row, so only one removal animation runs at a time; a click sets it
     * and finishRemoval clears it.
     */
    private boolean clickLocked = false;

    /**
     * Stays 0 until the first separator bind, so computeSeparatorHeight before then returns only
     * the small-spacing part.
     */
    private int MIN_SEPARATOR_HEIGHT = 0; // set in bindSeparator()

    /**
     * Receives long presses and finished removals; every call site checks it for null first.
     */
    private ProductActionListener productActionListener;

    /**
     * Ads.
     */
    private AdUnit currentAd;

    /**
     * Never assigned within this class, yet the ad listeners, bindSeparator and onStatusChanged
     * call it, so it must be set, for example through ProductListAdapterBinder, before they run.
     */
    public Analytics analytics;

    /**
     * Also never assigned here; setProducts uses it only for a null list, which can already happen
     * during construction.
     */
    public CrashReporter errorReporter;

    /**
     * Off by default; bindSeparator asks the ad provider for a view only while this is true.
     */
    private boolean adsEnabled = false;

    /**
     * Chosen by the last bindSeparator; the click listener reads it, so a click is logged under
     * the placement that was current at that time.
     */
    private AdManager.AdPlacement adPlacement;

    private final AdClickListener adClickListener = new AdClickListener() {
        @Override
        public void onAdClick(AdUnit adUnit) {
            analytics.logEvent(adUnit.getName() + "_" + adPlacement, "click");
        }
    };

    private final AdLoadListener adLoadListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(AdUnit adUnit, String[] text) {
            // The products go into whatever list ListManager reports as current, which need not be
            // the list this adapter was built with.
            TList currentList = ListManager.instance.getCurrentList();

            TProduct.addProducts(text, currentList, -1, null, true);

            // Reloads both product lists and redraws every row, which also rebinds the separator
            // and its ad.
            setProducts(currentList, "ProductListAdapter.adContentListener");
        }
    };

    /** === constructors ===================================================== */

    public ProductListAdapter(Context context, TList list, String from, Analytics analytics) {
        // Runs before setProducts, so anything the component injects is in place for the first
        // load.
        App.appComponent.inject(this);

        // The constructor's analytics argument is passed only to RateUsManager; the analytics
        // field is left untouched here.
        reviewPrompt = new RateUsManager(analytics);
        reviewPrompt.setStatusListener(this);

        this.context = context;
        // If list is null, the lists stay empty and the adapter shows only the three fixed rows.
        this.setProducts(list, from);
    }

    /** === data offset computations ========================================= */

    private TProduct getProductAt(int position) {
        // Position of the separator, P + 1; primary products come before it and secondary ones
        // after it.
        int secondaryIndex = primaryProducts.size() + 1;
        // Position 0 (prompt), the separator and the last position (spacer) hold no product. For
        // example, with 3 primary and 2 secondary products the count is 8 and the separator is at
        // 4, so 0, 4 and 7 throw.
        if (position <= 0 || position >= getItemCount() - 1 || position == secondaryIndex)
            throw new RuntimeException("Product is null. Position = " + position + " count = " + getItemCount());
        if (position < secondaryIndex) {
            // Position 1 maps to primary index 0; with 3 primaries, position 3 maps to index 2.
            return (TProduct) primaryProducts.get(position - 1);
        }
        else if (position > secondaryIndex) {
            // In the same example, position 5 maps to secondary index 0 and position 6 to index 1.
            return (TProduct) secondaryProducts.get(position - secondaryIndex - 1);
        }
        throw new RuntimeException("Product is null. Position = " + position + " count = " + getItemCount());
    }

    /**
     * Utility method.
     */
    private int computeSeparatorHeight() {
        // Short primary lists get a taller separator: each item missing below 5 adds one small
        // spacing. With 2 primaries and an 8 px spacing, 3 × 8 = 24 px is added to
        // MIN_SEPARATOR_HEIGHT; 5 or more primaries add nothing.
        int shortLength = primaryProducts.size();
        int additionalHeight = (shortLength >= 5) ?
                0 :
                ResourceProvider.instance.getSmallSpacing() * (5 - shortLength);
        return MIN_SEPARATOR_HEIGHT + additionalHeight;
    }

    /** === data rendering =================================================== */

    private void bindReviewPrompt(ReviewPromptViewHolder holder) {
        // Each shown status fills the icon, title, subtitle and both buttons from its own
        // resources; HIDDEN matches no case and leaves the earlier texts in place.
        RateUsManager.Status status = reviewPrompt.getStatus();
        switch (status) {
            case FIRST: {
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rate_us_def));
                holder.titleView.setText(R.string.rateus_def_title);
                holder.subtitleView.setText(R.string.rateus_def_text);
                holder.yesButton.setText(R.string.rateus_def_left_button);
                holder.noButton.setText(R.string.rateus_def_right_button);
            } break;
            case RATE_US: {
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rate_us_ru));
                holder.titleView.setText(R.string.rateus_ru_title);
                holder.subtitleView.setText(R.string.rateus_ru_text);
                holder.yesButton.setText(R.string.rateus_ru_left_button);
                holder.noButton.setText(R.string.rateus_ru_right_button);
            } break;
            case FEEDBACK: {
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rate_us_fb));
                holder.titleView.setText(R.string.rateus_fb_title);
                holder.subtitleView.setText(R.string.rateus_fb_text);
                holder.yesButton.setText(R.string.rateus_fb_left_button);
                holder.noButton.setText(R.string.rateus_fb_right_button);
            } break;
        }

        // hide on the go
        holder.itemView.getLayoutParams().height = (status == RateUsManager.Status.HIDDEN) ?
                0
                : ViewGroup.LayoutParams.WRAP_CONTENT;

        // Zero height together with GONE takes the row out of the layout; any other status
        // restores wrap-content height, so a hidden row can reappear on the next bind.
        holder.itemView.setVisibility((status == RateUsManager.Status.HIDDEN) ?
                View.GONE
                : View.VISIBLE);
    }

    private void bindGroupProduct(final GroupProductViewHolder holder, final int position) {
        TProduct product         = getProductAt(position);
        // Neighbouring rows decide how the group icon connects; position 1 has no primary product
        // above it, so its previous group is -1.
        TUnique previousUnit     = (position == 1) ? null :
                TUnique.get(getProductAt(position -1).unique);
        int previousGroupId      = (previousUnit == null) ? -1 :
                previousUnit.group;
        TUnique unit             = TUnique.get(product.unique);
        // Only positions below P have another primary product after them, so the last primary row
        // (position P) gets -1 and never joins the separator.
        TUnique nextUnit         = (position < primaryProducts.size()) ?
                TUnique.get(getProductAt(position + 1).unique) : null;
        int nextGroupId          = (nextUnit == null) ? -1 :
                nextUnit.group;

        GroupIconView.GroupPosition iconPosition = GroupIconView.GroupPosition.CENTER;

        /**
         * Without a unit the icon stays in the center position.
         */
        if (unit != null) {
            // Same group above and below gives CENTER, only above gives BOTTOM, only below gives
            // TOP, and neither gives ALONE. For groups 2, 2, 3 the rows get TOP, BOTTOM and ALONE.
            if (previousGroupId == unit.group) {
                iconPosition = (nextGroupId == unit.group) ?
                        GroupIconView.GroupPosition.CENTER :
                        GroupIconView.GroupPosition.BOTTOM;
            }
            else {
                iconPosition = (nextGroupId == unit.group) ?
                        GroupIconView.GroupPosition.TOP :
                        GroupIconView.GroupPosition.ALONE;
            }
        }

        holder.markedIcon.setVisibility(product.marked ?
                View.VISIBLE : View.GONE);

        holder.nameView.setText      (product.unique);

        // A product with no unit record is drawn with group 0.
        if (unit != null) {
            holder.groupIcon.setTypeAndGroup(iconPosition, unit.group);
        }
        else {
            holder.groupIcon.setTypeAndGroup(iconPosition, 0);
        }

        holder.amountView            .setText(product.amount);

        // The arrow is shown on every primary row except the last.
        holder.arrowIcon             .setVisibility((position < primaryProducts.size()) ?
                View.VISIBLE : View.GONE);

        // A reused holder may carry the 0 height left by a collapse animation, so its height is
        // reset on each bind; primary rows are drawn unselected.
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.itemView.setSelected(false);

        // Matches the product a finished removal marked: its row grows back from 0 to the height
        // the removed row had.
        if (animatingItemId == product.getId()) {
            // The separator shrinks as this row grows, starting from the separator's present
            // height.
            animationStartHeight = separatorHeight;

            final View view = holder.itemView;
            ValueAnimator slideAnimator = ValueAnimator.ofInt(0, animatedItemHeight);
            slideAnimator.setDuration(300);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int newHeight = (Integer) animation.getAnimatedValue();

                    // The separator follows only if one has been bound and its height is positive;
                    // updateSeparatorHeight keeps it within its bounds.
                    if (separatorHolder != null && separatorHeight > 0)
                        updateSeparatorHeight(newHeight);

                    view.getLayoutParams().height = newHeight;
                    view.requestLayout();
                }
            });
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animator) {
                }

                @Override public void onAnimationEnd(Animator animator) {
                    // Clears the marker, so later binds lay this product out normally and
                    // bindSeparator recomputes the separator height again.
                    animatingItemId = -1;
                }

                @Override public void onAnimationCancel(Animator animator) {
                }

                @Override public void onAnimationRepeat(Animator animator) {
                }
            });

            slideAnimator.start();
        }
    }

    private void bindProduct(final ProductViewHolder holder, final int position) {

        TProduct product = getProductAt(position);

        holder.markedIcon.setVisibility(product.marked ? View.VISIBLE : View.GONE);

        holder.nameView    .setText(product.unique);
        holder.amountView  .setText(product.amount);

        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Secondary rows are drawn selected, while primary rows are drawn unselected.
        holder.itemView.setSelected(true);

        // This is the same grow-in as for primary rows, except that the separator is not resized.
        if (animatingItemId == product.getId()) {

            final View view = holder.itemView;
            ValueAnimator slideAnimator = ValueAnimator.ofInt(0, animatedItemHeight);
            slideAnimator.setDuration(300);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int newHeight = (Integer) animation.getAnimatedValue();
                    view.getLayoutParams().height = newHeight;
                    view.requestLayout();
                }
            });
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animator) {}

                @Override public void onAnimationEnd(Animator animator) {
                    animatingItemId = -1;
                }

                @Override public void onAnimationCancel(Animator animator) {}

                @Override public void onAnimationRepeat(Animator animator) {}
            });

            slideAnimator.start();
        }
    }

    private void bindSeparator(SeparatorViewHolder holder) {
        // Kept so that the resize and ad code can reach the row; if several separator holders
        // exist, only the last one bound is used.
        separatorHolder = holder;

        // An empty primary list switches to the SHEET placement, the settings label and a centred
        // wrap-content ad; otherwise ROW is used, with an empty label and a bottom-aligned ad of
        // ad-row height.
        boolean isMultiCheckList = (primaryProducts.size() == 0);

        adPlacement = isMultiCheckList ?
                AdManager.AdPlacement.SHEET :
                AdManager.AdPlacement.ROW;

        AdUnit ad = AdManager.instance.getProvider(adPlacement);
        // No ad view is requested while ads are disabled or when no provider exists for the
        // placement.
        View adView = (adsEnabled && ad != null) ?
                ad.getAdView(adPlacement) : null;

        // Only an activated ad view counts; only then does the minimum height reserve an ad row
        // and the container become visible.
        boolean hasValidAd = (adView != null) && (adView.isActivated());
        MIN_SEPARATOR_HEIGHT = basePadding + (hasValidAd ?
                ResourceProvider.instance.getAdRowHeight() : 0);

        // The largest height the separator can take: padding, five small spacings and one ad row,
        // computed once from resources.
        if (maxSeparatorHeight == 0) {
            maxSeparatorHeight = basePadding
                    + (ResourceProvider.instance.getSmallSpacing() * 5)
                    + ResourceProvider.instance.getAdRowHeight();
        }

        // While an item is growing in, its animator owns separatorHeight, so a rebind must not
        // reset it.
        if (animatingItemId < 0) {
            separatorHeight = computeSeparatorHeight();
        }

        holder.adContainer.setVisibility((hasValidAd) ?
                View.VISIBLE : View.GONE);

        holder.label         .setText(isMultiCheckList ?
                                                ResourceProvider.instance.getSettingsText() : "");

        holder.itemView      .getLayoutParams().height = separatorHeight;

        // A loaded ad that cannot be shown is detached, and the else branch also clears the
        // container when no ad is loaded.
        if (ad != null && ad.getStatus() == AdUnit.AdStatus.Loaded) {
            if (!hasValidAd) {
                clearAd();
            } else {
                // Both listeners are set again on each bind, so clicks and loads are handled by
                // this adapter with its current placement.
                ad.setClickListener(adClickListener);
                ad.setLoadListener(adLoadListener);

                ViewGroup container = holder.adContainer;

                Logger.d("[ad] ProductListAdapter.onBindSeparator", container.getChildCount(),
                        adPlacement, adView.getTag());

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        isMultiCheckList ?
                                ViewGroup.LayoutParams.WRAP_CONTENT :
                                ResourceProvider.instance.getAdRowHeight());

                layoutParams.gravity = isMultiCheckList ?
                        Gravity.CENTER : Gravity.BOTTOM;
                // A view can have only one parent, so the ad view is removed from any earlier
                // container before it is added; "show" is logged only when a view is actually
                // attached here.
                if (container.getChildCount() == 0) {
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    container.addView(adView, layoutParams);

                    analytics.logEvent(ad.getName() + "_" + adPlacement, "show");
                }
                else if (!container.getChildAt(0).getTag().equals(adView.getTag())) {
                    // A tag different from the current child's marks a different ad view, which
                    // replaces the old child; the same tag leaves the container unchanged and logs
                    // nothing.
                    container.removeViewAt(0);
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    container.addView(adView, layoutParams);

                    analytics.logEvent(ad.getName() + "_" + adPlacement, "show");
                }
            }

            // Keep the loaded ad so clearAd() can detach it later.
            currentAd = ad;
        }
        else {
            clearAd();
        }
    }

    /** === separator updates ================================================ */

    /**
     * Resizes the separator while an item height animates, keeping it between the minimum and
     * the maximum separator height.
     *
     * @param newHeight     current height of the animated item
     */
    private void updateSeparatorHeight(int newHeight) {
        // For example, with a start height of 120, an item now 40 px high and 16 px padding, 120 −
        // 40 + 16 = 96; that is capped at the maximum and then raised to at least
        // MIN_SEPARATOR_HEIGHT, which wins if the two bounds conflict.
        int heightDifference = animationStartHeight - newHeight + basePadding;

        separatorHeight = Math.max(
                Math.min(maxSeparatorHeight, heightDifference),
                MIN_SEPARATOR_HEIGHT);

        // Requires a bound separator; both callers check separatorHolder before calling.
        separatorHolder.itemView.getLayoutParams().height = separatorHeight;
        separatorHolder.itemView.requestLayout();
    }

    /** === animations ======================================================= */

    private void animateGroupProductRemoval(final GroupProductViewHolder holder, final int position) {
        // The name stays struck through while the row collapses, and finishRemoval restores the
        // saved flags.
        final int productPaintFlags = holder.nameView.getPaintFlags();
        holder.nameView.setPaintFlags(productPaintFlags | Paint.STRIKE_THRU_TEXT_FLAG);

        int prevHeight = holder.itemView.getHeight();
        int finalHeight = 0;
        final TProduct item = getProductAt(position);

        ValueAnimator slideAnimator = ValueAnimator.ofInt(prevHeight, finalHeight);
        slideAnimator.setDuration(500);
        // AnticipateInterpolator first moves slightly past the start value before running toward
        // the end, so the row briefly grows before it shrinks.
        slideAnimator.setInterpolator(new AnticipateInterpolator(0.5F));
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newHeight = (Integer) animation.getAnimatedValue();

                // The separator fills the freed space only while 5 or fewer primary products
                // remain, the range in which computeSeparatorHeight adds spacing.
                if (separatorHolder != null && primaryProducts.size() <= 5)
                    updateSeparatorHeight(newHeight);

                holder.itemView.getLayoutParams().height = newHeight;
                holder.itemView.requestLayout();
            }
        });

        // managing click locks and checked state
        slideAnimator.addListener(new Animator.AnimatorListener() {
            // Both end and cancel run this, so the click lock is released and the name restored
            // whichever way the animation stops.
            private void finishRemoval() {
                holder.nameView.setPaintFlags(productPaintFlags);

                clickLocked = false;

                if (item == null) {
                    return;
                }

                // Marks the product so that its next bind grows a row from 0 back to prevHeight.
                animatingItemId = item.getId();
                animatedItemHeight = prevHeight;

                if (productActionListener != null) {
                    // The listener receives the collapsed view and the product; any data change
                    // and rebind come from its side.
                    productActionListener.onProductRemoved(holder.itemView, item);
                }
            }
            @Override public void onAnimationCancel(Animator animation) {
                finishRemoval();
            }
            @Override public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // Reference for the separator resize: label height plus this row's full height,
                // with the label counted as 0 when no separator is bound.
                int blockHeight = (separatorHolder != null) ? separatorHolder.label.getHeight() : 0;
                animationStartHeight = blockHeight + holder.itemView.getHeight();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finishRemoval();
            }
        });

        slideAnimator.start();
    }

    /**
     * Starts the removal animation on an item of the secondary list.
     */
    private void animateProductRemoval(final ProductViewHolder holder, final int position) {
        int prevHeight = holder.itemView.getHeight();
        int finalHeight = 0;
        final TProduct item = getProductAt(position);

        ValueAnimator slideAnimator = ValueAnimator.ofInt(prevHeight, finalHeight);
        slideAnimator.setDuration(300);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newHeight = (Integer) animation.getAnimatedValue();
                holder.itemView.getLayoutParams().height = newHeight;
                holder.itemView.requestLayout();
            }
        });

        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            private void finishRemoval() {
                clickLocked = false;

                if (item == null) {
                    return;
                }

                animatingItemId = item.getId();
                animatedItemHeight = prevHeight;

                if (productActionListener != null) {
                    productActionListener.onProductRemoved(holder.itemView, item);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishRemoval();

                // Runs after the listener has been told; it only lowers the separator to the
                // height the current primary count calls for, never raises it.
                int shouldBecomeHeight = computeSeparatorHeight();
                if (separatorHeight > shouldBecomeHeight) {
                    separatorHeight = shouldBecomeHeight;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finishRemoval();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideAnimator.start();
    }

    /** === interface ======================================================== */

    public interface ProductActionListener {
        /**
         * Called on a long press with the row view and the product at that row's layout position.
         */
        void onProductLongClick(View v, TProduct item);
        /**
         * Called once a tapped row has collapsed or its animation was cancelled; the view's height
         * stays 0 until it is rebound.
         */
        void onProductRemoved(View v, TProduct item);
    }

    /** === data updates ===================================================== */

    public void clearAd() {
        // Acts on the last bound separator only; the ad loses its click listener, while its load
        // listener stays set.
        ViewGroup adContainer = separatorHolder != null ? separatorHolder.adContainer : null;
        if (adContainer != null && adContainer.getChildCount() != 0) {
            adContainer.removeViewAt(0);
        }

        if (currentAd != null) {
            currentAd.setClickListener(null);
            currentAd = null;
        }
    }

    public void setProducts(TList list, String from) {
        // A null list is reported together with the caller label, and the old product lists are
        // kept.
        if (list == null) {
            errorReporter.logException(new RuntimeException("ProductListAdapter.refresh() list is null, from = " + from));
            return;
        }

        // false selects the primary products and true the secondary ones; both lists are replaced.
        primaryProducts = TProduct.get(list, false);
        secondaryProducts = TProduct.get(list, true);
        // This is a full refresh, so the prompt, the separator and every product row are rebound.
        notifyDataSetChanged();
    }

    public void setAdsEnabled(boolean enabled) {
        Logger.d("[ad] ProductListAdapter.refreshAds()");

        adsEnabled = enabled;

        if (primaryProducts != null) {
            // Only the separator at position P + 1 is redrawn, and its bind decides whether an ad
            // is shown.
            notifyItemChanged(primaryProducts.size() + 1);
        }
    }

    public void setProductActionListener(ProductActionListener productActionListener) {
        this.productActionListener = productActionListener;
    }

    /** === rate us interface ================================================ */

    @Override
    public void onStatusChanged() {
        // Each shown status updates the stored prompt state and logs a show event; any other
        // status only redraws the row.
        RateUsManager.Status status = reviewPrompt.getStatus();
        switch (status) {
            case FIRST:
                SharedData.resetUsedDaysAfterRateUs();
                analytics.logDialogEvent("enjoy_dialog", "show");
                break;
            case RATE_US:
                SharedData.setRateUsDialogShown();
                analytics.logDialogEvent("rate_us_dialog", "show");
                break;
            case FEEDBACK:
                SharedData.setRateUsDialogShown();
                analytics.logDialogEvent("feedback_dialog", "show");
                break;
            default:
                break;
        }
        // Position 0 is always the review-prompt row.
        notifyItemChanged(0);
    }

    /** === shutdown & cleanup =============================================== */

    public void destroy() {
        // Must come after the last bind: bindReviewPrompt, onStatusChanged and new prompt holders
        // all read reviewPrompt.
        reviewPrompt.release();
        reviewPrompt = null;
    }

    /** === adapter interface ================================================ */

    @Override
    public int getItemCount() {
        /**
         * Three extra rows: the review prompt, the separator and the bottom spacer.
         */
        return primaryProducts.size() + secondaryProducts.size() + 3;
    }

    /**
     * View types: 1 primary product, 2 secondary product, 3 separator, 4 review prompt,
     * 5 bottom spacer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= getItemCount()) {
            throw new RuntimeException("ProductListAdapter.getItemViewType(): unknown position = " + position);
        }
        if (position == 0) {
            return 4;
        } else if (position == getItemCount() - 1) {
            return 5;
        }
        int secondaryIndex = primaryProducts.size() + 1;
        if (position == secondaryIndex) {
            return 3;
        }
        else if (position < secondaryIndex) {
            return 1;
        }
        else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The spacer (type 5) needs no binding.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 2:
                bindProduct((ProductViewHolder) holder, position);
                break;
            case 1:
                bindGroupProduct((GroupProductViewHolder) holder, position);
                break;
            case 3:
                bindSeparator((SeparatorViewHolder) holder);
                break;
            case 4:
                bindReviewPrompt((ReviewPromptViewHolder) holder);
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type leaves holder null.
        RecyclerView.ViewHolder holder = null;
        View v;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 2:
                v = inflater.inflate(ResourceProvider.instance.getPurchasedItemLayoutRes(), parent, false);
                holder = new ProductViewHolder(v);
                break;

            case 1:
                v = inflater.inflate(ResourceProvider.instance.getNonPurchasedItemLayoutRes(), parent, false);
                holder = new GroupProductViewHolder(v);
                break;

            case 3:
                // A new separator holder is inflated each time; bindSeparator keeps the one last
                // bound.
                v = inflater.inflate(
                        ResourceProvider.instance.getSeparatorLayoutRes(), parent, false);
                holder = new SeparatorViewHolder(v);
                break;
            case 4: {
                v = inflater.inflate(R.layout.view_review, parent, false);
                holder = new ReviewPromptViewHolder(v);
            } break;
            case 5: {
                // The spacer is a plain view whose height is the footer dimension.
                v = new View(context);
                v.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.product_list_footer_height))
                );
                holder = new SpacerViewHolder(v);
            } break;
        }
        return holder;
    }

    /** === view holder declarations ========================================= */

    private class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView amountView;
        ImageView markedIcon;

        ProductViewHolder(View view) {
            super(view);
            // ResourceProvider supplies the ids, so this holder fits whichever row layout it
            // provides.
            nameView      = (TextView) view.findViewById(ResourceProvider.instance.getItemNameId());
            amountView    = (TextView) view.findViewById(ResourceProvider.instance.getItemAmountId());
            markedIcon    = (ImageView) view.findViewById(R.id.product_marked_icon);
            View clicable = view.findViewById(ResourceProvider.instance.getItemRowId());
            clicable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while any removal is running, and finishRemoval releases
                    // the lock.
                    if (clickLocked) return;
                    clickLocked = true;
                    // The layout position is read at tap time, so it matches the current row
                    // order.
                    animateProductRemoval(ProductViewHolder.this, getLayoutPosition());
                }
            });

            clicable.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so no click follows it.
                        if (productActionListener != null)
                            productActionListener.onProductLongClick(itemView, getProductAt(getLayoutPosition()));
                    return true;
                }
            });
        }
    }

    private class GroupProductViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView amountView;
        public GroupIconView groupIcon;
        ImageView markedIcon;
        ImageView arrowIcon;

        GroupProductViewHolder(View view) {
            super(view);
            groupIcon = (GroupIconView) view.findViewById(ResourceProvider.instance.getItemGroupId());
            nameView = (TextView) view.findViewById(ResourceProvider.instance.getItemNameId());
            amountView = (TextView) view.findViewById(ResourceProvider.instance.getItemAmountId());
            arrowIcon = (ImageView) view.findViewById(ResourceProvider.instance.getSupportItemId());
            markedIcon = (ImageView) view.findViewById(R.id.product_marked_icon);
            View clicable = view.findViewById(ResourceProvider.instance.getItemRowId());
            clicable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickLocked) return;
                    clickLocked = true;
                    animateGroupProductRemoval(GroupProductViewHolder.this, getLayoutPosition());
                }
            });

            clicable.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (productActionListener != null)
                        productActionListener.onProductLongClick(itemView, getProductAt(getLayoutPosition()));
                    return true;
                }
            });
        }
    }

    private class SeparatorViewHolder extends RecyclerView.ViewHolder {
        View separatorView;
        TextView label;
        ViewGroup adContainer;

        SeparatorViewHolder(View view) {
            super(view);

            separatorView = view.findViewById(ResourceProvider.instance.getSeparatorId());
            label         = (TextView) view.findViewById(ResourceProvider.instance.getProgressTextId());
            adContainer   = (ViewGroup) view.findViewById(ResourceProvider.instance.getAdContainerId());

            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the empty-primary form, the one showing the settings label, reacts to
                    // taps, and it requires context to be a MainActivity.
                    if(primaryProducts.size() == 0)
                        ((MainActivity) context).openAddProduct();
                }
            });
        }
    }

    private class SpacerViewHolder extends RecyclerView.ViewHolder {
        SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ReviewPromptViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView noButton;
        TextView yesButton;
        TextView titleView;
        TextView subtitleView;

        ReviewPromptViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.review_icon);
            titleView = (TextView) itemView.findViewById(R.id.review_title);
            subtitleView = (TextView) itemView.findViewById(R.id.review_subtitle);

            yesButton = (TextView) itemView.findViewById(R.id.review_button_yes);
            // Both buttons share one listener from the manager, so the manager must still exist
            // whenever prompt holders are created.
            yesButton.setOnClickListener(reviewPrompt.getClickListener());
            noButton = (TextView) itemView.findViewById(R.id.review_button_no);
            noButton.setOnClickListener(reviewPrompt.getClickListener());
        }
    }

}
