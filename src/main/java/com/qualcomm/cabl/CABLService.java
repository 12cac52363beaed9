/*
 * Brings up the post-processing daemon on each start request and, after boot, restores CABL if the
 * user left it enabled. It asks init to start ppd, waits for its status property to read running,
 * then runs a CABLDaemonConnector thread and polls until it connects. Only a boot-completed action
 * combined with a stored cabl_enable of true leads to startCABL, using the stored level.
 */
package com.qualcomm.cabl;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.util.Log;

public class CABLService extends Service {
    private SharedPreferences mSharedPrefs;
    private CABLDaemonConnector mConnector;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Start the post process daemon
        SystemProperties.set("ctl.start", "ppd");
        String status = SystemProperties.get("init.svc.ppd");
        Log.d("CABL", "PostProc daemon status: "+ status);
        // Polls every 5 ms, for about five seconds at most, until ppd reports running.
        int waitCount = 0;
        while (!(status.equals("running")) && ++waitCount < 1000) {
            status =  SystemProperties.get("init.svc.ppd");
            SystemClock.sleep(5);
        }

        mConnector = new CABLDaemonConnector();
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        if (intent != null && mSharedPrefs != null && mConnector != null) {
            Thread t = new Thread(mConnector, "DaemonConnector");
            if (t != null) {
                t.start();
            }

            int tryCount = 0;
            // isConnected is checked before the pre-increment, so tryCount reaches 1000 only if no
            // connection appeared after 999 sleeps of 5 ms, about five seconds; an immediate
            // connection leaves it at 0.
            while (!mConnector.isConnected() && ++tryCount < 1000) {
                SystemClock.sleep(5);
            }
            if (tryCount == 1000) {
                Log.e("CABL", "Failed to establish connection with daemon!");
            } else {
                String action = intent.getAction();
                if (action != null) {

                    if (action.equals("com.qualcomm.cabl.intent.action.BOOT_COMPLETED")) {
                        Log.d("CABL", "Bootup: CABL state is:"
                              + mSharedPrefs.getBoolean("cabl_enable", false));

                        //Start the CABL and set the correct level when receiving
                        //boot completed notification if the cabl is enabled
                        if (mSharedPrefs.getBoolean("cabl_enable", false)) {
                            Log.d("CABL", "Starting CABL at bootup");
                            // Falls back to "Auto" when no level was ever stored, and sets the
                            // property before startCABL, as the settings screen does.
                            String level = mSharedPrefs.getString("cabl_levels", "Auto");
                            SystemProperties.set("hw.cabl.level", level);
                            mConnector.startCABL();
                        }
                    }
                }
                // The service stops itself only on this path; after a timeout or a null intent it
                // keeps running.
                stopSelf();
            }
        } else {
            Log.e("CABL", "Null object!");
        }

        return START_STICKY_COMPATIBILITY;
    }
}
