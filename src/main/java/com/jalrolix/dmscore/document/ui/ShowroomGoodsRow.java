/*
 * A table row for one showroom goods entry. The constructor inflates the row layout straight into
 * this TableRow and keeps references to its number, code and name cells and its two check boxes.
 * bindGoods fills only the three text cells; the public check boxes are left for callers.
 */
package com.jalrolix.dmscore.document.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ShowroomGoodsItem;
import com.jalrolix.kirin.R;

public class ShowroomGoodsRow extends TableRow {
    public View rowView;
    public TextView sttView;
    public TextView goodsCodeView;
    public TextView goodsNameView;
    public CheckBox passCheck;
    public CheckBox failedCheck;

    public ShowroomGoodsRow(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout to the row, so the returned rowView is this row
        // itself.
        rowView = inflater.inflate(R.layout.layout_showroom_goods_row, this);

        sttView = (TextView)rowView.findViewById(R.id.tvSTT);
        goodsCodeView = (TextView)rowView.findViewById(R.id.tvGoodsCode);
        goodsNameView = (TextView)rowView.findViewById(R.id.tvGoodsName);
        passCheck = (CheckBox)rowView.findViewById(R.id.cbPass);
        failedCheck = (CheckBox)rowView.findViewById(R.id.cbFailed);
    }

    /**
     * order is the 1-based row number the fragment passes in; goods supplies code and name.
     */
    public void bindGoods(int order, ShowroomGoodsItem goods) {
        sttView.setText(String.valueOf(order));
        goodsCodeView.setText(goods.code);
        goodsNameView.setText(goods.name);
    }
}
