/*
 * Robolectric tests for the RentaVio book tab. They cover the list of approved contacts, the empty
 * and offline messages, the action bar a tapped row shows, the long-press menu, and the
 * single-contact details screen. Before each test, two fresh accounts are signed up and connected,
 * and the first is logged in, so the book holds exactly one contact, the friend.
 */
package com.rentavio.dlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    private String friendMobile;
    private String friendCode;

    @Before
    public void makeABook() throws Exception {
        String mobile = newMobile();
        String code = signUp(mobile, "Asha", "Rao");
        friendMobile = newMobile();
        friendCode = signUp(friendMobile, "Ravi", "Kumar");
        connect(code, friendMobile, friendCode);
        // The code is saved after the service calls, so the activity built in openBook loads the
        // first account's book.
        logIn(code);
    }

    static MainActivity openBook() throws InterruptedException {
        MainActivity book = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A load ends with either an adapter or an error message. Waiting on both also covers the
        // empty book, where the adapter stays null.
        await(() -> book.getListAdapter() != null || !text(book, R.id.errorMessage).isEmpty());
        return book;
    }

    @Test
    public void bookListsTheApprovedContacts() throws Exception {
        MainActivity book = openBook();
        assertEquals(1, book.getListAdapter().getCount());
        View row = row(book.getListView(), 0);
        assertEquals("Ravi Kumar", text(row, R.id.name));
        assertEquals(friendMobile, text(row, R.id.mobile));
        assertEquals("ravi@mail.example", text(row, R.id.email));
        assertEquals(friendCode, text(row, R.id.contact_UniqueCode));
    }

    @Test
    public void emptyBookShowsItsMessageAndNoConnectionItsAlert() throws Exception {
        // A third, unconnected account replaces the saved code, so the book loaded is empty.
        logIn(signUp(newMobile(), "Nila", "Das"));
        MainActivity book = openBook();
        assertNull(book.getListAdapter());
        assertEquals("There are no users in your contactlist. Please send request or visit site for more information.",
                text(book, R.id.errorMessage));
        goOffline();
        // This activity is built offline, and its alert is already up once setup returns, with no
        // await.
        book = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(true, text(book, R.id.errorMessage).startsWith("You can use this application with internet connection only."));
    }

    /**
     * The tap hides the name view and shows the rl_inflate bar, whose name_ref repeats the name.
     * Pressing any button on the bar closes it and shows the name again.
     */
    private View tapAndPress(MainActivity book, int button) {
        View row = row(book.getListView(), 0);
        // Position 0 with id 0 runs the list's item click listener for the first row.
        book.getListView().performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_inflate).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.name).getVisibility());
        assertEquals("Ravi Kumar", text(row, R.id.name_ref));
        row.findViewById(button).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.rl_inflate).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.name).getVisibility());
        return row;
    }

    @Test
    public void aTappedRowsBarCallsTextsMailsOpensDetailsOrCancels() throws Exception {
        MainActivity book = openBook();
        tapAndPress(book, R.id.btn_call);
        Intent call = shadowOf(book).getNextStartedActivity();
        // Call uses ACTION_CALL with a tel: URI, SMS an intent of the messaging MIME type with the
        // number in the address extra, and email a mailto: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + friendMobile, call.getDataString());
        tapAndPress(book, R.id.btn_sms);
        Intent sms = shadowOf(book).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(friendMobile, sms.getStringExtra("address"));
        tapAndPress(book, R.id.btn_email);
        assertEquals("mailto:ravi@mail.example", shadowOf(book).getNextStartedActivity().getDataString());
        tapAndPress(book, R.id.btn_info);
        // Info passes the contact's unique code to SingleContactActivity in the ContactUniqueCode
        // extra.
        assertEquals(friendCode, assertStarted(book, SingleContactActivity.class).getStringExtra("ContactUniqueCode"));
        tapAndPress(book, R.id.btn_cancel);
        assertNull(shadowOf(book).getNextStartedActivity());
    }

    @Test
    public void aLongPressOffersTheSameActions() throws Exception {
        MainActivity book = openBook();
        String[] actions = {"Call", "Send SMS", "Send Email", "Contact Information"};
        Intent[] started = new Intent[actions.length];
        // Each pass long-presses the row again and picks the next item, so item i must carry the
        // label actions[i].
        for (int i = 0; i < actions.length; i++) {
            row(book.getListView(), 0).performLongClick();
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(actions[i], menu.getListView().getAdapter().getItem(i).toString());
            shadowOf(menu).clickOnItem(i);
            // Idling lets the item click run before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            started[i] = shadowOf(book).getNextStartedActivity();
        }
        assertEquals("tel:" + friendMobile, started[0].getDataString());
        assertEquals(friendMobile, started[1].getStringExtra("address"));
        assertEquals("mailto:ravi@mail.example", started[2].getDataString());
        assertEquals(friendCode, started[3].getStringExtra("ContactUniqueCode"));
    }

    @Test
    public void detailsShowTheProfileAndUpdateRenamesTheContact() throws Exception {
        MainActivity book = openBook();
        tapAndPress(book, R.id.btn_info);
        SingleContactActivity details = Robolectric.buildActivity(SingleContactActivity.class,
                shadowOf(book).getNextStartedActivity()).setup().get();
        // The details load in the background, so the wait is on the mobile label being filled.
        await(() -> !text(details, R.id.lblMobileNo).isEmpty());
        assertEquals("Mobile : " + friendMobile, text(details, R.id.lblMobileNo));
        // The label holds two spaces after the colon, as the screen formats it.
        assertEquals("Name :  Ravi Kumar", text(details, R.id.lblFullName));
        assertEquals("Primary email : ravi@mail.example", text(details, R.id.lblPrimaryEmail));
        assertEquals("Ravi Kumar", text(details, R.id.txtDisplayName));
        type(details, R.id.txtDisplayName, "");
        details.findViewById(R.id.btnUpdate).performClick();
        // An empty display name gets its toast synchronously, so it is read without waiting.
        assertEquals("Display Name Required", ShadowToast.getTextOfLatestToast());
        type(details, R.id.txtDisplayName, "Ravi (work)");
        details.findViewById(R.id.btnUpdate).performClick();
        awaitToast("Contact Updated Successfully.");
        // A freshly opened book must show the new display name, which proves the service stored
        // it.
        assertEquals("Ravi (work)", text(row(openBook().getListView(), 0), R.id.name));
    }
}
