/*
 * Detail panel for one key shop reward item. It fills its text fields from an AccumulationItem,
 * turning the numeric result and payment status into string resources and leaving zero amounts
 * blank. It then lists the item's reward levels as numbered KeyShopLevelRewardRow entries.
 * bindReward stores the item before populateLevels reads it back, and close clicks go to the
 * owning fragment, which closes the dialog.
 */
package com.jalrolix.dmscore.keyshop.report;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.PromotionLevel;
import com.jalrolix.dmscore.model.report.AccumulationItem;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class KeyShopRewardDetailView extends LinearLayout implements View.OnClickListener {
    public static final int MAX_LEVEL_ROWS = 1000;

    public BaseFragment listener;
    Context context;
    public View view;
    public Button closeButton;

    TextView codeText;
    TextView customerText;
    TextView rewardText;
    TextView levelRegisterText;
    TextView resultText;
    TextView awardText;
    TextView paidText;
    TextView noteText;

    private DMSTableView levelTable;

    AccumulationItem rewardData;

    public KeyShopRewardDetailView(Context context, BaseFragment listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        // The context must be an Activity to reach its inflater; the inflated layout is kept in
        // view for the caller to place.
        LayoutInflater li = ((Activity)getContext()).getLayoutInflater();
        view = li.inflate(R.layout.layout_key_shop_reward_detail_view, null);

        closeButton = view.findViewById(R.id.btCloseKeyshopDetail);
        closeButton.setOnClickListener(this);

        codeText = view.findViewById(R.id.tvKeyshopCode);
        customerText = view.findViewById(R.id.tvCustomer);
        rewardText = view.findViewById(R.id.tvRewad);
        levelRegisterText = view.findViewById(R.id.tvLevelRegister);
        resultText = view.findViewById(R.id.tvResult);
        awardText = view.findViewById(R.id.tvAward);
        paidText = view.findViewById(R.id.tvPaid);
        noteText = view.findViewById(R.id.tvText);
        levelTable = view.findViewById(R.id.tbLevelKeyshop);

        setupLevelTable();
    }

    private void setupLevelTable() {
        // An unbound reward row is used as the header of the level table.
        KeyShopLevelRewardRow header = new KeyShopLevelRewardRow(context);
        levelTable.setHeader(header);
    }

    private void populateLevels() {
        // Clearing first keeps rows from earlier binds out of the table.
        levelTable.clearRows();

        // Null or empty reward levels hide both the table and its note text.
        if (rewardData != null && rewardData.rewardLevels != null && rewardData.rewardLevels.size() > 0) {
            levelTable.setVisibility(View.VISIBLE);
            noteText.setVisibility(View.VISIBLE);

            int count = rewardData.rewardLevels.size();

            for (int i = 0; i < count; i++) {
                PromotionLevel item = rewardData.rewardLevels.get(i);
                KeyShopLevelRewardRow row = new KeyShopLevelRewardRow(context);
                // Positions start at 1, so the first reward level is shown as 1.
                row.bindLevel(item, i + 1);
                levelTable.addRow(row);
            }
        } else {
            levelTable.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
        }
    }

    public void bindReward(AccumulationItem reward) {
        this.rewardData = reward;

        // Code and name are joined as "code - name"; keyShop must be non-null here.
        codeText.setText(reward.keyShop.ksCode + " - " + reward.keyShop.name);
        customerText.setText(reward.customer);
        levelRegisterText.setText(reward.levelRegister);

        // Result 5 shows TEXT_NOT_ATTAIN, 6 shows ATTAIN, and any other value leaves the field
        // empty.
        if (reward.result == 5) {
            resultText.setText(StringUtils.getString(R.string.TEXT_NOT_ATTAIN));
        } else if(reward.result == 6) {
            resultText.setText(StringUtils.getString(R.string.ATTAIN));
        } else {
            resultText.setText("");
        }

        // A status label appears only when rewardValue is positive. paidStatus 0 to 4 each have
        // their own string, and any other status shows TEXT_KEY_SHOP_NOT_AWARD. With rewardValue 0
        // or below the field is blank whatever the status.
        if (reward.rewardValue > 0) {
            if (reward.paidStatus == 0) {
                rewardText.setText(StringUtils.getString(R.string.TEXT_TRANSFER));
            } else if(reward.paidStatus == 1) {
                rewardText.setText(StringUtils.getString(R.string.TEXT_LOCK));
            } else if(reward.paidStatus == 2){
                rewardText.setText(StringUtils.getString(R.string.TEXT_NOT_PAID));
            } else if(reward.paidStatus == 3){
                rewardText.setText(StringUtils.getString(R.string.TEXT_PAID_PART));
            } else if (reward.paidStatus == 4){
                rewardText.setText(StringUtils.getString(R.string.TEXT_PAID));
            } else {
                rewardText.setText(StringUtils.getString(R.string.TEXT_KEY_SHOP_NOT_AWARD));
            }
        } else {
            rewardText.setText("");
        }

        // Zero or negative award and paid amounts show as blank rather than 0; positive ones are
        // written through StringUtils.displayNumber.
        if (reward.award > 0) {
            StringUtils.displayNumber(awardText, reward.award);
        } else {
            awardText.setText("");
        }

        if (reward.paid > 0) {
            StringUtils.displayNumber(paidText, reward.paid);
        } else {
            paidText.setText("");
        }

        populateLevels();
    }

    @Override
    public void onClick(View view) {
        // Only the close button is forwarded; the listener passed to the constructor receives it.
        if (view == closeButton) {
            listener.onClick(view);
        }
    }
}
