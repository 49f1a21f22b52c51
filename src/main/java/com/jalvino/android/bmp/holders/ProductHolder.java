/*
 * Plain holder with no behavior that keeps a row's views (name, amount, group marker, delete/edit
 * menu) with its id, group and purchased, separator and changed flags.
 */
package com.jalvino.android.bmp.holders;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ProductHolder {
	
	public ImageView item_separator;
	public int group;

	public long id;
    
    public boolean isPurchased;
    public boolean isSeparator;
    public boolean isChanged;
    
    public TextView name;
    
    public TextView amount;
    
    public ImageView group_marker;
    
    public RelativeLayout menu;
    public Button delete;
    public Button edit;
}
