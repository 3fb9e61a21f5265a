package com.jalrolix.dmscore.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.kirin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The role screens open the way LoginView.finishLogin opens them: a ThreadState with the login
 * screen, the "time" extra and the role's action (32 supervisor, 106 sales person, 192 regional
 * head) handed to SaleActionHandler.onPrepare.
 * (Needs the logged-in profile and a local database with the access config of the menus.)
 */
@RunWith(RobolectricTestRunner.class)
public class RoleActivityStartTest {

    private Intent startedFor(int action) {
        LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("time", "");
        ThreadState ts = new ThreadState();
        ts.listener = login;
        ts.data = bundle;
        ts.requestCode = action;
        SaleActionHandler.getInstance().onPrepare(ts);
        return shadowOf(login).getNextStartedActivity();
    }

    private List<String> groupTexts(Activity activity) {
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.elvRoleMenu);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            texts.add(((MenuItem) adapter.getGroup(i)).getTitle());
        }
        return texts;
    }

    @Test
    public void salesPersonOpensWithItsMenu() {
        Intent intent = startedFor(106);
        assertEquals(SalesPersonActivity.class.getName(), intent.getComponent().getClassName());
        SalesPersonActivity activity = Robolectric.buildActivity(SalesPersonActivity.class, intent).setup().get();
        List<String> groups = groupTexts(activity);
        assertTrue(groups.contains(activity.getString(R.string.TEXT_MENU_SALES)));
        assertTrue(groups.contains(activity.getString(R.string.TEXT_CATEGORY)));
    }

    @Test
    public void supervisorOpensWithItsMenu() {
        Intent intent = startedFor(32);
        assertEquals(SupervisorActivity.class.getName(), intent.getComponent().getClassName());
        SupervisorActivity activity = Robolectric.buildActivity(SupervisorActivity.class, intent).setup().get();
        List<String> groups = groupTexts(activity);
        assertTrue(groups.contains(activity.getString(R.string.TEXT_MENU_MONITORING)));
        assertTrue(groups.contains(activity.getString(R.string.TEXT_TRAINING_SALEMAN)));
    }

    @Test
    public void regionalHeadOpensWithItsMenu() {
        Intent intent = startedFor(192);
        assertEquals(TBHVActivity.class.getName(), intent.getComponent().getClassName());
        TBHVActivity activity = Robolectric.buildActivity(TBHVActivity.class, intent).setup().get();
        List<String> groups = groupTexts(activity);
        assertTrue(groups.contains(activity.getString(R.string.TEXT_SUMMARIZE)));
        assertTrue(groups.contains(activity.getString(R.string.TEXT_PROBLEMS_MANAGE)));
    }
}
