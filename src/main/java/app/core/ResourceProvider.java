/*
 * Gives the app one place to reach resources: a static instance, replaced on each init, wraps the
 * Resources and display metrics taken from an activity or a context. Some getters return raw
 * resource ids for callers such as AppManager's error dialog to resolve. Others resolve strings,
 * colors, dimensions and drawables at call time against the stored Resources. Instance getters
 * need init to have run; AppManager.initialize calls it before most other managers start. Several
 * color lookups clamp out-of-range indexes to the first table entry.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.utils.GroupColors;


import java.util.Locale;

public class ResourceProvider {
    /**
     * Null until one of the init overloads runs; each init call replaces it with a fresh provider.
     */
    public static ResourceProvider instance;
    // List color resources, indexed by color number
    private static final int[] themeColorIds = {R.color.group_color_0, R.color.group_color_1,
            R.color.group_color_2, R.color.group_color_3, R.color.group_color_4, R.color.group_color_5,
            R.color.group_color_6, R.color.group_color_7, R.color.group_color_8, R.color.group_color_9,
            R.color.group_color_10, R.color.group_color_11, R.color.group_color_12, R.color.group_color_13,
            R.color.group_color_14, R.color.group_color_15, R.color.group_color_16, R.color.group_color_17,
            R.color.group_color_18, R.color.group_color_19, R.color.group_color_20, R.color.group_color_21,
            R.color.group_color_22, R.color.group_color_23, R.color.group_color_24, R.color.group_color_25,
            R.color.group_color_26, R.color.group_color_27, R.color.group_color_28};
    /**
     * Set only by init; the string, color, dimension and drawable getters resolve through it in
     * whatever configuration it currently holds.
     */
    private Resources resources;
    /**
     * Measured from the activity's display in the first init, or taken as the resources' own
     * metrics object in the second; getDisplayMetrics returns it as is.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Static, so it works before init: it resolves through the given context, and it maps i
     * through GroupColors.getColorIndex without clamping the result here.
     */
    public static int getThemeColor(Context context, int i) {
        return context.getResources().getColor(themeColorIds[GroupColors.getColorIndex(i)]);
    }

    public static void init(AppCompatActivity activity) {
        instance = new ResourceProvider();
        instance.resources = activity.getResources();
        instance.displayMetrics = new DisplayMetrics();
        // Fills the metrics from the activity's default display once, so they are a snapshot from
        // init and do not follow later display changes.
        activity.getWindowManager().getDefaultDisplay().getMetrics(instance.displayMetrics);
    }

    /**
     * The same over an application context, for code that runs without an activity; the display
     * metrics are then the resources' own.
     */
    public static void init(Context context) {
        instance = new ResourceProvider();
        instance.resources = context.getResources();
        instance.displayMetrics = context.getResources().getDisplayMetrics();
    }

    public static int getThemeColorRes(int i) {
        // Clamps instead of failing: the table has 29 colors, so i = 29 or i = -1 both become 0
        // and give the first color's id.
        if (i < 0 || i >= themeColorIds.length) {
            i = 0;
        }
        return themeColorIds[i];
    }

    /**
     * These package-private getters return ids, not strings; AppManager.showErrorDialog hands them
     * to AlertDialog.Builder, which resolves them.
     */
    int getSupportButtonRes() {
        return R.string.inapp_error_neutral;
    }

    int getLaterButtonRes() {
        return R.string.inapp_error_positive;
    }

    int getErrorTitleRes() {
        return R.string.inapp_error_title;
    }

    public int getIndexTextColor() {
        return this.resources.getColor(R.color.index_text_color);
    }

    public String getShortAppName() {
        return this.resources.getString(R.string.short_app_name);
    }

    public int getSeparatorLayoutRes() {
        return R.layout.item_fr_list_separator;
    }

    public int getListTitleId() {
        return R.id.pllm_label;
    }

    public int getListSummaryId() {
        return R.id.pllm_products;
    }

    public int getIconSizePx() {
        // getDimensionPixelSize converts the dimension to whole pixels for the current density, as
        // in the other dimension getters here.
        return this.resources.getDimensionPixelSize(R.dimen.icon_size);
    }

    public int getSmallSpacing() {
        return this.resources.getDimensionPixelSize(R.dimen.list_item_height_min);
    }

    public DisplayMetrics getDisplayMetrics() {
        // Returns the shared object, not a copy, so changing its fields changes what every later
        // caller sees.
        return this.displayMetrics;
    }

    public String getEmailErrorMessage() {
        // AppManager.sendFeedbackEmail shows this in a snackbar when no mail app takes the email
        // intent.
        return this.resources.getString(R.string.notify_error_feedback);
    }

    public String getLogMailSubject() {
        return this.resources.getString(R.string.pref_log_mail_subject);
    }

    public String getLogMailTo() {
        return this.resources.getString(R.string.pref_log_mail_to);
    }

    public String getLicenseLink() {
        return this.resources.getString(R.string.settings_license_link);
    }

    public String getPromoCodeFailText() {
        return this.resources.getString(R.string.pref_promo_code_fail);
    }

    public String getHelpTitle() {
        return this.resources.getString(R.string.dialog_log_to_file_action);
    }

    public int getItemRowId() {
        return R.id.il_item;
    }

    public int getItemAmountId() {
        return R.id.il_amount;
    }

    public int getItemGroupId() {
        return R.id.il_group;
    }

    public int getItemNameId() {
        return R.id.il_name;
    }

    public int getSupportItemId() {
        return R.id.il_separator;
    }

    public int getNonPurchasedItemLayoutRes() {
        return R.layout.item_fr_list_non_purchased;
    }

    public int getPurchasedItemLayoutRes() {
        return R.layout.item_fr_list_purchased;
    }

    public int getAdContainerId() {
        return R.id.ad_row_and_sheet_container;
    }

    public int getSeparatorId() {
        return R.id.list_separator;
    }

    public String getShareText() {
        return this.resources.getString(R.string.action_share);
    }

    public int getWidgetItemLayoutRes() {
        return R.layout.item_fr_list_purchased_title;
    }

    public CharSequence getHtmlAboutText() {
        // Html.fromHtml parses the stored markup into styled text, so the result carries spans
        // instead of tags.
        return Html.fromHtml(this.resources.getString(R.string.frm_acc_privacy_html));
    }

    public int getProgressTextId() {
        return R.id.list_sep_paper;
    }

    public int getAdRowHeight() {
        return this.resources.getDimensionPixelSize(R.dimen.ad_row_height);
    }

    public int getDropDownViewRes() {
        return R.layout.spinner_item_dropdown;
    }

    public String getAppName() {
        return this.resources.getString(R.string.app_name);
    }

    public int getAppThemeRes() {
        return R.style.Theme_BmpActivity;
    }

    public String[] getDefaultUniques() {
        // The language saved under prefDictionaryLanguage picks which translation of the item list
        // is read.
        String language = SharedData.getString("prefDictionaryLanguage");
        if (language.length() <= 0) {
            // An empty saved language reads the current locale. "[|]" matches a literal bar, where
            // a bare "|" would be an empty alternation splitting between characters, so "a|b|c"
            // gives {"a", "b", "c"}.
            return this.resources.getString(R.string.unique_items).split("[|]");
        }
        // Read the list in the dictionary's language, then restore the default locale
        Configuration configuration = new Configuration(this.resources.getConfiguration());
        configuration.locale = new Locale(language);
        DisplayMetrics displayMetrics = this.resources.getDisplayMetrics();
        // A second Resources over the same assets with the chosen locale, so the string is read in
        // that language.
        Resources resources = new Resources(this.resources.getAssets(), displayMetrics, configuration);
        String languages = resources.getString(R.string.unique_items);
        configuration.locale = Locale.getDefault();
        // The configuration is reapplied with Locale.getDefault, so the stored resources end on
        // the default locale.
        this.resources.updateConfiguration(configuration, displayMetrics);
        return languages.split("[|]");
    }

    public String getCancelText() {
        return this.resources.getString(R.string.dialog_log_to_file_positive);
    }

    public int getListColor(int color) {
        // Same clamping as getThemeColorRes, but it returns the resolved color value;
        // getThemeColorIndexed below does the same.
        if (color < 0 || color >= themeColorIds.length) {
            color = 0;
        }
        return this.resources.getColor(themeColorIds[color]);
    }

    public int getSettingsXmlRes() {
        return R.xml.settings;
    }

    public String getDeleteText() {
        return this.resources.getString(R.string.action_delete);
    }

    public int getThemeColorFor(int index) {
        // Unlike getListColor, the index goes through GroupColors.getColorIndex and is not clamped
        // here.
        return this.resources.getColor(themeColorIds[GroupColors.getColorIndex(index)]);
    }

    public String getPurchaseText() {
        return this.resources.getString(R.string.action_purchase);
    }

    public String getSubscribeText() {
        return this.resources.getString(R.string.dialog_log_to_file_msg);
    }

    public int getPrimaryColor() {
        return this.resources.getColor(R.color.color_primary);
    }

    public String getRestoreText() {
        return this.resources.getString(R.string.dialog_log_to_file_negative);
    }

    public Drawable getToolbarArrowIcon() {
        return this.resources.getDrawable(R.drawable.ic_toolbar_arrow);
    }

    public String getOkText() {
        return this.resources.getString(R.string.dialog_log_to_file_title);
    }

    public int getWidgetEmptyViewId() {
        return R.id.prli_checkbox;
    }

    public String getSettingsText() {
        return this.resources.getString(R.string.empty_list_string);
    }

    public int getSpinnerRes() {
        return R.layout.spinner_item;
    }

    public String getSettingsTitle() {
        return this.resources.getString(R.string.app_menu_settings);
    }

    public int getWidgetListViewId() {
        return R.id.prli_label;
    }

    public String getSupportEmail() {
        return this.resources.getString(R.string.feedback_email);
    }

    public String getSupportSubject() {
        return this.resources.getString(R.string.feedback_subject);
    }

    public int getThemeColorIndexed(int color) {
        if (color < 0 || color >= themeColorIds.length) {
            color = 0;
        }
        return this.resources.getColor(themeColorIds[color]);
    }

    public int getHalfPaddingPx() {
        return this.resources.getDimensionPixelSize(R.dimen.padding_half);
    }

    public int getLeftGravity() {
        return 0;
    }

    public int getRightGravity() {
        return 1;
    }

    public int getCardPaddingPx() {
        return this.resources.getDimensionPixelSize(R.dimen.group_view_padding);
    }

    public int[] getHintViewerAttrs() {
        return R.styleable.HintViewer;
    }

    public int getSpanCount() {
        return 2;
    }

    public int getMediumSpacing() {
        return this.resources.getDimensionPixelSize(R.dimen.list_item_separator_height);
    }

    public Drawable getIconDrawable() {
        return this.resources.getDrawable(R.drawable.hint_view_bg);
    }

    public int getErrorMessageRes() {
        return R.string.inapp_error_msg;
    }

    public String getDefaultListName() {
        return this.resources.getString(R.string.default_list_name);
    }

    public String getEmptyListText() {
        return this.resources.getString(R.string.list_is_empty);
    }

    /**
     * The whole item must match; the group before the last one is the amount.
     */
    public String getAmountPattern() {
        return this.resources.getString(R.string.REG_EXP_FOR_COUNT_PARSING);
    }

    public String getAccountTitle() {
        return this.resources.getString(R.string.frm_acc_title);
    }

    public String getPromoCodeSuccessText() {
        return this.resources.getString(R.string.pref_promo_code_success);
    }

    public String getSyncErrorMessage() {
        return this.resources.getString(R.string.pref_app_version);
    }
}
