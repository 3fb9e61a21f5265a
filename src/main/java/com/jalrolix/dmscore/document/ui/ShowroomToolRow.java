/*
 * A table row for one showroom tool. The constructor inflates the row layout straight into this
 * TableRow and keeps its number, code and name cells and two check boxes. bindTool fills the three
 * text cells. toolCodeView is public so the fragment can attach its click listener.
 */
package com.jalrolix.dmscore.document.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ShowroomToolItem;
import com.jalrolix.kirin.R;

public class ShowroomToolRow extends TableRow {
    private View rowView;
    TextView sttView;
    public TextView toolCodeView;
    TextView toolNameView;
    CheckBox passCheck;
    CheckBox failedCheck;

    public ShowroomToolRow(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root the layout is attached to the row, so rowView is this row.
        rowView = inflater.inflate(R.layout.layout_showroom_tool_row, this);

        sttView = (TextView)rowView.findViewById(R.id.tvSTT);
        toolCodeView = (TextView)rowView.findViewById(R.id.tvToolCode);
        toolNameView = (TextView)rowView.findViewById(R.id.tvToolName);
        passCheck = (CheckBox)rowView.findViewById(R.id.cbPass);
        failedCheck = (CheckBox)rowView.findViewById(R.id.cbFailed);
    }

    /**
     * order is the 1-based number the fragment passes; tool supplies the code and name shown.
     */
    public void bindTool(int order, ShowroomToolItem tool) {
        sttView.setText(String.valueOf(order));
        toolCodeView.setText(tool.code);
        toolNameView.setText(tool.name);
    }
}
