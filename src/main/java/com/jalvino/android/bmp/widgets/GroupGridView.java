package com.jalvino.android.bmp.widgets;

import android.content.Context;
import android.widget.GridView;

/**
 * The grid of colour groups inside views/GroupViewer, which sets its columns, spacing and adapter.
 */
public class GroupGridView extends GridView {

    public GroupGridView(Context context) {
        super(context);
    }
}
