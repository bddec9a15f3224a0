/*
 * Robolectric tests for the contact book tab, which reads the phone's contacts from a content
 * provider registered for the ContactsContract authority. Each test signs up one account and
 * inserts four phone rows, two of them under one contact, with that account's number among them.
 * It then waits for the screen's background load to set the list adapter.
 */
package com.rentavio.dlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.rentavio.stub.DeviceContactsStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class UserContactBookActivityTest extends AppTest {

    private String mobile;
    private String code;
    private UserContactBookActivity book;
    private ListView list;

    private static void addPhone(String contactId, String name, String number) {
        ContentValues row = new ContentValues();
        row.put(Phone.CONTACT_ID, contactId);
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.NUMBER, number);
        row.put(Phone.TYPE, Phone.TYPE_MOBILE);
        // Each row goes through the application's ContentResolver, so the provider registered in
        // openThePhonesContacts receives it.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, row);
    }

    @Before
    public void openThePhonesContacts() throws Exception {
        // The provider is registered before the activity is built, because the screen queries
        // contacts as it loads.
        Robolectric.setupContentProvider(DeviceContactsStub.class, ContactsContract.AUTHORITY);
        mobile = newMobile();
        code = signUp(mobile, "Ravi", "Kumar");
        addPhone("1", "Zara Khan", "12345");
        // Contact 2 gets two numbers, one of them the signed-up mobile in a formatted shape, so
        // two rows share its name.
        addPhone("2", "Ravi Kumar", "+91 " + mobile.substring(0, 5) + " " + mobile.substring(5));
        addPhone("2", "Ravi Kumar", "020 2555 0101");
        addPhone("3", "Meera Iyer", "98200 11111");
        book = Robolectric.buildActivity(UserContactBookActivity.class).setup().get();
        list = (ListView) book.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(text(row(list, i), R.id.name)).append(";");
        }
        return names.toString();
    }

    @Test
    public void listsOneRowForEachNumberSortedByNameAndTheSearchFilters() {
        // There is one row per number, sorted by name, so contact 2 appears twice and row 0 holds
        // contact 3's only number.
        assertEquals("Meera Iyer;Ravi Kumar;Ravi Kumar;Zara Khan;", names());
        assertEquals("98200 11111", text(row(list, 0), R.id.no));
        SearchView search = (SearchView) book.findViewById(R.id.searchView);
        // The upper-case query finds a mixed-case name, so the filter ignores case.
        search.setQuery("KUMAR", false);
        assertEquals("Ravi Kumar;Ravi Kumar;", names());
        search.setQuery("", false);
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void aSearchTypedOrALeaveBeforeTheLoadIsDoneKeepsTheList() {
        List<Runnable> held = new ArrayList<>();
        // With the load task held, the query is typed and the activity is paused and stopped
        // before the contacts arrive; running the task afterwards must still apply the typed
        // filter.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<UserContactBookActivity> early = Robolectric.buildActivity(UserContactBookActivity.class).setup();
        ((SearchView) early.get().findViewById(R.id.searchView)).setQuery("KUMAR", false);
        early.pause().stop();
        held.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is read again from the early activity, because the field still points at the
        // one built in openThePhonesContacts.
        list = (ListView) early.get().findViewById(R.id.list);
        assertEquals("Ravi Kumar;Ravi Kumar;", names());
    }

    private void tapAndPress(int position, int button) {
        View row = row(list, position);
        // Unlike the book tab, this list opens a row's bar through the row view's own click.
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_inflate).getVisibility());
        assertEquals(text(row, R.id.name), text(row, R.id.name_ref));
        row.findViewById(button).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.rl_inflate).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.no).getVisibility());
    }

    @Test
    public void aTappedRowsBarCallsTextsOrCancels() {
        tapAndPress(0, R.id.btn_call);
        Intent call = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:98200 11111", call.getData().toString());
        tapAndPress(0, R.id.btn_sms);
        assertEquals("98200 11111", shadowOf(book).getNextStartedActivity().getStringExtra("address"));
        tapAndPress(0, R.id.btn_cancel);
        assertEquals(null, shadowOf(book).getNextStartedActivity());
        View open = row(list, 0);
        open.performClick();
        // Binding another position into an open row view, as list recycling does, must close the
        // bar and show the name again.
        list.getAdapter().getView(1, open, list);
        assertEquals(View.GONE, open.findViewById(R.id.rl_inflate).getVisibility());
        assertEquals(View.VISIBLE, open.findViewById(R.id.name).getVisibility());
    }

    @Test
    public void inviteSendsARequestToTheNumbersAccountOrRefusesAShortNumber() throws Exception {
        logIn(signUp(newMobile(), "Asha", "Rao"));
        // Row 1 is the first account's number, so the invite goes from the newly logged-in account
        // and must appear as pending for that account.
        tapAndPress(1, R.id.btn_invite);
        awaitToast("Requests Sent Successfully.");
        assertTrue(pendingFor(code).toString().contains("Asha Rao"));
        tapAndPress(3, R.id.btn_invite);
        // Row 3 holds the five-digit number, which is refused with a toast naming it.
        awaitToast("Cannot send request to 12345");
    }
}
