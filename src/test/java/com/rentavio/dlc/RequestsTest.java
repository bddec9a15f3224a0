package com.rentavio.dlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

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
    }

    private String requested;
    private String approved;

    private ManageRequestActivity openTwoRequests() throws Exception {
        String mobile = newMobile();
        requested = signUp(mobile, "Asha", "Rao");
        approved = signUp(newMobile(), "Ravi", "Kumar");
        call(CONTACTS + "ShareContact/" + approved + "/" + mobile);
        call(CONTACTS + "ShareContact/" + signUp(newMobile(), "Nila", "Das") + "/" + mobile);
        logIn(requested);
        ManageRequestActivity requests = Robolectric.buildActivity(ManageRequestActivity.class).setup().get();
        await(() -> requests.getListAdapter() != null);
        return requests;
    }

    @Test
    public void manageRequestsApprovesOrRejectsEachAndReloads() throws Exception {
        ManageRequestActivity requests = openTwoRequests();
        assertEquals(2, requests.getListAdapter().getCount());
        View row = row(requests.getListView(), 0);
        assertEquals("Ravi Kumar", text(row, R.id.name_label));
        row.findViewById(R.id.AddUser).performClick();
        awaitToast("Ravi Kumar's Request Approved");
        await(() -> requests.getListAdapter().getCount() == 1);
        row = row(requests.getListView(), 0);
        assertEquals("Nila Das", text(row, R.id.name_label));
        row.findViewById(R.id.RejectUser).performClick();
        awaitToast("Nila Das's Request Rejected");
        await(() -> !text(requests, R.id.errorMessage).isEmpty());
        assertEquals("Hurray ! There are no pending requests.", text(requests, R.id.errorMessage));
        MainActivity book = MainActivityTest.openBook();
        assertEquals(1, book.getListAdapter().getCount());
        assertEquals(approved, text(row(book.getListView(), 0), R.id.contact_UniqueCode));
        logIn(approved);
        assertEquals(requested, text(row(MainActivityTest.openBook().getListView(), 0), R.id.contact_UniqueCode));
    }

    @Test
    public void aTappedRequestOpensOnItsOwnScreenWithTheIdAndButtonsHidden() throws Exception {
        ManageRequestActivity requests = openTwoRequests();
        View row = row(requests.getListView(), 1);
        requests.getListView().performItemClick(row, 1, 1);
        Intent intent = assertStarted(requests, SingleManageRequestActivity.class);
        SingleManageRequestActivity request = Robolectric.buildActivity(SingleManageRequestActivity.class, intent).setup().get();
        assertEquals("Nila Das", text(request, R.id.name_label));
        assertEquals(text(row, R.id.name_tag), text(request, R.id.name_tag));
        for (int id : new int[] {R.id.name_tag, R.id.AddUser, R.id.RejectUser}) {
            assertEquals(View.INVISIBLE, request.findViewById(id).getVisibility());
        }
    }
}
