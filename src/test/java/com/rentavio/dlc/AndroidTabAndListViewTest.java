/*
 * Robolectric tests for the tabbed home screen, opened with a saved unique code so it starts as a
 * logged-in user. Each test builds the activity afresh in openHome, then checks the two tabs, the
 * options menu's items or the logout item.
 */
package com.rentavio.dlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;

public class AndroidTabAndListViewTest extends AppTest {

    private AndroidTabAndListView home;

    @Before
    public void openHome() {
        // The code is written straight into the SECURE preferences without signing an account up.
        logIn("saved-code");
        home = Robolectric.buildActivity(AndroidTabAndListView.class).setup().get();
    }

    @Test
    public void tabsHoldTheRentaVioBookAndThePhonesContacts() {
        ShadowTabHost tabs = shadowOf(home.getTabHost());
        // Each pair is a tab's tag, which the test also expects as its label, and the activity
        // class its content intent must name.
        String[][] expected = {{"RentaVio Book", MainActivity.class.getName()}, {"Contact Book", UserContactBookActivity.class.getName()}};
        for (String[] tab : expected) {
            TabHost.TabSpec spec = tabs.getSpecByTag(tab[0]);
            assertEquals(tab[0], shadowOf(spec).getIndicatorLabel());
            assertNotNull(shadowOf(spec).getIndicatorIcon());
            assertEquals(tab[1], shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        // The PopupMenu only supplies an empty Menu to hand to onCreateOptionsMenu.
        Menu menu = new PopupMenu(home, home.getTabHost()).getMenu();
        home.onCreateOptionsMenu(menu);
        assertEquals(7, menu.size());
        ShadowActivity shadow = shadowOf(home);
        Object[][] items = {{R.id.menu_manageRequest, ManageRequestActivity.class}, {R.id.menu_sendRequest, SendRequestActivity.class},
                {R.id.menu_updateProfile, UpdateProfileActivity.class}, {R.id.menu_share, InviteActivity.class}};
        for (Object[] item : items) {
            shadow.clickMenuItem((Integer) item[0]);
            assertStarted(home, (Class<?>) item[1]);
        }
        // Help fires a VIEW intent with an http URI instead of starting one of the app's
        // activities; refresh starts nothing.
        shadow.clickMenuItem(R.id.menu_Help);
        Intent help = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http", help.getData().getScheme());
        shadow.clickMenuItem(R.id.menu_refresh);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheSavedCodeAndOpensLogin() {
        shadowOf(home).clickMenuItem(R.id.menu_Logout);
        assertStarted(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        // Logout overwrites the code with an empty string instead of removing it, so the read
        // returns "" and not the null default.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("SECURE", 0).getString("uniquecode", null));
    }
}
