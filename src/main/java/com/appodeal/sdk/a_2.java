/*
 * Holds three fixed int constants and nothing else.
 */
package com.appodeal.sdk;

public abstract class a_2 {

    public static final int a = 2131230897;

    public static final int b = 2131230901;

    public static final int c = 2131230902;

}
