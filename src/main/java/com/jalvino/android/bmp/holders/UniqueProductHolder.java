/*
 * Plain holder with no behavior that groups a row's name, check marker, delete/edit buttons, menu
 * and separator views with its id and group.
 */
package com.jalvino.android.bmp.holders;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.android.bmp.widgets.CheckButton;

public class UniqueProductHolder {
	
	public int group;
	public long id;
    
    public TextView name;
    
    public CheckButton need_adding_marker;
    
    public Button delete;
    public Button edit;
    
    public RelativeLayout menu;
    public View separator;
}
