package com.jalvovex.remote;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.jalvovex.remote.service.WelcomeFragment;

/**
 * Shown on the first run: a welcome, then the permissions the app needs.
 */
public class IntroActivity extends AppIntro {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the permission slide is last, and its button reads Done.
        addSlide(new WelcomeFragment());
        addSlide(new PermissionSlideFragment());
    }

    /**
     * The slides ask with the activity's request code 0, which FragmentActivity hands to no
     * fragment, so each result is passed on to them here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment slide : getSupportFragmentManager().getFragments()) {
            // Every fragment gets every result, so each one must check which permissions it asked
            // for.
            slide.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Cleared only on Done, so MainActivity opens the intro again until it is finished.
        SettingsStore.getInstance().setFirstRun(false);
        finish();
    }
}
