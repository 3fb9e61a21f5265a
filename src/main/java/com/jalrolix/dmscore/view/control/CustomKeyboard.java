/*
 * A draggable numeric keypad shown as a popup that edits whichever EditText has focus in a given
 * window. The constructor inflates the key layout, makes the whole popup follow the finger while
 * dragged, and routes each listed button to onClick. show must run first: it stores the window
 * that handleKey searches for the focused field, and onClick ignores keys while that window is
 * null. Keys append, delete or clear text, move focus forward or back among enabled EditTexts, or
 * close the popup.
 */
package com.jalrolix.dmscore.view.control;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.jalrolix.kirin.R;

public class CustomKeyboard extends PopupWindow implements View.OnClickListener {

    /**
     * Kept so setDotText can relabel the dot key, since a default key types its own label.
     */
    Button dotButton;
    /**
     * Set only by show; until then every key press is dropped.
     */
    Window window = null;

    /**
     * Create a new numeric keyboard.
     *
     * @param context The activity showing the keyboard.
     */
    public CustomKeyboard(Activity context) {
        super(context);

        LayoutInflater inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflator.inflate(R.layout.custom_keyboard, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        dotButton = (Button) view.findViewById(R.id.button_dot);

        // The press point inside the popup is stored, and each move places the popup at the raw
        // screen point minus that offset, so the touched spot stays under the finger. For example,
        // a press at (20, 10) followed by a move to raw (300, 400) puts the popup at (280, 390).
        view.setOnTouchListener(new View.OnTouchListener() {
            int downX, downY;
            int posX, posY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        posX = (int) event.getRawX() - downX;
                        posY = (int) event.getRawY() - downY;
                        // A width and height of -1 keep the popup's current size, and true forces
                        // the update.
                        CustomKeyboard.this.update(posX, posY, -1, -1, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick(); //Call this method to trigger the OnClick event which was not triggered while you were tracking the button in the event ACTION_UP.
                        break;
                }
                // Every event on the container is consumed.
                return true;
            }
        });
        // here we bind these to the OnClick event handler
        this.bindButtons(view, R.id.button_0, R.id.button_1, R.id.button_2,
                R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6,
                R.id.button_7, R.id.button_8, R.id.button_9,
                R.id.button_000, R.id.button_dot, R.id.button_ok,
                R.id.button_del, R.id.button_ac, R.id.button_next,
                R.id.button_back, R.id.button_splash);

    }

    /**
     * Binds one or more buttons to the default OnClick handler
     */
    void bindButtons(View container, int... ids) {
        // Each id must name a Button inside the container, or the cast or the listener call fails.
        for (int id : ids) {
            Button button = (Button) container.findViewById(id);
            button.setOnClickListener(this);
        }
    }

    /**
     * This is called when a view in this keyboard is clicked.
     *
     * @param button Button with the value we're looking for
     */
    void handleKey(Button button) {
        // find focused EditText
        final View focusCurrent = window.getCurrentFocus();
        EditText editText = null;
        boolean isEdittext = false;
        if (focusCurrent != null && focusCurrent instanceof EditText) {
            isEdittext = true;
        }

        // get EditText and its Editable
        Editable editable = null;
        if (isEdittext) {
            editText = (EditText) focusCurrent;
            editable = editText.getText();
            // From here on, the flag means the field is enabled. Editing keys require it, while
            // next and back only need editText to be non-null.
            isEdittext = editText.isEnabled();
        }

        switch (button.getId()) {
            case R.id.button_next:// next
                if (editText != null) {
                    final View newFocusEdt = editText.focusSearch(View.FOCUS_FORWARD);
                    // Focus moves only onto an enabled EditText; any other neighbour leaves focus
                    // where it is.
                    if (newFocusEdt != null && newFocusEdt instanceof EditText && newFocusEdt.isEnabled()) {
                        newFocusEdt.requestFocus();
                    }
                }
                break;
            case R.id.button_back:// back
                if (editText != null) {
                    final View newFocusEdt = editText.focusSearch(View.FOCUS_BACKWARD);
                    if (newFocusEdt != null && newFocusEdt instanceof EditText && newFocusEdt.isEnabled()) {
                        newFocusEdt.requestFocus();
                    }
                }
                break;
            case R.id.button_del: // delete the last character
                if (editable != null && isEdittext) {
                    int charCount = editable.length();
                    if (charCount > 0) {
                        // Removes only the last character, and an empty field is left unchanged.
                        editable.delete(charCount - 1, charCount);
                    }
                }
                break;
            case R.id.button_ok:// ok
                dismissKeyboard();  //Dung dismissKeyboard -> dong custom keyboard
                break;
            case R.id.button_ac://clear editext text
                if (editable != null && isEdittext) {
                    editable.clear();
                }
                break;
            default: // append character at the end
                if (editable != null && isEdittext) {
                    String currentTxt = button.getText().toString();
                    // A field holding exactly "0" is treated specially. A one-digit key replaces
                    // it, so "0" then "5" gives "5". A one-character non-digit is appended, so "0"
                    // then "." gives "0.". A longer label adds nothing.
                    if ("0".equals(editable.toString())) {
                        // a single leading zero is replaced by a digit
                        if (currentTxt != null && currentTxt.length() == 1) {
                            char firstChar = currentTxt.charAt(0);
                            if (firstChar >= '0' && firstChar <= '9') {
                                editable.replace(0, 1, currentTxt);
                            } else {
                                editable.insert(editable.length(), currentTxt);
                            }
                        }
                    } else {
                        // Any other current text gets the label appended at the end, whatever the
                        // label's length.
                        editable.insert(editable.length(), currentTxt);
                    }
                }
                break;
        }
    }

    public void show(Window window, View root, int x, int y) {
        this.window = window;
        // x and y are offsets from the top-left of the window that holds root.
        showAtLocation(root, Gravity.LEFT | Gravity.TOP, x, y);
    }

    public void setDotText(String value) {
        dotButton.setText(value);
    }

    /**
     * This will make the keyboard visibly disappear from the screen.
     */
    private void dismissKeyboard() {
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Clicks on views that are not Buttons, and clicks made before show, are ignored.
        if (v != null && v instanceof Button && window != null) {
            handleKey((Button) v);
        }
    }
}
