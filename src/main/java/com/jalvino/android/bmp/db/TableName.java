/*
 * Database table names, each made of a base name plus the shared DATE_MASK suffix. BANNER_CAMPAIGN
 * has its own suffix. Changing the suffix points every query that uses these constants at
 * different tables.
 */
package com.jalvino.android.bmp.db;

public class TableName {

    private static final String DATE_MASK = "_20151223";

    public static final String   UNIQUE = "uniques" + DATE_MASK;
    public static final String    LIST = "lists" + DATE_MASK;
    public static final String PRODUCT = "products" + DATE_MASK;
    public static final String   CLOCK = "clocks" + DATE_MASK;
    public static final String   FIELD = "fields" + DATE_MASK;
    public static final String   EMAIL = "emails" + DATE_MASK;
    public static final String  BANNER = "banners" + DATE_MASK;
    public static final String    USER = "users" + DATE_MASK;

    public static final String BANNER_CAMPAIGN = "banner_campaigns_20161114";
}
