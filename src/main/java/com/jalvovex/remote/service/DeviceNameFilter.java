/*
 * Accepts a Bluetooth device when its whole name matches i3sys.remote in any letter case. The
 * unescaped dot matches any single character, and a null name becomes "null" and fails.
 */
package com.jalvovex.remote.service;

import android.bluetooth.BluetoothDevice;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceNameFilter {
	private static final Pattern remoteDevicePattern = Pattern.compile("(?i)i3sys.remote");

	public boolean isRemoteDevice(BluetoothDevice device) {
		Matcher deviceNameMatcher = remoteDevicePattern.matcher(String.valueOf(device.getName()));
		return deviceNameMatcher.matches();
	}
}
