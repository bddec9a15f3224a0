/*
 * Robolectric tests for sending contact requests from the five number fields, and for the screen
 * that lists, approves and rejects the requests received. Accounts and pending requests are made
 * directly through the service first. The screens are then driven, and results are checked in the
 * UI and by reading the service back through pendingFor and the book screen. tapAndReload holds
 * the app's AsyncTasks in a list so the test can run them one at a time and check the screen in
 * between.
 */
package com.rentavio.dlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class RequestsTest extends AppTest {

    @Test
    public void sendRequestCutsTheNumbersToTenDigitsAndClearsTheFields() throws Exception {
        String code = signUp(newMobile(), "Asha", "Rao");
        String first = newMobile();
        String second = newMobile();
        String firstCode = signUp(first, "Ravi", "Kumar");
        String secondCode = signUp(second, "Nila", "Das");
        logIn(code);
        SendRequestActivity send = Robolectric.buildActivity(SendRequestActivity.class).setup().get();
        // The numbers carry a country prefix, spaces, brackets and dashes, with a five-digit one
        // in between; the first and fourth fields must still reach their accounts.
        type(send, R.id.txtMobileNo1, "+91 " + first.substring(0, 5) + " " + first.substring(5));
        type(send, R.id.txtMobileNo2, "12345");
        type(send, R.id.txtMobileNo4, "(" + second.substring(0, 3) + ") " + second.substring(3, 6) + "-" + second.substring(6));
        send.findViewById(R.id.btnInvite).performClick();
        awaitToast("Requests Sent Successfully.");
        assertTrue(pendingFor(firstCode).toString().contains(code));
        assertTrue(pendingFor(secondCode).toString().contains(code));
        for (int id : new int[] {R.id.txtMobileNo1, R.id.txtMobileNo2, R.id.txtMobileNo3, R.id.txtMobileNo4, R.id.txtMobileNo5}) {
            assertEquals("", text(send, id));
        }
        // With every field now empty, a second press is refused with the ten-digit message.
        send.findViewById(R.id.btnInvite).performClick();
        assertEquals("Please enter a 10 digit Mobile Number.", ShadowToast.getTextOfLatestToast());
    }

    private String requested;
    private String approved;

    private ManageRequestActivity openTwoRequests() throws Exception {
        String mobile = newMobile();
        requested = signUp(mobile, "Asha", "Rao");
        approved = signUp(newMobile(), "Ravi", "Kumar");
        // Two other accounts share with the logged-in one, giving it two pending requests, with
        // the approved account's listed first.
        call(CONTACTS + "ShareContact/" + approved + "/" + mobile);
        call(CONTACTS + "ShareContact/" + signUp(newMobile(), "Nila", "Das") + "/" + mobile);
        logIn(requested);
        ManageRequestActivity requests = Robolectric.buildActivity(ManageRequestActivity.class).setup().get();
        await(() -> requests.getListAdapter() != null);
        return requests;
    }

    /** Taps the button on the first row with the tasks held: the shown list, and a tap on it, must not change before the reload is done. */
    private static void tapAndReload(ManageRequestActivity requests, int button) {
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask the app starts is queued in the list instead of running, so it only runs
        // when the test calls it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ListAdapter shown = requests.getListAdapter();
        int count = shown.getCount();
        row(requests.getListView(), 0).findViewById(button).performClick();
        // The button's task runs first; idling delivers its result on the main thread, and the
        // next held task is run as the reload.
        held.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        held.remove(0).run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(count, shown.getCount());
        // With a count of 2, the last row is position 1, and its name_label must be the
        // DisplayName the detail screen receives.
        View last = row(requests.getListView(), count - 1);
        requests.getListView().performItemClick(last, count - 1, count - 1);
        assertEquals(text(last, R.id.name_label), assertStarted(requests, SingleManageRequestActivity.class).getStringExtra("DisplayName"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void manageRequestsApprovesOrRejectsEachAndReloads() throws Exception {
        ManageRequestActivity requests = openTwoRequests();
        assertEquals(2, requests.getListAdapter().getCount());
        assertEquals("Ravi Kumar", text(row(requests.getListView(), 0), R.id.name_label));
        tapAndReload(requests, R.id.AddUser);
        assertEquals("Ravi Kumar's Request Approved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests.getListAdapter().getCount());
        assertEquals("Nila Das", text(row(requests.getListView(), 0), R.id.name_label));
        tapAndReload(requests, R.id.RejectUser);
        assertEquals("Nila Das's Request Rejected", ShadowToast.getTextOfLatestToast());
        // Once the last request is rejected, the adapter is cleared and the empty message is shown
        // instead.
        assertNull(requests.getListAdapter());
        assertEquals("Hurray ! There are no pending requests.", text(requests, R.id.errorMessage));
        // Only the approved request makes book entries, one on each side: the requested account's
        // book lists the approver, and the approver's book lists the requested account.
        MainActivity book = MainActivityTest.openBook();
        assertEquals(1, book.getListAdapter().getCount());
        assertEquals(approved, text(row(book.getListView(), 0), R.id.contact_UniqueCode));
        logIn(approved);
        assertEquals(requested, text(row(MainActivityTest.openBook().getListView(), 0), R.id.contact_UniqueCode));
    }

    @Test
    public void twoQuickTapsLeaveNoProgressDialogOpen() throws Exception {
        ManageRequestActivity requests = openTwoRequests();
        // Both buttons are pressed without waiting in between; the test passes only when every
        // dialog shown has closed after the list runs empty.
        row(requests.getListView(), 0).findViewById(R.id.AddUser).performClick();
        row(requests.getListView(), 1).findViewById(R.id.RejectUser).performClick();
        await(() -> !text(requests, R.id.errorMessage).isEmpty());
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aTappedRequestOpensOnItsOwnScreenWithTheIdAndButtonsHidden() throws Exception {
        ManageRequestActivity requests = openTwoRequests();
        View row = row(requests.getListView(), 1);
        requests.getListView().performItemClick(row, 1, 1);
        Intent intent = assertStarted(requests, SingleManageRequestActivity.class);
        SingleManageRequestActivity request = Robolectric.buildActivity(SingleManageRequestActivity.class, intent).setup().get();
        assertEquals("Nila Das", text(request, R.id.name_label));
        // The name_tag value still reaches the detail screen, which hides it along with both
        // buttons.
        assertEquals(text(row, R.id.name_tag), text(request, R.id.name_tag));
        for (int id : new int[] {R.id.name_tag, R.id.AddUser, R.id.RejectUser}) {
            assertEquals(View.INVISIBLE, request.findViewById(id).getVisibility());
        }
    }
}
