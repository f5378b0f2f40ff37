/*
 * Dialog where the user picks vehicle standard, tacho, cylinder count and fuel before the activity
 * starts a test. Fuel type and cylinder count are pushed in from outside while the dialog is
 * showing. A fuel change rebuilds the vehicle list (registration standards for petrol, BS
 * standards for diesel) and narrows the fuel options, and both values are forwarded to the tacho
 * adapter. Start reads all four selections, hands them to MainActivity.startPucTest and shows the
 * progress bar without dismissing the dialog.
 */
package com.jalvovex.remote;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class NewTestDialog extends Dialog implements View.OnClickListener {

    private Spinner vehicleTypeSpinner;
    private Spinner tachoSpinner;
    private Spinner cylinderSpinner;
    private Spinner fuelSpinner;
    private Button cancelButton;
    private Button startButton;
    /**
     * -1 means no count has been received yet, so any first count other than -1 is forwarded to
     * the adapter.
     */
    private int cylinderCount = -1;
    private TachoAdapter tachoAdapter;
    /**
     * Starts as UNKNOWN, so the vehicle list stays empty until a PETROL or DIESEL value arrives.
     */
    private StatusMessage.FuelType fuelType;
    private ProgressBar progressBar;
    private MainActivity activity;
    /**
     * Reset to NONE in onCreate; setMode changes it only while the dialog is showing.
     */
    private DeviceType mode;

    public NewTestDialog(MainActivity activity) {
        super(activity);
        setCancelable(false);
        this.activity = activity;
        fuelType = StatusMessage.FuelType.UNKNOWN;
    }

    /**
     * Hides the progress bar first, so the next showing starts without it.
     */
    public void dismissIfShowing() {
        if (this.isShowing()) {
            hideProgress();
            dismiss();
        }
    }

    /**
     * Updates made while the dialog is hidden are dropped rather than stored, and a repeated count
     * does nothing.
     */
    void setCylinderCount(int count) {
        if (isShowing()) {
            if (count == cylinderCount) return;
            cylinderCount = count;
            tachoAdapter.setCylinderCount(count);
        }
    }

    /**
     * Same rules as setCylinderCount: ignored while hidden or unchanged. The vehicle list is
     * rebuilt first, which for PETROL or DIESEL also enables Start.
     */
    void setFuelType(StatusMessage.FuelType fuel) {
        if (isShowing()) {
            if (fuelType == fuel)
                return;
            fuelType = fuel;
            updateVehicleSpinner();
            updateFuelSpinner();
            tachoAdapter.setFuelType(fuelType);
        }
    }

    /**
     * Compares as sets, so order and duplicates are ignored. For example, spinner items Petrol,
     * Diesel match options Diesel, Petrol, and the adapter is left alone.
     */
    private boolean spinnerMatches(Spinner spinner, List<String> options) {
        Collection<String> existing = new HashSet<>();
        HashSet<String> newOptions = new HashSet<>(options);
        for (int i = 0; i < spinner.getCount(); i++) {
            String item = spinner.getItemAtPosition(i).toString();
            existing.add(item);
        }
        return existing.equals(newOptions);
    }

    /**
     * The null check covers calls before onCreate, such as the first showIfHidden call, which runs
     * before show() creates the views.
     */
    private void updateFuelSpinner() {
        if (fuelSpinner == null) return;
        List<String> options = getFuelTypes();
        if (spinnerMatches(fuelSpinner, options)) return;

        int visibility = View.VISIBLE;
        // With one option or none, the spinner and its label are hidden, and onClick then sends
        // "Diesel" without reading the spinner.
        if (options.size() > 1) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getContext(),
                    R.layout.spinner_item,
                    options);
            fuelSpinner.setAdapter(adapter);
        } else {
            visibility = View.GONE;
        }

        fuelSpinner.setVisibility(visibility);
        findViewById(R.id.fuelLabel).setVisibility(visibility);
    }

    private void updateVehicleSpinner() {
        Collection<String> options;
        // For UNKNOWN the previous vehicle list is kept; it starts empty after onCreate, with Start
        // disabled until a list is set.
        switch (fuelType) {
            case PETROL:
                options = ChoiceLists.getRegistrationStandards();
                break;
            case DIESEL:
                options = ChoiceLists.getBsStandards();
                break;
            default:
                return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getContext(),
                R.layout.spinner_item,
                options.toArray(new String[0]));
        vehicleTypeSpinner.setAdapter(adapter);
        startButton.setEnabled(true);
    }
    /**
     * Starts from the full list: DIESEL cuts it to just Diesel, PETROL drops Diesel, and any other
     * fuel keeps everything.
     */
    private List<String> getFuelTypes() {
        ArrayList<String> options = ChoiceLists.getFuelTypes();
        if (fuelType == StatusMessage.FuelType.DIESEL) {
            options.clear();
            options.add("Diesel");
        }
        if (fuelType == StatusMessage.FuelType.PETROL) {
            options.remove("Diesel");
        }
        return options;
    }

    private List<String> getCylinderCounts() {
        return ChoiceLists.getCylinderCounts();
    }

    public void setMode(DeviceType mode) {
        if (this.mode != mode && isShowing()) {
            this.mode = mode;
        }
    }

    /**
     * Refreshes the fuel options before showing and clears any progress bar left from an earlier
     * Start.
     */
    public void showIfHidden() {
        if (isShowing()) return;
        updateFuelSpinner();
        hideProgress();
        show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancelNewTest:
                dismiss();
                break;
            case R.id.btnStartNewTest:
                String vehicleType = vehicleTypeSpinner.getSelectedItem().toString();
                // The tacho value is the adapter's name for the selected position, not the spinner
                // item text.
                String tachoName = tachoAdapter.getName(tachoSpinner.getSelectedItemPosition());
                String cylinderCount = cylinderSpinner.getSelectedItem().toString();
                String fuelTypeStr = getFuelTypes().size() > 1 ? fuelSpinner.getSelectedItem().toString() : "Diesel";

                activity.startPucTest(fuelTypeStr, vehicleType, tachoName, cylinderCount);

                // The dialog is not dismissed here; the progress bar stays visible until
                // dismissIfShowing or showIfHidden hides it.
                showProgress();
                break;
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_test_dialog);
        vehicleTypeSpinner = findViewById(R.id.vehicleType);
        tachoSpinner = findViewById(R.id.tachoType);
        cylinderSpinner = findViewById(R.id.cylinders);
        fuelSpinner = findViewById(R.id.fuelType);
        cancelButton = findViewById(R.id.btnCancelNewTest);
        startButton = findViewById(R.id.btnStartNewTest);
        progressBar = findViewById(R.id.new_test_progress_bar);

        hideProgress();
        // The tacho adapter is only created here, so setCylinderCount and setFuelType depend on
        // onCreate having run; their isShowing check guards that.
        tachoAdapter = new TachoAdapter(getContext());
        tachoSpinner.setAdapter(tachoAdapter);
        // The vehicle list starts empty and Start stays disabled until setFuelType supplies PETROL
        // or DIESEL.
        vehicleTypeSpinner.setAdapter(new ArrayAdapter<String>(
                getContext(),
                R.layout.spinner_item,
                Collections.<String>emptyList()));
        cylinderSpinner.setAdapter(new ArrayAdapter<String>(
                getContext(),
                R.layout.spinner_item,
                getCylinderCounts()
        ));

        updateFuelSpinner();

        startButton.setEnabled(false);
        startButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Full width, with height wrapping the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mode = DeviceType.NONE;
    }
}
