package ir.dorvovel.ashoura_lwp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the options on the file that Settings reads, so a change reaches a running wallpaper
 * through Settings' listener.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(LiveWallpaper.PREFS);
		addPreferencesFromResource(R.xml.settings);
	}
}
