package com.jalvovex.remote;

import android.os.AsyncTask;

import com.jalvovex.remote.service.ActivationResponse;
import com.jalvovex.remote.service.AppUtils;
import com.jalvovex.remote.service.RegistrationRequest;
import com.jalvovex.remote.service.ServerMessage;

public class ActivationTask {
    private RegistrationRequest request;
    private ActivationListener listener;

    private static final String baseUrl = AppUtils.getAdminBaseUrl() + "/activation/";

    private String requestUrl() {
        return baseUrl + "request" + "/" + request.requestId;
    }

    private String responseUrl() {
        return baseUrl + "response" + "/" + request.requestId;
    }

    private Object sendActivation() {
        // POSTs the registration JSON; any failure, including parse errors, is returned as the
        // result rather than thrown.
        d.z requestBody = d.z.a(AppUtils.JSON_MEDIA_TYPE, request.toJson());
        d.y.a_2 httpRequest = new d.y.a_2();
        httpRequest.b(requestUrl());
        httpRequest.a(requestBody);
        d.y req = httpRequest.a();

        try {
            String result = AppUtils.performWebRequest(req);
            ServerMessage response = ServerMessage.fromJson(result);
            return response;
        } catch (Throwable err) {
            return err;
        }
    }

    private Object fetchResponse() {
        // The fetch is a POST with an empty JSON body, keyed only by requestId in the URL.
        d.z requestBody = d.z.a(AppUtils.JSON_MEDIA_TYPE, "{}");
        d.y.a_2 req = new d.y.a_2();
        req.b(responseUrl());
        req.a(requestBody);
        d.y httpRequest = req.a();
        try {
            String resp = AppUtils.performWebRequest(httpRequest);
            ActivationResponse response = ActivationResponse.fromJson(resp);
            return response;
        } catch (Throwable err) {
            return err;
        }
    }

    /**
     * Static, so it holds no implicit reference to an outer instance; the result routes to
     * onActivationFailure or onActivationAccepted.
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
            if (result instanceof Throwable)
                task.listener.onActivationFailure(task.request, (Throwable) result);
            else
                task.listener.onActivationAccepted(task.request, (ActivationResponse)result);
        }
    }

    /**
     * Result routes to onActivationError or onActivationSubmitted.
     */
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

    public void startFetch() {
        // Runs on the thread pool so it does not queue behind other serial AsyncTasks.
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
