/*
 * Shows one row of a stock list for a product. The constructor inflates the row layout through
 * TableRowView, stores the row listener and looks up five text views. bindProduct fills them with
 * the row number, code, name, quantity and creation date. The focus, touch and date-set callbacks
 * do nothing, and onTouch returns false, so touches are not consumed.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.app.DatePickerDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.RemainProduct;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

/**
 * Hien thi 1 dong ds san pham ton kho ngay
 *
 * @description: Hien thi 1dong thong ke tồn kho ngày
 */
public class RemainProductBeforeRow extends TableRowView implements
        android.view.View.OnFocusChangeListener, View.OnTouchListener,
        DatePickerDialog.OnDateSetListener {
    private GlobalBaseActivity activity;
    /**
     * Keeps the product from the last bindProduct call.
     */
    private RemainProduct currentProduct;
    private TextView rowSttView;
    public TextView mmhRemainView;
    public TextView tmhRemainView;
    public TextView productCountView;
    public TextView createDateView;

    /**
     * Khoi tao ban dau
     *
     * @param act
     * @param del
     */
    public RemainProductBeforeRow(GlobalBaseActivity act, RowListener del) {
        super(act, R.layout.remain_product_befor_row);
        setListener(del);
        rowSttView = (TextView) findViewById(R.id.tvSTTRemainBefor);
        mmhRemainView = (TextView) findViewById(R.id.tvMMHRemainBefor);
        tmhRemainView = (TextView) findViewById(R.id.tvTMHRemainBefor);
        productCountView = (TextView) findViewById(R.id.tvNumberProductRemain);
        createDateView = (TextView) findViewById(R.id.tvCreateDateRemain);
    }

    /**
     * Bind du lieu vao row
     *
     * @param position
     * @param product
     * @return: void
     */
    public void bindProduct(int position, RemainProduct product) {
        currentProduct = product;

        // The number is shown exactly as passed, so the caller supplies the numbering base.
        rowSttView.setText("" + position);
        mmhRemainView.setText(product.getProductCode());
        // A name containing "@@@@" shows only the part before the first separator: "Milk@@@@1L"
        // shows "Milk".
        if (product.getProductName().contains("@@@@")) {
            String[] strs = product.getProductName().split("@@@@");
            tmhRemainView.setText(strs[0]);
        } else {
            tmhRemainView.setText(product.getProductName());
        }
        productCountView.setText(String.valueOf(product.getQuantity()));
        // A null or empty createDate shows an empty cell instead of calling getCreateDateText.
        if (!StringUtils.isNullOrEmpty(product.createDate)) {
            createDateView.setText(product.getCreateDateText());
        } else {
            createDateView.setText("");
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {

    }


}
