/*
 * Checks that the device UUID survives recreating the singleton: a second factory must return the
 * value the first one gave.
 */
package com.branefen.baselibs.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class DeviceUUIDFactoryTest {

    @Test
    public void oneUuidIsKeptPerInstallAcrossInstances() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nulling the instance field before each getInstance forces a new factory, so equality can
        // only come from something kept outside the object.
        Host.set(DeviceUUIDFactory.class, "instance", null);
        String uuid = DeviceUUIDFactory.getInstance(app).getDeviceUUID();
        // Throws if the value is not in standard UUID form.
        UUID.fromString(uuid);
        Host.set(DeviceUUIDFactory.class, "instance", null);
        assertEquals(uuid, DeviceUUIDFactory.getInstance(app).getDeviceUUID());
    }
}
