/*
 * Lets the user filter products, page through results that the host supplies, tick products and
 * return the ticked set. Filter changes run search, which packs the text inputs, spinner choices,
 * page and pending flag into searchParams and sends them to the host with requestCode. The host
 * answers by calling showProducts with the shared selection list, the page group and the page
 * number. Row toggles and the header checkbox copy ticks from the page into that list, and the
 * agree button sends it with resultCode and dismisses. setCategories must fill the spinners before
 * a non-zero spinner position can be searched.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.CategoryItem;
import com.jalrolix.dmscore.model.report.ProductGroup;
import com.jalrolix.dmscore.model.report.ProductItem;
import com.jalrolix.dmscore.model.report.RowObject;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseDialog;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * Picker dialog for products. Filters are sent out as a six-slot string array, results come back
 * via showProducts, and the chosen rows are returned as the selections list.
 */
public class ChooseProductByCategoryDialog extends BaseDialog implements RowListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {
    private VNMEditTextClearable productCodeInput;
    private VNMEditTextClearable productNameInput;
    private Button searchButton;
    private Button agreeButton;
    private Spinner categorySpinner;
    private Spinner subCategorySpinner;
    private CheckBox checkAllBox;
    private CheckBox pendingBox;
    private DMSTableView productTable;
    /**
     * Holds the page last passed to showProducts; onRowAction and the check-all branch read its
     * products, so they need showProducts to have run first.
     */
    private ProductGroup productGroup;
    private TextView staffCodeView;
    private TextView staffNameView;
    private TextView managerView;
    private TextView unitView;
    /**
     * Mirrors pendingBox; when true, search puts "1" in slot 5.
     */
    private boolean pendingOnly;
    /**
     * Current 1-based page; showProducts numbers rows from (pageIndex - 1) * 10 + 1.
     */
    private int pageIndex;
    /**
     * Spinner position last acted on; onItemSelected compares against it, so picking the same
     * position again runs no search.
     */
    private int categoryPosition;
    private int subCategoryPosition;
    /**
     * Sort direction flags, each flipped on a click of its header and passed to sortByColumn.
     */
    private boolean sortByCode;
    private boolean sortByName;
    private boolean sortByManager;
    private boolean sortByUnit;
    /**
     * Row mode value that onItemAction treats as a checkbox toggle inside the table.
     */
    private final int unselectedPosition = -1;
    // code, name, category id, sub category id, page, pending flag
    String[] searchParams = new String[6];
    /**
     * requestCode tags search requests sent to the host and resultCode tags the final selection;
     * both are fixed at construction.
     */
    private final int requestCode;
    private final int resultCode;
    /**
     * The name lists back the spinner adapters, and the item lists hold the CategoryItem objects
     * that search looks up by spinner position.
     */
    private ArrayList<String> categoryNames;
    private ArrayList<String> subCategoryNames;
    private ArrayList<CategoryItem> categoryItems;
    private ArrayList<RowObject> selections;
    private ArrayList<CategoryItem> subCategoryItems;

    public ChooseProductByCategoryDialog(Context context, BaseFragment baseFragment, CharSequence charSequence, int requestCode, int resultCode) {
        super(context, baseFragment, charSequence);
        View view = setContentLayout(R.layout.layout_choose_product_dialog);
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        bindViews(view);
        // The lists start empty, so until showProducts supplies the caller's list, syncSelection
        // finds nothing to update.
        categoryNames = new ArrayList<>();
        subCategoryNames = new ArrayList<>();
        categoryItems = new ArrayList<>();
        selections = new ArrayList<>();
        subCategoryItems = new ArrayList<>();

    }

    /**
     * Copies a product's checked state onto every selection entry with the same id. Products not
     * already in selections are not added, so only ids the caller supplied can change.
     */
    private void syncSelection(ProductItem productItem) {
        for (RowObject selectedProduct : selections) {
            if (selectedProduct.id == productItem.productId) {
                selectedProduct.selected = productItem.selected;
            }
        }
    }

    private void bindViews(View view) {
        productCodeInput = (VNMEditTextClearable) view.findViewById(R.id.edMaHang);
        productNameInput = (VNMEditTextClearable) view.findViewById(R.id.edTenHang);
        productNameInput.setOnEditorActionListener(this);
        searchButton = (Button) view.findViewById(R.id.btnSearch);
        agreeButton = (Button) view.findViewById(R.id.btnAgree);
        agreeButton.setOnClickListener(this);
        // Search, agree and both checkboxes route to onClick, which tells them apart by identity.
        searchButton.setOnClickListener(this);
        categorySpinner = (Spinner) view.findViewById(R.id.spNganhHang);
        subCategorySpinner = (Spinner) view.findViewById(R.id.spNganhHangCon);
        checkAllBox = (CheckBox) view.findViewById(R.id.cbCheckAllInPage);
        // Both checkboxes start checked and pendingOnly starts true, so the first search asks for
        // pending products only.
        checkAllBox.setChecked(true);
        checkAllBox.setOnClickListener(this);
        productTable = (DMSTableView) view.findViewById(R.id.tbChooseProduct);
        productTable.setListener(this);
        pendingBox = (CheckBox) view.findViewById(R.id.cbPendingProduct);
        pendingBox.setOnClickListener(this);
        pendingBox.setChecked(true);
        // Positions start at the "all" entries, so an initial search sends 0 for both category
        // ids.
        categoryPosition = 0;
        subCategoryPosition = 0;
        pendingOnly = true;
        unitView = (TextView) view.findViewById(R.id.tvDonVi);
        unitView.setOnClickListener(this);
        staffCodeView = (TextView) view.findViewById(R.id.tvMaNV);
        staffCodeView.setOnClickListener(this);
        staffNameView = (TextView) view.findViewById(R.id.tvTenNV);
        staffNameView.setOnClickListener(this);
        managerView = (TextView) view.findViewById(R.id.tvNguoiQL);
        managerView.setOnClickListener(this);
        sortHeaders = new TextView[]{staffCodeView, staffNameView, managerView, unitView};
    }

    /**
     * Builds searchParams from the current filters and hands them to the caller with requestCode.
     * Spinner positions are shifted by one because index 0 is the "all" entry. For example,
     * category position 3 maps to categoryItems.get(2).
     */
    private void search() {
        // For example, code "A1", name "milk", category at "all", sub category at position 2, page
        // 1 and pending on give {"A1", "milk", "0", the id of subCategoryItems.get(1), "1", "1"}.
        searchParams[0] = productCodeInput.getText().toString();
        searchParams[1] = productNameInput.getText().toString();

        // position 0 of each spinner is the "all" entry
        if (categoryPosition == 0) {
            searchParams[2] = "0";
        } else {
            // Relies on categoryItems matching the spinner order. That holds only while every
            // category has a non-empty name, because empty names are skipped when the spinner list
            // is built.
            searchParams[2] = String.valueOf(categoryItems.get(categoryPosition - 1).categoryId);
        }

        if (subCategoryPosition == 0) {
            searchParams[3] = "0";
        } else {
            searchParams[3] = String.valueOf(subCategoryItems.get(subCategoryPosition - 1).subCategoryId);
        }

        // The page number is sent as it stands. Callers set pageIndex = 1 beforehand whenever the
        // filter changes.
        searchParams[4] = String.valueOf(pageIndex);
        if (pendingOnly) {
            searchParams[5] = "1";
        } else {
            searchParams[5] = "0";
        }
        // The field array itself is passed, and later calls overwrite its slots.
        sendResult(requestCode, null, searchParams);
    }

    /**
     * When the pending-only filter is off, entries with status 0 are forced to false (pendingOnly
     * is false here) before the list is returned with resultCode.
     */
    private void confirmSelection() {
        // For example, with pending off, an entry with status 0 and selected true is sent as
        // false, while entries with any other status keep their flag.
        if (!pendingOnly) {
            for (RowObject product : selections) {
                if (product.status == 0) {
                    product.selected = pendingOnly;
                }
            }
        }
        sendResult(resultCode, agreeButton, selections);
        // Dismissed only after the result is sent, so the receiver gets the selections while the
        // dialog is still showing.
        dismiss();
    }

    /**
     * Other modes are ignored. With 10 products on the page and 9 ticked, selectedCount ends at 9
     * and the header checkbox is cleared; ticking the tenth checks it again.
     */
    @Override
    public void onRowAction(int mode, View vMode, Object item) {
        // A row checkbox was toggled. Every row on the page is pushed into selections and the
        // header checkbox is recomputed.
        if (mode == unselectedPosition) {
            int selectedCount = 0;
            for (ProductItem productItem : productGroup.products) {
                if (productItem.selected) {
                    selectedCount += 1;
                }

                // Every page item is synced, ticked or not, so an untick also reaches selections.
                syncSelection(productItem);
            }
            if (selectedCount == productGroup.products.size()) {
                checkAllBox.setChecked(true);
            } else {
                checkAllBox.setChecked(false);
            }
        }
    }

    /**
     * Replaces the page, adopting `products` as the shared selection list, so later toggles mutate
     * the caller's list. Saved selection states override the page items' own flags before binding.
     */
    public void showProducts(ArrayList<RowObject> products, ProductGroup productList, int pageNumber) {
        this.productGroup = productList;
        this.selections = products;
        // pageNumber becomes pageIndex, so the check-all redraw and the next search reuse this
        // page.
        this.pageIndex = pageNumber;
        // Paging is refreshed before the rows are cleared so the page control matches the row
        // numbering below.
        productTable.updatePaging(productList.totalCount, pageNumber);
        productTable.clearRows();
        int stt;
        if (productList.products.size() > 0) {
            // rows are numbered across pages of 10
            stt = (pageNumber - 1) * 10 + 1;
            int selectedCount = 0;
            for (ProductItem productItem : productList.products) {
                // Each row gets this dialog as its listener, so row events come back to
                // onRowAction and onRowClick.
                ChooseProductRow row = new ChooseProductRow(activity, this, -1);
                // The first saved entry with the product's id wins because of the break; a product
                // with no saved entry keeps the flag it arrived with.
                for (RowObject rowObject : products) {
                    if (rowObject.id == productItem.productId) {
                        productItem.selected = rowObject.selected;
                        break;
                    }
                }

                row.bind(stt, productItem);
                productTable.addRow(row);
                stt++;
                if (productItem.selected) {
                    selectedCount += 1;
                }
            }
            // The header checkbox is checked only if every product on this page is selected. An
            // empty page always leaves it unchecked.
            if (selectedCount == productGroup.products.size()) {
                checkAllBox.setChecked(true);
            } else {
                checkAllBox.setChecked(false);
            }
        } else {
            productTable.showEmptyView();
            checkAllBox.setChecked(false);
        }
    }

    @Override
    public void onRowClick(View view, Object object) {
        // A page change in the table reruns the same search for the new page.
        this.pageIndex = productTable.getCurrentPage();
        search();
    }

    /**
     * Rebuilds both spinner lists with "all" at index 0. When categories is empty, only the lists
     * are reset, the adapters are not replaced, and subCategories is ignored.
     */
    public void setCategories(ArrayList<CategoryItem> categories, ArrayList<CategoryItem> subCategories) {
        categoryItems.clear();
        subCategoryItems.clear();
        categoryNames.clear();
        subCategoryNames.clear();
        categoryNames.add(StringUtils.getString(R.string.TEXT_ALL));
        subCategoryNames.add(StringUtils.getString(R.string.TEXT_ALL));
        if (categories.size() > 0) {
            categoryItems.clear();
            categoryNames.clear();
            subCategoryNames.clear();
            categoryNames.add(StringUtils.getString(R.string.TEXT_ALL));
            subCategoryNames.add(StringUtils.getString(R.string.TEXT_ALL));
            categoryItems.addAll(categories);
            subCategoryItems.addAll(subCategories);

            for (CategoryItem categoryItem : categoryItems) {
                if (!StringUtils.isNullOrEmpty(categoryItem.categoryName)) {
                    categoryNames.add(categoryItem.categoryName);
                }

            }
            for (CategoryItem subCategory : subCategoryItems) {
                if (!StringUtils.isNullOrEmpty(subCategory.subCategoryName)) {
                    subCategoryNames.add(subCategory.subCategoryName);
                }
            }

            StringSpinnerAdapter categoryAdapter = new StringSpinnerAdapter(
                    activity,
                    R.layout.simple_spinner_item,
                    categoryNames.toArray(new String[categoryNames.size()]));
            categorySpinner.setAdapter(categoryAdapter);
            // The listener is attached after setAdapter, and onItemSelected ignores an unchanged
            // position. Together these stop the initial selection callback from firing a search.
            categorySpinner.setOnItemSelectedListener(this);

            StringSpinnerAdapter subCategoryAdapter = new StringSpinnerAdapter(
                    activity,
                    R.layout.simple_spinner_item,
                    subCategoryNames.toArray(new String[subCategoryNames.size()]));
            // The sub category spinner lists every sub category given, whatever category is
            // chosen.
            subCategorySpinner.setAdapter(subCategoryAdapter);
            subCategorySpinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * Clears only the two text inputs; spinners, the pending flag and the page stay as they are,
     * and no search runs.
     */
    public void clearSearch() {
        productNameInput.setText("");
        productCodeInput.setText("");
    }

    @Override
    public void onClick(View view) {
        // The base dialog handles the click first; the branches below then match the view by
        // identity.
        super.onClick(view);
        // After confirming, the pending filter is restored so the next opening starts with
        // pending-only on.
        if (view == agreeButton) {
            confirmSelection();
            pendingOnly = true;
            pendingBox.setChecked(true);
            // Slot 5 is set directly because no search runs here to rebuild it.
            searchParams[5] = "1";
        } else if (view == searchButton) {
            // The search button, pending toggle, editor action and spinner changes all restart at
            // page 1; only a page change from the table keeps its page.
            pageIndex = 1;
            search();
        } else if (view == checkAllBox) {
            // Applies the header checkbox state to every product on the page. The page is then
            // redrawn from selections, so products missing from selections revert.
            for (ProductItem product : productGroup.products) {
                product.selected = checkAllBox.isChecked();
                syncSelection(product);

            }
            showProducts(selections, productGroup, pageIndex);
        } else if (view == pendingBox) {
            // Toggling the filter queries again from page 1 with the new flag in slot 5.
            pendingOnly = pendingBox.isChecked();
            pageIndex = 1;
            search();
        } else if (view == unitView) {
            // Each header click flips only its own flag, so clicking the same header twice returns
            // it to its first direction.
            sortByUnit = !sortByUnit;
            sortByColumn(unitView, sortByUnit, "SUB_CAT_NAME");
        } else if (view == staffCodeView) {
            sortByCode = !sortByCode;
            sortByColumn(staffCodeView, sortByCode, "PRODUCT_CODE");
        } else if (view == managerView) {
            sortByManager = !sortByManager;
            sortByColumn(managerView, sortByManager, "PRODUCT_INFO_NAME");
        } else if (view == staffNameView) {
            sortByName = !sortByName;
            sortByColumn(staffNameView, sortByName, "PRODUCT_NAME");
        } else {
            // Any other clicked view is forwarded to the fragment as event 8, and the search
            // parameters are reset to defaults. The current page is kept.
            fragment.onDialogEvent(8, view, null);
            searchParams[0] = "";
            searchParams[1] = "";
            searchParams[2] = "0";
            searchParams[3] = "0";
            searchParams[4] = String.valueOf(pageIndex);
            searchParams[5] = "1";
            pendingOnly = true;
            pendingBox.setChecked(true);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only productNameInput registers this listener in bindViews, but both inputs are
        // accepted. Either the IME search action or an Enter key event runs a page-1 search, and
        // the keyboard is hidden after any action from these inputs.
        if (textView == productCodeInput || textView == productNameInput) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                this.pageIndex = 1;
                search();
            } else if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                this.pageIndex = 1;
                search();
            }
            hideKeyboard();
        }
        // Always returns true, so the editor action is consumed even for other views.
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
        // For example, moving the category spinner from 0 to 2 stores 2, resets the page and
        // searches with categoryItems.get(1); selecting 2 again does nothing.
        if (parent == categorySpinner) {
            if (categoryPosition != position) {
                categoryPosition = position;
                pageIndex = 1;
                search();
            }
        } else if (parent == subCategorySpinner) {
            if (subCategoryPosition != position) {
                subCategoryPosition = position;
                pageIndex = 1;
                search();
            }
        }
    }

    /**
     * With nothing selected, the stored positions and the last search stay unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
