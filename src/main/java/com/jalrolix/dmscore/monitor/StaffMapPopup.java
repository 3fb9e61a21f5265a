/*
 * Map popup for one staff member. setData fills in the name, coloured blue when online and red
 * otherwise, the phone line, and optional update-time and visiting lines. It shows or hides the
 * info link and separator by working state, then sizes the root layout with calculateWidth. Taps
 * reach the ItemClickListener as ACTION_DELETE or ACTION_INFO in two ways: click listeners on the
 * delete icon and info text, and onTouch, which hit-tests raw coordinates against corner regions.
 * setItemClickListener must be called before any tap, since both paths call the listener without a
 * null check. When an actionCode is given, the info text's setup and visibility go through
 * ViewAccessController instead of direct calls.
 */
package com.jalrolix.dmscore.monitor;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.kirin.R;

public class StaffMapPopup extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    public TextView nameText, updateTimeText, visitingText;
    public TextView cellPhoneText, infoText;
    public ImageView deleteButton, separator;
    public RelativeLayout rootLayout;
    /**
     * When non-null, the info text is set up and shown or hidden through ViewAccessController
     * rather than directly.
     */
    AccessCodes.ActionCode actionCode;

    /**
     * Set by setData and returned as the payload of ACTION_INFO.
     */
    public int staffIndex;

    public final static int ACTION_DELETE = 1001;
    public final static int ACTION_INFO = 1002;

    ItemClickListener itemClickListener;

    /**
     * The layout is inflated into this view itself; the update-time and visiting lines start
     * hidden until setData supplies text for them.
     */
    public StaffMapPopup(Context context, AccessCodes.ActionCode actionCode) {
        super(context);
        this.actionCode = actionCode;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.layout_staff_pos_pop_up_on_map, this);

        updateTimeText = (TextView) myView.findViewById(R.id.tvUpdateTime);

        updateTimeText.setVisibility(View.GONE);
        visitingText = (TextView) myView.findViewById(R.id.tvVisiting);
        visitingText.setVisibility(View.GONE);

        nameText = (TextView) myView.findViewById(R.id.tvName);

        deleteButton = (ImageView) myView.findViewById(R.id.ivDelete);
        deleteButton.setOnClickListener(this);

        rootLayout = (RelativeLayout) myView.findViewById(R.id.llRoot);
        cellPhoneText = (TextView) myView.findViewById(R.id.tvCellPhone);
        if (actionCode != null) {
            infoText = (TextView) ViewAccessController.getInstance().setupGoneView(myView, R.id.tvInfo, actionCode);
            ViewAccessController.getInstance().bindClickListener(infoText, this);
        } else {
            infoText = (TextView) myView.findViewById(R.id.tvInfo);
            infoText.setOnClickListener(this);
        }
        separator = (ImageView) myView.findViewById(R.id.seperator);

        // The popup listens to its own touches, so onTouch can map taps to actions by position.
        this.setOnTouchListener(this);
    }

    /**
     * Measures each line's text with its own paint and returns the widest, plus fixed padding:
     * delete button width plus 40 for the name, 30 for the others. Example: name 100, button 48
     * gives 188; phone 170 gives 200; so the result is at least 200. Hidden lines are still
     * measured, and getWidth is 0 before the first layout pass.
     */
    public int calculateWidth() {
        Rect nameRect = new Rect();
        Rect cellPhoneRect = new Rect();
        Rect updateTimeRect = new Rect();
        Rect visitingRect = new Rect();
        Rect infoRect = new Rect();
        nameText.getPaint().getTextBounds(this.nameText.getText().toString(), 0, this.nameText.getText().toString().length(), nameRect);
        cellPhoneText.getPaint().getTextBounds(this.cellPhoneText.getText().toString(), 0, this.cellPhoneText.getText().toString().length(), cellPhoneRect);
        int maxWidth = Math.max(nameRect.width() + this.deleteButton.getWidth() + 40, cellPhoneRect.width() + 30);
        updateTimeText.getPaint().getTextBounds(this.updateTimeText.getText().toString(), 0, this.updateTimeText.getText().toString().length(), updateTimeRect);
        maxWidth = Math.max(maxWidth, updateTimeRect.width() + 30);
        visitingText.getPaint().getTextBounds(this.visitingText.getText().toString(), 0, this.visitingText.getText().toString().length(), visitingRect);
        maxWidth = Math.max(maxWidth, visitingRect.width() + 30);
        infoText.getPaint().getTextBounds(this.infoText.getText().toString(), 0, this.infoText.getText().toString().length(), infoRect);
        maxWidth = Math.max(maxWidth, infoRect.width() + 30);
        return maxWidth;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Square of side toPx(40)+toPx(20) in the top-right corner, bounds inclusive. If that sum is
     * 120 and the popup is 300 wide, it covers x 180–300 and y 0–120.
     */
    boolean isInDeleteArea(int x, int y) {
        int left = getWidth() - (DialogUtils.toPx(40) + DialogUtils.toPx(20));
        int top = 0;
        int width = DialogUtils.toPx(40) + DialogUtils.toPx(20);
        int height = DialogUtils.toPx(40) + DialogUtils.toPx(20);
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    /**
     * Bottom strip of height toPx(10)+32 over the left half; the 32 is added without going through
     * toPx.
     */
    boolean isInLeftBottomArea(int x, int y) {
        int left = 0;
        int top = getHeight() - (DialogUtils.toPx(10) + 32);
        int width = getWidth() / 2;
        int height = DialogUtils.toPx(10) + 32;
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    /**
     * Right half of the same bottom strip; x equal to width/2 also matches the left area, which
     * onTouch checks first.
     */
    boolean isInRightBottomArea(int x, int y) {
        int left = getWidth() / 2;
        int top = getHeight() - (DialogUtils.toPx(10) + 32);
        int width = getWidth() / 2;
        int height = DialogUtils.toPx(10) + 32;
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    /**
     * staffIndex is stored so a later ACTION_INFO can report which staff the popup belongs to.
     */
    public void setData(boolean isOnline, boolean isWorking, String custName, String phoneNumber, String updateTimeStr, String visitingStr, int staffIndex) {
        SpannableTextBuilder sub = new SpannableTextBuilder();
        sub.addText(StringUtils.getString(R.string.TEXT_CUSTOMER_PHONE) + " ", ColorUtils.getColor(R.color.BLACK), 0);
        sub.addText(phoneNumber, ColorUtils.getColor(R.color.BLACK), 1);

        nameText.setText(custName);

        if (isOnline) {
            nameText.setTextColor(ColorUtils.getColor(R.color.BLUE));
        } else {
            nameText.setTextColor(ColorUtils.getColor(R.color.RED));
        }

        // Not working hides the info link and separator; working shows both, through
        // applyAccessOverride when an actionCode is set.
        if (!isWorking) {
            if (actionCode != null) {
                ViewAccessController.getInstance().applyAccessOverride(infoText, 1);
            } else {
                infoText.setVisibility(View.GONE);
            }
            separator.setVisibility(View.GONE);
        } else {
            if (actionCode != null) {
                ViewAccessController.getInstance().applyAccessOverride(infoText, 2);
            } else {
                infoText.setVisibility(View.VISIBLE);
            }
            separator.setVisibility(View.VISIBLE);
        }

        cellPhoneText.setText(sub.build());
        // Unlike the visiting line, an empty value here leaves the line as it was, so text from an
        // earlier setData call stays visible.
        if (!StringUtils.isNullOrEmpty(updateTimeStr)) {
            sub = new SpannableTextBuilder();
            sub.addText(StringUtils.getString(R.string.TEXT_UDPATE_TIME) + "  ", ColorUtils.getColor(R.color.BLACK), 0);
            sub.addText(updateTimeStr, ColorUtils.getColor(R.color.BLACK), 1);
            updateTimeText.setVisibility(View.VISIBLE);
            updateTimeText.setText(sub.build());
        }
        // The visiting line is hidden whenever its value is null or empty.
        if (!StringUtils.isNullOrEmpty(visitingStr)) {
            sub = new SpannableTextBuilder();
            sub.addText(StringUtils.getString(R.string.TEXT_VISITING) + "  ", ColorUtils.getColor(R.color.BLACK), 0);
            sub.addText(visitingStr, ColorUtils.getColor(R.color.BLACK), 1);
            visitingText.setVisibility(View.VISIBLE);
            visitingText.setText(sub.build());
        } else {
            visitingText.setVisibility(View.GONE);
        }
        this.staffIndex = staffIndex;
        // Runs last so calculateWidth measures the texts just set.
        this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(calculateWidth(), LayoutParams.WRAP_CONTENT));

    }

    @Override
    public void onClick(View v) {
        // Matched by identity, so only the exact delete and info views trigger actions.
        if (v == deleteButton) {
            itemClickListener.onItemAction(ACTION_DELETE, deleteButton, null);
        } else if (v == infoText) {
            itemClickListener.onItemAction(ACTION_INFO, infoText, this.staffIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int height) {
        int width = calculateWidth();
        super.onMeasure(width, height);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getActionMasked();

        final int DEL_BTN = 0;
        final int INFO_LEFT_BTN = 1;
        final int INFO_RIGHT_BTN = 2;
        final int NOT_FOUND_BTN = -1;

        int toucjAreaIndex = NOT_FOUND_BTN;

        // find which area of the popup was touched
        if (isInDeleteArea(x, y)) {
            toucjAreaIndex = DEL_BTN;
        } else if (isInLeftBottomArea(x, y)) {
            toucjAreaIndex = INFO_LEFT_BTN;
        } else if (isInRightBottomArea(x, y)) {
            toucjAreaIndex = INFO_RIGHT_BTN;
        } else {
            toucjAreaIndex = NOT_FOUND_BTN;
        }

        switch (toucjAreaIndex) {
            case DEL_BTN: {
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        break;
                    }
                    // Only the finger lifting inside the delete area fires ACTION_DELETE; down and
                    // other actions do nothing.
                    case MotionEvent.ACTION_UP: {
                        itemClickListener.onItemAction(ACTION_DELETE, deleteButton, null);
                        break;
                    }
                    default: {
                    }
                }
                break;
            }
            case INFO_LEFT_BTN: {
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        break;
                    }
                    // Lifting inside the bottom-left half fires ACTION_INFO with the stored
                    // staffIndex, just as the info click listener does.
                    case MotionEvent.ACTION_UP: {
                        itemClickListener.onItemAction(ACTION_INFO, infoText, this.staffIndex);
                        break;
                    }
                    default: {
                    }
                }
                break;
            }
            // The bottom-right region is recognised but starts no action.
            case INFO_RIGHT_BTN: {
                break;
            }
            default: {
            }
        }

        // Returns false in every case, so this listener never marks a touch as consumed.
        return false;
    }

}
