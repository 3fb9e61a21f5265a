/*
 * Table row for the new customer list. The constructor looks up the row views and keeps the
 * layout's delete and reopen images. bind fills the text columns, shows the short code only for
 * customerType 0, enables the icons only for waiting customers and picks a row colour from state,
 * actionStep and customerType. Taps on the name, delete icon or reopen icon go to the RowListener
 * with the three action codes given at construction, after TableRowView's own click handling.
 */
package com.jalrolix.dmscore.customer.create;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.CustomerSearchItem;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Table row for the new customer list
 *
 */
public class NewCustomerRow extends TableRowView {
    /**
     * These defaults are always replaced, since the only public constructor takes all three codes.
     */
    private int rowActionCode = 0;
    private int deleteActionCode = 1;
    private int reopenActionCode = 2;
    private TextView sttText = (TextView) findViewById(R.id.tvSTT);
    private TextView nameText = (TextView) findViewById(R.id.tvCustomerName);
    private TextView addressText;
    private TextView phoneText;
    private TextView statusText;
    private TextView codeText;
    private TextView typeText;
    private CustomerSearchItem customer;
    private ImageView deleteIcon;

    private ImageView reopenIcon;
    /**
     * The layout's icon images, put back when a row that dropped them is bound to a waiting customer.
     */
    private Drawable deleteImage;
    private Drawable reopenImage;

    private NewCustomerRow(Context context) {
        super(context, R.layout.list_new_customer_row);
        // Field initializers such as nameText have already run at this point, after the super
        // constructor, so the lookup result is usable here.
        nameText.setOnClickListener(this);

        addressText = (TextView) findViewById(R.id.tvAddress);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        statusText = (TextView) findViewById(R.id.tvStatus);
        deleteIcon = (ImageView) findViewById(R.id.ivDelete);
        reopenIcon = (ImageView) findViewById(R.id.ivReopen);
        // Read before any bind, because bind may set the icons' drawables to null.
        deleteImage = deleteIcon.getDrawable();
        reopenImage = reopenIcon.getDrawable();
        codeText = (TextView) findViewById(R.id.tvCustomerCode);
        typeText = (TextView) findViewById(R.id.tvType);
    }

    public NewCustomerRow(Context context, RowListener listener, int rowActionCode, int deleteActionCode,
            int reopenActionCode) {
        this(context);

        setListener(listener);
        this.rowActionCode = rowActionCode;
        this.deleteActionCode = deleteActionCode;
        this.reopenActionCode = reopenActionCode;
    }

    public void bind(int pos, CustomerSearchItem customer) {
        this.customer = customer;
        sttText.setText(String.valueOf(pos));
        nameText.setText(this.customer.customerName);
        addressText.setText(this.customer.address);

        phoneText.setText(this.customer.mobiphone);
        statusText.setText(this.customer.statusText);
        typeText.setText(this.customer.typeText);
        // customerType 0 shows the short code; any other type shows the draft text instead.
        if (this.customer.customerType == 0) {
            codeText.setText(this.customer.shortCode);
        } else {
            codeText.setText(StringUtils.getString(R.string.TEXT_CUSTOMER_DRAFT));
        }

        // Reset on every bind so a row rebound to another customer does not keep a visible reopen
        // icon.
        reopenIcon.setVisibility(View.GONE);
        if (this.customer.waiting) {
            deleteIcon.setImageDrawable(deleteImage);
            reopenIcon.setImageDrawable(reopenImage);
            deleteIcon.setOnClickListener(this);

            if (this.customer.customerType == 0) {
                reopenIcon.setVisibility(View.VISIBLE);
                reopenIcon.setOnClickListener(this);
            }

        } else {
            // Non-waiting customers get blank delete and reopen icons that do nothing when tapped,
            // and the reopen icon stays hidden.
            deleteIcon.setOnClickListener(null);
            deleteIcon.setImageDrawable(null);
            reopenIcon.setImageDrawable(null);
        }

        // Highlight the row by its state and customer type
        if ((this.customer.state == 3 && this.customer.customerType == 3)
                || (this.customer.actionStep == 5 && this.customer.customerType == 0)) {
        	// For example, state 3 with customerType 3, or actionStep 5 with customerType 0,
        	// passes RED. State 4 with type 3, or actionStep 3 with type 0, passes OGRANGE.
        	// Anything else passes TRANSPARENT.
        	setChildrenMinHeight(ColorUtils.getColor(R.color.RED));
        } else if ((this.customer.state == 4 && this.customer.customerType == 3)
                || (this.customer.actionStep == 3 && this.customer.customerType == 0)) {
        	setChildrenMinHeight(ColorUtils.getColor(R.color.OGRANGE));
        } else {
        	setChildrenMinHeight(ColorUtils.getColor(R.color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler always runs first, even when no listener is set.
        super.onClick(v);
        if (listener != null) {
            if (v == nameText) {
                listener.onRowAction(rowActionCode, v, customer);
            } else if (v == deleteIcon) {
                listener.onRowAction(deleteActionCode, v, customer);
            } else if (v == reopenIcon) {
                listener.onRowAction(reopenActionCode, v, customer);
            }
        }
    }
}
