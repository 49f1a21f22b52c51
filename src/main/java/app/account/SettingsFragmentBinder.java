/*
 * Sets a SettingsFragment's public presenter field to the given Analytics instance.
 */
package app.account;

import analytics.Analytics;

public abstract  class SettingsFragmentBinder {

    static public void setPresenter(SettingsFragment target, Analytics value) {
        target.presenter = value;
    }
}
