/*
 * One table row for an office document, shared by three screens. The constructor chooses the
 * access config and action code for the code column by matching screenName against each screen
 * class's name. bind writes the number, code, name, type label and dates, and showNoResult turns
 * the row into a single message. A tap on the code sends action 321 with the document to the
 * listener given through setListener.
 */
package com.jalrolix.dmscore.document.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.OfficeDocument;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.document.OfficeDocumentFragment;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.tbhv.DocumentListFragment;
import com.jalrolix.kirin.R;

/**
 * Hien thi dong mot document
 */
public class DocumentRowView extends TableRowView implements View.OnClickListener {
    public static final int ROW_TYPE = 1;
    TextView sttText;
    TextView codeText;
    TextView nameText;
    TextView typeText;
    TextView dateStartText;
    TextView dateEndText;
    TextView noResultText;

    /**
     * Assigned only through setListener, so it stays null until that is called.
     */
    protected RowListener rowListener;
    /**
     * The document from the last bind, reported when the code is tapped.
     */
    OfficeDocument document;

    /**
     * Ham khoi tao
     *
     * @param context
     * @param v
     * @param screenName
     */
    public DocumentRowView(Context context, View v, String screenName) {
        super(context, R.layout.layout_document_row);

        // The row registers itself as its own click listener, but onClick acts only on the code
        // view.
        this.setOnClickListener(this);

        sttText = (TextView) findViewById(R.id.tvDocumentSTT);
        // screenName must match one of these three screens, because codeText is assigned only here
        // and bind, showNoResult and onClick all use it.
        if (DialogUtils.getScreenName(DocumentFragment.class).equals(screenName)) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_HOTROTHUONGMAI_CONGVAN);
            codeText = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvDocumentCode, AccessCodes.ActionCode.NVBH_CONGVAN_CHITIETCONGVAN);
        } else if (DialogUtils.getScreenName(OfficeDocumentFragment.class).equals(screenName)) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DANHMUC_CONGVAN);
            codeText = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvDocumentCode, AccessCodes.ActionCode.GSNPP_CONGVAN_CHITIETCONGVAN);
        } else if (DialogUtils.getScreenName(DocumentListFragment.class).equals(screenName)) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_DANHMUC_CONGVAN);
            codeText = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvDocumentCode, AccessCodes.ActionCode.TBHV_CONGVAN_CHITIETCONGVAN);
        }
        ViewAccessController.getInstance().bindClickListener(codeText, this);

        nameText = (TextView) findViewById(R.id.tvDocumentName);
        typeText = (TextView) findViewById(R.id.tvDocumentType);
        dateStartText = (TextView) findViewById(R.id.tvDocumentDateStart);
        dateEndText = (TextView) findViewById(R.id.tvDocumentDateEnd);
        noResultText = (TextView) findViewById(R.id.tvNoResultInfo);
    }

    public RowListener getListener() {
        return rowListener;
    }

    public void bind(int start, OfficeDocument data) {
        document = data;

        sttText.setText("" + start);
        codeText.setText(data.code);
        nameText.setText(data.name);
        // Type 1 maps to TEXT_CTKM and 2 to TEXT_HEADER_MENU_CTTB; any other value, 0 included,
        // falls to TEXT_HEADER_MENU_CTTT.
        if (data.type == 1) {
            typeText.setText(StringUtils.getString(R.string.TEXT_CTKM));
        } else if (data.type == 2) {
            typeText.setText(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB));
        } else {
            typeText.setText(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTT));
        }

        dateStartText.setText(data.fromDate);
        dateEndText.setText(data.toDate);
    }

    /**
     * Every column is hidden and only the message shows. bind does not restore visibility, so a
     * row stays in this state once called.
     */
    public void showNoResult() {
        sttText.setVisibility(View.GONE);
        codeText.setVisibility(View.GONE);
        nameText.setVisibility(View.GONE);
        typeText.setVisibility(View.GONE);
        dateStartText.setVisibility(View.GONE);
        dateEndText.setVisibility(View.GONE);

        noResultText.setVisibility(View.VISIBLE);
        noResultText.setText(StringUtils.getString(R.string.TEXT_DOCUMENT_INFO_NORESULT));
    }

    @Override
    public void onClick(View v) {
        if (v == codeText) {
            // The row action carries the bound document; the listener comes from setListener and
            // is kept in rowListener.
            rowListener.onRowAction(321, this, document);
        }
    }

    @Override
    public void setListener(RowListener listener) {
        this.rowListener = listener;
    }

}
