/*
 * One table row for a display programme. bind stores the programme and writes its fields into
 * seven text views, and a tap on the code sends action 89 with that programme to the row listener.
 * hideFields blanks the row by hiding every column.
 */
package com.jalrolix.dmscore.document.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class DisplayPromotionRowView extends TableRowView implements View.OnClickListener {

    public static final int VIEW_TYPE = 1;
    TextView sttText;
    TextView codeText;
    TextView nameText;
    TextView dateStartText;
    TextView dateEndText;
    TextView typeText;
    TextView quantityText;
    /**
     * The programme from the last bind, which is what a code click reports; a click before bind
     * sends null.
     */
    DisplayProgram program;

    public DisplayPromotionRowView(Context context, RowListener listener) {
        super(context, R.layout.layout_display_promotion_row);
        // Stored in the inherited listener field, which onClick reads.
        this.listener = listener;

        sttText = (TextView) findViewById(R.id.tvDisplayPromotionSTT);
        codeText = (TextView) findViewById(R.id.tvDisplayPromotionCode);
        this.nameText = (TextView) findViewById(R.id.tvDisplayPromotionName);
        this.dateStartText = (TextView) findViewById(R.id.tvDisplayPromotionDateStart);
        this.dateEndText = (TextView) findViewById(R.id.tvDisplayPromotionDateEnd);
        typeText = (TextView) findViewById(R.id.tvDisplayPromotionType);
        quantityText = (TextView) findViewById(R.id.tvDisplayPromotionQuantity);
        codeText.setOnClickListener(this);
   }

    public void bind(int stt, DisplayProgram data) {
        program = data;
        sttText.setText(""+stt);
        codeText.setText(data.code);
        nameText.setText(data.name);
        dateStartText.setText(data.fromDate);
        dateEndText.setText(data.toDate);
        typeText.setText(data.type);
        // The quantity is turned into text by concatenation, with no number formatting.
        quantityText.setText(""+data.quantity);
    }

    public void hideFields() {
        sttText.setVisibility(GONE);
        codeText.setVisibility(GONE);
        nameText.setVisibility(GONE);
        dateStartText.setVisibility(GONE);
        dateEndText.setVisibility(GONE);
        typeText.setVisibility(GONE);
        quantityText.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The base class gets every click first; only the code view then triggers the row action.
        super.onClick(v);
        // 89: the programme's detail
        if (v == codeText) {
            listener.onRowAction(89, v, program);
        }
    }
}
