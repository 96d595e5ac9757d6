/*
 * Tests the login screen and the accounts and servers saved behind it. The cases are a good login
 * through AppHost, a toast for each bad field, refusals from the server, and the drop-down that
 * fills in or deletes saved entries. The same two input views hold account and password in one
 * mode and server address and port in the other, and the settings button switches between the
 * modes. Results are read from PreferenceUtil, the AnyvDatabase singleton and sqlite_master, and
 * AppHost.reset runs before each test.
 */
package com.ralberex.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralberex.edu.utils.AnyvDatabase;
import com.ralberex.edu.utils.PreferenceUtil;
import com.ralberex.edu.view.AnyvDropDownView;
import com.ralberex.edu.view.CoursewareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final AppHost host = new AppHost();
    private LoginActivity login;

    @Before
    public void freshInstall() {
        AppHost.reset();
    }

    private void openLoginScreen() {
        host.launch();
        // Going back from the launched screen returns the login screen, which is cast here.
        login = (LoginActivity) host.back();
    }

    private AnyvDropDownView first() {
        // Named by position because this view and the next hold different fields in each mode.
        return (AnyvDropDownView) login.findViewById(R.id.account);
    }

    private EditText second() {
        return (EditText) login.findViewById(R.id.pwd);
    }

    private String tryLogin(String account, String pwd, String server, String port) {
        // The first settings click switches to server mode and the second switches back, so server
        // and port are entered before account and password. The toast returned is the latest one,
        // which could be from an earlier call if this attempt shows none.
        login.findViewById(R.id.settings).performClick();
        first().setText(server);
        second().setText(port);
        login.findViewById(R.id.settings).performClick();
        first().setText(account);
        second().setText(pwd);
        login.findViewById(R.id.login).performClick();
        host.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aGoodLoginSavesAccountAndServerMakesTheUserTablesAndOpensTheCoursewareTab() {
        // An older entry for the same address with port 9100; after login it reads 9000.
        AnyvDatabase.getInstance().insertServer(null, "127.0.0.1", "9100"); // saved on another port before
        MainActivity main = host.logIn("teacher", "123456");

        assertEquals(1, host.depth());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.real_content) instanceof CoursewareFragment);
        assertEquals("teacher", PreferenceUtil.getUserName());
        assertEquals("123456", PreferenceUtil.getPwd());
        assertEquals("127.0.0.1", PreferenceUtil.getServerAddress());
        assertEquals("9000", PreferenceUtil.getPortAddress());
        // The user id is the account with _n1 appended, and addVideoCollect returning true shows
        // that user's tables exist.
        assertEquals("teacher_n1", PreferenceUtil.getUserId());
        AnyvDatabase db = AnyvDatabase.getInstance();
        assertEquals(Arrays.asList("teacher"), db.getAccountList());
        assertEquals("123456", db.getAccountPassword("teacher"));
        assertEquals("9000", db.getServerPort("127.0.0.1"));
        assertTrue(db.addVideoCollect("1", "title", "url", null, 1L));
    }

    @Test
    public void eachMissingOrBadFieldShowsItsToastAndLogsNothingIn() {
        openLoginScreen();

        // Each call leaves one field bad: 127.0.0 has only three parts, and 99999999999 exceeds
        // the largest port, 65535.
        assertEquals(text(R.string.user_empty), tryLogin("", "123456", "127.0.0.1", "9000"));
        assertEquals(text(R.string.pwd_empty), tryLogin("teacher", "", "127.0.0.1", "9000"));
        assertEquals(text(R.string.server_ip_empty), tryLogin("teacher", "123456", "", "9000"));
        assertEquals(text(R.string.invalid_ip), tryLogin("teacher", "123456", "127.0.0", "9000"));
        assertEquals(text(R.string.server_port_empty), tryLogin("teacher", "123456", "127.0.0.1", ""));
        assertEquals(text(R.string.invalid_port), tryLogin("teacher", "123456", "127.0.0.1", "99999999999"));
        assertNull(AppHost.dialog());
        assertEquals(login, host.top());
        assertFalse(PreferenceUtil.getLoginStateAtLast());
        host.back(); // leaving builds a new login helper from the port the settings switch saved
        assertEquals(0, host.depth());
    }

    @Test
    public void aRefusedLoginShowsTheServersReasonAndLeavesTheScreenOpen() {
        openLoginScreen();

        // An unknown user, a wrong password and an address that gives no connection each bring
        // their own toast.
        assertEquals(text(R.string.error_user_not_found), tryLogin("nobody", "123456", "127.0.0.1", "9000"));
        assertEquals("密码错误", tryLogin("teacher", "000000", "127.0.0.1", "9000"));
        assertEquals(text(R.string.error_fail_connect), tryLogin("teacher", "123456", "226.1.1.1", "9000"));
        assertEquals(login, host.top());
        assertNull(AppHost.dialog());
        assertFalse(PreferenceUtil.getLoginStateAtLast());
        // No refused attempt saves an account.
        assertNull(AnyvDatabase.getInstance().getAccountList());
    }

    @Test
    public void theSettingsSwitchModesAndTheDropDownFillsOrDeletesASavedEntry() {
        AnyvDatabase db = AnyvDatabase.getInstance();
        db.insertAccount(null, "teacher", "123456");
        db.insertAccount(null, "student", "654321");
        db.insertServer(null, "10.0.0.8", "9100");
        db.createTablesForUser("student_n1");
        // Made so the later counts can show which tables a deletion drops.
        db.createTablesForUser("students_n1"); // another account's name starts the same
        openLoginScreen();

        first().setText("teacher");
        // Picking student fills in both the account and its saved password.
        pickFromDropDown("student");
        assertEquals("student", first().getText());
        assertEquals("654321", second().getText().toString());

        // Settings switches the hints to server address and port. Picking a server fills its port,
        // and deleting the only one leaves the list null and the field empty.
        login.findViewById(R.id.settings).performClick();
        assertEquals(text(R.string.server_ip_hint), ((EditText) login.findViewById(R.id.dropdown_edit_text)).getHint());
        assertEquals(text(R.string.server_port_hint), second().getHint());
        pickFromDropDown("10.0.0.8");
        assertEquals("10.0.0.8", first().getText());
        assertEquals("9100", second().getText().toString());
        deleteFromDropDown("10.0.0.8", false);
        assertNull(db.getServerList());
        assertEquals("", first().getText());

        login.findViewById(R.id.settings).performClick();
        assertEquals(text(R.string.account_hint), ((EditText) login.findViewById(R.id.dropdown_edit_text)).getHint());
        // Switching back restores the account text entered before.
        assertEquals("student", first().getText());
        deleteFromDropDown("student", false);
        assertEquals(Arrays.asList("teacher"), db.getAccountList());
        // With the box left as it is, deleting student drops that user's tables: %student% then
        // matches only the two students_n1 tables, as the second query confirms.
        assertEquals(2, db.getReadableDatabase().rawQuery(
                "select name from sqlite_master where type = 'table' and name like ?", new String[] {"%student%"}).getCount());
        assertEquals(2, db.getReadableDatabase().rawQuery(
                "select name from sqlite_master where type = 'table' and name like ?", new String[] {"%students_n1"}).getCount());
    }

    /** Mended: the box that drops the account's favourites and play records could not be unticked. */
    @Test
    public void untickingTheBoxKeepsTheDeletedAccountsRecords() {
        AnyvDatabase db = AnyvDatabase.getInstance();
        db.insertAccount(null, "student", "654321");
        db.createTablesForUser("student_n1");
        openLoginScreen();
        // Clicking the box unticks it, so the account goes but student's two tab_video tables
        // remain.
        deleteFromDropDown("student", true);
        assertNull(db.getAccountList());
        assertEquals(2, db.getReadableDatabase().rawQuery(
                "select name from sqlite_master where name like ?", new String[] {"tab_video_%student%"}).getCount());
    }

    private ListView dropDown() {
        // The arrow opens a popup whose content view is the ListView itself.
        login.findViewById(R.id.dropdown_arrow).performClick();
        host.settle();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void pickFromDropDown(String entry) {
        ListView list = dropDown();
        int position = position(list.getAdapter(), entry);
        // The click passes a null view; the entry is chosen by its adapter position alone.
        list.performItemClick(null, position, position);
        host.settle();
    }

    private void deleteFromDropDown(String entry, boolean untick) {
        ListAdapter adapter = dropDown().getAdapter();
        // The entry's view is built straight from the adapter, and its item_image click opens a
        // confirm dialog in which img is the box and left confirms.
        adapter.getView(position(adapter, entry), null, null).findViewById(R.id.item_image).performClick();
        host.settle();
        if (untick) {
            AppHost.dialog().findViewById(R.id.img).performClick();
        }
        AppHost.dialog().findViewById(R.id.left).performClick();
        host.settle();
    }

    private static int position(ListAdapter adapter, String entry) {
        // The entry must be present: the search starts at 0 and has no upper bound.
        int position = 0;
        while (!adapter.getItem(position).equals(entry)) {
            position++;
        }
        return position;
    }
}
