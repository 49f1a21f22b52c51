/*
 * Passes a dialog button press, with its dialog and button id, to
 * SettingsFragment.onResetConfirmed for the fragment it holds, which turns log mode on.
 */
package app.account;

import android.content.DialogInterface;

public final class SettingsResetListener implements DialogInterface.OnClickListener {
    public final SettingsFragment settings;

    public SettingsResetListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsFragment.onResetConfirmed(this.settings, dialog, which);
    }
}
