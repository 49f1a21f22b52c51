/*
 * Holds ad campaigns that decide when a linked banner may be shown, based on days since install,
 * whether the banner is a one-time show, and a list of day gaps between shows. createOrUpdate
 * stores or refreshes a campaign from JSON. getBannerForShow reads showCount and lastShow to
 * decide if the banner is due now. changeBannerConfigAfterShow must run after each actual show so
 * the next decision uses the new count and time. Campaigns and banners are linked through
 * bannerID, which matches TBanner.idx.
 */
package com.jalvino.android.bmp.db.tables;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import com.jalvino.android.bmp.log.Logger;

import app.core.SharedData;

import android.database.DatabaseUtils;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Select;
import com.jalvino.android.bmp.db.Operation;
import com.jalvino.android.bmp.db.Utils;
import com.jalvino.android.bmp.utils.DaysUtils;

import java.util.Calendar;

import org.joda.time.DateTime;

@SuppressWarnings("UnusedDeclaration")
@Table(name = "banner_campaigns_20161114", id = "_id")
public class TBannerCampaign extends Model {
    @Column(name = "idx", index = true)
    public String idx;
    @Column(name = "banner_Id")
    public String bannerID;
    @Column(name = "show_once")
    public boolean showOnce;
    @Column(name = "after_install")
    public int afterInstall;
    @Column(name = "periods")
    public String periods;
    @Column(name = "show_count")
    public int showCount;
    @Column(name = "lastShow")
    public long lastShow;

    public TBannerCampaign() {
        super();
    }

    /**
     * Rebuilds scheduling settings from params on every call but keeps showCount and lastShow of
     * an existing row, so refreshing a campaign does not reset its show history.
     */
    public static TBannerCampaign createOrUpdate(String bannerCampaignId, JsonObject params) {
        TBannerCampaign result = get(bannerCampaignId);
        Logger.d("[ad] TBannerCampaign.createOrUpdate() params=", params.toString());
        if (result == null) {
            result = new TBannerCampaign();
            result.idx = bannerCampaignId;
            // A new campaign starts with lastShow set to now and showCount zero; the zero count
            // lets the first check show the banner without waiting for any period.
            result.lastShow = Utils.getTime();
            result.showCount = 0;
            new DateTime().withMillis(result.lastShow);
        } else {
            new DateTime().withMillis(result.lastShow);
        }
        result.bannerID = params.get("bannerId").asString();
        if (params.names().contains("periods"))
            result.periods = params.get("periods").asArray().toString();
        else
            result.periods = "[999]";
        if (params.names().contains("show_once"))
            result.showOnce = params.get("show_once").asBoolean();
        else
            result.showOnce = false;
        if (params.names().contains("after_install"))
            result.afterInstall = params.get("after_install").asInt();
        else
            result.afterInstall = 0;
        result.save();
        Logger.d("[ad] TBannerCampaign.createOrUpdate() saved campaign =", result.toString());
        return result;
    }

    public static TBannerCampaign get(String bannerCampaignId) {
        return new Select().from(TBannerCampaign.class).where(Operation.eq("idx", DatabaseUtils.sqlEscapeString(bannerCampaignId))).executeSingle();
    }

    /**
     * Increments the show count and stamps the current time, then saves; getBannerForShow depends
     * on both values to pick the next period and measure the gap.
     */
    public static void changeBannerConfigAfterShow(TBannerCampaign bannerCampaign) {
        Logger.d("[ad] TBannerCampaign.changeBannerConfigAfterShow() before campaign =", bannerCampaign.toString());
        bannerCampaign.showCount++;
        bannerCampaign.lastShow = Utils.getTime();
        bannerCampaign.save();
        Logger.d("[ad] TBannerCampaign.changeBannerConfigAfterShow() after campaign =", bannerCampaign.toString());
    }

    /**
     * Returns the linked banner when every check passes and null otherwise: the banner must exist
     * with a non-empty body, enough days must have passed since install, and the show count and
     * period rules must allow it.
     */
    public TBanner getBannerForShow() {
        TBanner result = null;
        TBanner banner = TBanner.get(bannerID);
        Logger.d("[ad] TBannerCampaign.getBannerForShow() banner is null =", bannerID, (banner == null));
        if (banner != null && !banner.body.isEmpty()) {
            // Whole days between the first-install day and today; afterInstall of 3 means the
            // banner is held back until the third day after install.
            int daysSinceInstall = (int) (DaysUtils.getCurrentDay() - SharedData.getFirstInstalledDay());
            boolean check1 = daysSinceInstall >= afterInstall;
            Logger.d("[ad] TBannerCampaign.getBannerForShow()", bannerID, daysSinceInstall, afterInstall, showOnce, showCount);
            if (check1) {
                if (showOnce) {
                    // A show-once campaign returns the banner only while it has never been shown.
                    result = showCount==0?banner:null;
                } else {
                    if (showCount==0) {
                        result = banner;
                    } else {
                        JsonArray periodsJson = Json.parse(periods).asArray();
                        // showCount minus one picks the gap that follows the latest show, clamped
                        // to the last entry so it repeats; with periods [1,3,7], showCount 2 gives
                        // 3 and showCount 5 gives 7.
                        int currentPeriod = periodsJson.get(Math.min(showCount - 1, periodsJson.size() - 1)).asInt();
                        // check days left
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(Utils.getTime());
                        int currentDay = cal.get(Calendar.DAY_OF_YEAR);
                        int currentYear = cal.get(Calendar.YEAR);
                        cal.setTimeInMillis(lastShow);
                        int lastShowDay = cal.get(Calendar.DAY_OF_YEAR);
                        // Day-of-year difference alone is wrong across a year change; if the last
                        // show was day 364 of a 365-day year and today is day 2, this gives -362.
                        int daysSinceLastShow = currentDay - lastShowDay;
                        // add the days of every year passed since the last show
                        for (int year = cal.get(Calendar.YEAR); year < currentYear; year++) {
                            cal.set(Calendar.YEAR, year);
                            // Adding the full length of each year between the last show and now
                            // fixes that case: -362 plus 365 gives 3 days.
                            daysSinceLastShow += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                        }
                        Logger.d("[ad] TBannerCampaign.getBannerForShow()", bannerID, currentPeriod, daysSinceLastShow, currentDay, lastShowDay);
                        // The banner is due once the days since the last show reach the current
                        // period.
                        if (daysSinceLastShow >= currentPeriod) {
                            result = banner;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses the same existence and non-empty body test as getBannerForShow but ignores all timing
     * rules.
     */
    public boolean hasBanner() {
        TBanner banner = TBanner.get(bannerID);
        return (banner != null && !banner.body.isEmpty());
    }

    /**
     * Builds the text used in the log lines above, with lastShow formatted as a time.
     */
    public String toString() {
        return "TBannerCampaign {idx:" + idx + ", bannerID: " + bannerID + ", showOnce: " + showOnce
                + ", afterInstall: " + afterInstall + ", periods: " + periods + ", showCount: " + showCount
                + ", lastShow: " + DaysUtils.formatTime(lastShow)
                + "}";
    }
}
