/*
 * Keeps the stored account email in step with login state; when the address changes, a stored
 * update flag and a status code decide whether lists take the new email or stored email rows are
 * rewritten.
 */
package com.jalvino.android.bmp.managers;

import com.jalvino.android.bmp.db.tables.TEmail;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.log.Logger;
import com.eclipsesource.json.JsonObject;

public class AccountManager {

	public static final int STATUS_NONE = 0;
	public static final int STATUS_LOGIN_OR_REGISTRATION = 1;
	public static final int STATUS_LOGOUT = 2;

	public static String getAccountEmail() {
		return SharedData.getAccountEmail();
	}

	/**
	 * Returns the "email" field as a string, or an empty string when the response has no such key.
	 */
	public static String getEmailFromResponse(JsonObject response) {
		String emailLabel = "email";
		if (response.names().contains(emailLabel)) {
			return response.get(emailLabel).asString();
		}
		return "";
	}

	/**
	 * The stored email must be non-null because equals is called on it. The new email is saved
	 * first, so later reads see it.
	 */
	public static void saveAccountEmail(String new_email, int status) {
		String old_email = SharedData.getAccountEmail();
		boolean is_update = SharedData.getIsUpdate();

		boolean changeEmail = !old_email.equals(new_email);

		Logger.trace("AccountManager.saveAccountEmail() status =", status, "email =", new_email, "old =", old_email, " is_update =", is_update);
		Logger.trace("AccountManager.saveAccountEmail() changeEmail =", changeEmail);

		SharedData.saveAccountEmail(new_email);

		// The update flag wins over status. On a change it re-tags lists, then it is cleared so
		// the next call goes by status again.
		if (is_update) {
			if (changeEmail) {
				TList.setMyEmail();
			}
			SharedData.setIsUpdate(false);
		} else if (changeEmail) {
			switch (status) {
				case STATUS_LOGIN_OR_REGISTRATION:
					TList.setMyEmail();
					break;
				case STATUS_LOGOUT:
					break;
				// Only here are stored email rows moved from old_email to new_email.
				case STATUS_NONE:
					TEmail.actualize(old_email, new_email);
					break;
			}
		}
	}
}
