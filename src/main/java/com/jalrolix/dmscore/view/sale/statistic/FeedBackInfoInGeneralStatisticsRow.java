/*
 * One feedback line in the general statistics list. bind shows the customer's name and code, the
 * feedback type, content and creation date, and a status checkbox. All three constructors route
 * through init, which inflates the row layout into this view and wires the checkbox. Checkbox
 * clicks are forwarded to the fragment set with setListener and are ignored when none is set.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.NoteObject;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class FeedBackInfoInGeneralStatisticsRow extends RelativeLayout implements OnClickListener {
    Context context;
    public TextView customerNameView;
    public TextView customerCodeView;
    public TextView feedBackTypeView;
    public TextView feedBackInfoView;
    public TextView feedBackDateView;
    public CheckBox checkBox;

    BaseFragment listener;

    public FeedBackInfoInGeneralStatisticsRow(Context context) {
        super(context);
        init(context);
    }

    public FeedBackInfoInGeneralStatisticsRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public FeedBackInfoInGeneralStatisticsRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views directly to the row.
        View view = inflater.inflate(R.layout.layout_feed_back_general_statistics_row, this);
        checkBox = (CheckBox) view.findViewById(R.id.cbFBStatus);
        checkBox.setOnClickListener(this);
        customerNameView = (TextView) view.findViewById(R.id.tvCustomerName);
        customerCodeView = (TextView) view.findViewById(R.id.tvCustomerCode);
        feedBackTypeView = (TextView) view.findViewById(R.id.tvFBType);
        feedBackInfoView = (TextView) view.findViewById(R.id.tvFBInfo);
        feedBackDateView = (TextView) view.findViewById(R.id.tvFBDate);
    }

    public void setListener(BaseFragment listener) {
        this.listener = listener;
    }

    public void bind(NoteObject data) {
        feedBackInfoView.setText(data.feedback.getContent());
        feedBackDateView.setText(data.feedback.getCreateDate());
        customerNameView.setText(data.customer.getCustomerName());
        // A null customer code shows as an empty cell instead of keeping text from a previously
        // bound item.
        if (data.customer.getCustomerCode() != null) {
            customerCodeView.setText(data.customer.getCustomerCode());
        } else {
            customerCodeView.setText("");
        }

        // The raw type is passed through getParamValue before display.
        feedBackTypeView.setText(data.feedback.getParamValue(data.feedback.getType()));
        // Feedback counts as finished only with status 1 and a non-empty done date, and the box is
        // then checked and locked. Any other case, such as status 1 with no done date, leaves it
        // unchecked and clickable.
        if (data.feedback.getStatus() == 1 && !StringUtils.isNullOrEmpty(data.feedback.getDoneDateText())) {
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
        } else {
            checkBox.setChecked(false);
            checkBox.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == checkBox) {
            if (listener != null) {
                // The fragment receives the checkbox itself, not the row or the bound note.
                listener.onClick(v);
            }
        }

    }
}
