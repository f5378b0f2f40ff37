/*
 * Produces the device id that getDeviceId returns and keeps it in a static field. From Android Q
 * on, the id is the uuid stored in SettingsStore. On older releases, when READ_PHONE_STATE is
 * granted, it is the IMEI hashed with SHA-1 and cut to 16 uppercase hex characters. initDeviceId
 * must run first; until then, or without the permission, getDeviceId returns null.
 */
package com.jalvovex.remote.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.jalvovex.remote.SettingsStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdentifier {
    public static String sha1Hex(String imei) throws NoSuchAlgorithmException {
        if(imei == null)
            throw new RuntimeException("No IMEI found");

        // getBytes uses the platform default charset.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(imei.getBytes());

        final byte[] hash = digest.digest();

        return toShortHex(hash);
    }

    /**
     * Keeps only the first 8 of the 20 digest bytes, two uppercase hex digits each, giving 16
     * characters. A negative byte is formatted unsigned, so -1 gives "FF".
     */
    private static String toShortHex(byte[] hash) {
        StringBuffer hexString = new StringBuffer();
        int i = 0;
        for (byte aHash : hash) {
            hexString.append(String.format("%02X", aHash));
            if (++i == 8)
                break;
        }
        return hexString.toString();
    }

    private static boolean hasPhoneStatePermission(Context context) {
        int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    private static void readImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // A null IMEI makes sha1Hex throw RuntimeException, which is not caught here.
            cachedDeviceId = sha1Hex(telephonyManager.getDeviceId());
        } catch (NoSuchAlgorithmException e) {
            // Ends the process if the SHA-1 algorithm is not available.
            System.exit(0);
        }
    }

    public static void initDeviceId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            cachedDeviceId = SettingsStore.getInstance().getUuid();
        else if (hasPhoneStatePermission(context))
            readImei(context);
    }
    
    private static String cachedDeviceId;

    public static String getDeviceId() {
        return cachedDeviceId;
    }
}
