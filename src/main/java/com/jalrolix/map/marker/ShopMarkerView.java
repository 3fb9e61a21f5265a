/*
 * Shows a shop's name, code and address in an inflated popup with a delete icon. It reports a
 * delete to the ItemClickListener with action code CLICK_DELETE. The listener-taking constructor
 * wires the icon's click listener and this view's touch listener, then fixes width from the
 * address text's measured bounds, and onMeasure passes that width as the width spec. A delete is
 * reported both from a click on the icon and from a touch that goes down inside the top-right
 * delete square.
 */
package com.jalrolix.map.marker;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

public class ShopMarkerView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    public static final int CLICK_DELETE = 2001;
    TextView shopNameText;
    TextView shopCodeText;
    TextView shopAddressText;
    ImageView deleteButton;
    ItemClickListener listener;
    public int width;

    public ShopMarkerView(Context context, ItemClickListener listener) {
        super(context);
        this.listener = listener;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_shop_on_map, this);
        shopNameText = (TextView) view.findViewById(R.id.tvShopName);
        shopCodeText = (TextView) view.findViewById(R.id.tvShopCode);
        shopAddressText = (TextView) view.findViewById(R.id.tvShopAddress);
        deleteButton = (ImageView) view.findViewById(R.id.ivDelete);

        deleteButton.setOnClickListener(this);
        this.setOnTouchListener(this);
        // Width is measured once here, from whatever address text the layout holds at this point.
        // setInfo changes the text later but does not recompute width.
        width = measureAddressWidth();
    }

    /**
     * This constructor only calls super, so the child views and the listener stay null. The other
     * methods need the listener-taking constructor.
     */
    public ShopMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int measureAddressWidth() {
        Rect bounds = new Rect();
        TextPaint textPaint = shopAddressText.getPaint();
        textPaint.getTextBounds(shopAddressText.getText().toString(), 0, shopAddressText.getText().toString().length(), bounds);
        int shopAddressWidth = bounds.width();
        // Adds 40 to the text's bound width in pixels, so an address measuring 260 px wide returns
        // 300.
        return shopAddressWidth + 40;
    }

    public void setInfo(String name, String code, String address) {
        shopNameText.setText(name);
        shopCodeText.setText(StringUtils.getString(R.string.TEXT_CODE)
                + ": " + code);
        shopAddressText.setText(StringUtils.getString(R.string.TEXT_CUSTOMER_ADDRESS) + ": " + address);
    }

    // The delete icon sits in the top-right corner.
    boolean isInDeleteArea(int x, int y) {
        // The check square is dpToPx(40) + dpToPx(20) on each side. With a 120 px square on a 300
        // px wide view, x in 180..300 and y in 0..120 match, edges included.
        int view_height = DialogUtils.dpToPx(40) + DialogUtils.dpToPx(20);
        int view_width = this.getWidth();
        int checkWidth = DialogUtils.dpToPx(40) + DialogUtils.dpToPx(20);
        if (x >= view_width - checkWidth && x <= view_width - checkWidth + checkWidth
                && y >= 0 && y <= 0 + view_height) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            listener.onItemAction(CLICK_DELETE, deleteButton, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(width, heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == this) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (isInDeleteArea(x, y)) {
                    listener.onItemAction(CLICK_DELETE, deleteButton, null);
                }
            }
        }
        // Returns false so the event is not consumed and the view's normal touch handling still
        // runs.
        return false;
    }
}
