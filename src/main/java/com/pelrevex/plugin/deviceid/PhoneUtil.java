/*
 * Produces one device identifier and caches it in a static field for the life of the process. On
 * Android 10 and later it uses ANDROID_ID. On older versions it tries the telephony device id,
 * then the SIM serial, then the Wi-Fi MAC, and reads the MAC from the wlan0 interface when the
 * Wi-Fi manager returns a placeholder address. If those sources give nothing or throw, it falls
 * back to a random UUID kept in shared preferences, so the fallback value survives restarts.
 */
package com.pelrevex.plugin.deviceid;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class PhoneUtil {

    /**
     * Process-wide cache, where empty means not yet computed; getDeviceId only ever replaces it
     * with a computed value.
     */
    private static String mDeviceId = "";

    public static String getDeviceId(Context context) {

        // Once any source has produced a value, later calls return it without touching system
        // services.
        if (mDeviceId != null && !mDeviceId.equals("")) {
            return mDeviceId;
        }

        StringBuilder deviceId = new StringBuilder();
        try {
            // From API 29 only ANDROID_ID is tried; an empty value goes straight to the UUID
            // fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!TextUtils.isEmpty(android_id))
                    return mDeviceId = deviceId.append(android_id).toString();
            } else {
                // Below M, permissions are granted at install, so the runtime check applies only
                // from M on; without READ_PHONE_STATE both telephony lookups are skipped and the
                // MAC is tried next.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    //检测没有授权就不会调用方法
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String id = telephonyManager.getDeviceId();
                    if (!TextUtils.isEmpty(id)) {
                        deviceId.append(id);
                        PhoneUtil.mDeviceId = deviceId.toString();
                        return deviceId.toString();
                    }
                    // The SIM serial is the second choice, used only when the device id is empty.
                    String iccid = telephonyManager.getSimSerialNumber();
                    if (!TextUtils.isEmpty(iccid)) {
                        deviceId.append(iccid);
                        mDeviceId = deviceId.toString();
                        return deviceId.toString();
                    }
                }

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                String mac = wifiManager.getConnectionInfo().getMacAddress();
                // The Wi-Fi manager reports these fixed addresses when the real MAC is hidden, so
                // the interface list is read instead.
                if (mac.equals("02:00:00:00:00:00") || mac.equals("00:00:00:00:00:00")) {
                    mac = getWifiMacOnM();
                }
                if (!TextUtils.isEmpty(mac)) {
                    deviceId.append(mac);
                    mDeviceId = deviceId.toString();
                    return deviceId.toString();
                }
            }

        } catch (Exception e) {
            // Any exception from the lookups above is logged and control falls through to the UUID
            // fallback.
            e.printStackTrace();
        }

        // Reached when every earlier source was empty, skipped or threw.
        deviceId.append(getUUID(context));
        mDeviceId = deviceId.toString();
        return deviceId.toString();
    }

    /**
     * Scans the network interfaces for the first one whose name starts with wlan0 and has a
     * non-empty hardware address, and formats that address as colon-separated upper-case hex; it
     * returns an empty string if none matches and null if enumeration throws.
     */
    private static String getWifiMacOnM() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface nif = networkInterfaces.nextElement();
                if (nif.getName().startsWith("wlan0")) { // 默认wifi名称wlan0
                    byte[] macBytes = new byte[0];
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        macBytes = nif.getHardwareAddress();
                    }
                    if (macBytes == null || macBytes.length == 0) {
                        continue;
                    }
                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // Example: bytes 0x0A and 0xFF give "0A:FF:" before the trailing colon is
                        // removed.
                        mac.append(String.format("%02X:", b));
                    }

                    if (mac.length() > 0) {
                        // Drops the colon left after the last byte.
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            return null;
        }
        return "";
    }

    /**
     * Returns the UUID stored under key uuid in the private uuid_config preferences, creating and
     * saving a random one on first use so later calls and restarts return the same value.
     */
    public static String getUUID(Context context) {
        final String SHARED_UUID = "uuid_config";
        SharedPreferences mShare = context.getSharedPreferences(SHARED_UUID, Context.MODE_PRIVATE);
        String uuid = mShare.getString("uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = mShare.edit();
            editor.putString("uuid", uuid);
            // commit writes synchronously, so the value is saved before it is returned.
            editor.commit();
        }
        return uuid;
    }
}
