/*
 * Contract for the main screens: each reports its Type and title, keeps a settable position, and
 * can reload or react when visible.
 */
package com.jalvino.android.bmp.core;

/**
 * Interface of the main fragments
 */

public interface IFragment
{
    enum Type
    {
        Empty,
        List,
        Settings,
        Product,
        Account,
        ListName,
        Sharing,
        DevSettings,
        InApp,
    }

    Type getType();
    int getPosition();
    void setPosition(int position);

    String getTitle();
    void reload();

    void onVisible();
}
