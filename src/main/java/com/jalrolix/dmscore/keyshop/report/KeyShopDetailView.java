/*
 * Builds a key shop detail panel and fills its text fields from either a DataRecord or an
 * AccumulationItem. It also lists that record's promotion levels in a table, one numbered
 * KeyShopLevelRow per level. Each bind method first stores its record in a field, then writes the
 * text views, then calls the matching populate method, which reads that field to rebuild the
 * table. The close button does nothing by itself: its click is passed to the owning fragment,
 * which decides how to close the dialog around this panel.
 */
package com.jalrolix.dmscore.keyshop.report;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.DataRecord;
import com.jalrolix.dmscore.model.PromotionLevel;
import com.jalrolix.dmscore.model.report.AccumulationItem;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class KeyShopDetailView extends LinearLayout implements View.OnClickListener {
    public static final int MAX_LEVEL_ROWS = 1000;

    /**
     * Receives close-button clicks; onClick calls it directly, so it must be non-null before the
     * button is pressed.
     */
    public BaseFragment listener;
    Context context;
    public View view;
    public Button closeButton;

    TextView codeText;
    TextView nameText;
    TextView fromCycleText;
    TextView toCycleText;
    TextView productInfoText;
    TextView contentText;
    TextView levelTitleText;

    private DMSTableView levelTable;

    /**
     * Last record passed to bindKeyShop; populateLevels reads it, which is why bindKeyShop assigns
     * it before rebuilding the table.
     */
    DataRecord keyShop;
    AccumulationItem keyShopReward;

    public KeyShopDetailView(Context context, BaseFragment listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        // The context is cast to Activity to reach its inflater, so this view can only be built
        // with an Activity context. The layout is inflated without a parent and kept in view; the
        // list fragment puts view, not this object, into its dialog.
        LayoutInflater li = ((Activity)getContext()).getLayoutInflater();
        view = li.inflate(R.layout.layout_key_shop_detail_view, null);

        closeButton = view.findViewById(R.id.btCloseKeyshopDetail);
        closeButton.setOnClickListener(this);

        codeText = view.findViewById(R.id.tvKeyshopCode);
        nameText = view.findViewById(R.id.tvKeyshopName);
        fromCycleText = view.findViewById(R.id.tvFromCycle);
        toCycleText = view.findViewById(R.id.tvToCycle);
        productInfoText = view.findViewById(R.id.tvProductInfo);
        contentText = view.findViewById(R.id.tvContentKeyshop);
        levelTitleText = view.findViewById(R.id.tvText);
        levelTable = view.findViewById(R.id.tbLevelKeyshop);

        setupLevelTable();
    }

    private void setupLevelTable() {
        // A fresh, unbound row instance is used as the header layout of the level table.
        KeyShopLevelRow header = new KeyShopLevelRow(context);
        levelTable.setHeader(header);
    }

    private void populateLevels() {
        // Rows are cleared first so that rebinding the same panel for another record never leaves
        // the previous record's levels in the table.
        levelTable.clearRows();

        // A null record, a null list or an empty list all hide the table instead of showing it
        // empty.
        if (keyShop != null && keyShop.items != null && keyShop.items.size() > 0) {
            levelTable.setVisibility(View.VISIBLE);
            int count = keyShop.items.size();

            for (int i = 0; i < count; i++) {
                PromotionLevel item = keyShop.items.get(i);
                KeyShopLevelRow row = new KeyShopLevelRow(context);
                // Positions start at 1: the third level in the list is shown as 3.
                row.bindLevel(item, i + 1);
                levelTable.addRow(row);
            }
        } else {
            levelTable.setVisibility(View.GONE);
        }
    }

    private void populateRewards() {
        // Shares levelTable with populateLevels; whichever ran last decides which rows are shown.
        levelTable.clearRows();

        // Unlike populateLevels, this path shows or hides the level title together with the table.
        if (keyShopReward != null && keyShopReward.levels != null && keyShopReward.levels.size() > 0) {
            levelTable.setVisibility(View.VISIBLE);
            levelTitleText.setVisibility(View.VISIBLE);

            int count = keyShopReward.levels.size();

            for (int i = 0; i < count; i++) {
                PromotionLevel item = keyShopReward.levels.get(i);
                KeyShopLevelRow row = new KeyShopLevelRow(context);
                row.bindLevel(item, i + 1);
                levelTable.addRow(row);
            }
        } else {
            levelTable.setVisibility(View.GONE);
            levelTitleText.setVisibility(View.GONE);
        }
    }

    public void bindKeyShop(DataRecord keyShopRecord) {
        keyShop = keyShopRecord;

        codeText.setText(keyShop.ksCode);
        nameText.setText(keyShop.name);
        // Dates arrive as "yyyy-MM-dd HH:mm:ss" text and are shown as day/month/year only, so the
        // time part is dropped.
        fromCycleText.setText(DateUtils.convertFormat(keyShop.fromDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        toCycleText.setText(DateUtils.convertFormat(keyShop.toDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        productInfoText.setText(keyShop.productInfo);
        contentText.setText(keyShop.description);

        populateLevels();
    }

    public void bindKeyShopReward(AccumulationItem keyShopReward) {
        this.keyShopReward = keyShopReward;

        // Header fields come from the nested keyShop record, except productInfo, which is read
        // from the reward item itself; keyShop must be non-null here.
        codeText.setText(keyShopReward.keyShop.ksCode);
        nameText.setText(keyShopReward.keyShop.name);
        fromCycleText.setText(DateUtils.convertFormat(keyShopReward.keyShop.fromDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        toCycleText.setText(DateUtils.convertFormat(keyShopReward.keyShop.toDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        productInfoText.setText(keyShopReward.productInfo);
        contentText.setText(keyShopReward.keyShop.description);

        populateRewards();
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            listener.onClick(view);
        }
    }
}
