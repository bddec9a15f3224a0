/*
 * Robolectric tests that the splash screen waits before starting the next screen, and picks that
 * screen by whether a unique code is saved.
 */
package com.rentavio.dlc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppTest {

    private SplashScreen startAndWaitOneSecond() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing has started right after setup; advancing the main looper's clock by one second
        // fires the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    @Test
    public void opensLoginAfterOneSecondWithoutSavedCode() {
        SplashScreen splash = startAndWaitOneSecond();
        assertStarted(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void opensTabbedHomeWithSavedCode() {
        logIn("saved-code");
        assertStarted(startAndWaitOneSecond(), AndroidTabAndListView.class);
    }
}
