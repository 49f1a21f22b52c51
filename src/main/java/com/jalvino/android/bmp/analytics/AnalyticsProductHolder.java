/*
 * Plain holder of analytics context; only amountInputMethod starts non-null, as empty.
 */
package com.jalvino.android.bmp.analytics;

public class AnalyticsProductHolder {
    public String amountInputMethod = "";
    public String from;
    public IAnalytics analytics;
    public String deleteFrom;
}
