/*
 * Header names that Connect puts into each request's header map, with X-App-Build carrying the
 * build channel.
 */
package com.jalvino.android.bmp.net;

@SuppressWarnings("unused")
public class HttpHeader {
    public static final String AUTHORIZATION = "Authorization";
    public static final String ACCEPT_LANGUAGE = "Accept-Language";
    public static final String ACCEPT_CHARSET = "Accept-Charset";
    public static final String USER_AGENT = "User-Agent";
    public static final String BUILD = "X-App-Build";
}
