/*
 * Table row for one key shop on the list screen. It shows a running number, the code, the name,
 * the cycle dates reformatted to day/month/year, and the description. Tapping the code cell sends
 * action 492 with the bound record to the RowListener, which opens the detail dialog.
 */
package com.jalrolix.dmscore.keyshop.report;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.DataRecord;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class KeyShopRow extends TableRowView implements View.OnClickListener {
    private TextView sttText;
    private TextView codeText;
    private TextView nameText;
    private TextView fromCycleText;
    private TextView toCycleText;
    private TextView contentText;

    /**
     * Record from the last bindKeyShop call; it is the payload of action 492 and stays null in an
     * unbound row such as the header.
     */
    DataRecord keyShop;

    public KeyShopRow(Context context, RowListener listener) {
        super(context, R.layout.layout_keyshop_row);
        setOnClickListener(this);
        setListener(listener);

        sttText = (TextView) findViewById(R.id.tvSTT);
        codeText = (TextView) findViewById(R.id.tvKeyshopCode);
        // The code cell gets its own click listener, so it alone raises the detail action.
        codeText.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.tvKeyshopName);
        fromCycleText = (TextView) findViewById(R.id.tvFromCycle);
        toCycleText = (TextView) findViewById(R.id.tvToCycle);
        contentText = (TextView) findViewById(R.id.tvContent);
    }

    /**
     * stt is supplied by the caller, which continues the numbering across pages.
     */
    public void bindKeyShop(DataRecord keyShopRecord, int stt) {
        keyShop = keyShopRecord;
        sttText.setText("" + stt);
        codeText.setText(keyShopRecord.ksCode);
        nameText.setText(keyShopRecord.name);
        fromCycleText.setText(DateUtils.convertFormat(keyShopRecord.fromDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        toCycleText.setText(DateUtils.convertFormat(keyShopRecord.toDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        contentText.setText(keyShopRecord.description);
    }

    @Override
    public void onClick(View view) {
        // The whole row also sends its clicks here, but only clicks on the code cell are acted on.
        if (view == codeText) {
            // 492: open the key shop detail dialog
            listener.onRowAction(492, null, keyShop);
        }
    }
}
