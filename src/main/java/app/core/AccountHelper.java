/*
 * Stores the account email and passes a change on to list and email records; getEmailFromAccount
 * returns an empty string when the JSON object has no email field.
 */
package app.core;

import com.eclipsesource.json.JsonObject;

import com.jalvino.android.bmp.log.Logger;

import com.jalvino.android.bmp.db.tables.TEmail;
import com.jalvino.android.bmp.db.tables.TList;

public abstract class AccountHelper {
    public static String getCurrentEmail() {
        return SharedData.getAccountEmail();
    }

    public static String getEmailFromAccount(JsonObject jsonObject) {
        return jsonObject.names().contains("email") ? jsonObject.get("email").asString() : "";
    }

    /**
     * The new email is stored first in every case. With the update flag set, only a changed email
     * calls TList.setMyEmail, and the flag is cleared. Otherwise an unchanged email stops here,
     * status 1 calls TList.setMyEmail, status 0 calls TEmail.actualize with the old and new
     * address, and any other status does nothing.
     */
    public static void saveAccountEmail(String email, int status) {
        String accountEmail = SharedData.getAccountEmail();
        boolean isUpdate = SharedData.isUpdate();
        boolean sameEmail = accountEmail.equals(email);
        Logger.d("AccountManager.saveAccountEmail() status =", status, "email =", email, "old =", accountEmail, " is_update =", isUpdate);
        Logger.d("AccountManager.saveAccountEmail() changeEmail =", !sameEmail);
        SharedData.setAccountEmail(email);
        if (isUpdate) {
            if (!sameEmail) {
                TList.setMyEmail();
            }
            SharedData.setUpdate(false);
            return;
        }
        if (sameEmail) {
            return;
        }
        if (status == 1) {
            TList.setMyEmail();
        } else {
            if (status != 0) {
                return;
            }
            TEmail.actualize(accountEmail, email);
        }
    }
}
