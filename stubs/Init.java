/*
 * Stand-in for the device's init, a shadow of SystemProperties: ctl.start = ppd starts Ppd, then
 * sets init.svc.ppd to running and hw.cabl.version to the version of CABL that ppd runs.
 */
import android.os.SystemProperties;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

@Implements(value = SystemProperties.class, isInAndroidSdk = false)
public class Init extends ShadowSystemProperties {
    @Implementation
    protected static void native_set(String key, String value) {
        ShadowSystemProperties.native_set(key, value);
        if (key.equals("ctl.start") && value.equals("ppd")) {
            Ppd.start();
            override("init.svc.ppd", "running");
            override("hw.cabl.version", Ppd.VERSION);
        }
    }
}
