/*
 * Keeps one ConfigDownloader per analyzer and tacho serial pair, created on first request and
 * reused afterwards, and returns that downloader's current Config.
 */
package com.jalvovex.remote;

import java.util.HashMap;
import java.util.Map;

public class SessionCache {
    private Map<String, ConfigDownloader> sessions = new HashMap<>();

    /**
     * For example, "A1" and "T9" give the key "A1,T9".
     */
    private String sessionKey(String ndirSerial, String tachoSerial) {
        return ndirSerial + "," + tachoSerial;
    }

    private void ensureSession(String ndirSerial, String tachoSerial) {
        String key = sessionKey(ndirSerial, tachoSerial);
        if (sessions.containsKey(key)) return;
        sessions.put(key, new ConfigDownloader(ndirSerial, tachoSerial));
    }

    public Config getSession(String ndirSerial, String tachoSerial) {
        ensureSession(ndirSerial, tachoSerial);
        return sessions.get(sessionKey(ndirSerial, tachoSerial)).getConfig();
    }
}
