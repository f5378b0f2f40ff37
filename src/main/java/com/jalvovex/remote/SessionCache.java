package com.jalvovex.remote;

import java.util.HashMap;
import java.util.Map;

public class SessionCache {
    private Map<String, ConfigDownloader> sessions = new HashMap<>();

    /**
     * The comma join means distinct pairs can collide if a part contains a comma, e.g. ("a,b","c")
     * and ("a","b,c").
     */
    private String sessionKey(String ndirSerial, String cyclinderCountStr) {
        return ndirSerial + "," + cyclinderCountStr;
    }

    /**
     * Creates at most one ConfigDownloader per key and reuses it afterwards; not synchronised.
     */
    private void ensureSession(String ndirSerial, String tachometer) {
        String key = sessionKey(ndirSerial, tachometer);
        if (sessions.containsKey(key)) return;
        sessions.put(key, new ConfigDownloader(ndirSerial, tachometer));
    }

    public Config getSession(String ndirSerial, String cyclinderCountStr) {
        ensureSession(ndirSerial, cyclinderCountStr);
        return sessions.get(sessionKey(ndirSerial, cyclinderCountStr)).getConfig();
    }
}
