/*
 * Shows a showroom review screen with program and customer header fields and two paged tables, one
 * for tools and one for goods. onCreateView finds the views and dispatches two requests through
 * ActionNavigator: 50 for tools and 49 for goods. handleResponseData fills toolList or goodsList
 * for the matching code and rebuilds only that table; other codes go to the base fragment. Rows
 * send clicks on their code cell to onClick.
 */
package com.jalrolix.dmscore.document.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.ShowroomGoodsItem;
import com.jalrolix.dmscore.model.report.ShowroomReviewData;
import com.jalrolix.dmscore.model.report.ShowroomToolItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ShowroomReviewFragment extends BaseFragment implements
        ItemClickListener, View.OnClickListener {
    TextView progCodeView;
    TextView progNameView;
    TextView cusCodeView;
    TextView cusNameView;
    TextView fromDateView;
    TextView toDateView;
    TextView levelView;
    VinamilkTableView toolTable;
    VinamilkTableView goodsTable;

    /**
     * Holds the tool item and goods item created by the latest responses.
     */
    ShowroomReviewData showroomData = new ShowroomReviewData();
    ArrayList<ShowroomGoodsItem> goodsList = new ArrayList<ShowroomGoodsItem>();
    ArrayList<ShowroomToolItem> toolList = new ArrayList<ShowroomToolItem>();
    /**
     * Set in onCreate from getActivity, so the host must be a GlobalBaseActivity, and onCreateView
     * and both table builders depend on it.
     */
    private GlobalBaseActivity activity;
    private boolean isLoading;
    private static final int DEFAULT_MODE = 0;

    public static ShowroomReviewFragment newInstance(Bundle data) {
        ShowroomReviewFragment fragment = new ShowroomReviewFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (GlobalBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment wraps root, while every view here, including both tables, is looked up
        // in root.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_review_showroomf_fragment, container, false);
        View v = super.onCreateView(inflater, root, savedInstanceState);
        hideHeader();

        activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_VOTE_DISPLAY_PROGRAME_1));

        progCodeView = (TextView) root.findViewById(R.id.tvProgCode);
        progNameView = (TextView) root.findViewById(R.id.tvProgName);

        cusCodeView = (TextView) root.findViewById(R.id.tvCusCode);
        cusNameView = (TextView) root.findViewById(R.id.tvCusName);

        fromDateView = (TextView) root.findViewById(R.id.tvFromDate);
        toDateView = (TextView) root.findViewById(R.id.tvToDate);

        levelView = (TextView) root.findViewById(R.id.tvLevel);

        toolTable = (VinamilkTableView) root.findViewById(R.id.tbToolToShow);
        goodsTable = (VinamilkTableView) root.findViewById(R.id.tbGoodsToShow);

        // Each response case rebuilds only its own table, so neither table depends on the other
        // request.
        loadTools();
        loadGoods();
        return v;
    }

    private void loadTools() {
        // Guards only the tool request; isLoading is cleared when the tool response arrives.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The ThreadState carries an empty data vector, the request code and this fragment as the
        // listener to ActionNavigator.dispatch.
        ThreadState data = new ThreadState();
        data.data = new Vector<Object>();
        // 50: showroom tool list
        data.requestCode = 50;
        data.listener = this;
        ActionNavigator.getInstance().dispatch(data);
    }

    /**
     * No guard here, unlike loadTools: every call sends request 49.
     */
    private void loadGoods() {
        ThreadState data = new ThreadState();
        data.data = new Vector<Object>();
        // 49: showroom goods list
        data.requestCode = 49;
        data.listener = this;
        ActionNavigator.getInstance().dispatch(data);
    }

    @Override
    public void onItemAction(int pos, View v, Object item) {

    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        switch (event.getActionEvent().requestCode) {
            case 50:
                // Each response adds five references to one new empty item, so both tables show
                // five identical rows; the lists are cleared first, so a repeated response replaces
                // the earlier rows.
                isLoading = false;
                toolList.clear();
                showroomData.toolItem = new ShowroomToolItem();
                toolList.add(showroomData.toolItem);
                toolList.add(showroomData.toolItem);
                toolList.add(showroomData.toolItem);
                toolList.add(showroomData.toolItem);
                toolList.add(showroomData.toolItem);

                buildToolTable();
                break;

            case 49:
                goodsList.clear();
                showroomData.goodsItem = new ShowroomGoodsItem();
                goodsList.add(showroomData.goodsItem);
                goodsList.add(showroomData.goodsItem);
                goodsList.add(showroomData.goodsItem);
                goodsList.add(showroomData.goodsItem);
                goodsList.add(showroomData.goodsItem);

                buildGoodsTable();
                break;

            default:
                super.handleResponseData(event);
                break;
        }
    }

    /**
     * Rows are numbered from 1; each row's tag holds that number, and its code cell sends clicks
     * to onClick.
     */
    private void buildToolTable() {
        int count = 1;
        List<TableRow> data = new ArrayList<TableRow>();
        for (int i = 0, s = toolList.size(); i < s; i++) {
            ShowroomToolRow v = new ShowroomToolRow(activity);
            v.toolCodeView.setOnClickListener(this);
            v.setTag(count);
            v.bindTool(count, toolList.get(i));
            count++;
            data.add(v);
        }

        // One width per header, in the same order as the five headers.
        int[] colsWidth = {80, 120, 540, 150, 150};
        String[] headers = {
                StringUtils.getString(R.string.TEXT_STT),
                StringUtils.getString(R.string.TEXT_SHOWROOM_CODE),
                StringUtils.getString(R.string.TEXT_SHOWROOM_NAME),
                StringUtils.getString(R.string.ATTAIN),
                StringUtils.getString(R.string.TEXT_NO_OK)
        };
        toolTable.getHeader().addStyledTextColumns(colsWidth, headers, ColorUtils.getColor(R.color.BLACK), ColorUtils.getColor(R.color.TABLE_HEADER_BG));
        toolTable.setRows(data);
        // Nine rows a page.
        toolTable.setPageSize(9);
    }

    private void buildGoodsTable() {
        int count = 1;
        List<TableRow> data = new ArrayList<TableRow>();
        for (int i = 0, s = goodsList.size(); i < s; i++) {
            ShowroomGoodsRow v = new ShowroomGoodsRow(activity);
            v.goodsCodeView.setOnClickListener(this);
            v.setTag(count);
            v.bindGoods(count, goodsList.get(i));
            count++;
            data.add(v);
        }

        // The same widths as the tool table, but the headers use the branch code and branch name
        // labels.
        int[] colsWidth = {80, 120, 540, 150, 150};
        String[] headers = {
                StringUtils.getString(R.string.TEXT_STT), StringUtils.getString(R.string.TEXT_BRANCH_CODE),
                StringUtils.getString(R.string.TEXT_BRANCH_NAME), StringUtils.getString(R.string.ATTAIN),
                StringUtils.getString(R.string.TEXT_NO_OK)
        };
        goodsTable.getHeader().addStyledTextColumns(colsWidth, headers, ColorUtils.getColor(R.color.BLACK), ColorUtils.getColor(R.color.TABLE_HEADER_BG));
        goodsTable.setRows(data);
        goodsTable.setPageSize(9);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setMenuBar(this);
        // The menu gets one icon with value DEFAULT_MODE (0).
        this.setMenuValue(R.drawable.icon_menu_payment_homephone, DEFAULT_MODE);
    }

}
