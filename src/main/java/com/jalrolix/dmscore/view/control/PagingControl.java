/*
 * Shows a row of numbered page buttons and a page button that opens a number-entry dialog, and
 * reports page changes to an ItemClickListener together with requestCode. setTotalPages seeds
 * pageLabels with at most the first 10 pages. setCurrentPage records previousPage, updates the
 * button text and calls refreshPageList, which wires the HorizontalListView and PagingAdapter on
 * its first call and afterwards rebuilds the label window around the current page. Both the list
 * click and the dialog set the page before calling the listener, so inside the callback
 * getCurrentPage and getPreviousPage already hold the new and old pages.
 */
package com.jalrolix.dmscore.view.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * Paging
 *
 */
public class PagingControl extends LinearLayout {

    /**
     * Stays -1 until setTotalPages is called; with -1 the label loops add nothing and every page
     * typed into the dialog fails the range check.
     */
    public int totalPages = -1;
    Button pageButton;
    HorizontalListView pageList;
    PagingAdapter pageAdapter;
    public int currentPage = 1;
    ArrayList<String> pageLabels = new ArrayList<>();
    // listener
    ItemClickListener pageListener;
    // request code passed back to the listener
    int requestCode = 0;
    /**
     * Holds 0 until the first setCurrentPage copies the old currentPage here.
     */
    int previousPage = 0;

    public PagingControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hosting Context must implement ItemClickListener or this cast throws
        // ClassCastException; setPageListener can replace the listener later.
        pageListener = (ItemClickListener) context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflate the content
        mInflater.inflate(R.layout.paging_control, this);

        pageButton = (Button) findViewById(R.id.btPage);
        pageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPageInputDialog();
            }
        });
    }

    /**
     * pageList is looked up here rather than in the constructor, so the first setCurrentPage wires
     * the list and adapter over whatever pageLabels holds, and later calls rebuild the window for
     * currentPage and redraw.
     */
    private void refreshPageList() {
        if (pageList == null) {
            pageList = (HorizontalListView) findViewById(R.id.glPaging);
            pageAdapter = new PagingAdapter();
            pageList.setAdapter(pageAdapter);
            pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                                          int position, long id) {
                    // Labels are always decimal page numbers built by this class, so parsing one
                    // back yields the clicked page.
                    int clicked = Integer.parseInt(pageLabels.get(position));
                    // Page state is updated before the listener runs, so the listener sees the new
                    // page through getCurrentPage and the old one through getPreviousPage.
                    setCurrentPage(clicked);
                    buildPageLabels(clicked);
                    // The listener receives the same page that was set above.
                    pageListener.onItemAction(requestCode, PagingControl.this, clicked);
                    pageAdapter.notifyDataSetChanged();
                }

            });
        } else {
            buildPageLabels(currentPage);
            pageAdapter.notifyDataSetChanged();
        }
    }

    private void styleButton(Button button, int page) {
        button.setText("" + page);
        // Only the button whose number equals the currentPage field gets the highlight colour, so
        // the page must be set before the adapter redraws.
        if (currentPage == page) {
            button.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
        } else {
            button.setTextColor(ColorUtils.getColor(R.color.BLACK));
        }
        button.setPadding(10, 10, 10, 10);
    }

    /**
     * Builds at most ten labels, capped at totalPages; the parameter shadows the field, so the
     * window follows the argument. Up to page 6 the window is pages 1 to 10; beyond that it runs
     * from currentPage-5 to currentPage+4, putting the current page sixth. Example: 12 with
     * totalPages 14 gives labels 7 to 14; 4 with totalPages 3 gives 1 to 3.
     */
    protected void buildPageLabels(int currentPage) {
        if (currentPage > 6) {
            pageLabels.clear();
            for (int i = currentPage - 5; i < currentPage + 5; i++) {
                if (i <= totalPages) {
                    pageLabels.add("" + i);
                } else {
                    break;
                }
            }
        } else {
            pageLabels.clear();
            for (int i = 1; i <= 10; i++) {
                if (i <= totalPages) {
                    pageLabels.add("" + i);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Getter
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public int getPreviousPage() {
        return previousPage;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Setter
     */
    public void setCurrentPage(int page) {
        // Going from page 2 to page 5 leaves previousPage 2 and currentPage 5.
        previousPage = currentPage;
        currentPage = page;
        // The text is the TEXT_PAGE string followed by current/total, for example 5/14; it reads
        // totalPages, so setTotalPages needs to come first.
        pageButton.setText(StringUtils.getString(R.string.TEXT_PAGE) + " " + currentPage + "/" + totalPages);
        refreshPageList();
    }

    public void setPageListener(ItemClickListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        // A new list is assigned here, so an existing adapter still points at the old one. The
        // adapter is rebuilt below whenever the list is already wired.
        pageLabels = new ArrayList<>();
        // init 10 page
        for (int i = 0; i < 10; i++) {
            // Seeds labels 1 to min(10, totalPages); totalPages 4 gives "1" to "4".
            if (i < totalPages) {
                pageLabels.add("" + (i + 1));
            } else {
                break;
            }
        }
        // With totalPages of 0 or less, no labels are added and the new adapter shows an empty
        // list.
        if (pageList != null) {
            // Only a list already wired by refreshPageList needs a fresh adapter; otherwise the
            // first refreshPageList creates one over this new list.
            pageAdapter = new PagingAdapter();
            pageList.setAdapter(pageAdapter);
        }
    }

    /**
     * Show a text input dialog
     */
    public void showPageInputDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(),
                R.style.DarkAlertDialog);
        // The title is the TITLE_POPUP_INPUT_PAGE string followed by totalPages and a closing
        // parenthesis.
        alertDialogBuilder.setTitle(StringUtils.getString(R.string.TITLE_POPUP_INPUT_PAGE) + (totalPages)
                + ")");
        // Set up the input
        final EditText input = new EditText(getContext());
        // Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alertDialogBuilder.setView(input);

        // Set up the buttons
        alertDialogBuilder.setPositiveButton(StringUtils.getString(R.string.TEXT_BUTTON_OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtils.hideKeyboard(getContext(), input);

                        String text = input.getText().toString();
                        int page = 0;
                        try {
                            // Empty text or a number too large for an int throws
                            // NumberFormatException, which is caught below and shows the
                            // TEXT_ENTER_PAGE message.
                            page = Integer.parseInt(text);
                            // Only pages 1 to totalPages are accepted; with 14 pages, 0 or 15
                            // shows TEXT_ENTER_PAGE_RIGHT and leaves the page unchanged.
                            if (page > 0 && page <= totalPages) {
                                setCurrentPage(page);
                                buildPageLabels(page);
                                pageListener.onItemAction(requestCode, PagingControl.this, page);
                                pageAdapter.notifyDataSetChanged();
                            } else {
                                DialogUtils.showMessage(StringUtils.getString(R.string.TEXT_ENTER_PAGE_RIGHT));
                            }
                        } catch (Exception ex) {
                            DebugLog.errorStackTrace("", ex);
                            DialogUtils.showMessage(StringUtils.getString(R.string.TEXT_ENTER_PAGE));
                        }

                    }
                });
        alertDialogBuilder.setNegativeButton(StringUtils.getString(R.string.TEXT_BUTTON_CANCEL),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss dialog only
                    }
                });

        // show() builds and displays the dialog in one step; nothing is kept, so each press of the
        // page button opens a fresh dialog and EditText.
        alertDialogBuilder.show();
    }

    /**
     * Page Adapter
     *
     */
    class PagingAdapter extends ArrayAdapter<String> {

        public PagingAdapter() {
            // Resource id 0 is passed because getView creates its own Button rows instead of
            // inflating a layout.
            super(PagingControl.this.getContext(), 0, pageLabels);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position past the end of the label list returns convertView unchanged, which may
            // be null.
            if (position < pageLabels.size()) {
                // there is still more item on list, create a content for row
                View row;
                Log.i("GET VIEW", "" + position);
                // Recycled views are reused as Buttons. New ones get wrap-content size and the
                // flat selector background once, and styleButton then resets text, colour and
                // padding on every bind.
                if (convertView == null) {
                    row = new Button(PagingControl.this.getContext());
                    row.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
                    row.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.selector_button_flat_light));
                } else {
                    row = convertView;
                }

                int number = Integer.parseInt(pageLabels.get(position));

                styleButton((Button) row, number);
                return row;
            }

            return convertView;
        }

    }

}
