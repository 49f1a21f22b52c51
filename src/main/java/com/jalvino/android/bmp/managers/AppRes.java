/*
 * Holds the app's Android Resources and the default display's metrics, both captured from an
 * activity by init, and serves them through the shared instance. Some methods resolve strings,
 * colors, dimensions and drawables through those resources, while others return raw resource IDs
 * (layouts, view IDs, styles, XML) for callers to inflate or look up themselves. Static helpers
 * map a group number to one of the group color resources. init must run before any instance
 * method, because instance stays null until then and resources and metrics are assigned only
 * there.
 */
package com.jalvino.android.bmp.managers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.jalvino.android.bmp.utils.GroupUtil;
import com.jalvino.bmap.R;

import java.util.Locale;

public class AppRes {
    /**
     * Assigned only by init, and each call replaces it with a new object, so references obtained
     * earlier keep the older resources.
     */
    public static AppRes instance;
    private Resources resources;
    /**
     * Filled from the window manager's default display at init time; getBaseUniques reads the
     * resources' own display metrics instead.
     */
    private DisplayMetrics metrics;

    /**
     * Indexed by group number, so valid groups are 0 through 28; the order of entries defines
     * which color each group gets.
     */
    private static final int[] GROUPS_COLORS = {
            R.color.group_color_0,
            R.color.group_color_1,
            R.color.group_color_2,
            R.color.group_color_3,
            R.color.group_color_4,
            R.color.group_color_5,
            R.color.group_color_6,
            R.color.group_color_7,
            R.color.group_color_8,
            R.color.group_color_9,
            R.color.group_color_10,
            R.color.group_color_11,
            R.color.group_color_12,
            R.color.group_color_13,
            R.color.group_color_14,
            R.color.group_color_15,
            R.color.group_color_16,
            R.color.group_color_17,
            R.color.group_color_18,
            R.color.group_color_19,
            R.color.group_color_20,
            R.color.group_color_21,
            R.color.group_color_22,
            R.color.group_color_23,
            R.color.group_color_24,
            R.color.group_color_25,
            R.color.group_color_26,
            R.color.group_color_27,
            R.color.group_color_28,
    };

    /**
     * Returns the color resource ID rather than a resolved color; any out-of-range group falls
     * back to index 0, so both -1 and 29 give group_color_0.
     */
    public static int getGroupColorId(int group) {
        if(group < 0 || group >= GROUPS_COLORS.length) {
            group = 0;
        }
        return GROUPS_COLORS[group];
    }

    /**
     * Needs only a Context, so it works before init runs. Unlike getGroupColorId there is no range
     * check, so the value from GroupUtil.getGroup must lie within 0..28 or the array access
     * throws.
     */
    public static int getTitleListColor(Context context, int categoryCode) {
        int group = GroupUtil.getGroup(categoryCode);
        return context.getResources().getColor(GROUPS_COLORS[group]);
    }

    /**
     * Call this from an activity before using any instance method.
     */
    public static void init(AppCompatActivity activity) {
        instance = new AppRes();
        instance.resources = activity.getResources();
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        instance.metrics = outMetrics;
    }

    public String getAccountFragmentTitle() {
        return resources.getString(R.string.frm_acc_title);
    }

    public int getAdRowHeight() {
        return  resources.getDimensionPixelSize(R.dimen.ad_row_height);
    }

    public String getAppName() {
        return resources.getString(R.string.app_name);
    }

    /**
     * Returns the unique item names, in the dictionary language when that preference is set and
     * otherwise in the current locale. The preference value must be non-null, since its length is
     * read directly.
     */
    public String[] getBaseUniques() {
        String dictionaryLocale = SharedData.getString("prefDictionaryLanguage");
        if(dictionaryLocale.length() > 0) {
            // Works on a copy of the current configuration, so only the copy receives the
            // dictionary locale.
            Configuration config = new Configuration(resources.getConfiguration());
            config.locale = new Locale(dictionaryLocale);
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // A separate Resources built on the app's assets with the copied configuration, so
            // string lookups through it resolve in the dictionary language.
            Resources res = new Resources(AppManager.instance.context.getAssets(), metrics, config);
            String textUniques = res.getString(R.string.unique_items);
            // Resets the copy to the device default locale and applies it to the shared resources,
            // so later lookups through resources use the default locale.
            config.locale = Locale.getDefault();
            resources.updateConfiguration(config, metrics);
            // The pattern is a character class holding a literal pipe, because a bare pipe in a
            // regex means alternation; for example "a|b|c" splits into three items.
            return textUniques.split("[|]");
        } else {
            return resources.getString(R.string.unique_items).split("[|]");
        }
    }

    /**
     * Same clamping as getGroupColorId, but returns the resolved color value instead of its
     * resource ID.
     */
    public int getCheckboxGroupColor(int group) {
        if(group < 0 || group >= GROUPS_COLORS.length) {
            group = 0;
        }
        return resources.getColor(GROUPS_COLORS[group]);
    }

    public String getDefaultListName() {
        return resources.getString(R.string.default_list_name);
    }

    public String getDialogLogToFileMsg() {
        return resources.getString(R.string.dialog_log_to_file_msg);
    }

    public String getDialogLogToFileNegative() {
        return resources.getString(R.string.dialog_log_to_file_negative);
    }

    public String getDialogLogToFilePositive() {
        return resources.getString(R.string.dialog_log_to_file_positive);
    }

    public String getDialogLogToFileTitle() {
        return resources.getString(R.string.dialog_log_to_file_title);
    }

    public String getEmptyListString() {
        return resources.getString(R.string.empty_list_string);
    }

    public String getEmptyListText() {
        return resources.getString(R.string.list_is_empty);
    }

    public String getFeedbackEmail() {
        return resources.getString(R.string.feedback_email);
    }

    public String getFeedbackSubject() {
        return resources.getString(R.string.feedback_subject);
    }

    /**
     * Returns the XML resource ID of the tracker configuration, not parsed content.
     */
    int getGATrackerId() {
        return R.xml.global_tracker;
    }

    /**
     * Same behaviour as getCheckboxGroupColor: out-of-range groups use the color at index 0.
     */
    public int getGroupColor(int group) {
        if(group < 0 || group >= GROUPS_COLORS.length) {
            group = 0;
        }
        return resources.getColor(GROUPS_COLORS[group]);
    }

    public int getGroupViewPadding() {
        return resources.getDimensionPixelSize(R.dimen.group_view_padding);
    }

    /**
     * This and the other hint-group spacing and line-count getters return fixed numbers instead of
     * reading dimension resources.
     */
    public int getHintGroupHorizontalGap() {
        return 0;
    }

    public int getHintGroupMaxLine() {
        return 1;
    }

    public int getHintGroupPadding() {
        return resources.getDimensionPixelSize(R.dimen.add_product_padding);
    }

    /**
     * Returns the styleable attribute array that a caller passes when reading the hint viewer's
     * styled attributes.
     */
    public int[] getHintGroupStyle() {
        return R.styleable.HintViewer;
    }

    public int getHintGroupVerticalGap() {
        return 2;
    }

    public int getHintPadding() {
        return resources.getDimensionPixelSize(R.dimen.hint_view_padding);
    }

    public Drawable getHintViewDrawable() {
        return resources.getDrawable(R.drawable.hint_view_bg);
    }

    /**
     * This and the other in-app error getters return string IDs, so callers resolve the text with
     * their own context.
     */
    public int getInappErrorMsgId() {
        return R.string.inapp_error_msg;
    }

    int getInappErrorNtrId() {
        return R.string.inapp_error_neutral;
    }

    int getInappErrorPst() {
        return R.string.inapp_error_positive;
    }

    int getInappErrorTitleId() {
        return R.string.inapp_error_title;
    }

    public int getIndexTextColor() {
        return resources.getColor(R.color.index_text_color);
    }

    public String getLicenseLink() {
        return resources.getString(R.string.settings_license_link);
    }

    public int getListAdapterItemLayout() {
        return R.layout.item_pl_lists_manager;
    }

    public int getListAdapterItemName() {
        return R.id.pllm_label;
    }

    public int getListAdapterItemProducts() {
        return R.id.pllm_products;
    }

    public int getListItemMinHeight() {
        return resources.getDimensionPixelSize(R.dimen.list_item_height_min);
    }

    public int getListItemSeparatorHeights() {
        return resources.getDimensionPixelSize(R.dimen.list_item_separator_height);
    }

    /**
     * Null until init has run.
     */
    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public  String getNotifFeedbackFail() {
        return resources.getString(R.string.notify_error_feedback);
    }

    public String getNotifPromoFail() {
        return resources.getString(R.string.pref_promo_code_fail);
    }

    public String getNotifPromoSuccess() {
        return resources.getString(R.string.pref_promo_code_success);
    }

    /**
     * The regular expression is stored as a string resource, so it can vary per locale.
     */
    public String getParsingCountRegexp() {
        return resources.getString(R.string.REG_EXP_FOR_COUNT_PARSING);
    }

    public String getPrefAppVersion() {
        return resources.getString(R.string.pref_app_version);
    }

    public String getPrefLogToFile() {
        return resources.getString(R.string.dialog_log_to_file_action);
    }

    /**
     * The getters from here through getProductAdapterSeparatorPaper give the view IDs and layouts
     * that the product list adapter inflates and finds views with.
     */
    public int getProductAdapterItem() {
        return R.id.il_item;
    }

    public int getProductAdapterItemAmount() {
        return R.id.il_amount;
    }

    public int getProductAdapterItemGroup() {
        return R.id.il_group;
    }

    public int getProductAdapterItemName() {
        return R.id.il_name;
    }

    public int getProductAdapterItemSeparator() {
        return R.id.il_separator;
    }

    public int getProductAdapterNonPurchasedItemLayout() {
        return R.layout.item_fr_list_non_purchased;
    }

    public int getProductAdapterPurchasedItemLayout() {
        return R.layout.item_fr_list_purchased;
    }

    public int getProductAdapterSeparatorAdContainer() {
        return R.id.ad_row_and_sheet_container;
    }

    public int getProductAdapterSeparatorImg() {
        return R.id.list_separator;
    }

    public int getProductAdapterSeparatorLayout() {
        return R.layout.item_fr_list_separator;
    }

    public int getProductAdapterSeparatorPaper() {
        return R.id.list_sep_paper;
    }

    public int getProgressDialogLayout() {
        return R.layout.progress_dialog;
    }

    public int getProgressDialogTheme() {
        return R.style.Theme_ProgressDialog;
    }

    public String getSettingsFragmentTitle() {
        return resources.getString(R.string.app_menu_settings);
    }

    public int getSettingsRes() {
        return R.xml.settings;
    }

    /**
     * Uses the same group-to-color mapping as the static overload, also without a range check, so
     * the group must be within 0..28.
     */
    public int getTitleListColor(int categoryCode) {
        int group = GroupUtil.getGroup(categoryCode);
        return resources.getColor(GROUPS_COLORS[group]);
    }

    public int getTitleNoneListColor() {
        return resources.getColor(R.color.color_primary);
    }

    public Drawable getToolbarArrow() {
        return resources.getDrawable(R.drawable.ic_toolbar_arrow);
    }

    /**
     * This and the next two getters give the layout and view IDs for the unique items adapter
     * rows.
     */
    public int getUniqueAdapterItemCheckBox() {
        return R.id.prli_checkbox;
    }

    public int getUniqueAdapterItemLayout() {
        return R.layout.pr_item;
    }

    public int getUniqueAdapterItemName() {
        return R.id.prli_label;
    }
}
