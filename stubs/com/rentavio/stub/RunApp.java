/*
 * Starts the app on the host here, Robolectric: the web service's and the device contacts' stand-ins come
 * up, the launcher activity the manifest names (SplashScreen) opens, and after its second the screen it
 * opens is started and printed. Run it with the README's start command.
 */
package com.rentavio.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        WebServiceStub.startOnce(System.getProperty("stub.keystore"), "changeit");
        Robolectric.setupContentProvider(DeviceContactsStub.class, ContactsContract.AUTHORITY);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = open(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        open(shadowOf(launcher).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Opened " + type.getSimpleName());
        return activity;
    }
}
