/*
 * Base class for the Robolectric tests. It calls WebServiceStub.startOnce before each test, then
 * makes and links accounts by calling the LOGIN and CONTACTS endpoints directly through
 * ServiceHandler, and writes the saved code that the screens read. Tests then drive activities
 * with the UI helpers, and use await to run the main looper while the app's background work
 * finishes, so that results posted back to the UI thread are delivered.
 */
package com.rentavio.dlc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavio.stub.WebServiceStub;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared by the app's tests: the web service's stand-in, accounts made through it, and waiting on the app's tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String LOGIN = "https://contacts-app.example/Services/LoginService.svc/";
    static final String CONTACTS = "https://contacts.example/Services/ContactService.svc/";
    /**
     * Counter for fresh ten-digit mobile numbers, shared by every test in the JVM, so no two tests
     * sign up the same number; the first one handed out is 9810000001.
     */
    private static final AtomicLong mobiles = new AtomicLong(9810000000L);

    @Before
    public void startService() throws Exception {
        // Runs before every test of every subclass; the keystore path comes from the stub.keystore
        // system property.
        WebServiceStub.startOnce(System.getProperty("stub.keystore"), "changeit");
    }

    static String newMobile() {
        return String.valueOf(mobiles.incrementAndGet());
    }

    static String call(String url) {
        return new ServiceHandler().makeServiceCall(url, 1);
    }

    /** Signs an account up through the service and returns its unique code. */
    static String signUp(String mobile, String firstName, String lastName) throws Exception {
        // The Register reply is ignored and the code is read from the Login reply instead. A
        // failed sign-up therefore surfaces as a JSONException when LoginResult or UniqueCode is
        // missing.
        call(LOGIN + "Register?mobile=" + mobile + "&emailAddress=" + firstName.toLowerCase() + "@mail.example&firstname="
                + firstName + "&lastname=" + lastName + "&password=secret1&referralcode=");
        return new org.json.JSONObject(call(LOGIN + "Login/" + mobile + "/secret1"))
                .getJSONObject("LoginResult").getString("UniqueCode");
    }

    /** Puts each of the two in the other's book: a request sent and approved. */
    static void connect(String code, String otherMobile, String otherCode) throws Exception {
        call(CONTACTS + "ShareContact/" + code + "/" + otherMobile);
        // The other account must have no other pending requests, since the RelatedContactId
        // approved is the one on the first listed entry.
        String id = pendingFor(otherCode).getJSONObject(0).getString("RelatedContactId");
        call(CONTACTS + "ApproveRejectRequest/" + id + "/true");
    }

    /** The requests waiting for that account, as the service lists them. */
    static org.json.JSONArray pendingFor(String code) throws Exception {
        return new org.json.JSONObject(call(CONTACTS + "ManageRequestList/" + code)).getJSONArray("ManageRequestListResult");
    }

    static void logIn(String code) {
        // commit writes synchronously, unlike apply, so an activity built right afterwards reads
        // the code.
        RuntimeEnvironment.getApplication().getSharedPreferences("SECURE", Context.MODE_PRIVATE).edit()
                .putString("uniquecode", code).commit();
    }

    /** Runs the main looper until the condition holds, while the app's tasks work on their threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition gets ten seconds of wall-clock time. The 20 ms sleeps let the background
        // threads progress, and idling after each sleep delivers what they posted to the main
        // thread.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * With no active network info, ConnectionDetector.isConnectingToInternet returns false, which
     * sends screens down their offline paths.
     */
    static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Lays the list out and returns the row view at that position. */
    static View row(ListView list, int position) {
        // A ListView creates no child rows until it is measured and laid out. The 480 by 800 size
        // must fit every row a test reads, because getChildAt counts only the children that exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Fills the sign-up form, submits it and waits for its toast. */
    static String submitSignUp(RegisterActivity form, String mobile, String email, String password, String repeat,
            String referralCode) throws InterruptedException {
        type(form, R.id.txtMobileNo, mobile);
        type(form, R.id.txtEmailAddress, email);
        type(form, R.id.txtFirstName, "Ravi");
        type(form, R.id.txtLastName, "Kumar");
        type(form, R.id.txtPassword, password);
        type(form, R.id.txtRepeatPassword, repeat);
        type(form, R.id.txtReferralCode, referralCode);
        // Clearing the toast record first makes the wait stop on this submission's toast, not on
        // one left by an earlier call.
        ShadowToast.reset();
        form.findViewById(R.id.btnRegister).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent assertStarted(Activity from, Class<?> activity) {
        // getNextStartedActivity consumes the intent, so each start can be asserted once; when
        // nothing was started, the next line throws a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return next;
    }
}
