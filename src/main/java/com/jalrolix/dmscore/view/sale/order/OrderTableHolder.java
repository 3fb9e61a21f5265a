/*
 * Wraps one order table layout: the constructor looks up the row-number and two code text views,
 * the content table and the header inside the given root view, and keeps them for later calls.
 * updateRow then fills those views for one row, and setHeaderVisibility shows or hides the header.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.kirin.R;

public class OrderTableHolder {
    Context context;
    View rootView;

    TextView sttView;
    TextView mmhView;
    TextView tmhView;

    TableLayout contentTable;
    LinearLayout headerLayout;

    public OrderTableHolder(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;

        // Each lookup is cast straight to its widget type, so the layout behind rootView must hold
        // these ids with these types.
        this.sttView =(TextView) rootView.findViewById(R.id.tvSTT);
        this.mmhView =(TextView) this.rootView.findViewById(R.id.tvMMH);
        this.tmhView =(TextView) this.rootView.findViewById(R.id.tvTMH);
        this.contentTable =(TableLayout) this.rootView.findViewById(R.id.tbContent);
        headerLayout =(LinearLayout) this.rootView.findViewById(R.id.header);
    }

    public void updateRow(int row, OrderDetail item, boolean view){
        //tbContent row bg
        if (!view){
            // Only in edit mode (view false) does the whole content table get the row selector
            // background.
            contentTable.setBackgroundResource(R.drawable.table_row_selector);
        }
        // The row index is shown as given, so 3 is shown as "3".
        this.sttView.setText(String.valueOf(row));

        // The item argument is not read here; both code columns get fixed text.
        mmhView.setText("xx");
        tmhView.setText("dd");
    }

    public void setHeaderVisibility(int visitbility){
        headerLayout.setVisibility(visitbility);
    }
}
