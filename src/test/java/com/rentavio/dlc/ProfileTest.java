/*
 * Robolectric tests for the profile editor and the invite screen, each run on a freshly signed-up
 * and logged-in account. One test loads, edits and reloads the profile; the other shares the
 * account's referral code and feeds it into a new sign-up.
 */
package com.rentavio.dlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    private static UpdateProfileActivity openProfile(String mobile) throws InterruptedException {
        UpdateProfileActivity profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        // The wait ends once the mobile field shows the account's number, which is taken as the
        // sign that the load is done.
        await(() -> text(profile, R.id.txtMobileNo).equals(mobile));
        return profile;
    }

    @Test
    public void updateProfileLoadsTheProfileOverHttpsAndSavesTheEdits() throws Exception {
        String mobile = newMobile();
        logIn(signUp(mobile, "Asha", "Rao"));
        UpdateProfileActivity profile = openProfile(mobile);
        assertEquals("Asha", text(profile, R.id.txtFirstName));
        assertEquals("Rao", text(profile, R.id.txtLastName));
        assertEquals("asha@mail.example", text(profile, R.id.txtPrimaryEmail));
        // The ampersand checks that the company survives the update request.
        type(profile, R.id.txtCompany, "Rao & Sons");
        type(profile, R.id.txtPinCode, "411001");
        type(profile, R.id.txtCountry, "India");
        profile.findViewById(R.id.btnUpdateProfile).performClick();
        awaitToast("Profile Updated Successfully");
        // A second activity reads the profile back from the service, so these checks show the
        // edits were saved and not just left in the fields.
        profile = openProfile(mobile);
        assertEquals("Rao & Sons", text(profile, R.id.txtCompany));
        assertEquals("411001", text(profile, R.id.txtPinCode));
        assertEquals("India", text(profile, R.id.txtCountry));
        type(profile, R.id.txtMobileNo, "not a number");
        profile.findViewById(R.id.btnUpdateProfile).performClick();
        // The rejected text is appended to the toast, which is read without waiting.
        assertEquals("Invalid Mobile Number not a number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteSharesTheReferralCodeThatASignUpTakes() throws Exception {
        logIn(signUp(newMobile(), "Asha", "Rao"));
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        await(() -> !text(invite, R.id.lblReferralCode).isEmpty());
        String referralCode = text(invite, R.id.lblReferralCode);
        invite.findViewById(R.id.btnInvite).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must embed the code the screen shows, and the sign-up form must accept
        // that code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Use " + referralCode + " as Referral Code"));
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("Request Sent, Status=Success",
                submitSignUp(form, newMobile(), "ravi@mail.example", "secret2", "secret2", referralCode));
    }
}
