/*
 * Base for statistics events: subclasses set type, and toJson produces the JSON text that is
 * queued and uploaded.
 */
package com.jalvovex.remote.stats;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.jalvovex.remote.service.DeviceIdentifier;
import com.jalvovex.remote.service.IsoDateAdapter;

import java.util.Calendar;
import java.util.Date;

public class StatEvent {

    /**
     * Serialized under the key "Type"; it is empty until a subclass constructor overwrites it.
     */
    @SerializedName("Type")
    public String type;

    public StatEvent() {
        Calendar.getInstance().getTime();
        DeviceIdentifier.getDeviceId();
        this.type = "";
        String.valueOf(Build.VERSION.SDK_INT);
    }

    public String toJson(){
        // Builds a fresh Gson on each call, with IsoDateAdapter registered for Date fields;
        // serializing this uses the runtime class, so subclass fields are included.
        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(Date.class, new IsoDateAdapter());
        Gson g = gson.create();
        return g.toJson(this);
    }
}
