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

/**
 * Singleton filled by init. Instance methods need init to have run, but the static color helpers
 * do not. Methods ending in Res or Id return resource identifiers for the caller to resolve. The
 * rest resolve values through the stored Resources at call time.
 */
public class ResourceProvider {
    public static ResourceProvider instance;
    // List color resources, indexed by color number
    private static final int[] themeColorIds = {2131099843, 2131099844, 2131099855, 2131099865, 2131099866, 2131099867, 2131099868,
            2131099869, 2131099870, 2131099871, 2131099845, 2131099846, 2131099847, 2131099848, 2131099849, 2131099850,
            2131099851, 2131099852, 2131099853, 2131099854, 2131099856, 2131099857, 2131099858, 2131099859, 2131099860,
            2131099861, 2131099862, 2131099863, 2131099864};
    private Resources resources;
    private DisplayMetrics displayMetrics;

    public static int getThemeColor(Context context, int i) {
        // The index goes through GroupColors.getColorIndex with no range check here, unlike
        // getThemeColorRes.
        return context.getResources().getColor(themeColorIds[GroupColors.getColorIndex(i)]);
    }

    public static void init(AppCompatActivity activity) {
        instance = new ResourceProvider();
        instance.resources = activity.getResources();
        instance.displayMetrics = new DisplayMetrics();
        // The display metrics are filled once at init, and this class never refreshes them.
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
        // Out-of-range indices fall back to entry 0. Both -1 and 29 return the first color.
        // getListColor and getThemeColorIndexed clamp the same way.
        if (i < 0 || i >= themeColorIds.length) {
            i = 0;
        }
        return themeColorIds[i];
    }

    int getSupportButtonRes() {
        return 2131952022;
    }

    int getLaterButtonRes() {
        return 2131952023;
    }

    int getErrorTitleRes() {
        return 2131952024;
    }

    public int getPrimaryColor() {
        return this.resources.getColor(2131099906);
    }

    public String getTutorialText() {
        return this.resources.getString(2131952318);
    }

    public int getEmptyStateRes() {
        return 2131624220;
    }

    public int getToolbarId() {
        return 2131428532;
    }

    public int getToolbarTitleId() {
        return 2131428534;
    }

    public int getIconSizePx() {
        return this.resources.getDimensionPixelSize(2131165612);
    }

    public int getSmallSpacing() {
        return this.resources.getDimensionPixelSize(2131165614);
    }

    public DisplayMetrics getDisplayMetrics() {
        return this.displayMetrics;
    }

    public String getEmailErrorMessage() {
        return this.resources.getString(2131952247);
    }

    public String getRegisterText() {
        return this.resources.getString(2131952281);
    }

    public String getLoginText() {
        return this.resources.getString(2131952282);
    }

    public String getAppName() {
        return this.resources.getString(2131951617);
    }

    public String getRateAppMessage() {
        return this.resources.getString(2131952277);
    }

    public String getHelpTitle() {
        return this.resources.getString(2131951855);
    }

    public int getSyncButtonId() {
        return 2131427978;
    }

    public int getShareButtonId() {
        return 2131427975;
    }

    public int getSettingsButtonId() {
        return 2131427977;
    }

    public int getSignOutButtonId() {
        return 2131427980;
    }

    public int getSupportItemId() {
        return 2131427981;
    }

    public int getWidgetLayoutRes() {
        return 2131624215;
    }

    public int getCountWidgetRes() {
        return 2131624216;
    }

    public int getContainerId() {
        return 2131427434;
    }

    public int getProgressBarId() {
        return 2131428165;
    }

    public String getShareText() {
        return this.resources.getString(2131951977);
    }

    public int getWidgetItemLayoutRes() {
        return 2131624217;
    }

    public CharSequence getHtmlAboutText() {
        return Html.fromHtml(this.resources.getString(2131951972));
    }

    public int getProgressTextId() {
        return 2131428164;
    }

    public int getActionBarHeight() {
        return this.resources.getDimensionPixelSize(2131165266);
    }

    public int getDropDownViewRes() {
        return 2131624413;
    }

    public String getSupportSubjectSuffix() {
        return this.resources.getString(2131951720);
    }

    public int getAppThemeRes() {
        return 2132017952;
    }

    public String[] getDictionaryLanguages() {
        String language = SharedData.getString("prefDictionaryLanguage");
        // With no dictionary language stored, the list comes from the current locale.
        if (language.length() <= 0) {
            // "[|]" matches a literal pipe. A bare "|" would be a regex alternation of empty
            // patterns and would split between every character.
            return this.resources.getString(2131952453).split("[|]");
        }
        // Read the list in the dictionary's language, then restore the default locale
        Configuration configuration = new Configuration(this.resources.getConfiguration());
        configuration.locale = new Locale(language);
        DisplayMetrics displayMetrics = this.resources.getDisplayMetrics();
        Resources resources = new Resources(this.resources.getAssets(), displayMetrics, configuration);
        String languages = resources.getString(2131952453);
        configuration.locale = Locale.getDefault();
        // Resets the shared Resources to the default locale, so later lookups are not left in the
        // dictionary language.
        this.resources.updateConfiguration(configuration, displayMetrics);
        return languages.split("[|]");
    }

    public String getCancelText() {
        return this.resources.getString(2131951718);
    }

    public int getListColor(int color) {
        if (color < 0 || color >= themeColorIds.length) {
            color = 0;
        }
        return this.resources.getColor(themeColorIds[color]);
    }

    public int getSettingsXmlRes() {
        return 2132148233;
    }

    public String getDeleteText() {
        return this.resources.getString(2131951846);
    }

    public int getThemeColorFor(int index) {
        return this.resources.getColor(themeColorIds[GroupColors.getColorIndex(index)]);
    }

    public String getPurchaseText() {
        return this.resources.getString(2131951856);
    }

    public String getSubscribeText() {
        return this.resources.getString(2131951857);
    }

    public int getSecondaryColor() {
        return this.resources.getColor(2131099738);
    }

    public String getRestoreText() {
        return this.resources.getString(2131951858);
    }

    public Drawable getPlaceholderIcon() {
        return this.resources.getDrawable(2131231384);
    }

    public String getOkText() {
        return this.resources.getString(2131951859);
    }

    public int getWidgetEmptyViewId() {
        return 2131428561;
    }

    public String getSettingsText() {
        return this.resources.getString(2131951885);
    }

    public int getSpinnerRes() {
        return 2131624396;
    }

    public String getSignOutText() {
        return this.resources.getString(2131952037);
    }

    public int getWidgetListViewId() {
        return 2131428562;
    }

    public String getSupportEmail() {
        return this.resources.getString(2131951954);
    }

    public String getSupportSubject() {
        return this.resources.getString(2131951955);
    }

    public int getThemeColorIndexed(int color) {
        if (color < 0 || color >= themeColorIds.length) {
            color = 0;
        }
        return this.resources.getColor(themeColorIds[color]);
    }

    public int getHalfPaddingPx() {
        return this.resources.getDimensionPixelSize(2131165541);
    }

    public int getLeftGravity() {
        return 0;
    }

    public int getRightGravity() {
        return 1;
    }

    public int getCardPaddingPx() {
        return this.resources.getDimensionPixelSize(2131165268);
    }

    public int[] getColorIdList() {
        return R.styleable.HintViewer;
    }

    public int getSpanCount() {
        return 2;
    }

    public int getMediumSpacing() {
        return this.resources.getDimensionPixelSize(2131165555);
    }

    public Drawable getIconDrawable() {
        return this.resources.getDrawable(2131231313);
    }

    public int getErrorMessageRes() {
        return 2131952021;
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

    public String getWelcomeText() {
        return this.resources.getString(R.string.frm_acc_title);
    }

    public String getSupportTitle() {
        return this.resources.getString(R.string.pref_promo_code_success);
    }

    public String getSyncErrorMessage() {
        return this.resources.getString(R.string.pref_app_version);
    }
}
