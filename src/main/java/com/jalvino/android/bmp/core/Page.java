/*
 * Contract between FrmActivity and its screens: each page reports a FragmentType whose name is
 * also its fragment tag, is activated and deactivated as the back stack changes, and carries an
 * open mode of 0, 1 or 2.
 */
package com.jalvino.android.bmp.core;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Page {

    enum FragmentType {
        Empty,
        List,
        Settings,
        Product,
        Account,
        ListName,
        Sharing,
        DevSettings,
        InApp
    }

    void activate();

    void deactivate();

    @NonNull
    FragmentType getType();

    @Nullable
    String getTitle();

    int getOpenMode();

    void setOpenMode(int openMode);

    void setArguments(Bundle args);
}
