/*
 * Subclasses Volley's HurlStack so every connection it opens carries an empty Accept-Encoding
 * header. All three constructors only forward to the superclass, so URL rewriting and the SSL
 * factory still work as in HurlStack.
 */
package com.jalvino.android.bmp.net;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

public class BmpHttpStack extends HurlStack {

    public BmpHttpStack() {
    }
    public BmpHttpStack(UrlRewriter urlRewriter) { super(urlRewriter); }
    public BmpHttpStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) { super(urlRewriter, sslSocketFactory); }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The empty value replaces any encoding the platform connection would request, so the
        // bytes JsonRequest decodes are the body as the server sent it.
        connection.setRequestProperty("Accept-Encoding", "");   //disable gzip
        return connection;
    }
}
