/*
 * Runs the two server calls of activation off the main thread. startSend posts the request's JSON
 * to the request URL, and startFetch posts an empty JSON object to the response URL, both keyed by
 * the request's requestId. Each background call returns either the parsed reply or the Throwable
 * it caught. onPostExecute then routes that result to the matching listener callback on the main
 * thread.
 */
package com.jalvovex.remote;

import android.os.AsyncTask;

import okhttp3.Request;
import okhttp3.RequestBody;

import com.jalvovex.remote.service.ActivationResponse;
import com.jalvovex.remote.service.AppUtils;
import com.jalvovex.remote.service.RegistrationRequest;
import com.jalvovex.remote.service.ServerMessage;

public class ActivationTask {
    private RegistrationRequest request;
    private ActivationListener listener;

    /**
     * Built once when the class loads, so the admin base URL read at that moment is used by every
     * task.
     */
    private static final String baseUrl = AppUtils.getAdminBaseUrl() + "/activation/";

    /**
     * For example, requestId abc gives the base plus /activation/request/abc; responseUrl differs
     * only in the word response.
     */
    private String requestUrl() {
        return baseUrl + "request" + "/" + request.requestId;
    }

    private String responseUrl() {
        return baseUrl + "response" + "/" + request.requestId;
    }

    /**
     * Returns Object so one value can carry either a ServerMessage or the caught Throwable.
     * Catching Throwable routes network, HTTP and JSON parse failures alike to onActivationError.
     */
    private Object sendActivation() {
        RequestBody requestBody = RequestBody.create(AppUtils.JSON_MEDIA_TYPE, request.toJson());
        Request.Builder builder = new Request.Builder();
        builder.url(requestUrl());
        builder.post(requestBody);
        Request req = builder.build();

        try {
            String result = AppUtils.performWebRequest(req);
            ServerMessage response = ServerMessage.fromJson(result);
            return response;
        } catch (Throwable err) {
            return err;
        }
    }

    /**
     * The body is a fixed empty JSON object; only the URL identifies whose response is fetched.
     */
    private Object fetchResponse() {
        RequestBody requestBody = RequestBody.create(AppUtils.JSON_MEDIA_TYPE, "{}");
        Request.Builder builder = new Request.Builder();
        builder.url(responseUrl());
        builder.post(requestBody);
        Request httpRequest = builder.build();
        try {
            String resp = AppUtils.performWebRequest(httpRequest);
            ActivationResponse response = ActivationResponse.fromJson(resp);
            return response;
        } catch (Throwable err) {
            return err;
        }
    }

    /**
     * Holds only its ActivationTask. The varargs argument is not read, because the request comes
     * from the owning task.
     */
    private static class FetchTask extends AsyncTask<RegistrationRequest, Void, Object> {
        private ActivationTask task;

        FetchTask(ActivationTask activationTask) {
            task = activationTask;
        }

        @Override
        protected Object doInBackground(RegistrationRequest... objects) {
            return task.fetchResponse();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, so listener callbacks can update views directly.
            if (result instanceof Throwable)
                task.listener.onActivationFailure(task.request, (Throwable) result);
            else
                task.listener.onActivationAccepted(task.request, (ActivationResponse)result);
        }
    }

    private static class SendTask extends AsyncTask<RegistrationRequest, Void, Object> {
        private ActivationTask task;

        SendTask(ActivationTask activationTask) {
            task = activationTask;
        }

        @Override
        protected Object doInBackground(RegistrationRequest... objects) {
            return task.sendActivation();
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof Throwable) {
                task.listener.onActivationError(task.request, (Throwable) result);
            } else {
                task.listener.onActivationSubmitted(task.request, (ServerMessage)result);
            }
        }
    }

    /**
     * The thread-pool executor lets this run in parallel with other AsyncTasks instead of queueing
     * on the default serial executor.
     */
    public void startFetch() {
        new FetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    public void startSend() {
        new SendTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    public ActivationTask(RegistrationRequest reg, ActivationListener activationListener) {
        request = reg;
        listener = activationListener;
    }
}
