/*
 * Contract for an ad adapter that loads and shows a view per Place and reports its Status;
 * AdManager calls onStart, onStop and destroy on it.
 */
package com.jalvino.android.bmp.ads;

import android.view.View;

import com.eclipsesource.json.JsonObject;

/**
 * Interface for ad providers
 */
public interface IAdProvider
{
    enum Status
    {
        Loading,
        Loaded,
        Empty
    }

    String getName();
    void load(AdManager.Place adSize, JsonObject params);
    boolean canShow(AdManager.Place adSize);
    View getView(AdManager.Place adSize);
    void setAdListener(AdListener listener);
    void setStatusListener(AdStatusListener listener);
    Status getStatus();
    void onStart();
    void onStop();
    void destroy();
}
