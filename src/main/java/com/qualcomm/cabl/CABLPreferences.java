/*
 * Presents a settings screen for CABL whose checkbox and level list are backed by the default
 * shared preferences, and turns user edits into daemon commands. onCreate loads the preference
 * layout, shows the hw.cabl.version property as a summary and starts a CABLDaemonConnector on its
 * own thread. Every later call in the activity goes through that same connector. While the screen
 * is resumed the activity listens for preference changes. Each change writes hw.cabl.level where
 * relevant, calls the connector, and stores the connector's boolean result back so the checkbox
 * reflects the outcome.
 */
package com.qualcomm.cabl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

public class CABLPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private CheckBoxPreference mCABLEnable;
    private ListPreference mCABLLevels;
    private SharedPreferences mSharedPrefs;
    private CABLDaemonConnector mConnector;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        addPreferencesFromResource(R.xml.preferences);
        mCABLEnable = (CheckBoxPreference)findPreference("cabl_enable");
        mCABLLevels = (ListPreference)findPreference("cabl_levels");
        String version = SystemProperties.get("hw.cabl.version");
        setStringSummary("cabl_version", version);

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Passing false only fills keys that have never been set, so choices the user already
        // saved are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        //Create a new connector to the CABL daemon and run it on its own thread
        mConnector = new CABLDaemonConnector();
        if (mConnector != null) {
            // The connector is a Runnable, so its run method executes on this separate thread
            // rather than blocking onCreate.
            Thread t = new Thread(mConnector, "DaemonConnector");
            if (t != null) {
                t.start();
            }
        }
    }

    /**
     * Sets a preference's summary text; if that throws any RuntimeException, the summary falls
     * back to the cabl_info_default string resource.
     */
    private void setStringSummary(String preference, String value) {
        try {
            findPreference(preference).setSummary(value);
        } catch (RuntimeException e) {
            findPreference(preference).setSummary(getResources().getString(R.string.cabl_info_default));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //Register the shared preference edits listener
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen != null) {
            SharedPreferences sharedPrefs = prefScreen.getSharedPreferences();
            if (sharedPrefs != null) {
                // Registered here and removed in onPause, so preference changes are acted on only
                // while this screen is in the foreground.
                sharedPrefs.registerOnSharedPreferenceChangeListener(this);

                //Get the current CABL state
                if (mCABLEnable != null) {
                   // The checkbox is synced from the stored flag, which defaults to false when
                   // absent, before the same value is passed to the connector.
                   boolean status = sharedPrefs.getBoolean("cabl_enable", false);
                   mCABLEnable.setChecked(status);

                   //Populate the UI with information from daemon
                   mConnector.setCABLStateOnResume(status);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Remove the shared preference edits listener
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen != null) {
            SharedPreferences sharedPrefs = prefScreen.getSharedPreferences();
            if (sharedPrefs != null) {
                sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // All four objects must be non-null; otherwise the change is only logged and nothing is
        // sent to the daemon.
        if (mConnector != null && mSharedPrefs != null
            && mCABLEnable != null && mCABLLevels != null) {
            if (key.equals("cabl_enable")) {
                // Not listened to while the outcome is stored, so storing it sends no opposite command.
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                if (mCABLEnable.isChecked()) {
                    Log.d("CABL", "CABL Enabled");
                    String level = mCABLLevels.getValue();
                    // The level property is written before startCABL so that starting uses the
                    // currently selected level.
                    SystemProperties.set("hw.cabl.level", level);
                    boolean result = mConnector.startCABL();

                    //Update preferences
                    mCABLEnable.setChecked(result);
                    // Stores the start outcome, so if startCABL returns false both the checkbox
                    // and the saved flag go back to unchecked.
                    mSharedPrefs.edit().putBoolean("cabl_enable", result).commit();
                } else {
                    Log.d("CABL", "CABL Disabled");
                    boolean result = mConnector.stopCABL();

                    //Update preferences
                    mCABLEnable.setChecked(!result);
                    // A true result from stopCABL means it stopped, so false is stored; if
                    // stopping fails, the checkbox and saved flag stay enabled.
                    mSharedPrefs.edit().putBoolean("cabl_enable", !result).commit();
                }
                sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            }
            else if (key.equals("cabl_levels")) {
                    String level = mCABLLevels.getValue();
                    Log.d("CABL", "CABL Level changed to: " + level);
                    SystemProperties.set("hw.cabl.level", level);
                    // The property is updated whatever the outcome, but the preference is
                    // re-stored only when setCABLLevel reports success.
                    boolean result = mConnector.setCABLLevel(level);

                    //Update preferences
                    if (result) {
                        mCABLLevels.setValue(level);
                        mSharedPrefs.edit().putString("cabl_levels", level).commit();
                    }
            }
        } else {
            Log.e("CABL", "Null objects!");
        }
    }
}
