package com.jalvovex.remote;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.jalvovex.remote.service.AppUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Fetches an instrument's configuration from the admin server once; a failed download is tried
 * again on the next call.
 */
public class ConfigDownloader {
    private String ndirSerial;
    private String tachoSerial;
    /**
     * Null until a download parses; once set, it is never fetched again.
     */
    private DeviceStatus config;

    public ConfigDownloader(String ndirSerial, String tachoSerial) {
        this.ndirSerial = ndirSerial;
        this.tachoSerial = tachoSerial;
    }

    private String statusUrl() {
        // The serials go into the path as they stand.
        return AppUtils.getAdminBaseUrl() + "/status/" + ndirSerial + "/" + tachoSerial;
    }

    /**
     * Returns an all-false status while no download has succeeded.
     */
    public Config getConfig() {
        if (config == null) {
            Request request = new Request.Builder()
                    .url(statusUrl())
                    .post(RequestBody.create(AppUtils.JSON_MEDIA_TYPE, "{}"))
                    .build();
            try {
                config = DeviceStatus.fromJson(AppUtils.performWebRequest(request));
            } catch (IOException | JsonParseException e) {
                Log.e("ConfigDownloader", "Status download failed", e);
            }
        }
        // The default is not kept, so every call before a success makes a new request.
        return config == null ? new DeviceStatus() : config;
    }
}
