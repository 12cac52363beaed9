/*
 * The start, the host's part under Robolectric: stores -Dcabl_enable and -Dcabl_levels as an
 * earlier day would have, boots, opens the screen and prints it and ppd's state.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import com.qualcomm.cabl.CABLPreferences;
import com.qualcomm.cabl.CABLService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {
    static void store(boolean enabled, String level) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("cabl_enable", enabled).putString("cabl_levels", level).commit();
    }

    static void boot() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the startService call from CABLBootReceiver and runs no
        // service, unlike Android, which would start it, so this builds and starts CABLService
        // with the recorded intent.
        Robolectric.buildService(CABLService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void start() {
        store(Boolean.getBoolean("cabl_enable"), System.getProperty("cabl_levels", "Auto"));
        boot();
        CABLPreferences screen = Robolectric.buildActivity(CABLPreferences.class).setup().get();
        System.out.println("Screen: CABL enabled "
                + ((CheckBoxPreference) screen.findPreference("cabl_enable")).isChecked()
                + ", level " + ((ListPreference) screen.findPreference("cabl_levels")).getValue()
                + ", version " + screen.findPreference("cabl_version").getSummary()
                + "\nppd: CABL " + (Ppd.on ? "on" : "off") + ", level " + Ppd.level);
    }
}
