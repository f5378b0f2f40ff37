/*
 * Static helpers shared by the app. They turn numeric codes from instruments into cylinder counts
 * and sensor, fuel and vehicle-standard names, with "NULL" or 255 for unknown codes. They also run
 * blocking OkHttp requests, post a single app notification, tell staging builds apart by package
 * name, and read base URLs from system properties. The version lookups use the appContext field,
 * so setContext must run before getAppVersionName or getVersionCode, or they fail with
 * NullPointerException.
 */
package com.jalvovex.remote.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.EditText;

import com.jalvovex.remote.ChoiceLists;
import com.jalvovex.remote.DeviceType;
import com.jalvovex.remote.R;

import androidx.core.app.NotificationCompat;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class AppUtils {


	/**
	 * Codes 0 to 7 map to 1, 2, 3, 4, 6, 8, 10 and 12 cylinders; any other code yields 255.
	 */
	public static int mapCodeToCylinders(int code) {
		switch (code) {
			case 0: return 1;
			case 1: return 2;
			case 2: return 3;
			case 3: return 4;
			case 4: return 6;
			case 5: return 8;
			case 6: return 10;
			case 7: return 12;
		}
		return 255;
	}
	/**
	 * Runs synchronously on the calling thread with a new client for each call. It returns the
	 * body for any HTTP status, or "" when the body is null. Try-with-resources closes the
	 * response.
	 */
	public static String performWebRequest(Request request) throws IOException {
		// Create new HTTP client
		OkHttpClient httpClient = new OkHttpClient();

		Log.d("WebReq", "Making web request " + request);

		try (Response response = httpClient.newCall(request).execute()) {
			if (response.body() != null) {
				String body = response.body().string();
				Log.d("WebReq", "Web response " + body);
				return body;
			}
		}
		return "";
	}


	/**
	 * Every notification uses id 0 on the "i3sys" channel. On Android O and later, it does nothing
	 * while an id-0 notification is still active, so a newer message is dropped rather than
	 * replacing the old one. Before O, the active list stays empty, so the call always posts.
	 */
	public static void showNotification(Context context, String title, String message) {
		final String CHANNEL_NAME = "i3sys";
		// Create notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_NAME);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setStyle(new NotificationCompat.BigTextStyle());
		builder.setGroup("i3sys");
		Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Collection<StatusBarNotification> systemNotifications = new ArrayList<>();

		// Create channel for new OS
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_NAME, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
			systemNotifications.addAll(Arrays.asList(notificationManager.getActiveNotifications()));
		}

		// Check if system already has my notification
		for (StatusBarNotification systemNotification : systemNotifications) {
			if (systemNotification.getId() == 0) {
				return;
			}
		}
		// Post notification to notification manager
		notificationManager.notify(0, notification);
	}

	/**
	 * Set by setContext and read by the two version lookups.
	 */
	private static Context appContext;
	public static void setContext(Context ctx) {
		appContext = ctx;
	}

	/**
	 * A build counts as staging when its package name contains ".api".
	 */
	public static boolean isStagingBuild(Context context) {
		return context.getPackageName().contains(".api");
	}

	public static boolean isStagingBuildBeforeQ(Context context) {
		return isStagingBuild(context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
	}

	/**
	 * Returns true if any field has an empty text. Whitespace counts as content, and no arguments
	 * gives false.
	 */
	public static boolean anyEmpty(EditText... values) {
		for(EditText val : values) {
			if(val.getText().toString().isEmpty()) return true;
		}
		return false;
	}

	/**
	 * A system property can override each base URL; otherwise the built-in default is returned.
	 */
	public static String getPucUrl() {
		return System.getProperty("puc.url", "https://portal.example");
	}

	public static String getAdminBaseUrl() {
		return System.getProperty("admin.url", "https://admin.portal.example");
	}

	public static String getAppVersionName() {
		PackageManager packageManager = appContext.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "unknown";
		}
	}

	/**
	 * Returns 0 if the package cannot be found.
	 */
	public static int getVersionCode() {
		PackageManager packageManager = appContext.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return versionCode;
	}

	// For the listed models, code 6 is treated as 5
	public static int normalizeSensorCode(int code, String instrumentName) {
		// For any other instrument, code 6 stays 6, so both name lookups below return "NULL" for
		// it.
		boolean isPreGen4 = instrumentName.equals("EPM1601") ||
				instrumentName.equals("ECM1601") ||
				instrumentName.equals("EDM1602") ||
				instrumentName.equals("EPM1602");
		if (!isPreGen4) return code;
		else if(code == 6) return 5;
		return code;
	}

	/**
	 * For example, code 6 on "EPM1601" becomes 5, giving "ACOUSTIC"; on "EDM1601" it gives "NULL".
	 */
	public static String sensorTypeName(int code, String instrumentName) {
		switch (normalizeSensorCode(code, instrumentName)) {
			case 0: return "BATTERY";
			case 1: return "PIEZO";
			case 2: return "VIBRATION";
			case 3: return "BATTERY_TRUCK";
			case 4: return "VIBRATION_TRUCK";
			case 5: return "ACOUSTIC";
		}
		return "NULL";
	}

	/**
	 * Same as sensorTypeName, except that code 1 names the ELECTROMAGNETIC sensor.
	 */
	public static String sensorTypeNameWithElectro(int code, String instrumentName) {
		switch (normalizeSensorCode(code, instrumentName)) {
			case 0: return "BATTERY";
			case 1: return "ELECTROMAGNETIC";
			case 2: return "VIBRATION";
			case 3: return "BATTERY_TRUCK";
			case 4: return "VIBRATION_TRUCK";
			case 5: return "ACOUSTIC";
		}
		return "NULL";
	}

	private static String lookupNameFromList(int code, Collection<String> names) {
		return lookupNameAt(code, names.toArray(new String[0]));
	}

	/**
	 * Code 3 in a three-name array gives "NULL".
	 */
	private static String lookupNameAt(int code, String[] names) {
		if(code < names.length) return names[code];
		else return "NULL";
	}

	/**
	 * Codes are positions in the iteration order of the collection that ChoiceLists returns.
	 */
	public static String petrolVehicleName(int code) {
		return lookupNameFromList(code, ChoiceLists.getRegistrationStandards());
	}

	public static String dieselVehicleName(int code) {
		return lookupNameFromList(code, ChoiceLists.getBsStandards());
	}

	public static String fuelTypeName(int code) {
		switch(code) {
			case 0: return "DIESEL";
			case 1: return "PETROL";
			case 2: return "CNG";
			case 3: return "LPG";
		}

		return "NULL";
	}

	/**
	 * Media type for JSON request bodies.
	 */
	public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

	public static String deviceTypeCode(DeviceType deviceType) {
		switch (deviceType) {
			case GAS_ANALYZER: return "GA";
			case SMOKE_METER: return "SM";
			case COMBINED: return "CMB";
			default: return "?";
		}
	}
}
