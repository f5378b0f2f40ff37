/*
 * Acts as an intro slide that keeps the user on it until location access is granted, along with
 * phone-state access when AppUtils.isStagingBuildBeforeQ holds. isPolicyRespected checks the
 * current grants. A blocked attempt to move on shows a toast and asks for each missing permission
 * in its own request, with code 0. A result with that code shows a toast when access is denied,
 * and sets up the device identifier once phone-state access is granted. requestPermissions sets it
 * up straight away when that access is already held.
 */
package com.jalvovex.remote;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.jalvovex.remote.service.AppUtils;
import com.jalvovex.remote.service.DeviceIdentifier;

import java.util.ArrayList;
import java.util.Collection;

public class PermissionSlideFragment extends Fragment implements ISlidePolicy {

    private TextView phonePermissionText;

    /**
     * Sends a separate request for each missing permission, so several system dialogs may be
     * queued, one after another.
     */
    private void requestPermissions(String[] permissions) {
        for (String permission : permissions) {
            boolean isGranted = ContextCompat.checkSelfPermission(this.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
            if (!isGranted) {
                String[] perms = new String[]{permission};
                ActivityCompat.requestPermissions(getActivity(), perms, 0);
            } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                DeviceIdentifier.initDeviceId(getContext());
            }
        }
    }

    /**
     * Builds a fresh list on each call, location permissions first. The same staging check also
     * decides whether the phone_permission text is shown.
     */
    private static String[] requiredPermissions(Context context) {
        Collection<String> required = new ArrayList<>();
        required.add(Manifest.permission.ACCESS_FINE_LOCATION);
        required.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (AppUtils.isStagingBuildBeforeQ(context)) {
            required.add(Manifest.permission.READ_PHONE_STATE);
        }

        return required.toArray(new String[0]);
    }

    @Override
    public boolean isPolicyRespected() {
        boolean result = true;
        String[] arr = requiredPermissions(getContext());
        for (String permission : arr) {
            // Stops at the first permission not granted; the list is never empty, since it always
            // holds both location permissions.
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        phonePermissionText = getActivity().findViewById(R.id.phone_permission);
        // INVISIBLE keeps the text's space in the layout while hiding it.
        phonePermissionText.setVisibility(AppUtils.isStagingBuildBeforeQ(getContext()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.perm_slide, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 0) {
            return;
        }
        // Each request carries one permission, so only the first entry is read. An empty result,
        // as when the request is cancelled, counts as denied.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "i3sys PUC Testing App needs permissions to work", Toast.LENGTH_LONG).show();
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permissions[0])) {
            DeviceIdentifier.initDeviceId(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Toast.makeText(getContext(), "Please grant permissions", Toast.LENGTH_SHORT).show();
        this.requestPermissions(requiredPermissions(getContext()));
    }
}
