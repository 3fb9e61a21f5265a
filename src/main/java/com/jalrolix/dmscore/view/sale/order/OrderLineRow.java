/*
 * Shows one line of the order's promotion grid and turns user input back into the line's data. The
 * constructor finds the cells, registers them with ViewAccessController and attaches this row as
 * text watcher and click listener. bindWithOptions links the row and its OrderLine, then one of
 * three binders fills the cells by rowMode. Edits, taps and focus gains come back through
 * afterTextChanged, onClick and onFocusChange, which update detail or promotion and report numeric
 * event codes to actionListener. currentRow, actionType and suppressTextWatcher are shared between
 * the binders and these callbacks. The promotion's isActiveFlag is also shared across every line
 * that holds the same promotion.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One table row for the sale-order promotion grid. bindWithOptions picks a layout by rowMode: 0 is
 * an order line, 1/2/4/5/7/8/11 a promotion line, 3/6/9/10 a simple line. Other rowModes leave the
 * row unbound.
 */
public class OrderLineRow extends TableRowView implements
        View.OnClickListener, TextWatcher, Serializable, View.OnFocusChangeListener {
    /**
     * Receives every event code this row sends. It is set through setActionListener, which must
     * happen before bind because binding writes totalEdit while the watcher is attached.
     */
    protected ItemClickListener actionListener;
    /**
     * serryVersionUID
     */
    private static final long serialVersionUID = 1L;

    // cac thong tin ve san pham
    /**
     * stt
     */
    TextView sttView;
    /**
     * mã sp
     */
    TextView productCodeView;
    /**
     * số lượng tồn kho thực tế
     */
    TextView remainStockActualView;
    /**
     * Tên sản phẩm
     */
    TextView productNameView;
    /**
     * Số lượng đơn hàng
     */
    EditText totalEdit;
    /**
     * Chiết khấu
     */
    TextView discountView;
    /**
     * Tên CTHTTM
     */
    TextView promoView;
    /**
     * Đã nhận myMH
     */
    public EditText quantityReceivedEdit;
    /**
     * Tồn kho khả dụng
     */
    TextView remainStockView;
    /**
     * Tối đa MHBH
     */
    private TextView maxFreeView;
    /**
     * Phát sinh MHTM
     */
    private TextView maxReceivedView;
    /**
     * Action icon
     */
    ImageView actionIcon;
    /**
     * Layout action on row
     */
    LinearLayout actionLayout;
    /**
     * Layout tổng đơn hàng
     */
    private LinearLayout totalLayout;

    /**
     * layout số lượng đã nhận
     */
    private LinearLayout quantityReceivedLayout;

    /**
     * Constructor for table row
     */
    public OrderLineRow(Context context, boolean hasCheckBox) {
        // Without a checkbox, tvDiscount is passed to the base class as an extra cell id. With a
        // checkbox, null is passed instead.
        super(context, R.layout.order_promotion_row, hasCheckBox ? null
				: new int[]{R.id.tvDiscount});
        // Kept so onClick can hide the keyboard through the hosting GlobalBaseActivity. The cast
        // there fails unless the row was built with that activity as its context.
        this.context2 = context;

        // The product code and promotion cells are set up through the access controller below. The
        // remaining cells are plain lookups.
        sttView = (TextView) this.findViewById(R.id.tvSTT);

        // The product code cell is set up through the access controller under the product-detail
        // action code, so its shown state and click wiring follow that code.
        productCodeView = (TextView)ViewAccessController.getInstance().setupHiddenView(this, R.id.tvProductCode, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_CHITIETSP);
        // Taps on the product code go to onClick, which reports event 0 with the bound line.
        ViewAccessController.getInstance().bindClickListener(productCodeView, this);

        maxFreeView = (TextView) findViewById(R.id.tvMaxQuantityFree);
        remainStockView = (TextView) findViewById(R.id.tvRemaindStockFormat);
        remainStockActualView = (TextView) findViewById(R.id.tvRemaindStockFormatActual);
        productNameView = (TextView) findViewById(R.id.tvProductName);
        totalEdit = (EditText) findViewById(R.id.etTotal);
        // This watcher and the one on quantityReceivedEdit below are both this row, so
        // afterTextChanged tells the two edits apart itself.
        totalEdit.addTextChangedListener(this);
        discountView = (TextView) findViewById(R.id.tvDiscount);
        promoView = (TextView)ViewAccessController.getInstance().setupHiddenView(this, R.id.tvPromo, AccessCodes.ActionCode.NVBH_BANHANG_DATHANG_HTTM);
        // Taps on the promotion cell report event 1. Status 2 and the simple rows remove this
        // listener when they bind.
        ViewAccessController.getInstance().bindClickListener(promoView, this);

        actionIcon = (ImageView) this.findViewById(R.id.ivActionRow);
		// Both the icon and its layout are registered under the delete-product code. Only the
		// layout gets the click listener, so taps are handled through actionLayout.
		ViewAccessController.getInstance().setupHiddenView(this, R.id.ivActionRow, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_XOA_SP);
        actionLayout = (LinearLayout) this.findViewById(R.id.llActionRow);
		ViewAccessController.getInstance().setupHiddenView(this, R.id.llActionRow, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_XOA_SP);
		ViewAccessController.getInstance().bindClickListener(actionLayout, this);
        // totalLayout is the merge target for the quantity cells in bindOrderRow, bindPromoRow and
        // showHeaderTitles.
        totalLayout = (LinearLayout) this.findViewById(R.id.llTotal);

        quantityReceivedEdit = (EditText) findViewById(R.id.etQuantityReceived);
        quantityReceivedEdit.addTextChangedListener(this);
        maxReceivedView = (TextView) findViewById(R.id.tvMaxQuantityReceived);
        // quantityReceivedLayout is only used as a header merge target in showHeaderTitles.
        quantityReceivedLayout = (LinearLayout) this
                .findViewById(R.id.llQuantityReceived);
        // At admin level the two edits take no typed input. A tap or a gained focus fires event
        // 408 instead, so the listener can open its own input.
        if (GlobalInfo.getInstance().isAdminLevel()) {
            totalEdit.setInputType(InputType.TYPE_NULL);
            totalEdit.setOnClickListener(this);
            totalEdit.setOnFocusChangeListener(this);
            quantityReceivedEdit.setInputType(InputType.TYPE_NULL);
            quantityReceivedEdit.setOnClickListener(this);
            quantityReceivedEdit.setOnFocusChangeListener(this);
            quantityReceivedEdit.setInputType(InputType.TYPE_NULL);

        }
    }

    /**
     * bind data vao row
     */
    private void bindOrderRow(OrderLine data, boolean touchScreenSupport) {

        // The displayed number is 1-based: index 0 shows as 1.
        setIntText(sttView, data.index + 1);
        setTextValue(productCodeView, data.productCode);
        // neu k lay dc ten dong thi in ra fullname
        setTextValue(productNameView, data.productName);
        // A null or empty short name is replaced by fallbackName.
        if (StringUtils.isNullOrEmpty(data.productName)) {
            setTextValue(productNameView, data.fallbackName);
        }
        setTextValue(remainStockView, data.remainStock);
        setTextValue(remainStockActualView, data.remainStockActual);
        OrderDetail orderDetail = data.detail;
        // Status 0 is an editable order line. Any other status shows read-only totals and a delete
        // action further down.
        if (data.status == 0) {
            // rowType 1 is a purchase line. Its typed quantity is capped at seven characters and
            // its received-promotion cells come from data.promotion.
            if (data.rowType == 1) {
                // row mua
                DialogUtils.setMaxLength(totalEdit, 7);


                // Admin level sets input type to none again, in the same way as the constructor.
                if (GlobalInfo.getInstance().isAdminLevel()) {
                    totalEdit.setInputType(InputType.TYPE_NULL);
                }
                // The quantity is cast to int before formatting, so any fraction is dropped. For
                // example, 12.7 is shown as the format of 12.
                setTextValue(
                        totalEdit,
                        DialogUtils.formatQuantity((int) data.detail.quantity,
                                data.decimalPlaces));
                setTextValue(
                        maxFreeView,
                        DialogUtils.formatQuantity(data.detail.maxQuantityFree,
                                data.decimalPlaces));
                setTextValue(remainStockView, data.remainStock);
                setTextValue(remainStockActualView, data.remainStockActual);

                SaleOrderPromotion opr = data.promotion;
                // A line with no promotion, or one whose promotion was already shown once, hides
                // the received-quantity edit.
                if (opr == null || opr.isActiveFlag ) {
                    setTextValue(maxReceivedView, "");
                    quantityReceivedEdit.setVisibility(View.GONE);
                } else {
                    setTextValue(quantityReceivedEdit, String.valueOf(data.promotion.quantityReceived));
                    setTextValue(maxReceivedView, String.valueOf(data.promotion.quantityReceivedMax));
                }

            } else if (data.rowType == 2) {
                //row keyshop
                StringUtils.setTextSafe(totalEdit, orderDetail.getTotal());
                StringUtils.setTextSafe(maxFreeView, data.detail.limit);
                setTextValue(remainStockView, "");
                setTextValue(remainStockActualView, "");
            } else if (data.rowType == 3) {
                //row chiet khau thang
                StringUtils.setTextSafe(totalEdit, orderDetail.getTotal());
                StringUtils.setTextSafe(maxFreeView, data.detail.limit);
                setTextValue(remainStockView, "");
                setTextValue(remainStockActualView, "");

                // Whole percentages drop the fraction: 5.0 shows as "5%" and 5.5 as "5.5%".
                if ((int) data.detail.discountPercent == data.detail.discountPercent) {
                    setTextValue(discountView,
                            String.valueOf((int) data.detail.discountPercent) + "%");
                } else {
                    setTextValue(discountView,
                            String.valueOf(data.detail.discountPercent) + "%");
                }


            }

            // The max-free cell is shown again here, because a simple-row bind that used this same
            // row may have changed it.
            maxFreeView.setVisibility(View.VISIBLE);

            // editMode 1 keeps the field editable. Any other mode rewrites both quantities from
            // the detail and locks the quantity edit.
            if (data.editMode == 1) {
                setTextValue(maxFreeView, maxFreeView.getText().toString());
            } else {
                setTextValue(maxFreeView, DialogUtils.formatQuantity(data.detail.maxQuantityFree, data.decimalPlaces));
                // Detaching the watcher first stops this programmatic write from reaching
                // afterTextChanged and sending an event. The watcher is attached again before the
                // field is locked.
                totalEdit.removeTextChangedListener(this);
                setTextValue(totalEdit, DialogUtils.formatQuantity((int) data.detail.quantity, data.decimalPlaces));
                totalEdit.addTextChangedListener(this);
                totalEdit.setEnabled(false);
            }

            if (data.promotion != null) {
                // orderType must be non-null here, because equals is called on it.
                if (data.orderType.equals("SO") && data.editMode == 2) {
                    // mua tu so
                    setTextValue(maxReceivedView,
                            maxReceivedView.getText().toString());
                } else {
                    // mua tu mh
                    setTextValue(maxReceivedView, maxReceivedView.getText()
                            .toString());
                    // Outside the SO edit-mode-2 case the received quantity is shown but locked.
                    setTextValue(quantityReceivedEdit,
                            String.valueOf(data.promotion.quantityReceived));
                    quantityReceivedEdit.setEnabled(false);
                }

                // Marks the promotion as shown. A later bind of a line sharing it then takes the
                // isActiveFlag branches above.
                data.promotion.isActiveFlag = true;
            }
        } else {
            // la dong cho order khong tu dong thi cho hien thi
            SaleOrderPromotion promotion = data.promotion;
            if (promotion != null) {
                // On non-editable lines both the received cell and the max-received cell show
                // quantityReceived. For example, a promotion with 3 received shows 3 in each.
                setIntText(maxReceivedView, promotion.quantityReceived);
                setTextValue(quantityReceivedEdit,
                        String.valueOf(promotion.quantityReceived));
                quantityReceivedEdit.setEnabled(false);
            } else {
                setTextValue(maxReceivedView, "");
                // Without a promotion, the received edit is hidden and locked.
                quantityReceivedEdit.setVisibility(View.GONE);
                quantityReceivedEdit.setEnabled(false);
            }

			// The formatted quantity is shown as a merged white title cell over the total layout
			// and max-free cell, in place of the editable field.
			setTitleCell(
					DialogUtils.formatQuantity((int) data.detail.quantity, data.decimalPlaces),
					ColorUtils.getColor(R.color.WHITE), totalLayout,
					maxFreeView);
            // The typeface is reset to normal, because setTitleCell may have changed the look of
            // this cell.
            maxFreeView.setTypeface(null, Typeface.NORMAL);
        }

        // The promotion name is written plainly first. Status 2 then overwrites it with the black
        // styled version below.
        promoView.setText(data.detail.promoName);

        // Status 2 shows the promotion name in plain black and removes its click, so that
        // promotion cannot be opened from this row.
        if (data.status == 2) {
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.appendColored(data.detail.promoName,
                    ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
            CharSequence cs = builder.build();
            setTextValue(promoView, cs);
            promoView.setOnClickListener(null);
        }
        // Any non-zero status gets the delete action. An editable line only gets the change action
        // when promoStatus is 1, otherwise no icon.
        if (data.status != 0) {
            actionType = ACTION_DELETE;
            actionIcon.setVisibility(View.VISIBLE);
            actionIcon.setImageResource(R.drawable.icon_delete);
        } else {
            if (data.promoStatus == 1) {
                // Co CTKM
                actionType = ACTION_CHANGE;
                actionIcon.setVisibility(View.VISIBLE);
                actionIcon.setImageResource(R.drawable.icon_change_promotion);
            } else {
                actionIcon.setVisibility(View.GONE);
            }
        }
        // Shortage colours are only applied when touchScreenSupport is set. bind always passes
        // true.
        if (touchScreenSupport) {
            highlightShortage(data);
        }
    }

    /**
     * Bind data cho row chiet khau
     */
    private void bindPromoRow(OrderLine data) {
        // Unlike bindOrderRow, this writes the number straight to the view: index 4 shows as 5.
        sttView.setText(String.valueOf(data.index + 1));

        // The product code, name and both stock cells are merged into one caption cell. The total
        // and max-free cells are merged into one content cell.
        List<View> listViewMergeDown = new ArrayList<View>();
        List<View> listViewMergeLeft = new ArrayList<View>();

        listViewMergeDown.add(productCodeView);
        listViewMergeDown.add(productNameView);
        listViewMergeDown.add(remainStockView);
        listViewMergeDown.add(remainStockActualView);

        // A null promotion blanks and locks the received cells.
        SaleOrderPromotion opr = data.promotion;
        if (opr != null) {
            // The quantities are shown only the first time this promotion is bound. After that the
            // cells are blanked and the edit is locked.
            if (!opr.isActiveFlag){
                setTextValue(maxReceivedView,String.valueOf(opr.quantityReceivedMax));
                setTextValue(quantityReceivedEdit,String.valueOf(data.promotion.quantityReceived));
            }else {
                setTextValue(maxReceivedView, "");
                setTextValue(quantityReceivedEdit, "");
                quantityReceivedEdit.setEnabled(false);
            }
            // The flag is set whether or not the quantities were shown, so only the first line
            // bound with a given promotion ever shows them.
            data.promotion.isActiveFlag = true;

            if (data.orderType.equals("SO") && data.editMode == 2) {
                // mua tu so
                if (data.rowMode == 1 || data.rowMode == 4 || data.rowMode == 7) {
                    quantityReceivedEdit.setEnabled(false);
                }

            } else {
                quantityReceivedEdit.setEnabled(false);
            }

        } else {
            setTextValue(maxReceivedView, "");
            setTextValue(quantityReceivedEdit, "");
            quantityReceivedEdit.setEnabled(false);
        }

        String captionText = "";
        // The rowModes without a case here, 2, 5 and 8, are grouped with 1, 4 and 7 and share
        // their captions. Mode 11 has its own caption.
        switch (data.rowMode) {
            case 1:
            case 2:
                captionText = StringUtils.getString(R.string.TEXT_TITLE_PROMOTIOIN_ORDER);
                break;
            case 4:
            case 5:
                captionText = StringUtils.getString(R.string.TEXT_TITLE_PROMOTIOIN_ACCUMULATION);
                //them thong tin so san
                if (data.detail.payingAmount > 0) {
                    captionText += " " + StringUtils.getString(R.string.PAYING_ORDER)
                            + " " + data.detail.payingAmount;
                }
                break;
            case 7:
            case 8:
                captionText = StringUtils.getString(R.string.TEXT_TITLE_PROMOTIOIN_NEW_OPEN);
                break;
            case 11:
                //row LCTT
                captionText = StringUtils.getString(R.string.TEXT_TITLE_PROMOTIOIN_KEYSHOP);
                break;

            default:
                break;
        }
        setCellTexts(captionText, true,
                listViewMergeDown.toArray(new View[0]));


        String contentText = "";
        // Only modes 1, 4, 7 and 11 get content text. Mode 4 also shows the remaining amount, for
        // example "200(<remain>: 50,000)" in money format.
        switch (data.rowMode) {
            case 1:
            case 7:
            case 11:
                contentText = StringUtils.formatDouble(data.detail.getTotal());
                break;

            case 4:
                contentText = StringUtils.formatDouble(data.detail.getTotal()) + "("
                        + StringUtils.getString(R.string.TEXT_REMAIN_AMOUNT)
                        + ": " + StringUtils.formatMoney(
                        data.remainAmount) + ")";
                break;
            default:
                break;
        }
        // The keyshop row (11) writes the value into the real total edit and max-free cell instead
        // of a merged cell, so afterTextChanged can still see it.
        if (data.rowMode != 11) {
            listViewMergeLeft.add(totalLayout);
            listViewMergeLeft.add(maxFreeView);
            setCellTexts(contentText, true, listViewMergeLeft.toArray(new View[0]));
        } else {
            setTextValue(totalEdit, contentText);
            setTextValue(maxFreeView, contentText);
            // listViewMergeLeft is still empty in this branch, so no view is merged.
            setCellTexts("", true, listViewMergeLeft.toArray(new View[0]));
        }

        // This binder writes a space before the percent sign, "5 %", where bindOrderRow writes
        // "5%". A zero or negative percent leaves the cell blank.
        if (data.detail.discountPercent > 0) {
            if ((int) data.detail.discountPercent == data.detail.discountPercent) {
                setTextValue(discountView,
                        String.valueOf((int) data.detail.discountPercent) + " %");
            } else {
                setTextValue(discountView,
                        String.valueOf(data.detail.discountPercent) + " %");
            }
        } else {
            setTextValue(discountView, "");
        }

        promoView.setText(data.detail.promoName);
        // neu la dong chiet khau
        if (data.refreshFlag) {

            actionIcon.setImageResource(R.drawable.icon_refresh);
            actionIcon.setVisibility(View.VISIBLE);

            actionType = ACTION_REFRESH;
        } else {

            if (data.removeFlag) {

                actionType = ACTION_REMOVE;
                actionIcon.setVisibility(View.VISIBLE);

                actionIcon.setImageResource(R.drawable.icon_delete);
            } else {

                // The icon stays visible with no image, and actionType keeps whatever value it
                // already had.
                actionIcon.setVisibility(View.VISIBLE);
                actionIcon.setImageDrawable(null);
            }

        }
    }

    /**
     * Bind data cho cac row o che do 3, 6, 9, 10
     */
    private void bindSimpleRow(OrderLine data, boolean touchScreenSupport) {

        // The sequence number cell is not written in this binder.
        productCodeView.setText(data.productCode);

        productNameView.setText(data.productName);
        // neu k lay dc ten dong thi in ra fullname
        if (StringUtils.isNullOrEmpty(data.productName)) {
            productNameView.setText(data.fallbackName);
        }

        DialogUtils.setMaxLength(totalEdit, 7);


        if (GlobalInfo.getInstance().isAdminLevel()) {
            totalEdit.setInputType(InputType.TYPE_NULL);

        }
        // The watcher is still attached when this text is written. For rowModes 3, 6 and 9 the
        // write reaches afterTextChanged and reports 18, 29 or 33 if the parsed quantity differs
        // from detail. rowMode 10 reports nothing.
        totalEdit.setText(DialogUtils.formatQuantity((int) data.detail.quantity, data.decimalPlaces));
        maxFreeView.setText(DialogUtils.formatQuantity(data.detail.maxQuantityFree, data.decimalPlaces));
        maxFreeView.setVisibility(View.VISIBLE);
        quantityReceivedEdit.setEnabled(false);
        // Both received cells are locked before any branch runs. Only their texts change below.
        maxReceivedView.setEnabled(false);

        // In edit mode the maximum free quantity is wrapped in parentheses, for example "(12)".
        // Otherwise the plain number is shown and the quantity edit is locked.
        if (data.editMode == 1) {
            // edit mode
            maxFreeView.setText("(" + maxFreeView.getText().toString() + ")");
        } else {
            maxFreeView.setText(DialogUtils.formatQuantity(data.detail.maxQuantityFree, data.decimalPlaces));
            totalEdit.setEnabled(false);
        }

        // Simple rows never show a discount or promotion name, and their promotion cell cannot be
        // tapped.
        setTextValue(discountView, "");
        promoView.setText("");
        promoView.setOnClickListener(null);

        remainStockView.setText(data.remainStock);
        remainStockActualView.setText(data.remainStockActual);

        if (data.promotion != null) {
            // orderType must be non-null here, as in the other binders.
            if (data.orderType.equals("SO") && data.editMode == 2) {
                // mua tu so
                maxReceivedView.setText(maxReceivedView.getText().toString());
            } else {
                maxReceivedView.setText(String.valueOf(data.promotion.quantityReceivedMax));
                quantityReceivedEdit.setText(String.valueOf(data.promotion.quantityReceived));
                quantityReceivedEdit.setEnabled(false);
            }
        } else {
            maxReceivedView.setText("");
            quantityReceivedEdit.setText("");
            quantityReceivedEdit.setEnabled(false);
        }

        // Same rule as the editable branch of bindOrderRow: a positive promotion status shows the
        // change icon, and a tap then sends event 4.
        if (data.promoStatus == 1) {
            // Co CTKM
            actionType = ACTION_CHANGE;
            actionIcon.setVisibility(View.VISIBLE);
            actionIcon.setImageResource(R.drawable.icon_change_promotion);
        } else {
            actionIcon.setVisibility(View.GONE);
        }
        if (touchScreenSupport) {
            highlightShortage(data);
        }
    }

    /**
     * This applies one warning colour to all text cells, including the code and promotion cells
     * that normally have their own colour.
     */
    private void applyTextColor(int color) {

        // promoView and productCodeView get the warning colour along with everything else. The
        // default branch of highlightShortage sets them back separately.
        DialogUtils.setTextColors(color, sttView, productCodeView, productNameView, totalEdit,
                discountView, remainStockView, remainStockActualView, promoView, maxFreeView);
    }

    /**
     * This holds the kind of action on the row icon. onClick routes a tap on actionLayout by it.
     * While it is -1, taps send nothing.
     */
    int ACTION_DELETE = 0;
    int ACTION_CHANGE = 1;
    int ACTION_REFRESH = 2;
    int ACTION_REMOVE = 3;
    int actionType = -1;

    Context context2;
    /**
     * Set just before the row writes totalEdit itself. The next text change then only clears it
     * and fires no event, which avoids looping back into the listener.
     */
    boolean suppressTextWatcher = false;

    /**
     * Only lines with a positive quantity are coloured. Red means nothing is left (maxAmount <=
     * 0). Orange means the linked line wants more than maxAmount. Otherwise the default colours
     * are restored.
     */
    public void highlightShortage(OrderLine data) {

        // A zero or negative quantity leaves the colours from an earlier bind unchanged. For
        // example, with maxAmount 5 and a linked line of quantity 8, this line turns orange. With
        // maxAmount 0, it turns red.
        if (data.detail.quantity > 0) {

            if (data.maxAmount <= 0) {
                // su dung den
                applyTextColor(ColorUtils.getColor(R.color.RED));
            } else {
                if (data.linkedRow != null
                        && data.linkedRow.detail.quantity > data.maxAmount) {
                    // vuot qua so luong cho phep cua row khong dong
                    applyTextColor(ColorUtils.getColor(R.color.OGRANGE));
                } else {
                    // cac mau mac dinh
                    DialogUtils.setTextColors(
                            ColorUtils.getColor(R.color.TITLE_LIGHT_BLACK_COLOR),
                            sttView,
                            productNameView, totalEdit, discountView, remainStockView,
                            remainStockActualView, maxFreeView);
                    DialogUtils.setTextColors(
                            ColorUtils.getColor(R.color.COLOR_LOCATION_NAME),
                            productCodeView, promoView);
                }
            }
        }
    }

    /**
     * show header promotion
     */
    public void showHeaderTitles() {
        // total quantity
        setCellTexts(
                StringUtils
                        .getString(R.string.TEXT_HEADER_TABLE_RESULT_TOTAL),
                true, this.totalLayout, maxFreeView);
        // số lượng nhận
        setCellTexts(StringUtils.getString(R.string.TEXT_SLOT_PROMOTION), true,
                this.quantityReceivedLayout,
                maxReceivedView);
    }

    public void setActionListener(ItemClickListener lis) {
        actionListener = lis;
    }

    /**
     * Bind object to row, default is touchScreenSupport = yes
     *
     * @param data
     */
    public void bind(OrderLine data) {
        // Always passes true, so bind applies shortage colours wherever the binder supports them.
        bindWithOptions(data, true);
    }

    /**
     * Bind object to row
     *
     * @param data
     */
    public void bindWithOptions(OrderLine data, boolean touchScreenSupport) {
        // This gives the row and its data a two-way link, so the listener can reach this view from
        // the OrderLine.
        currentRow = data;
        data.rowView = this;
        // currentRow and rowView are already set, so a rowMode outside the listed values still
        // links row and line but changes no cell.
        switch (data.rowMode) {
            case 0:
                bindOrderRow(data, touchScreenSupport);
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 7:
            case 8:
            case 11:
                bindPromoRow(data);
                break;
            case 3:
            case 6:
            case 9:
            case 10:
                bindSimpleRow(data, touchScreenSupport);
                break;
            default:
                break;
        }

    }



    /**
     * Row chua data
     */
    OrderLine currentRow;

    public void refreshIndex() {
        // Must only run after a bind, because currentRow starts out null.
        sttView.setText(String.valueOf(currentRow.index + 1));
    }

    /**
     * Reset quantity free
     */
    public void refreshQuantityFree() {
        // The max-free cell is reset to the line's current quantity, not to detail.maxQuantityFree.
        maxFreeView.setText(DialogUtils.formatQuantity((int) currentRow.detail.quantity, currentRow.decimalPlaces));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both edits share this watcher, so the two are told apart by comparing Editable
        // instances.
        if (s == totalEdit.getEditableText()) {
            // row nhap theo gia tri: row mode 1, hoac row mua loai 2, 3
            if (currentRow != null && (currentRow.rowMode == 1
                    || (currentRow.rowMode == 0 && (currentRow.rowType == 2 || currentRow.rowType == 3)))) {
                // Empty text counts as 0.
                double qtt = 0;
                if (totalEdit.getText().toString().length() > 0) {
                    qtt = StringUtils.parseDouble(this.totalEdit.getText().toString());
                }

                // don't want to call back when set text via code
                if (suppressTextWatcher) {
                    suppressTextWatcher = false;
                } else {
                    // neu du lieu nhap vao lon hon so luong cho
                    // phep mua thi hien thi so luong cho phep
                    currentRow.savedValue = currentRow.detail.getTotal();
                    // For example, with limit 100 and 150 typed, the flag is set before setText
                    // because setText re-enters this method at once. The nested call only clears
                    // the flag, the total becomes 100, and event 17 is reported once from the
                    // outer call.
                    if (qtt > currentRow.detail.limit) {
                        suppressTextWatcher = true;
                        totalEdit.setText(StringUtils.formatDouble(currentRow.detail.limit));
                        currentRow.detail.setTotal(currentRow.detail.limit);
                    } else {
                        currentRow.detail.setTotal(qtt);
                    }

                    // actionListener must already be set. It is not null-checked here or on the
                    // focus and quantity events below.
                    actionListener.onItemAction(17, this, currentRow);
                }
            } else {
                // Empty text, a thrown conversion or a null currentRow all leave parsed as a new
                // ConvertResult.
                DialogUtils.ConvertResult parsed = new DialogUtils.ConvertResult();
                if (totalEdit.getText().toString().length() > 0) {
                    try {
                        if (currentRow != null) {
                            parsed = DialogUtils.convertQuantity(totalEdit.getText().toString(), currentRow.decimalPlaces);
                        }
                    } catch (Exception e) {
                        DebugLog.errorStackTrace("", e);
                    }
                }

                // chi bao thay doi khi so luong khac voi gia tri hien tai
                if (currentRow != null && currentRow.detail != null
                        && (parsed.packageQuantity != currentRow.detail.quantityPackage
                        || parsed.retailQuantity != currentRow.detail.quantityRetail)) {
                    Bundle data = new Bundle();
                    data.putInt("indexParent", currentRow.index);
                    data.putInt("indexChild", currentRow.childIndex);
                    data.putSerializable("value", currentRow);
                    // The row itself goes into the Bundle as a Serializable, which is why the
                    // class implements Serializable.
                    data.putSerializable("tableRow", this);
                    // Event codes by rowMode: 0 sends 13, 3 sends 18, 6 sends 29 and 9 sends 33.
                    // Other modes send nothing.
                    switch (currentRow.rowMode) {
                        case 0:
                            actionListener.onItemAction(13, this, data);
                            break;
                        case 3:
                            actionListener.onItemAction(18, this, data);
                            break;
                        case 6:
                            actionListener.onItemAction(29, this, data);
                            break;
                        case 9:
                            actionListener.onItemAction(33, this, data);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (s == quantityReceivedEdit.getEditableText()) {
            // Empty text counts as 0 received.
            int SlrQtty = 0;
            if (quantityReceivedEdit.getText().toString().length() > 0) {
                try {

                    SlrQtty = Integer.valueOf(quantityReceivedEdit.getText().toString());
                } catch (Exception e) {
                    // gia tri khong doc duoc thi coi nhu vuot toi da
                    DebugLog.errorStackTrace("", e);
                    // Text that cannot be read counts as one over the maximum. The check below
                    // then clamps it to the maximum.
                    SlrQtty = currentRow.promotion.quantityReceivedMax + 1;
                }
            }

            // rang buoc dữ liệu nhập
            if (currentRow != null && currentRow.promotion != null
                    && SlrQtty != currentRow.promotion.quantityReceived) {
                // For example, with a max of 5 and 9 typed, the edit is reset to "5". The nested
                // call stores 5 and reports 27, and the outer call then stores 5 and reports 27
                // again.
                int quantityMax = currentRow.promotion.quantityReceivedMax;

                // neu nhap lon hon mac dinh thi set = mac dinh
                if (SlrQtty > quantityMax) {
                    // Setting the text here re-enters this method. The value then equals the
                    // maximum, so it only continues if that differs from the stored quantity.
                    quantityReceivedEdit.setText(String.valueOf(quantityMax));
                    SlrQtty = quantityMax;
                }

                // The promotion is updated before the event, so the listener reads the new value
                // from the line in the Bundle.
                currentRow.promotion.quantityReceived = SlrQtty;


                Bundle data = new Bundle();
                data.putSerializable("data", currentRow);
                // The whole line goes to the listener under the key "data" with event 27.
                actionListener.onItemAction(27, OrderLineRow.this,
                        data);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
        // Taps on actionLayout send an event chosen by actionType: CHANGE sends 4, DELETE sends 5,
        // REFRESH sends 16 and REMOVE sends 30. While actionType is still -1, a tap matches none
        // of these and sends nothing.
        if (v == productCodeView && actionListener != null) {
            actionListener.onItemAction(0, this, currentRow);
        } else if (v == promoView && actionListener != null) {
            actionListener.onItemAction(1, this, currentRow);
        } else if (v == actionLayout && actionListener != null
                && actionType == ACTION_CHANGE) {
            actionListener.onItemAction(4, this, currentRow);
        } else if (v == actionLayout && actionListener != null
                && actionType == ACTION_DELETE) {
            actionListener.onItemAction(5, this, currentRow);
        } else if (v == this && context2 != null) {
            DialogUtils.hideKeyboard((GlobalBaseActivity) context2);
        } else if (v == actionLayout && actionListener != null
                && actionType == ACTION_REFRESH) {
            actionListener.onItemAction(16,
                    this, currentRow);
        } else if (v == actionLayout && actionListener != null
                && actionType == ACTION_REMOVE) {
            actionListener.onItemAction(30,
                    this, currentRow);
        } else if (v == quantityReceivedEdit && actionListener != null) {
            // Event 408 passes the tapped edit view itself and null data, so the listener works
            // out from the view which quantity is meant.
            actionListener.onItemAction(408, v, null);
        } else if (v == totalEdit && actionListener != null) {
            actionListener.onItemAction(408, v, null);
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only a focus gain sends event 408. Losing focus is ignored.
        if (v == totalEdit && hasFocus) {
            actionListener.onItemAction(408, v, null);
        } else if (v == quantityReceivedEdit && hasFocus) {
            actionListener.onItemAction(408, v, null);
        }
    }

}
