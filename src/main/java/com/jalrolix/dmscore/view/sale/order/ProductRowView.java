/*
 * Displays one product as a row in the product-search table used to add items to an order. It
 * shows code, name, prices, conversion, stock, a promotion icon, program detail and a quantity
 * field. bindProduct copies an OrderData into the views; with changeStatus set it first clears
 * that object's stock fields. It colours the row red when stock or maximum quantity is not
 * positive. Typing a quantity recomputes it with the product's convfact and colours the row orange
 * above maxQuantity or black otherwise, but only while stock and maximum are positive. Clicks go
 * to the row listener as action 40 for the promotion icon, 94 for program detail and 408 for the
 * quantity field.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.OrderData;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

/**
 * row view tim san pham them vao don hang
 *
 */
public class ProductRowView extends TableRowView implements TextWatcher, View.OnFocusChangeListener {
    TextView sttView;
    TextView mmhView;
    public TextView productNameView;
    TextView packagePriceView;
    TextView priceView;
    TextView ctDetailView;
    TextView convfactNameView;
    TextView convfactView;
    TextView stockTotalView;
    TextView stockTotalRealView;
    ImageView ctkmIconView;
    EditText quantityEdit;
    LinearLayout quantityLayout;
    LinearLayout ctkmLayout;
    LinearLayout ctDetailLayout;
    ViewGroup lotLayout;
    public OrderData product;
    ImageButton ctDetailButton;

    public ProductRowView(Context context, String control, boolean isLandscape) {
        // In landscape the row uses weight 1.2 and no id array; in portrait it uses 1.0 and passes
        // the ids of the price, package-price and detail-button views to the base row.
        super(context, R.layout.layout_find_product_add_orderlist_row,
                isLandscape ? 1.2 : 1.0,
                isLandscape ? null : new int[]{R.id.tvPrice, R.id.tvPackagePrice, R.id.imbtCTDetail});
        lotLayout = null;
        this.setOnClickListener(this);
        sttView = (TextView) findViewById(R.id.tvSTT);
        mmhView = (TextView) findViewById(R.id.tvMMH);
        productNameView = (TextView) findViewById(R.id.tvMHName);
        packagePriceView = (TextView) findViewById(R.id.tvPackagePrice);
        priceView = (TextView) findViewById(R.id.tvPrice);
        ctDetailView = (TextView) ViewAccessController.getInstance()
                .setupView(this, R.id.tvCTDetail, AccessCodes.ActionCode.NVBH_BANHANG_THEMHANG_CHITIETCHUONGTRINHTRATHUONG);
        ViewAccessController.getInstance().bindClickListener(ctDetailView, this);
        ctDetailView.setBackgroundColor(ColorUtils.getColor(R.color.TABLE_HEADER_BG));
        ctDetailView.setTypeface(null, Typeface.BOLD);
        convfactNameView = (TextView) findViewById(R.id.tvConvfactName);
        convfactView = (TextView) findViewById(R.id.tvConvfact);
        stockTotalView = (TextView) findViewById(R.id.tvStockTotal);
        stockTotalRealView = (TextView) findViewById(R.id.tvStockTotalReal);
        ctkmIconView = (ImageView) ViewAccessController.getInstance()
                .setupView(this, R.id.ivCTKM, AccessCodes.ActionCode.NVBH_BANHANG_THEMHANG_CHITIETCHUONGTRINHKHUYENMAI);
        ViewAccessController.getInstance().bindClickListener(ctkmIconView, this);
        quantityEdit = (EditText) findViewById(R.id.etNumber);
        quantityEdit.addTextChangedListener(this);
        // The quantity text is limited to 7 characters.
        DialogUtils.setMaxLength(quantityEdit, 7);
        quantityLayout = (LinearLayout) findViewById(R.id.llEditText);
        ctkmLayout = (LinearLayout) findViewById(R.id.llCTKM);
        ctDetailLayout = (LinearLayout) findViewById(R.id.llCTDetail);
        // A placeholder product exists before the first bind because the text watcher reads
        // product.convfact and the stock fields on any edit.
        product = new OrderData();
        ctDetailButton = (ImageButton) ViewAccessController.getInstance().setupView(this, R.id.imbtCTDetail, AccessCodes.ActionCode.NVBH_BANHANG_THEMHANG_CHITIETCHUONGTRINHTRATHUONG);
        ViewAccessController.getInstance().bindClickListener(ctDetailButton, this);
        if (GlobalInfo.getInstance().isAdminLevel()) {
            // At admin level TYPE_NULL stops keyboard input into the field; focus and clicks on it
            // are sent to the listener as action 408 instead.
            quantityEdit.setInputType(InputType.TYPE_NULL);
            quantityEdit.setOnFocusChangeListener(this);
            quantityEdit.setOnClickListener(this);
        }

        // truong hop cham sai lo
        lotLayout = (ViewGroup) this.findViewById(R.id.layout_lot);
        // The lot area starts hidden, and bindProduct hides its text and image again.
        lotLayout.setVisibility(View.GONE);
    }

    /**
     * The field is rewritten only when both the typed and the normalized text are non-empty and
     * differ, so an empty field or an already normal value is left alone.
     */
    public void normalizeQuantity() {
        String quantityText = quantityEdit.getText().toString();
        String normalizedQuantity = DialogUtils.normalizeQuantityText(quantityText);
        if (!StringUtils.isNullOrEmpty(quantityText) && !StringUtils.isNullOrEmpty(normalizedQuantity) && !quantityText.equals(normalizedQuantity)) {
            setTextValue(quantityEdit, normalizedQuantity);
        }
    }

    /**
     * fill du lieu cho product
     *
     * @param position
     * @param product
     * @param focus,        true = focus dong
     */
    public void bindProduct(int position, OrderData product, boolean focus, boolean changeStatus) {
        // changeStatus clears stock data on the caller's own OrderData object, setting the ratio
        // to "0/0", and the row is then forced to red below.
        if (changeStatus) {
            product.maxQuantity = 0;
            product.stockQuantity = 0;
            product.stockRealText = "";
            product.stockText = "";
            product.ratioText = "0/0";
        }
        this.product = product;
        setTextValue(sttView, String.valueOf(position));

        // A red "*" follows the base name only for itemType 1 when the item is not free; every
        // other combination adds nothing.
        String warningString = (product.itemType == 1 && product.isFree == 1)
                ? ""
                : (product.itemType == 1
                ? "*"
                : (product.isFree == 1 ? "" : ""));

        if (!StringUtils.isNullOrEmpty(warningString)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(product.baseName);
            builder.append(StringUtils.getColoredText(warningString, ColorUtils.getColor(R.color.RED)));
            mmhView.setText(builder, TextView.BufferType.SPANNABLE);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(product.baseName);
            mmhView.setText(builder, TextView.BufferType.SPANNABLE);
        }

        // An empty short name falls back to the full name.
        if (product.shortName.isEmpty()) {
            setTextValue(productNameView, product.fullName);
        } else {
            setTextValue(productNameView, product.shortName);
        }
        // Prices are shown only when there is a price record (priceId above 0); otherwise both
        // price cells are blank.
        if (product.detail.priceId > 0) {
            setNumberText(priceView, product.detail.price);
            setNumberText(packagePriceView, product.detail.packagePrice);
        } else {
            setTextValue(priceView, "");
            setTextValue(packagePriceView, "");
        }
        setTextValue(convfactNameView, product.convfactName.trim());
        setTextValue(stockTotalView, product.stockText);
        setTextValue(stockTotalRealView, product.stockRealText);

        if (product.hasPromotion) {
            ctkmIconView.setVisibility(View.VISIBLE);
        } else {
            ctkmIconView.setVisibility(View.INVISIBLE);
        }

        // When a program detail exists, its code replaces the detail button; otherwise the button
        // follows showDetailButton. updateCTDetailView repeats this rule.
        if (product.hasCtDetail) {
            if (null != ctDetailButton) {
                ctDetailButton.setVisibility(View.GONE);
            }
            ctDetailView.setVisibility(View.VISIBLE);
            ctDetailView.setText(product.detail.programCode);
        } else {
            if (null != ctDetailButton) {
                if (product.showDetailButton)
                    ctDetailButton.setVisibility(View.VISIBLE);
                else
                    ctDetailButton.setVisibility(View.GONE);
            }
            ctDetailView.setVisibility(View.GONE);
        }
        // An empty or "0" quantity leaves the field's current text unchanged.
        if (!StringUtils.isNullOrEmpty(product.inputQuantity) && !"0".equals(product.inputQuantity)) {
            quantityEdit.setText(String.valueOf(product.inputQuantity));
        }
        // The red is applied after setText above, so it overrides the black or orange that the
        // text watcher may have just set.
        if (product.stockQuantity <= 0 || product.maxQuantity <= 0 || changeStatus) {
            applyTextColor(ColorUtils.getColor(R.color.RED));
        }
        if (focus) {
            quantityEdit.requestFocus();
        }
        // Resets the detail text to a transparent background and table text style, replacing the
        // header colour set in the constructor.
        this.setIntText(convfactView, product.convfact);
        ctDetailView.setBackgroundColor(ColorUtils.getColor(R.color.TRANSPARENT));
        ctDetailView.setTextAppearance(getContext(), R.style.TextViewVinamilkTable);
        ctDetailView.setTypeface(null, Typeface.BOLD);
        this.lotLayout.findViewById(R.id.text_lot).setVisibility(View.GONE);
        this.lotLayout.findViewById(R.id.image_lot).setVisibility(View.GONE);
    }

    public void applyTextColor(int color) {
        setTextColorValue(color, sttView, mmhView, productNameView, priceView,
                packagePriceView, stockTotalView, stockTotalRealView, convfactNameView,
                quantityEdit, ctDetailView, convfactView);
    }

    /**
     * Reapplies only the detail-view visibility rule, so the row can be refreshed without a full
     * rebind.
     */
    public void updateCTDetailView(OrderData product) {
        if (product.hasCtDetail) {
            if (null != ctDetailButton) {
                ctDetailButton.setVisibility(View.GONE);
            }
            ctDetailView.setVisibility(View.VISIBLE);
            ctDetailView.setText(product.detail.programCode);
        } else {
            if (null != ctDetailButton) {
                if (product.showDetailButton)
                    ctDetailButton.setVisibility(View.VISIBLE);
                else
                    ctDetailButton.setVisibility(View.GONE);
            }
            ctDetailView.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        int quantity = DialogUtils.calculateQuantity(quantityEdit.getText()
                .toString().trim(), product.convfact);
        // When stock or maximum is not positive, nothing is recoloured, so the red from
        // bindProduct remains while the user types.
        if (product.stockQuantity > 0 && product.maxQuantity > 0) {
            if (quantity > product.maxQuantity) {
                applyTextColor(ColorUtils.getColor(R.color.OGRANGE));
            } else {
                applyTextColor(ColorUtils.getColor(R.color.BLACK));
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
        if (this.listener != null) {
            if (v == ctkmIconView) {
                this.listener.onRowAction(40, ctkmIconView, product);
            } else if (v == ctDetailButton || v == ctDetailView) {
                // The detail button is passed as the view even when the detail text was clicked.
                this.listener.onRowAction(94, ctDetailButton, product);
            } else if (v == this) {
                // A click on the row itself only hides the keyboard.
                if (this.context != null) {
                    DialogUtils.hideKeyboard((GlobalBaseActivity) context);
                }
            } else if (v == quantityEdit) {
                if (listener != null) {
                    listener.onRowAction(408, v, null);
                }
            } else if (v == lotLayout) {

            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus reports action 408 to the listener; losing focus normalizes the entered
        // quantity.
        if (v == quantityEdit) {
            if (hasFocus) {
                if (listener != null) {
                    listener.onRowAction(408, v, null);
                }
            } else {
                normalizeQuantity();
            }
        }
    }
}
