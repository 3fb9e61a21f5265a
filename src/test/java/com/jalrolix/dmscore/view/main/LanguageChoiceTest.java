/*
 * Checks that picking a language on the login screen switches the app's texts and flag icon, and
 * that the choice is still in force when the login screen is opened again. Each test gets a fresh
 * temporary folder, in which a StubServer is started before the test and stopped after it. The
 * looper is paused, so the test calls AppSession.settle after each step to let queued work run.
 * chooseLanguage returns a new login activity, and callers replace their reference with its
 * result.
 */
package com.jalrolix.dmscore.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** The login screen's language choice: Tiếng Việt shows the form and the role menu in Vietnamese. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LanguageChoiceTest {

    /**
     * TemporaryFolder makes a new folder for each test and deletes it afterwards, so every test
     * runs its server in a folder of its own.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppSession.startServer(tmp.newFolder("server"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Picks the language at position in the spinner; the login screen restarts itself in it. */
    private static LoginView chooseLanguage(LoginView login, int position) throws Exception {
        ((Spinner) login.findViewById(R.id.spLanguages)).setSelection(position);
        AppSession.settle(500);
        // The restart is asserted first, so a language change that does not finish the screen
        // fails with this message rather than later at the builder.
        assertTrue("the login screen did not restart", login.isFinishing());
        // Builds the restarted screen from the intent the old one started. setup takes it through
        // create, start and resume and makes it visible.
        LoginView again = Robolectric.buildActivity(LoginView.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        AppSession.settle(500);
        return again;
    }

    private static String loginButton(LoginView login) {
        return ((Button) login.findViewById(R.id.btLogin)).getText().toString();
    }

    /** The icon that the closed language spinner shows, as its drawable's resource id (0 when none). */
    private static int languageIcon(LoginView login) {
        TextView shown = (TextView) ((Spinner) login.findViewById(R.id.spLanguages)).getSelectedView()
                .findViewById(R.id.tvLanguages);
        // getCompoundDrawables returns the left, top, right and bottom drawables in that order, so
        // index 2 is the icon drawn to the right of the text.
        Drawable icon = shown.getCompoundDrawables()[2];
        // getCreatedFromResId is the Robolectric shadow's record of the resource the drawable was
        // loaded from, which lets it be compared with R.drawable ids.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void vietnameseFromTheLoginScreenAndBackToEnglish() throws Exception {
        LoginView login = AppSession.openLogin();
        AppSession.settle(500);
        assertEquals("Log in", loginButton(login));
        assertEquals(R.drawable.icon_language_en, languageIcon(login));

        // In this test, spinner position 1 gives the Vietnamese texts and position 0 the English
        // ones. The button text, the icon and the field hint all change with the restart.
        login = chooseLanguage(login, 1);
        assertEquals("Đăng nhập", loginButton(login));
        assertEquals(R.drawable.icon_language_vi, languageIcon(login));
        assertEquals("Tên đăng nhập", ((EditText) login.findViewById(R.id.edUserName)).getHint().toString());

        Activity sales = AppSession.open(AppSession.login(login, "nvbh01", "Sales123", false));
        assertEquals(SalesPersonActivity.class, sales.getClass());
        ExpandableListAdapter menu = ((ExpandableListView) sales.findViewById(R.id.elvRoleMenu)).getExpandableListAdapter();
        List<String> groups = new ArrayList<String>();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            groups.add(((MenuItem) menu.getGroup(g)).getTitle());
        }
        // The whole list goes into the failure message, so a missing title shows what the menu
        // held instead.
        assertTrue(groups.toString(), groups.contains("Bán hàng") && groups.contains("Thống kê"));

        // a later start keeps the choice; English brings the English texts back
        login = AppSession.openLogin();
        AppSession.settle(500);
        // A fresh login screen still shows the Vietnamese button text, which is how the test sees
        // that the choice was kept.
        assertEquals("Đăng nhập", loginButton(login));
        login = chooseLanguage(login, 0);
        assertEquals("Log in", loginButton(login));
        // Reading a string resource from the new activity checks that the resources themselves
        // switched back, not just the visible button.
        assertEquals("Sales", login.getString(R.string.TEXT_MENU_SALES));
    }
}
