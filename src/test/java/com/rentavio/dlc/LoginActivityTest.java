/*
 * Robolectric tests for the login screen. They cover logging in with accounts made through the
 * service, the form checks and the offline message, the password reset link, and the sign-up form
 * reached from its link. The helpers read each outcome from the loginErrorMsg text view, which the
 * screen fills with either the service's status or its own message.
 */
package com.rentavio.dlc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTest {

    private LoginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private String logIn(String mobile, String password) throws InterruptedException {
        type(login, R.id.input_mobile, mobile);
        type(login, R.id.input_password, password);
        // Clearing the message first lets the wait detect a new message even when it matches the
        // last one.
        type(login, R.id.loginErrorMsg, "");
        login.findViewById(R.id.loginButton).performClick();
        // The screen writes a message on success too ("Success"), so the same wait serves every
        // case tested.
        await(() -> !text(login, R.id.loginErrorMsg).isEmpty());
        return text(login, R.id.loginErrorMsg);
    }

    private String resetPassword(String mobile) throws InterruptedException {
        type(login, R.id.input_mobile, mobile);
        type(login, R.id.loginErrorMsg, "");
        login.findViewById(R.id.forgetPassword).performClick();
        await(() -> !text(login, R.id.loginErrorMsg).isEmpty());
        return text(login, R.id.loginErrorMsg);
    }

    @Test
    public void logInSavesTheCodeAndOpensTheTabbedHome() throws Exception {
        String mobile = newMobile();
        String code = signUp(mobile, "Asha", "Rao");
        assertEquals("Success", logIn(mobile, "secret1"));
        assertStarted(login, AndroidTabAndListView.class);
        // The saved code must equal the UniqueCode the service returned for the account.
        assertEquals(code, RuntimeEnvironment.getApplication().getSharedPreferences("SECURE", 0).getString("uniquecode", ""));
    }

    @Test
    public void logInShowsTheServiceStatusOrTheFormsMessage() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "Asha", "Rao");
        assertEquals("Invalid Mobile Number or Password", logIn(mobile, "wrong-password"));
        assertEquals("Please enter Username", logIn("", "secret1"));
        assertEquals("Please enter Password", logIn(mobile, ""));
        // Text that is not a number gets its own message, distinct from the wrong-password status.
        assertEquals("Invalid Phone Number", logIn("call me", "secret1"));
        goOffline();
        // Going offline comes last because it stays in effect for the rest of the test; none of
        // the attempts may start the home screen.
        assertEquals("Internet connection required to login.", logIn(mobile, "secret1"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void resetPasswordSendsTheLinkOrShowsWhyNot() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "Asha", "Rao");
        assertEquals("Password Reset Link sent in email.", resetPassword(mobile));
        // A fresh number from newMobile was never signed up, so it hits the unregistered reply.
        assertEquals("Mobile Number is not registered.", resetPassword(newMobile()));
        assertEquals("Username/Mobile address required to reset password.", resetPassword(""));
        goOffline();
        assertEquals("Active Internet Connection Required", resetPassword(mobile));
    }

    private RegisterActivity openSignUp() {
        login.findViewById(R.id.link_signup).performClick();
        Intent next = assertStarted(login, RegisterActivity.class);
        // Robolectric only records the intent the login screen started, so a new RegisterActivity
        // is built from it.
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    @Test
    public void signUpRegistersAnAccountThatCanLogIn() throws Exception {
        RegisterActivity form = openSignUp();
        String mobile = newMobile();
        // The ampersand in the password checks that it survives the trip to the service and still
        // logs in.
        assertEquals("Request Sent, Status=Success", submitSignUp(form, mobile, "ravi@mail.example", "secret&2", "secret&2", ""));
        assertStarted(form, LoginActivity.class);
        assertEquals("Success", logIn(mobile, "secret&2"));
    }

    @Test
    public void signUpChecksTheForm() throws Exception {
        RegisterActivity form = openSignUp();
        String mobile = newMobile();
        // One form is reused across submissions: each call refills every field, with only the
        // field under test wrong.
        assertEquals("Please fill details in Form.", submitSignUp(form, "", "ravi@mail.example", "secret2", "secret2", ""));
        assertEquals("Email Id Required", submitSignUp(form, mobile, "", "secret2", "secret2", ""));
        assertEquals("Password Required", submitSignUp(form, mobile, "ravi@mail.example", "", "", ""));
        assertEquals("Minimum 6 Character/Number Password Required", submitSignUp(form, mobile, "ravi@mail.example", "short", "short", ""));
        assertEquals("Passwords does not Matched.", submitSignUp(form, mobile, "ravi@mail.example", "secret2", "secret3", ""));
    }
}
