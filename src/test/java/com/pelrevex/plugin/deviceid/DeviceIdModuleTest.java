/*
 * Checks the sources PhoneUtil.getDeviceId takes an id from: ANDROID_ID, a UUID kept in shared
 * preferences, and, with SDK_INT forced below Android 10, the IMEI, the SIM serial or the Wi-Fi
 * MAC.
 */
package com.pelrevex.plugin.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jb.org.UniHost;
import com.pelrevex.plugin.deviceid.model.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before any test changes it, so clearCache can put it
     * back.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    /**
     * Runs before and after each test, as PhoneUtil's id is a static cache that would otherwise
     * answer with an earlier test's id.
     */
    @Before
    @After
    public void clearCache() {
        ReflectionHelpers.setStaticField(PhoneUtil.class, "mDeviceId", "");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void getDeviceIdAnswersTheSameIdTwice() throws Exception {
        UniHost host = new UniHost();
        Result first = (Result) host.call("Pelrevex-DeviceId", "getDeviceId", null).get(0);
        // Both calls go through one host and so through one module instance.
        Result second = (Result) host.call("Pelrevex-DeviceId", "getDeviceId", null).get(0);
        assertTrue(first.isSuccess());
        assertTrue(((String) first.getData()).length() > 0);
        assertEquals(first.getData(), second.getData());
    }

    @Test
    public void androidIdWhenTheSystemHasOne() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", PhoneUtil.getDeviceId(app));
    }

    @Test
    public void storedUuidOtherwiseTheSameAfterTheCacheIsCleared() {
        String id = PhoneUtil.getDeviceId(app);
        // With the cache cleared, the id is expected to come from the stored preference, under
        // uuid in uuid_config, not to be a new one.
        clearCache();
        assertEquals(id, PhoneUtil.getDeviceId(app));
        assertEquals(id, app.getSharedPreferences("uuid_config", Context.MODE_PRIVATE).getString("uuid", null));
    }

    @Test
    public void beforeAndroid10TheImeiThenTheSimSerial() {
        // Forces SDK 28 so the branch before Android 10 is taken; clearCache restores the real
        // value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860000000000001");
        shadowOf(telephony).setSimSerialNumber("89860000000000000001");
        assertEquals("860000000000001", PhoneUtil.getDeviceId(app));

        // Clears the cache and empties the IMEI so the SIM serial is the next choice.
        ReflectionHelpers.setStaticField(PhoneUtil.class, "mDeviceId", "");
        shadowOf(telephony).setDeviceId("");
        assertEquals("89860000000000000001", PhoneUtil.getDeviceId(app));
    }

    @Test
    public void beforeAndroid10TheMacWhenThePhonePermissionIsDenied() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // An IMEI is set but the permission is denied, so the MAC is expected instead.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        setMac("0A:1B:2C:3D:4E:5F");
        assertEquals("0A:1B:2C:3D:4E:5F", PhoneUtil.getDeviceId(app));

        ReflectionHelpers.setStaticField(PhoneUtil.class, "mDeviceId", "");
        // This MAC value is expected to be refused, giving some other id.
        setMac("02:00:00:00:00:00");
        assertNotEquals("02:00:00:00:00:00", PhoneUtil.getDeviceId(app));
    }

    private void setMac(String mac) {
        // The WifiManager reports this info's MAC as the connection's.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
