package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

/**
 * MenuBarItem
 *
 */
public class MenuBarItem extends LinearLayout implements View.OnClickListener {

    private int position;
    public ImageView iconView;// icon menu
    public ImageView separatorView;
    public TextView titleView;//t: tieu de
    public ItemClickListener callback;
    public View rootView;
    private boolean disabled = false;

    /**
     * instance of menu with icon only
     *
     * @param context        context
     * @param iconResourceId resource id of icon
     * @param position       position passed to the callback
     */
    public MenuBarItem(Context context, int iconResourceId, int position) {
        super(context);
        // An empty title hides the title view, leaving only the icon.
        this.initIconItem(context, "", iconResourceId, position);
    }

    /**
     * instance to add text view for menu
     *
     * @param context
     */
    public MenuBarItem(int position, int padding, Context context, String title) {
        super(context);
        this.initTextItem(position, padding, context, title);
    }

    /**
     * instance of menu
     *
     * @param context        context
     * @param title          title item
     * @param iconResourceId resource id of icon
     * @param position       position passed to the callback
     */
    public MenuBarItem(Context context, String title, int iconResourceId, int position) {
        super(context);
        this.initIconItem(context, title, iconResourceId, position);

    }

    /**
     * constructor vs 1 view: title
     */
    private void initTextItem(int position, int padding, Context context, String title) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this item, so rootView is this layout.
        rootView = inflater.inflate(R.layout.layout_menu_bar_item, this);
        iconView = (ImageView) rootView.findViewById(R.id.ivIconMenu);
        separatorView = (ImageView) rootView.findViewById(R.id.ivSeparate);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        this.position = position;
        // Null or empty titles hide the title view instead of showing blank text.
        if (StringUtils.isNullOrEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        // Text items never show an icon.
        iconView.setVisibility(View.GONE);
        rootView.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    /**
     * constructor vs 2 view: title, icon
     */
    private void initIconItem(Context context, String title, int iconResId, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_menu_bar_item, this);
        iconView = (ImageView) rootView.findViewById(R.id.ivIconMenu);
        separatorView = (ImageView) rootView.findViewById(R.id.ivSeparate);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        this.position = position;
        if (StringUtils.isNullOrEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {//t: tilte
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        iconView.setImageResource(iconResId);
        // The title also gets the listener, so a tap on the text reaches the callback too.
        rootView.setOnClickListener(this);// click vao root
        titleView.setOnClickListener(this);//t: va click vao title
    }

    /**
     * set header style
     *
     * @param isPadding
     */
    public void setHeaderStyle(boolean isPadding) {
        // Header style disables clicks; the header background is set only when true.
        disabled = isPadding;
        if (isPadding) {
            setBackgroundResource(R.drawable.bg_vnm_header);// gan background cho menu header
        }
    }

    /**
     * setCallback
     *
     * @param callback
     */
    public void setCallback(ItemClickListener callback) {
        this.callback = callback;
    }

    public void setSeparatorVisibility(int visibility) {
        separatorView.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // khong xu ly bam khi la menu header
        if (!disabled) {
            // The callback must be set before an enabled item is clicked, or this call fails on
            // null.
            callback.onItemAction(position, this, null);
        }
    }
}
