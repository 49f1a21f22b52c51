/*
 * Reads the device contacts on a background thread and, for each email address of each contact,
 * calls TUser.addUser with the contact's display name and a photo URI, unless TUser.get already
 * returns a value for that address. After the background work ends, a UsersLoadedEvent is posted
 * on the default EventBus. The static instance stays null until init runs, so init must come
 * first.
 */
package com.jalvino.android.bmp.managers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvino.android.bmp.db.tables.TUser;
import com.jalvino.android.bmp.events.UsersLoadedEvent;
import com.jalvino.android.bmp.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class UserManager {
    /**
     * Null until init is called; init replaces any earlier instance.
     */
    public static UserManager instance;

    private UserManager() {}

    public void loadAndSaveData(final AppCompatActivity activity) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Cursor contacts = null;
                Cursor cursor = null;
                try {
                    Thread.currentThread().setName("loadAndSaveUsers_at");
                    ContentResolver cr = activity.getContentResolver();
                    contacts = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                    int idxDisplayName   = contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    while (contacts.moveToNext()) {
                        String id = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
                        // Reassigned for every contact; the close below releases it before the
                        // next query, and the finally block closes whichever one is still open if
                        // an exception stops the loop.
                        cursor = cr.query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                new String[]{id},
                                null);
                        int idxEmail = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                        while (cursor.moveToNext()) {
                            String email = cursor.getString(idxEmail).trim().toLowerCase();
                            if (TUser.get(email) == null) {
                                TUser.addUser(email,
                                        contacts.getString(idxDisplayName),
                                        getPhotoUri(Long.parseLong(id)));
                            }
                        }
                        cursor.close();
                    }
                    contacts.close();
                } catch (final Exception ex) {
                    Logger.traceException("UserManager.loadAndSaveData() exception =", ex);
                    ex.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) cursor.close();
                    if (contacts != null && !contacts.isClosed()) contacts.close();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // Runs on the main thread and posts even when the scan was stopped by an
                // exception.
                EventBus.getDefault().post(new UsersLoadedEvent());
            }
        }.execute();
    }

    private String getPhotoUri(long contactId){
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri   = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        return photoUri.toString();
    }

    public static void init() {
        instance = new UserManager();
    }
}
