package com.jalvino.android.bmp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvino.android.bmp.activities.ProductsListFragment;

/**
 * Pager adapter whose pages are ProductsListFragment instances, one per row of the cursor, keyed
 * by that row's "_id".
 */
public class ListPagerAdapter extends CursorFragmentPagerAdapter
{
	public ListPagerAdapter(Context context, FragmentManager fm, Cursor cr)
	{
		super(context, fm, cr);
	}

	@Override
	public Fragment getItem(Context context, Cursor cr)
	{
		return ProductsListFragment.newInstance(cr.getLong(cr.getColumnIndex("_id")));
	}
    /**
     * Return the Position in the Adapter that corresponds to the given internal ID.
     * @param id the internal ID of the Item to request
     * @return the Position in the Adapter if found or FragmentPagerAdapter.POSITION_NONE if not.
     */
    public int getItemPositionById(long id) {
        return mItemPositions.get((int) id, FragmentPagerAdapter.POSITION_NONE);
    }

    /**
     * Return an internal ID that will uniquely identify the Item at the given position.
     * This ID can be passed back to getItemPositionById() to find the current position.
     * @param position the position of the Item in the Adapter
     * @return the internal ID of that Item, or -1 if it is not available
     */
    public long getInternalId(int position) {
        // Stays -1 when the data is not valid or when moving to or reading the row throws.
        long internalId = -1L;

        if(mDataValid) {
            try {
                mCursor.moveToPosition(position);
                internalId = mCursor.getLong(mCursor.getColumnIndex("_id"));
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return internalId;
    }

    public int getPositionByListId(long id)
    {
    	// Returns 0 when no row has the given id, which is the same as a match at the first
    	// position.
    	int result = 0;

    	int l = mCursor.getCount();
    	int position = 0;

    	while( position < l )
    	{
    		mCursor.moveToPosition(position);

    		if ( mCursor.getLong(mCursor.getColumnIndex("_id")) == id )
    		{
    			result = position;
    			break;
    		}
        	position++;
    	}

    	return result;
    }
}
