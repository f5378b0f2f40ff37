/*
 * Stores statistics events in the local database and uploads them from a background thread.
 * enqueue inserts a record through an AsyncTask on the shared pool, off the caller's thread. The
 * "StatsUploader" thread started by the constructor loops forever, posts the newest stored record
 * to the server, and deletes it only after the reply has result "created". A failed record stays
 * in the table and is retried on a later pass, so a record can be sent more than once.
 */
package com.jalvovex.remote.stats;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvovex.remote.service.AppUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class StatQueueManager implements Runnable {

    /**
     * Static, so the upload thread and the insert tasks share it; the constructor assigns it.
     */
    static private EventRecordDatabase database;

    public StatQueueManager(Context context) {
        database = EventRecordDatabase.getInstance(context);
        // The thread starts only after database is assigned, because processQueue reads it
        // immediately.
        startThread();
    }

    private JsonObject parseJson(String json) {
        JsonParser parser = new JsonParser();
        JsonElement o = parser.parse(json);
        return o.getAsJsonObject();
    }

    private void upload(EventRecord record) throws IOException {
        // A record with no JSON counts as sent, so processQueue deletes it without making a
        // request.
        if (record.details == null) {
            return;
        }
        RequestBody rb = RequestBody.create(AppUtils.JSON_MEDIA_TYPE, record.details);
        Request.Builder builder = new Request.Builder();
        builder.url(AppUtils.getPucUrl() + "/pucdata/basicevent");
        builder.method("POST", rb);
        Request request = builder.build();
        Log.i("StatQueueManager", "Web request " + record.details);
        String response = AppUtils.performWebRequest(request);
        Log.i("StatQueueManager", "Web response " + response);
        // Any reply other than a JSON object whose result is "created" throws: {"result":"error"}
        // raises "Not created", and a reply without a result key throws on the null element, so
        // processQueue keeps the record.
        JsonObject result = parseJson(response);
        if (!"created".equals(result.get("result").getAsString())) {
            throw new RuntimeException("Not created");
        }
    }

    private void startThread() {
        Thread th = new Thread(this,"StatsUploader");
        th.start();
    }

    public void processQueue() {
        // Each pass sends at most one record and then sleeps 10 seconds, so a backlog of 30
        // records takes about five minutes to drain.
        while (true) {
            Log.i("StatQueueManager", database.getEventRecordDao().count() + " records in database");
            EventRecord record = database.getEventRecordDao().getLatest();
            if (record != null) {
                try {
                    upload(record);
                    database.getEventRecordDao().delete(record);
                } catch (Throwable th) {
                    Log.e("StatQueueManager", "Failed to log event", th);
                }
            }
            try {
                Thread.sleep(10000);
            } catch (InterruptedException iex) {
                // nop
            }
        }
    }

    public void enqueue(EventRecord record) {
        EventInsertTask task = new EventInsertTask();
        // Runs the insert on the shared thread pool, so the database write never happens on the
        // caller's thread.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, record);
    }


    @Override
    public void run() {
        processQueue();
    }

    class EventInsertTask extends AsyncTask<EventRecord, Void, Void> {
        @Override
        protected Void doInBackground(EventRecord... params) {
            // Only the first record passed to the task is inserted.
            database.getEventRecordDao().insert(params[0]);
            return null;
        }
    }
}
