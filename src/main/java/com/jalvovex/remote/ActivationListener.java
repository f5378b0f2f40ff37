/*
 * Callbacks that ActivationTask delivers on the main thread after a send (submitted or error) or a
 * fetch (accepted or failure), each with the request that started it.
 */
package com.jalvovex.remote;

import com.jalvovex.remote.service.ActivationResponse;
import com.jalvovex.remote.service.RegistrationRequest;
import com.jalvovex.remote.service.ServerMessage;

public interface ActivationListener {
    void onActivationSubmitted(RegistrationRequest reg, ServerMessage msg);
    void onActivationAccepted(RegistrationRequest request, ActivationResponse resp);
    void onActivationError(RegistrationRequest request, Throwable err);
    void onActivationFailure(RegistrationRequest request, Throwable cause);
}
