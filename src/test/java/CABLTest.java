import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import com.qualcomm.cabl.CABLPreferences;
import com.qualcomm.cabl.CABLService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CABLTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Ppd keeps CABL's state in static fields, so this puts each test at CABL off with no level.
     */
    @Before
    public void ppdWithCablOff() {
        Ppd.on = false;
        Ppd.level = null;
    }

    // As after boot: ppd up, and hw.cabl.level set where the stored flag is on
    private CABLPreferences open(boolean enabled, String level) {
        Start.store(enabled, level);
        // Init starts the Ppd server on this write, so ppd is listening before the screen
        // connects.
        SystemProperties.set("ctl.start", "ppd");
        // An empty level is not one of Ppd's four names, so startCABL from this property fails
        // while the stored flag is off.
        SystemProperties.set("hw.cabl.level", enabled ? level : "");
        return Robolectric.buildActivity(CABLPreferences.class).setup().get();
    }

    private static CheckBoxPreference checkbox(CABLPreferences screen) {
        return (CheckBoxPreference) screen.findPreference("cabl_enable");
    }

    @Test
    public void screenOpensWithDefaultsAndVersion() {
        SystemProperties.set("ctl.start", "ppd");
        CABLPreferences screen = Robolectric.buildActivity(CABLPreferences.class).setup().get();
        assertFalse(checkbox(screen).isChecked());
        assertEquals("Auto", ((ListPreference) screen.findPreference("cabl_levels")).getValue());
        assertEquals(Ppd.VERSION, screen.findPreference("cabl_version").getSummary());
    }

    @Test
    public void enablingStartsCablAtSelectedLevel() {
        checkbox(open(false, "Medium")).setChecked(true);
        // hw.cabl.level was empty when the screen opened, so Medium must reach ppd some other way
        // for this to hold.
        assertTrue(Ppd.on && Ppd.level.equals("Medium") && prefs.getBoolean("cabl_enable", false));
    }

    @Test
    public void disablingStopsCabl() {
        checkbox(open(true, "Low")).setChecked(false);
        assertFalse(Ppd.on || prefs.getBoolean("cabl_enable", true));
    }

    @Test
    public void changingLevelSetsPropertyAndPpd() {
        ((ListPreference) open(false, "Auto").findPreference("cabl_levels")).setValue("High");
        assertEquals("High", SystemProperties.get("hw.cabl.level"));
        assertEquals("High", Ppd.level);
        assertEquals("High", prefs.getString("cabl_levels", null));
    }

    @Test
    public void resumingSetsPpdToStoredFlag() {
        open(true, "Low");
        assertTrue(Ppd.on && Ppd.level.equals("Low"));
    }

    @Test
    public void serviceBringsUpPpdAndConnects() {
        Intent boot = new Intent("com.qualcomm.cabl.intent.action.BOOT_COMPLETED");
        CABLService service = Robolectric.buildService(CABLService.class, boot).create().startCommand(0, 1).get();
        assertEquals("running", SystemProperties.get("init.svc.ppd"));
        // The service is expected to stop itself once it has brought ppd up and connected.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(Ppd.on);
    }

    @Test
    public void bootRestoresCablAtStoredLevel() {
        Start.store(true, "Medium");
        // Start.boot sends the boot broadcast, so this runs CABLBootReceiver and then the service
        // it asks for.
        Start.boot();
        assertTrue(Ppd.on && Ppd.level.equals("Medium"));
    }
}
