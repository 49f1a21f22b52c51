/*
 * Settings screen built from the settings XML resource. It shows the stored dictionary language,
 * or the device language when none is stored, and shows the app version. While the screen is
 * resumed it listens for preference changes: a language change switches the unique product list
 * through AppManager and is reported to analytics, and a notification sound toggle is also
 * reported.
 */
package com.jalvino.android.bmp.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.GA;
import com.jalvino.bmap.R;

import java.util.Locale;

public class UserSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private ListPreference _langPref; 

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		_langPref = (ListPreference)findPreference("prefDictionaryLanguage"); 

		// Two-letter device language code, for example "en", used when no dictionary language has
		// been stored.
		String defaultLanguage = Locale.getDefault().getLanguage();
		
		_langPref.setValue(
			getPreferenceScreen().getSharedPreferences().
			getString("prefDictionaryLanguage", defaultLanguage));
		
		// Show the version of the app
		Preference button = (Preference)findPreference("prefAppVersion");
		button.setSummary(Config.getAppVersion());
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The listener is active only between onResume and onPause, so changes made while the
		// screen is paused are not handled here.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
    
    
	@Override
	protected void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
    
    
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if (key.equals("prefDictionaryLanguage")) 
		{
			// The summary shows the stored value itself; the value read here is then passed to
			// AppManager, which reloads the unique product list for that language.
			_langPref.setSummary(sharedPreferences.getString(key, ""));
			AppManager.instance.changeUniqueList(_langPref.getValue(), false);
			GA.settingsDictLanguage(_langPref.getValue());
		}
		else if (key.equals("prefNotifSound"))
		{
			GA.settingsNotificationsSound(sharedPreferences.getBoolean("prefNotifSound", true));
		}
	}
}
