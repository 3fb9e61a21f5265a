/*
 * One editable product line in the order creation table, which can also be turned into a totals
 * row. The constructor inflates the layout and wires the quantity and price inputs with
 * formatting, a shared TextWatcher and focus listeners. Product code, promotion and delete icons
 * are set up through ViewAccessController. bindOrderLine stores the OrderLine and fills every
 * cell. After that, each user edit or tap becomes an itemClickListener.onItemAction call with a
 * numeric action code, and for edits a Bundle carrying the line index and the new value. The
 * listener does the recalculation and can push results back through updateAmount or another bind
 * call. bindTotals instead converts the row into a totals row.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;

/**
 * row item ở bảng danh sách mặt hàng (khi tạo order)
 */
public class OrderProductRow extends TableRowView implements View.OnClickListener, TextWatcher,
        View.OnFocusChangeListener {

    private LinearLayout priceLayout, packagePriceLayout;

    TextView sttLabel, productCodeLabel, productNameLabel, amountLabel, lineAmountLabel, discountLabel, promoOnTopLabel, promoChooseLabel;

    LinearLayout productLayout, quantityLayout, promoLayout, deleteLayout;

    ImageView deleteIcon, promoIcon;

    private TableRow rowLayout;

    EditText quantityInput, priceInput, packagePriceInput;

    /**
     * Fixed at construction. They decide whether the price inputs get listeners or are disabled.
     */
    boolean showPrice, editablePrice, editablePackagePrice;

    /**
     * Set by bindOrderLine and null until then. refreshIndex, updateAmount, the bindPromotion
     * methods and price focus changes all read it without a null check, so a line must be bound
     * first.
     */
    OrderLine orderLine;

    /**
     * Receives every action this row raises. When it is null, edits and clicks produce no event.
     */
    protected ItemClickListener itemClickListener;

    public OrderProductRow(Context context, boolean showPrice, boolean editablePrice, boolean editablePackagePrice) {
        // When prices are hidden, the price, package price, amount and discount cell ids are
        // handed to the base class.
        super(context, R.layout.order_product_row, !showPrice ? new int[]{R.id.llPrice,
                R.id.llPackagePrice, R.id.tvAmount, R.id.tvDiscountAmount} : null);

        this.showPrice = showPrice;
        this.editablePrice = editablePrice;
        this.editablePackagePrice = editablePackagePrice;
        // bind views
        sttLabel = (TextView)findViewById(R.id.tvSTT);
        productCodeLabel = (TextView)ViewAccessController.getInstance().setupView(this, R.id.tvProductCode,
                AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_CHITIETSP);
        ViewAccessController.getInstance().bindClickListener(productCodeLabel, this);
        productNameLabel = (TextView)findViewById(R.id.tvProductName);
        priceLayout = (LinearLayout)findViewById(R.id.llPrice);
        priceInput = (EditText)findViewById(R.id.etPrice);
        packagePriceLayout = (LinearLayout)findViewById(R.id.llPackagePrice);
        packagePriceInput = (EditText)findViewById(R.id.etPackagePrice);
        // Price inputs get formatting and listeners only when prices are shown. Otherwise they
        // keep their layout defaults and raise no events.
        if (this.showPrice) {
            if (editablePrice) {
                DialogUtils.applyPriceFormat(priceInput, 20);
                priceInput.addTextChangedListener(this);
                priceInput.addTextChangedListener(this);
                priceInput.setOnFocusChangeListener(this);
            } else {
                // A disabled, non-focusable input never gains focus, so it never reaches
                // onFocusChange.
                priceInput.setEnabled(false);
                priceInput.setFocusable(false);
            }
            if (editablePackagePrice) {
                DialogUtils.applyPriceFormat(packagePriceInput, 20);
                packagePriceInput.addTextChangedListener(this);
                packagePriceInput.addTextChangedListener(this);
                packagePriceInput.setOnFocusChangeListener(this);
            } else {
                packagePriceInput.setEnabled(false);
                packagePriceInput.setFocusable(false);
            }
        }
        quantityInput = (EditText)findViewById(R.id.etRealOrder);
        DialogUtils.applyQuantityFormat(quantityInput, 7);
        // The quantity input is watched whether or not prices are shown, because quantity editing
        // applies in both modes.
        quantityInput.addTextChangedListener(this);
        quantityInput.setOnFocusChangeListener(this);
        lineAmountLabel = (TextView)findViewById(R.id.tvAmount);
        discountLabel = (TextView)findViewById(R.id.tvDiscountAmount);
        promoOnTopLabel = (TextView)findViewById(R.id.tvPromotionOnTop);
        promoChooseLabel = (TextView)findViewById(R.id.tvPromotionChoose);
        promoIcon = (ImageView)ViewAccessController.getInstance().setupView(this, R.id.ivPromo,
                AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_CHITIETCTKM);
        ViewAccessController.getInstance().bindClickListener(promoIcon, this);
        promoLayout = (LinearLayout)findViewById(R.id.llPromo);
        deleteLayout = (LinearLayout)findViewById(R.id.llActionDelete);
        deleteIcon = (ImageView)ViewAccessController.getInstance().setupView(this, R.id.ivAction,
                AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_XOA_SP);
        ViewAccessController.getInstance().bindClickListener(deleteIcon, this);
        quantityLayout = (LinearLayout)findViewById(R.id.llRealOrder);

        // dung ban phim rieng: tat ban phim he thong, bat su kien click
        if (GlobalInfo.getInstance().isUseCustomKeyboard()) {
            // TYPE_NULL keeps the system keyboard from opening. The tap is instead routed to
            // onClick, which raises action 408 so the host can show its own keyboard.
            quantityInput.setInputType(InputType.TYPE_NULL);
            quantityInput.setOnClickListener(this);
            if (editablePrice && showPrice) {
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.setOnClickListener(this);
                packagePriceInput.setInputType(InputType.TYPE_NULL);
                packagePriceInput.setOnClickListener(this);
            }
        }
    }

    /**
     * @param color
     */
    private void applyColor(int color) {
        // Paints every text cell, inputs included, with one color. It is used for the stock
        // warning states in updateQuantityColor.
        setTextColorValue(color, sttLabel, productCodeLabel, productNameLabel, quantityInput,
                priceInput, packagePriceInput, lineAmountLabel, discountLabel);
    }

    /**
     * Su kien mat focus tren quantityInput thi convert so luong, neu la so thap
     * phan
     *
     * @return: void
     */
    public void normalizeQuantity() {
        // Rewriting the text fires afterTextChanged, so the text is replaced only when both
        // strings are non-empty and actually differ.
        String value = quantityInput.getText().toString();
        String normalizedValue = DialogUtils.normalizeQuantityText(value);
        if (!StringUtils.isNullOrEmpty(value) && !StringUtils.isNullOrEmpty(normalizedValue) && !value.equals(normalizedValue)) {
            setTextValue(quantityInput, normalizedValue);
        }
    }

    /**
     * available quantity of 0 or less turns the whole row red. When stock is positive but the
     * related line's quantity exceeds it, the row turns orange, e.g. available 5 with quantity 8.
     * Otherwise each cell gets its normal color. relatedLine must be non-null whenever the
     * available quantity is positive.
     */
    public void updateQuantityColor(OrderLine item) {

        long availableQuantity = item.availableQuantity;
        if (availableQuantity > 0) {
            if (item.relatedLine.detail.quantity > availableQuantity) {
                applyColor(ColorUtils.getColor(R.color.OGRANGE));
            } else {
                setTextColorRes(R.color.BLACK, quantityInput);
                setTextColorRes(R.color.COLOR_LOCATION_NAME, productCodeLabel);
                setTextColorRes(R.color.TITLE_LIGHT_BLACK_COLOR, sttLabel, productNameLabel,
                        priceInput, packagePriceInput, lineAmountLabel, discountLabel);
            }
        } else {
            applyColor(ColorUtils.getColor(R.color.RED));
        }
    }

    /**
     * Turns the row into a totals row. The label cells show the total caption, and the price
     * layouts are included only when prices are shown. The promotion and delete cells are blanked.
     * The quantity input is swapped for a plain TextView kept in amountLabel, and then the totals
     * are written.
     */
    public void bindTotals(double amount, long quantity) {
        if (showPrice) {
            setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL), sttLabel,
                    productCodeLabel,
                    productNameLabel, packagePriceLayout, priceLayout);
        } else {
            setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL), sttLabel,
                    productCodeLabel,
                    productNameLabel);
        }

        setCellTextsSimple("", promoChooseLabel, promoOnTopLabel, promoLayout, deleteLayout);
        // amountLabel is non-null only after this call. That is what lets updateAmountText also
        // write the quantity total.
        amountLabel = toTextView(quantityInput);
        if (amountLabel != null) {
            amountLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            amountLabel.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
        }

        updateAmountText(amount, quantity);
    }

    /**
     * set co cho update thong tin khong
     *
     * @return: void
     * @param bool
     */
    public void setEditable(boolean bool) {
        // Null checks let this run whatever the inflated layout contains. A disabled quantity
        // input is not normalized when it loses focus.
        if (priceInput != null) {
            priceInput.setEnabled(bool);
        }
        if (packagePriceInput != null) {
            packagePriceInput.setEnabled(bool);
        }
        if (quantityInput != null) {
            quantityInput.setEnabled(bool);
        }
    }

    /**
     * @param listener the listener to set
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * With no sub items the label loses its click handler. Otherwise it shows the first active
     * item's program code and raises action 51 when tapped. If no item is active, the text and
     * handler are left as they were.
     */
    public void bindPromotionChoice()  {

        if (orderLine.detail.subItems == null || orderLine.detail.subItems.size() == 0) {
            promoChooseLabel.setOnClickListener(null);
        } else {
            for (LinePromotion promoItem : orderLine.detail.subItems) {
                if (promoItem.isActive) {
                    promoChooseLabel.setText(promoItem.promotionProgramCode);
                    promoChooseLabel.setOnClickListener(this);
                    break;
                }
            }
        }
    }

    /**
     * Joins the codes of active on-top promotions with ", ". For example, active A, inactive B and
     * active C give "A, C". If none is active, a choose-promotion prompt is shown instead. A
     * non-empty list always makes the label clickable, which raises action 48.
     */
    public void bindPromotionOnTop()  {
        int count = ((orderLine.detail.promotionOnTopList == null) ? 0 : orderLine.detail.promotionOnTopList.size());
        if (count == 0) {
            promoOnTopLabel.setOnClickListener(null);
        } else {
            int cnt = 0;
            StringBuilder stringBuilder = new StringBuilder();
            for (LinePromotion promoItem : orderLine.detail.promotionOnTopList) {
                if (!promoItem.isActive) {
                    continue;
                }
                // cnt counts the codes already appended, so the separator goes only before the
                // second code onward.
                if (cnt <= 0) {
                    stringBuilder.append(promoItem.promotionProgramCode);
                } else {
                    stringBuilder.append(", ");
                    stringBuilder.append(promoItem.promotionProgramCode);
                }
                cnt++;
            }

            if (stringBuilder.length() > 0) {
                promoOnTopLabel.setText(stringBuilder.toString());
            } else {
                promoOnTopLabel.setText(getContext().getString(R.string.TEXT_CHOOSE_PROMOTION));
            }

            promoOnTopLabel.setOnClickListener(this);
        }
    }

    /**
     * Called after the listener recomputes the line. It also reruns the stock coloring for the
     * bound line.
     */
    public void updateAmount(double amount) {
        setNumberText(lineAmountLabel, amount);
        updateQuantityColor(orderLine);
    }

    public void bind(OrderLine line) {
        bindOrderLine(line, true);
    }

    public void bindOrderLine(OrderLine line, boolean updatePrice)  {
        this.orderLine = line;
        // The index is zero-based, so index 0 is shown as "1".
        sttLabel.setText(String.valueOf(orderLine.index + 1));
        String productCode = orderLine.productCode;
        // A positive promotionFlag marks the product code with a star, e.g. "SP01*".
        if (line.promotionFlag > 0) {
            productCode = productCode + "*";
        }
        productCodeLabel.setText(productCode);
        productNameLabel.setText(orderLine.productName);
        // price
        if (line.detail.retailPriceMissing) {
            setTextValue(priceInput, "");
        } else {
            setNumberText(priceInput, orderLine.detail.price);
        }
        if (line.detail.packagePriceMissing) {
            setTextValue(packagePriceInput, "");
        } else {
            setNumberText(packagePriceInput, orderLine.detail.packagePrice);
        }

        // Without a program code the promotion icon is blanked and stops raising action 1.
        if (StringUtils.isNullOrEmpty(orderLine.detail.programCode)) {
            promoIcon.setImageBitmap(null);
            promoIcon.setOnClickListener(null);
        } else {
            promoIcon.setOnClickListener(this);
        }
        setNumberText(lineAmountLabel, orderLine.detail.getRoundedAmount());
        // The discount is rounded with the system's promotion rounding setting before it is
        // formatted.
        double disPro = StringUtils.round(orderLine.detail.getRoundedDiscountAmount(),
                GlobalInfo.getInstance().getSysNumRoundingPromotion());
        SpannableString content = new SpannableString(StringUtils.formatAmount(disPro));
        // When discounts exist, the figure is underlined, colored and made clickable, and it
        // raises action 26.
        if (orderLine.discountList.size() > 0) {
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            if (discountLabel != null) {
                discountLabel.setOnClickListener(this);
            }
            setTextColorRes(R.color.COLOR_USER_NAME, discountLabel);
        }
        setTextValue(discountLabel, content);
        // An empty quantity is shown as "0". That text differs from the stored value, so
        // afterTextChanged reports it as action 3 if a listener is already set.
        if (!StringUtils.isNullOrEmpty(orderLine.quantity)) {
            setTextValue(quantityInput, orderLine.quantity);
        } else {
            setTextValue(quantityInput, "0");
        }

        // promotion on top
        bindPromotionOnTop();
        bindPromotionChoice();

        // Passing false skips stock coloring, e.g. when the caller recolors later through
        // updateAmount.
        if (updatePrice) {
            updateQuantityColor(line);
        }
    }

    /**
     * refresh STT
     */
    public void refreshIndex() {
        // Rewrites only the sequence number from orderLine.index, for use after the listener
        // renumbers lines.
        sttLabel.setText(String.valueOf(orderLine.index + 1));
    }

    /**
     * The amount always goes to the line amount cell. The quantity count is written only in totals
     * mode, where amountLabel exists.
     */
    public void updateAmountText(double amount, long quantity) {
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.append(StringUtils.formatAmount(amount), ColorUtils.getColor(
                R.color.BLACK), 1);
        setTextValue(lineAmountLabel, builder.build());
        if (amountLabel != null) {
            builder = new SpannableTextBuilder();
            builder.append(StringUtils.formatCount(quantity), ColorUtils.getColor(R.color.BLACK),
                    1);
            setTextValue(amountLabel, builder.build());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves all three inputs, so the source is found by comparing Editable
        // identity.
        if (quantityInput != null && s == quantityInput.getEditableText()) {
            String quantityText = "";
            if (quantityInput.getText().toString().length() > 0) {
                quantityText = quantityInput.getText().toString();
            }
            // Action 3 is raised only when the text differs from the stored quantity. The text is
            // converted with the line's convfact, and the ConvertResult is sent with the line
            // index.
            if (orderLine != null && orderLine.detail != null && !quantityText.equals(orderLine.quantity)) {
                // tinh lai so luong quantity
                DialogUtils.ConvertResult result = DialogUtils.convertQuantity(quantityText,
                        orderLine.convfact);
                Bundle data = new Bundle();
                data.putInt("indexParent", orderLine.index);
                data.putSerializable("value", result);
                if (itemClickListener != null) {
                    itemClickListener.onItemAction(3,
                            this, data);
                }
            }
        } else if (priceInput != null && s == priceInput.getEditableText()) {
            // price
            double price;
            // An empty price becomes -1.0, the same value used to represent a missing retail
            // price.
            if (StringUtils.isNullOrEmpty(priceInput.getText().toString())) {
                price = -1.0;
            } else {
                price = StringUtils.parseDouble(StringUtils.removeNumberFormat(priceInput
                        .getText().toString()));
            }
            // Action 41 fires when the parsed price differs from the stored price, or from -1 when
            // the price is missing. For example, stored 12000.0 with text "12,000" compares equal
            // and raises nothing.
            if (orderLine != null && orderLine.detail != null && ((!orderLine.detail.retailPriceMissing
                    && BigDecimal.valueOf(price).compareTo(BigDecimal.valueOf(orderLine.detail.price)) != 0)
                    || (orderLine.detail.retailPriceMissing && BigDecimal.valueOf(price).compareTo(BigDecimal.valueOf(-1.0)) != 0))) {
                Bundle data = new Bundle();
                data.putInt("indexParent", orderLine.index);
                data.putDouble("value", price);
                if (itemClickListener != null) {
                    itemClickListener.onItemAction(41, this,
                            data);
                }
            }
        } else if (packagePriceInput != null && s == packagePriceInput.getEditableText()) {
            double packagePrice;
            if (StringUtils.isNullOrEmpty(packagePriceInput.getText().toString())) {
                packagePrice = -1.0;
            } else {
                packagePrice = StringUtils.parseDouble(StringUtils
                        .removeNumberFormat(packagePriceInput.getText()
                                .toString()));
            }
            // This is the same rule for the package price, which raises action 42.
            if (orderLine != null && orderLine.detail != null && ((!orderLine.detail.packagePriceMissing
                    && BigDecimal.valueOf(packagePrice).compareTo(BigDecimal.valueOf(orderLine.detail.packagePrice)) != 0)
                    || (orderLine.detail.packagePriceMissing && BigDecimal.valueOf(packagePrice).compareTo(BigDecimal.valueOf(-1.0)) != 0))) {
                Bundle data = new Bundle();
                data.putInt("indexParent", orderLine.index);
                data.putDouble("value", packagePrice);
                if (itemClickListener != null) {
                    itemClickListener.onItemAction(42, this,
                            data);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All click actions go through the listener, so nothing happens without one.
        if (itemClickListener == null) {
            return;
        }
        // Product code taps raise 0, the promotion icon 1, delete 2, discount 26, on-top promotion
        // 48 and promotion choice 51. Each of these passes the bound OrderLine.
        if (v == productCodeLabel) {
            itemClickListener.onItemAction(0, this,
                    orderLine);
        } else if (v == promoIcon) {
            itemClickListener.onItemAction(1, this, orderLine);
        } else if (v == deleteIcon && orderLine != null) {
            itemClickListener.onItemAction(2, this, orderLine);
        } else if (discountLabel != null && v == discountLabel) {
            itemClickListener.onItemAction(26, this, orderLine);
        } else if (v == rowLayout) {
            DialogUtils.hideKeyboard((GlobalBaseActivity) context);
        } else if (v == quantityInput || v == priceInput || v == packagePriceInput) {
            // For input taps the tapped input view is passed instead of the row, with no data, so
            // the host knows which field its keyboard should fill.
            itemClickListener.onItemAction(408, v, null);
        } else if (v == promoOnTopLabel) {
            if (orderLine != null) {
                itemClickListener.onItemAction(48, this, orderLine);
            }
        } else if (v == promoChooseLabel) {
            if (orderLine != null) {
                itemClickListener.onItemAction(51, this, orderLine);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == quantityInput) {
            if (hasFocus) {
                // On focus the cursor moves to the end of the text and action 408 is raised. On
                // blur an enabled input is normalized.
                quantityInput.setSelection(quantityInput.getText().length());
                if (itemClickListener != null) {
                    itemClickListener.onItemAction(408, v, null);
                }
            } else {
                if (quantityInput.isEnabled()) {
                    normalizeQuantity();
                }
            }
        } else if (v == priceInput || v == packagePriceInput) {
            // On blur the price text is rebuilt from orderLine.detail. It therefore shows whatever
            // value the listener stored after action 41 or 42, or the earlier value if the
            // listener stored none.
            if (!hasFocus) {
                if (v == priceInput) {
                    if (orderLine.detail.retailPriceMissing) {
                        setTextValue(priceInput, "");
                    } else {
                        setNumberText(priceInput, orderLine.detail.price);
                    }
                } else {
                    if (orderLine.detail.packagePriceMissing) {
                        setTextValue(packagePriceInput, "");
                    } else {
                        setNumberText(packagePriceInput, orderLine.detail.packagePrice);
                    }
                }

            } else {
                if (itemClickListener != null) {
                    itemClickListener.onItemAction(408, v, null);
                }
            }
        }
    }
}
