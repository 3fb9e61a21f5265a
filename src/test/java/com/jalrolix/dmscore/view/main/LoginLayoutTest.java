/*
 * Inflates the login layout on its own inside a plain Activity, so only the layout XML is checked
 * and none of LoginView's code runs. Both input fields must exist, and the button must read "Log
 * in", a literal that holds under the default English resources.
 */
package com.jalrolix.dmscore.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrolix.kirin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginLayoutTest {
    @Test
    public void loginLayoutInflatesWithItsForm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.layout_login, null);
        assertNotNull((EditText) root.findViewById(R.id.edUserName));
        assertNotNull((EditText) root.findViewById(R.id.edPassword));
        assertEquals("Log in", ((Button) root.findViewById(R.id.btLogin)).getText().toString());
    }
}
