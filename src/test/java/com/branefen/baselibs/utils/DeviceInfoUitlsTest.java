/*
 * Checks device-info helpers under Robolectric after seeding the telephony device id, ANDROID_ID
 * and serial and then initializing DeviceInfo, so the derived ids rest on those seeded values.
 */
package com.branefen.baselibs.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galrotor.component.deviceinfo.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUitlsTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void plateResolutionAndUnionDeviceIds() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("8600");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        ShadowBuild.setSerial("SER1");
        DeviceInfo.init(app);

        assertEquals("android", DeviceInfoUitls.getDevicePlate());
        // The 360x640 dp screen at xxhdpi, three pixels per dp, gives 1080x1920 pixels.
        assertEquals("1080x1920", DeviceInfoUitls.getScreenResolution(app));
        // Both union ids are 32 hex characters; the second depends on the extra id passed in and
        // is "" when that id is null or empty.
        assertEquals("c1de7a0b87a391fd7af23909b383fa6f", DeviceInfoUitls.getUnionDeviceId(app));
        assertEquals("e47da666e8cb05b136dc160b7613bceb", DeviceInfoUitls.getUnionDeviceId2(app, "oaid1"));
        assertEquals("", DeviceInfoUitls.getUnionDeviceId2(app, null));
        assertEquals("", DeviceInfoUitls.getUnionDeviceId2(app, ""));
    }
}
