/*
 * Full-screen form that registers the connected instrument with the activation server and then
 * completes activation on the device. Every text change, device status update and server callback
 * runs updateButtons. That method enables Send only when all fields are filled, a region is
 * chosen, a device status has arrived and the serial check passes. Send builds a
 * RegistrationRequest and posts it through ActivationTask. Once the server reports it submitted,
 * the form locks and Complete fetches the server's response; an activated response sends an
 * authorisation command over the Bluetooth reader thread, and the dialog closes when a later
 * device status reports the same instrument serial and id.
 */
package com.jalvovex.remote;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvovex.remote.protocol.DeviceInfo;
import com.jalvovex.remote.service.ActivationResponse;
import com.jalvovex.remote.service.AppUtils;
import com.jalvovex.remote.service.DeviceIdentifier;
import com.jalvovex.remote.service.RegistrationRequest;
import com.jalvovex.remote.service.ServerMessage;
import com.jalvovex.remote.stats.ConfigEndEvent;
import com.jalvovex.remote.stats.StatsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

public class ActivationDialog extends Dialog implements View.OnClickListener, ActivationListener {
    private EditText nameEdit;
    private EditText addressEdit;
    private EditText ownerPhoneEdit;
    private EditText pinCodeEdit;
    private EditText serialNumberEdit;
    private EditText ownerNameEdit;
    private Spinner regionSpinner;
    private Button sendButton;
    private Button completeButton;

    /**
     * Exposed to other code through setKeepOpen and isKeepOpen; finishActivation clears it just
     * before dismissing.
     */
    private boolean keepOpen;
    /**
     * These three flags move the dialog through its steps. submitted is set after the server
     * accepts the form, requestAccepted after the fetched response says activated, and
     * activationPending once the device authorisation command is sent. onActivationError clears
     * submitted and onActivationFailure clears requestAccepted.
     */
    private boolean submitted;
    private boolean requestAccepted;
    private boolean activationPending;
    /**
     * Inputs toggled by setFormEnabled: the six text fields plus the region spinner, filled in
     * onCreate.
     */
    private Collection<View> enabledViews = new ArrayList<>();
    private Collection<EditText> editTexts = new ArrayList<>();
    /**
     * Rebuilt on each Send; lastResponse keeps the serial and id that onDeviceStatus later
     * compares against.
     */
    private RegistrationRequest request;
    private ActivationResponse lastResponse;

    private TextView infoText;
    private TextView errorText;
    private TextView serverErrorText;
    private ActivationTask activationTask;

    /**
     * Latest device status, null until onDeviceStatus first runs. canActivate keeps Send disabled
     * until then, which is what lets buildRequest read it without a null check.
     */
    private DeviceInfo statusData;
    private ProgressDialog progressDialog;

    public ActivationDialog(Context context) {
        super(context);
    }

    /**
     * One shared watcher re-evaluates the buttons on every edit in any of the six fields, so
     * Send's state follows the current text.
     */
    private void addTextWatchers() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateButtons();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        for (EditText edit : editTexts) {
            edit.addTextChangedListener(watcher);
        }
    }

    /**
     * Activation is blocked until a device status has arrived, and when a gas-capable device reports
     * the all-zero serial.
     */
    private boolean canActivate() {
        return statusData != null && !isStandbyRequired();
    }

    /**
     * True only when none of the six fields is empty and the spinner is off its placeholder.
     */
    private boolean canSubmit() {
        return !AppUtils.anyEmpty(
            nameEdit,
            addressEdit,
            ownerPhoneEdit,
            pinCodeEdit,
            serialNumberEdit,
            ownerNameEdit) && isRegionSelected();
    }

    /**
     * Copies the form and the latest device status into a fresh request. A new random requestId
     * each time means each Send addresses its own request and response URLs in ActivationTask.
     */
    private void buildRequest() {
        request = new RegistrationRequest();
        request.address = addressEdit.getText().toString();
        request.name = nameEdit.getText().toString();
        request.pcId = DeviceIdentifier.getDeviceId();
        request.phone = ownerPhoneEdit.getText().toString();
        request.pinCode = pinCodeEdit.getText().toString();
        request.region = regionSpinner.getSelectedItem().toString();
        request.requestId = UUID.randomUUID().toString();
        request.instrumentSerial = serialNumberEdit.getText().toString();
        request.model = statusData.model;
        request.ndirSerial = statusData.ndirSerial;
        request.tachoSerial = String.valueOf(statusData.tachoSerial);
    }

    /**
     * Reuses the task created by the last Send, so Complete depends on startActivation having run;
     * updateButtons enables it only once submitted is set.
     */
    private void completeActivation() {
        activationTask.startFetch();
    }

    private void setFormEnabled(boolean enabled) {
        for (View view : enabledViews) {
            view.setEnabled(enabled);
        }
    }

    /**
     * getOwnerActivity() must return an activity here, otherwise the region list cannot be read.
     */
    private ArrayList<String> loadRegions() {
        return new ArrayList<>(Arrays.asList(getOwnerActivity().getResources().getStringArray(R.array.regions)));
    }

    private BluetoothReaderThread getReaderThread() {
        return ((I3sysRemoteApplication)getOwnerActivity().getApplication()).readerThread;
    }

    private void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * The spinner entry "Select Region" counts as no choice, so Send stays disabled while it is
     * selected.
     */
    private boolean isRegionSelected() {
        return !regionSpinner.getSelectedItem().toString().equals("Select Region");
    }

    /**
     * Besides returning the result, this writes the standby prompt into the error text, or clears
     * it, on every call. Only combined and gas-analyzer devices are checked, so other types never
     * block activation here.
     */
    private boolean isStandbyRequired() {
        if (statusData == null) return false;
        if (statusData.instrumentType == DeviceType.COMBINED || statusData.instrumentType == DeviceType.GAS_ANALYZER) {
            boolean invalidSerial = "0000000".equals(statusData.ndirSerial);
            setErrorText(invalidSerial ? "Please go to standby mode in Gas Analyzer before activation" : "");
            return invalidSerial;
        }
        return false;
    }

    private void setErrorText(String s) {
        errorText.setText(s);
    }

    /**
     * Runs once the device confirms the new identity. It closes the progress spinner, clears the
     * pending authorisation command on the reader thread, drops the task, logs the config-end
     * stats and closes the dialog.
     */
    private void finishActivation() {
        dismissProgress();
        getReaderThread().clearAuthCommand();
        progressDialog.dismiss();
        activationTask = null;
        recordStats();
        keepOpen = false;
        dismiss();
    }

    /**
     * Central refresh called after every input or callback. Before submission only Send can be
     * enabled; after submission the form and Send are locked and Complete is enabled. The last
     * step starts device authorisation once, because sendActivationRequest sets activationPending
     * before anything else.
     */
    private void updateButtons() {
        boolean canSubmit = canSubmit();
        boolean activationAllowed = canActivate();
        // Evaluated on every refresh, not short-circuited, so the serial field's error marker is
        // updated even when other checks already fail.
        boolean serialValid = validateSerial();
        if (!submitted) {
            sendButton.setEnabled(canSubmit && activationAllowed && serialValid);
            completeButton.setEnabled(false);
        } else {
            setFormEnabled(false);
            sendButton.setEnabled(false);
            completeButton.setEnabled(true);
        }

        if (requestAccepted && !activationPending) {
            sendActivationRequest();
        }
    }

    private void startActivation() {
        buildRequest();
        activationTask = new ActivationTask(request, this);
        activationTask.startSend();
    }

    /**
     * Picks the logging call by device type. Any other type, such as NONE, adds no values, but the
     * end event is still logged.
     */
    private void recordStats() {
        ConfigEndEvent log = new ConfigEndEvent();

        switch (statusData.instrumentType) {
            case COMBINED:
                log.logConfigValues(statusData);
                break;
            case SMOKE_METER:
                log.logConfigUpdate(statusData);
                break;
            case GAS_ANALYZER:
                log.logConfigSnapshot(statusData);
                break;
        }
        StatsTracker.logConfigEnd(log);
    }

    /**
     * The pending flag is set first so repeated updateButtons calls do not resend. The reader
     * thread then sends the serial and id from the accepted response to the device.
     */
    private void sendActivationRequest() {
        activationPending = true;
        showProgressDialog();
        getReaderThread().sendAuthRequest(lastResponse.instrumentSerial, lastResponse.instrumentId);
    }

    private void setInfoText(String message) {
        infoText.setText(message);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Finishing activation. Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Stores the status and refreshes the buttons. While authorisation is pending, it also checks
     * whether the device now reports the accepted serial and id, and finishes when both match.
     */
    public void onDeviceStatus(DeviceInfo data) {
        statusData = data;
        updateButtons();
        if (!activationPending) return;
        // instrumentSerial is compared with ==, so both sides must be primitives for this to compare
        // values.
        if (data.instrumentSerial == lastResponse.instrumentSerial && data.instrumentId.equals(lastResponse.instrumentId)) {
            finishActivation();
        }
    }

    @Override
    public void onActivationSubmitted(RegistrationRequest request, ServerMessage msg) {
        String error = null;
        // Only the exact message "Submitted" counts as success; any other text is shown as a
        // server error and leaves the form editable. On success, error stays null, which clears
        // the server error line.
        if ("Submitted".equals(msg.message)) {
            setInfoText("Request submitted. Please contact i3sys");
            submitted = true;
        } else {
            error = "Activation request failed: " + msg.message;
        }
        setServerError(error);
        updateButtons();
    }

    @Override
    public void onActivationAccepted(RegistrationRequest request, ActivationResponse response) {
        // A response with activated false changes no state, so Complete can be pressed again to
        // fetch once more.
        if (response.activated) {
            setServerError(null);
            requestAccepted = true;
            lastResponse = response;
            StatsTracker.logConfigStart();
        }
        updateButtons();
    }

    private void setServerError(String msg) {
        serverErrorText.setText(msg);
    }

    @Override
    public void onActivationError(RegistrationRequest request, Throwable error) {
        // Clearing submitted keeps the dialog in its pre-submission state, so Send can be pressed
        // again.
        setServerError("Activation request failed: " + error.getMessage());
        submitted = false;
        updateButtons();
    }

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }

    @Override
    public void onActivationFailure(RegistrationRequest request, Throwable cause) {
        setServerError(cause.getMessage());
        // With requestAccepted reset, a later activated response is needed before authorisation
        // can start.
        requestAccepted = false;
        updateButtons();
    }

    @Override
    public void onClick(View view) {
        // Both checks run independently; a view matches at most one button.
        if (view == sendButton) {
            startActivation();
        }
        if (view == completeButton) {
            completeActivation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_dialog);

        nameEdit = findViewById(R.id.textEditName);
        addressEdit = findViewById(R.id.textEditAddress);
        ownerPhoneEdit = findViewById(R.id.textEditOwnerPhone);
        pinCodeEdit = findViewById(R.id.textEditPinCode);
        ownerNameEdit = findViewById(R.id.textEditOwnerName);
        regionSpinner = findViewById(R.id.spinnerRegion);
        serialNumberEdit = findViewById(R.id.textEditSerialNumber);
        sendButton = findViewById(R.id.btn_send_activation);
        completeButton = findViewById(R.id.complete_activation);
        errorText = findViewById(R.id.textViewError);
        serverErrorText = findViewById(R.id.textViewServerError);
        infoText = findViewById(R.id.textViewInfo);

        // Back press and outside touches do not close this dialog.
        setCancelable(false);

        // Flow flags are reset each time onCreate runs.
        activationPending = false;
        submitted = false;
        requestAccepted = false;

        editTexts.add(nameEdit);
        editTexts.add(addressEdit);
        editTexts.add(ownerPhoneEdit);
        editTexts.add(pinCodeEdit);
        editTexts.add(ownerNameEdit);
        editTexts.add(serialNumberEdit);

        // Only the text fields get watchers, but the spinner is locked with them after submission.
        enabledViews.addAll(editTexts);
        enabledViews.add(regionSpinner);

        sendButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        addTextWatchers();

        regionSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spinner_item, loadRegions()));

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Initial refresh: with no device status yet, Send starts disabled.
        updateButtons();
    }

    /**
     * Rejects a serial made only of zeros, such as "000", and marks the field. "0010" passes here,
     * and so does an empty field, which canSubmit catches instead.
     */
    private boolean validateSerial() {
        String instrumentSerial = serialNumberEdit.getText().toString();
        String error = null;
        // Read as text, so input of any length or with other characters is never parsed.
        if (instrumentSerial.matches("0+")) {
            error = "Serial number cannot be zero";
        }
        serialNumberEdit.setError(error);
        return error == null;
    }
}
