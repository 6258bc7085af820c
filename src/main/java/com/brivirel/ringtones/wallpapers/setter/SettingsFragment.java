/*
 * Preference screen for random wallpapers, with an interval list, a category list and an on/off
 * switch; each list shows its chosen entry as its summary. onPreferenceChange stores the values
 * itself and updates the alarms, and it always returns false so the framework does not store them.
 * The switch's checked state follows the shared preference through onSharedPreferenceChanged,
 * which is registered in onCreate and removed in onDestroy.
 */
package com.brivirel.ringtones.wallpapers.setter;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.brivirel.ringtones.wallpapers.receiver.RandomWallpaperAlarmReceiver;
import com.brivirel.ringtones.wallpapers.util.WallpaperUtils;
import com.flurry.android.FlurryAgent;
import com.ringtonesapp.R;

import java.util.HashMap;
import java.util.Map;

public final class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener {

    private ListPreference timingPreference;
    private ListPreference categoryPreference;
    private SwitchPreferenceCompat randomPreference;

    public SettingsFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);

        // The preferences are loaded here because onCreatePreferences is left empty.
        addPreferencesFromResource(R.xml.random_preferences);

        timingPreference = (ListPreference) findPreference(getString(R.string.pref_timing));
        timingPreference.setLayoutResource(R.layout.part_preference);
        // The summary shows the label whose value matches the stored one, or the first label when
        // none matches.
        timingPreference.setSummary(timingPreference.getEntries()[findTimingIndex(timingPreference.getValue())]);
        timingPreference.setOnPreferenceChangeListener(this);

        categoryPreference = (ListPreference) findPreference(getString(R.string.pref_category));
        categoryPreference.setLayoutResource(R.layout.part_preference);
        // The category value is an index string; for example "2" shows entries[2], and a
        // non-numeric value throws a NumberFormatException.
        categoryPreference.setSummary(categoryPreference.getEntries()[Integer.parseInt(categoryPreference.getValue())]);
        categoryPreference.setOnPreferenceChangeListener(this);

        randomPreference = (SwitchPreferenceCompat) findPreference(getString(R.string.random_enabled));
        randomPreference.setOnPreferenceChangeListener(this);

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if (getString(R.string.pref_timing).equals(preference.getKey())) {

            // setValueIndex stores the new value, since returning false keeps the framework from
            // doing so.
            int selectedIndex = findTimingIndex(String.valueOf(o));

            timingPreference.setValueIndex(selectedIndex);
            timingPreference.setSummary(timingPreference.getEntries()[selectedIndex]);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean enabled = preferences.getBoolean(getString(R.string.random_enabled), false);

            // An active random schedule is set up again so the new interval is used.
            if (enabled) {
                RandomWallpaperAlarmReceiver.scheduleAlarm(getContext());
            }

        } else if (getString(R.string.pref_category).equals(preference.getKey())) {
            categoryPreference.setValue(String.valueOf(o));
            categoryPreference.setSummary(categoryPreference.getEntries()[Integer.parseInt((String) o)]);
        } else if (getString(R.string.random_enabled).equals(preference.getKey())) {

            if ((boolean) o) {

                Context context = getContext();

                // store live wall service name
                final WallpaperManager manager = WallpaperManager.getInstance(context);
                // getWallpaperInfo is null unless a live wallpaper is active, so the service name
                // is stored only in that case.
                if (manager.getWallpaperInfo() != null) {
                    String serviceName = manager.getWallpaperInfo().getServiceName();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    prefs.edit().putString("live_wall_name", serviceName).apply();
                }

                WallpaperUtils.setShouldDisableRandom(getContext(), false);
                RandomWallpaperAlarmReceiver.enableAlarm(getContext());
            } else {
                RandomWallpaperAlarmReceiver.cancelAlarm(getContext());
            }

            boolean enabled = (boolean) o;
            Map<String, String> log = new HashMap<>();
            log.put("enabled", String.valueOf(enabled));
            FlurryAgent.logEvent("random", log);
        }

        return false;
    }

    /**
     * Does a linear search of the entry values and returns 0 when the value is null or absent; for
     * example, entry values {"30","60"} with "60" give 1.
     */
    private int findTimingIndex(String value) {

        int index = 0;

        for (int i = 0; i < timingPreference.getEntryValues().length; i++) {
            if (timingPreference.getEntryValues()[i].equals(value)) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Keeps the switch in step when the flag is written elsewhere, since onPreferenceChange
        // never lets the framework toggle it.
        if (getString(R.string.random_enabled).equals(key)) {
            boolean enabled = prefs.getBoolean(getString(R.string.random_enabled), false);
            randomPreference.setChecked(enabled);
        }
    }
}
