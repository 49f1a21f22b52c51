/*
 * Handles an opened link whose scheme matches the import scheme resource. onResume strips the
 * import command from the data, URL-decodes the rest and passes it to importList. importList
 * splits off a list name, picks or creates a target list, adds the products and opens that list.
 * The intent is then replaced with an empty one, so a later resume does not import the same data
 * twice.
 */
package com.jalvino.android.bmp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.database.DataProxy;
import com.jalvino.android.bmp.managers.Logger;
import com.jalvino.bmap.R;

public class ImportActivity extends BmpActivity {	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Intent intent = getIntent();
		String intentScheme = intent.getScheme();
		String importScheme = getApplicationContext().getResources().getString(R.string.import_scheme);
		Logger.d("ImportActivity.onResume() intentScheme =", intentScheme);
		
		if(importScheme.equals(intentScheme)) {
			String data = intent.getDataString();
			
			String importCommand = getApplicationContext().getString(R.string.import_list_command);
			// replace removes every occurrence of the command text, not only a leading one.
			data = data.replace(importCommand, "");
			
			data = Uri.decode(data);
			
			importList(data);
		}
		
		setIntent(new Intent());
	}
	
	private void importList(String data) {
		Logger.d("ImportActivity.importList() import data =", data);
		
		long listId;
		// The list name is everything before the first comma, e.g. "Groceries,milk,eggs" gives
		// name "Groceries" and products "milk,eggs"; data without a comma imports nothing.
		int listNameSeparatorIndex = data.indexOf(",");
		if(listNameSeparatorIndex < 0) {
			Logger.d("ImportActivity.importList() no list name separator in import data");
			return;
		}
		String listName = data.substring(0, listNameSeparatorIndex);
		String productList = data.substring(listNameSeparatorIndex+1);
		
		Logger.d("ImportActivity.importList() listName and productList =", listName, productList);
		
		// Without the pro flag and with at least one list present, the products go into the first
		// row of the lists cursor and the imported name is ignored; otherwise a new list with that
		// name is created.
		if(!Config.APP_IS_PRO() && DataProxy.getInstance().getNumLists() != 0) {
			Cursor listsCursor = DataProxy.getInstance().getListsCursor();
			listsCursor.moveToFirst();
			listId = listsCursor.getLong(listsCursor.getColumnIndex(BaseColumns._ID));
			listsCursor.close();
		} else {
			listId = DataProxy.getInstance().createNewList(listName);
		}
		
		DataProxy.getInstance().addProducts(productList, listId, 0);
		
		moveToList(listId);
	}
	
	private void moveToList(long listId) {
		Intent intent = new Intent(getApplicationContext(), ProductsListActivity.class);
		intent.putExtra("listId", listId);
		startActivity(intent);
	}
}
