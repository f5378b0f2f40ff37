/*
 * Drives the first run with Robolectric. MainActivity starts IntroActivity, and one button moves
 * from Next to Done across the slides. A denied permission shows a toast and keeps the intro open;
 * once the permissions are granted, Done finishes it. A MainActivity created afterwards starts no
 * intro.
 */
package com.jalvovex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * A depth-first search returns the first Button in the tree, which the test uses as the
     * intro's Next/Done button.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    @Test
    public void firstRunShowsTheIntroUntilPermissionsAreGranted() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        main.destroy();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, started).setup();
        IntroActivity intro = controller.get();
        ShadowLooper.idleMainLooper();
        // The welcome slide has no permission view.
        assertNull(intro.findViewById(R.id.phone_permission));
        Button next = findButton(intro.getWindow().getDecorView());
        assertEquals("Next", next.getText().toString());

        next.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(intro.findViewById(R.id.phone_permission));
        // The same button now reads Done on the permission slide.
        assertEquals("Done", next.getText().toString());

        // Done without the permissions asks for them instead of finishing.
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(intro.findViewById(R.id.phone_permission));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(intro.isFinishing());
        // Request code 0 matches the code that IntroActivity passes on to its slides.
        intro.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("i3sys PUC Testing App needs permissions to work", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        next.performClick();
        // With both permissions granted, Done finishes the intro and first run is cleared.
        assertTrue(intro.isFinishing());
        controller.destroy();

        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains every started intent, so any intro launch would fail the test.
        for (Intent intent; (intent = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(intent.getComponent()).contains("IntroActivity"));
        }
        main.destroy();
    }
}
