/*
 * Holds released CustomButton instances in a list for reuse, building a new button with the stored
 * Context only when none are waiting.
 */
package com.jalvino.android.bmp.utils;

import android.content.Context;

import com.jalvino.android.bmp.widgets.CustomButton;

import java.util.ArrayList;

public class CustomButtonPool {

    private Context _context;
    private ArrayList<CustomButton> _pool;

    public CustomButtonPool(Context context) {
        _context = context;
        _pool = new ArrayList<CustomButton>();
    }

    public CustomButton getItem() {
        // Takes from the front, so the earliest returned button is handed out first.
        return (_pool.isEmpty())
                ? new CustomButton(_context)
                : _pool.remove(0);
    }

    public void returnItem(CustomButton item) {
        _pool.add(item);
    }

}
