/*
 * Shows a paged table of a customer's remaining product stock, lets the user type counted
 * quantities, saves them and then moves on to an order screen. On view creation it sends request
 * 663 for inventory ids and request 599 for the last ordinal. The 663 reply, or its failure,
 * triggers request 36, whose rows fill remainList, and refreshTable draws that list ten rows per
 * page. Typed quantities are copied back into remainList by updateRemainFromTable before paging,
 * adding or removing rows, and saving. A save is confirmed by dialog, sent as request 99, and on
 * success writes an action log and navigates, with the target chosen by orderType and the user's
 * staff type.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.InventoryItem;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ProductPage;
import com.jalrolix.dmscore.model.report.RemainProduct;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * Serves as click handler for its three buttons, item-action handler for the confirm dialog, row
 * listener for table rows and paging clicks, and sort listener for the sortable columns.
 */
public class RemainProductFragment extends BaseFragment implements View.OnClickListener, ItemClickListener, RowListener, ColumnSortController.SortListener {
   private static final int MODE_TWO = 2;
   private static final int MODE_ONE = 1;
   /**
    * Values for remainState. In the shown code only STATE_ZERO and STATE_ONE are assigned:
    * STATE_ZERO means nothing is confirmed yet and lets onCreateView start loading, and STATE_ONE
    * is set once the count is confirmed or a save is sent.
    */
   public static final int STATE_ZERO = 0;
   public static final int STATE_ONE = 1;
   public static final int STATE_TWO = 2;
   public static final int STATE_THREE = 3;
   public static final int STATE_FOUR = 4;
   private static final int DEFAULT_MODE = 1;

   DMSTableView productTable;
   RemainProductFragment remainFragment;

   /**
    * Inventory ids from the 663 reply, stored as strings. They are sent with requests 663 and 36
    * and passed on by openRemainBefore, and the list is emptied when request 663 fails.
    */
   ArrayList<String> inventoryIds = new ArrayList<>();
   /**
    * Every loaded row sits in one page object, indexed by position, so page p covers indices
    * (p-1)*10 to p*10-1 and each row's stt is its index plus one.
    */
   ProductPage remainList = new ProductPage();

   /**
    * Sent to the order screens as suggestListOrder. In refreshTable an entry equal to a table row
    * is drawn in place of that row.
    */
   ArrayList<RemainProduct> suggestList = new ArrayList<>();
   /**
    * Rows with a non-blank quantityText, rebuilt by validateAndSubmit and sent as the save
    * payload; removing a table row also drops it from here.
    */
   ArrayList<RemainProduct> remainProducts = new ArrayList<>();

   /**
    * Copied from the arguments in onCreate and forwarded unchanged by the navigation methods.
    */
   String customerId, customerCode, customerName, customerAddress;
   String cashierStaffId, deliveryId;
   int customerTypeId;
   /**
    * String form of the isOr argument, parsed as an integer at each navigation branch: 1 leads to
    * the customer, suggestion or existing-order path, and other values lead to the customer or
    * new-order path.
    */
   String orderType;

   /**
    * Read from the arguments and passed on to every next screen; its remainSaved flag is set by a
    * successful save and checked in confirmRemain.
    */
   public CustomerListItem customerItem;

   Button saveButton, remainBeforeButton;
   /**
    * Set when the view is created and used as the action log's start time, so the log spans from
    * opening this screen to the save.
    */
   private String currentDate;

   private int remainState = STATE_ZERO;

   /**
    * bien xac dinh la da lay total count hay chua
    */
   private boolean gotCount;

   /**
    * vi tri dong cuoi cung (trong bang -> page cuoi cung)
    */
   private int lastOrdinal;

   /**
    * The arguments must carry the keys that onCreate reads.
    */
   public static RemainProductFragment newInstance(Bundle args) {
      RemainProductFragment f = new RemainProductFragment();
      f.setArguments(args);
      return f;
   }

   /**
    * Opens screen 485 for the given item's customer; it is the target whenever the staff type is
    * 10. The customer list fragment is first told to skip its next selection and open dialogs are
    * closed. The values come from item rather than from this fragment's fields, and deviceId and
    * token travel under the cashierStaffId and deliveryId keys.
    */
   private void openCustomerView(CustomerListItem item) {
      CustomerListFragment f = (CustomerListFragment) activity.getFragmentManager().findFragmentByTag(DialogUtils.getFragmentTag(CustomerListFragment.class));
      if (f != null) {
         f.skipNextSelection = true;
      }
      DialogUtils.closeDialogs(activity);
      String cusId = item.customer.getCustomerIdAsString();
      String cusCode = item.customer.getCustomerCode();
      String cusName = item.customer.getCustomerName();
      String cusAddress = item.customer.getStreet();
      int typeId = item.customer.getChannelTypeId();
      String staffId = item.customer.deviceId;
      String deliVeryId = item.customer.token;
      Bundle data = new Bundle();
      data.putString("cusID", cusId);
      data.putString("cusCode", cusCode);
      data.putString("cusName", cusName);
      data.putString("customer add", cusAddress);
      data.putString("cashierStaffId", staffId);
      data.putString("deliveryId", deliVeryId);
      data.putString("isOr", String.valueOf(item.isOr));
      data.putInt("cusTypeID", typeId);
      data.putSerializable("CustomerListItem", item);
      switchFragment(data, 485, ActionNavigator.getInstance());
   }

   /**
    * Opens screen 44 in state 0 using this fragment's customer fields. The list sent as
    * suggestListOrder is the suggestList field, together with hasRemainProduct and the routing id
    * of customerItem.
    */
   private void openSuggestOrder(ArrayList<RemainProduct> remainProduct, boolean hasRemainProduct) {
      CustomerListFragment f = (CustomerListFragment) findFragment(DialogUtils.getFragmentTag(CustomerListFragment.class));
      if (f != null) {
         f.skipNextSelection = true;
      }
      DialogUtils.closeDialogs(activity);
      Bundle data = new Bundle();
      data.putString("cusID", customerId);
      data.putString("cusName", customerName);
      data.putString("customer add", customerAddress);
      data.putString("cusCode", customerCode);

      data.putString("deliveryId", deliveryId);
      data.putString("cashierStaffId", cashierStaffId);
      data.putString("orderId", "0");
      data.putString("isOr", orderType);
      data.putInt("cusTypeID", customerTypeId);
      data.putSerializable("suggestListOrder", suggestList);
      data.putBoolean("hasRemainProduct", hasRemainProduct);
      data.putInt("state", 0);
      data.putLong("routingId", customerItem.routingId);
      data.putSerializable("CustomerListItem", customerItem);

      switchFragment(data, 44, ActionNavigator.getInstance());
   }

   /**
    * Opens screen 628 in state 0 with a null suggestion list, reading the customer values from
    * item; the CustomerListItem extra, however, is the customerItem field.
    */
   private void openOrderCreate(CustomerListItem item, boolean hasRemainProduct) {
      CustomerListFragment f = (CustomerListFragment) findFragment(DialogUtils.getFragmentTag(CustomerListFragment.class));
      if (f != null) {
         f.skipNextSelection = true;
      }
      DialogUtils.closeDialogs(activity);
      Bundle data = new Bundle();
      data.putString("cusID", item.customer.getCustomerIdAsString());
      data.putString("cusName", item.customer.getCustomerName());
      data.putString("customer add", item.customer.address);
      data.putString("cusCode", item.customer.getCustomerCode());
      data.putString("cashierStaffId", item.customer.deviceId);
      data.putString("deliveryId", item.customer.token);
      data.putString("orderId", "0");
      data.putInt("cusTypeID", item.customer.getChannelTypeId());
      data.putInt("state", 0);
      data.putSerializable("suggestListOrder", null);
      data.putString("isOr", String.valueOf(item.isOr));
      data.putSerializable("CustomerListItem", customerItem);
      switchFragment(data, 628, ActionNavigator.getInstance());
   }

   /**
    * mo ton truoc
    */
   private void openRemainBefore() {
      // Opens screen 682 with the same query values as requestRemainList (customer, shop, staff,
      // gotCount, empty page, current sort state and inventory ids) plus lastOrdinalRemain.
      if (!activity.isReady()) {
         activity.showLoading();
      }
      Bundle data = new Bundle();

      data.putString("cusID", customerId);
      data.putString("shopId", GlobalInfo.getInstance().getSession().getUser().getShopId());
      data.putString("staffId", Integer.toString(GlobalInfo.getInstance().getSession().getUser().getStaffId()));
      data.putBoolean("gotCount", gotCount);
      data.putInt("lastOrdinalRemain", lastOrdinal);
      data.putInt("cusTypeID", customerTypeId);
      data.putString("page", "");
      data.putSerializable("sortData", productTable.getSortState());
      data.putStringArrayList("listInventoryId", inventoryIds);

      switchFragment(data, 682, ActionNavigator.getInstance());
   }

   /**
    * Opens screen 44 in state 3 for an existing order id; the callers use it when activity.orderId
    * is not blank.
    */
   private void openOrderWithRemain(String orderId, boolean remain) {
      CustomerListFragment f = (CustomerListFragment) findFragment(DialogUtils.getFragmentTag(CustomerListFragment.class));
      if (f != null) {
         f.skipNextSelection = true;
      }
      DialogUtils.closeDialogs(activity);
      Bundle data = new Bundle();
      data.putString("orderId", orderId);
      data.putString("cusID", customerId);
      data.putString("cusCode", customerCode);
      data.putString("customer add", customerAddress);
      data.putString("cusName", customerName);
      data.putInt("cusTypeID", customerTypeId);
      data.putString("isOr", orderType);
      data.putString("deliveryId", deliveryId);
      data.putString("cashierStaffId", cashierStaffId);
      data.putBoolean("hasRemainProduct", remain);
      data.putInt("state", 3);
      data.putSerializable("CustomerListItem", customerItem);

      switchFragment(data, 44, ActionNavigator.getInstance());
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The keys read here match the ones written by the navigation methods, so this fragment can
      // be opened with the same bundle shape it sends on.
      Bundle b = getArguments();
      if (b != null) {
         customerId = b.getString("cusID");
         customerCode = b.getString("cusCode");
         customerName = b.getString("cusName");
         customerAddress = b.getString("customer add");
         customerTypeId = b.getInt("cusTypeID");
         orderType = b.getString("isOr").toString();
         cashierStaffId = b.getString("cashierStaffId");
         deliveryId = b.getString("deliveryId");
         customerItem = (CustomerListItem) b.getSerializable("CustomerListItem");
      }
   }

   /**
    * The save and earlier-remain buttons are set up through ViewAccessController under the same
    * action code, while the end button is bound directly. The RemainProductRow built with a null
    * listener serves only as the layout template that bindTableWithSparse receives.
    */
   private void initViews(View view) {
      ViewAccessController controller = ViewAccessController.getInstance();
      AccessCodes.ActionCode actionCode = AccessCodes.ActionCode.NVBH_BANHANG_KIEMTON_LUU;
      saveButton = (Button) controller.setupView(view, R.id.btSave, actionCode);
      ViewAccessController.getInstance().bindClickListener(saveButton, this);
      remainBeforeButton = (Button) ViewAccessController.getInstance().setupView(view, R.id.btRemainBefore, actionCode);
      ViewAccessController.getInstance().bindClickListener(remainBeforeButton, this);
      endButton = (Button) view.findViewById(R.id.btEnd);
      endButton.setOnClickListener(this);
      productTable = (DMSTableView) view.findViewById(R.id.tbOrder);
      productTable.setListener(this);

      // Two sortable columns; changing sort calls onSort, which reloads the list.
      SparseArray<TableColumn> columns = new ColumnBuilder()
              .addSortableColumn(2, 1)
              .addSortableColumn(3, 2).build();

      RemainProductRow rowLayout = new RemainProductRow(activity, null);
      rowLayout.buildRowLayout();
      this.bindTableWithSparse(productTable, rowLayout, columns, this);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The layout is passed to the base class, which returns the view to show, while initViews
      // works on the inflated layout v.
      ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_remain_product, null);
      View view = super.onCreateView(inflater, v, savedInstanceState);
      hideHeader();

      // checking quan tri quyen
      ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_BANHANG_KIEMTON);
      // When the screen config status is not 1, the count is skipped at once: the action starts,
      // sale-order edits are disabled, and the user is sent to the customer, suggestion or
      // new-order screen with hasRemainProduct false. Setup below still runs afterwards.
      if (ViewAccessController.getInstance().getConfigStatus() != 1) {
         activity.startAction("1", "Kiem ton", false);
         SaleOrderFragment.setDisableEdits(true);
         if (Integer.valueOf(orderType) == 1) {
            if (GlobalInfo.getInstance().getSession().getUser().getStaffType() == 10) {
               openCustomerView(customerItem);
            } else {
               // open suggestion order view
               openSuggestOrder(null, false);
            }
         } else {
            if (GlobalInfo.getInstance().getSession().getUser().getStaffType() == 10) {
               openCustomerView(customerItem);
            } else {
               // open create new whole order view
               openOrderCreate(customerItem, false);
            }
         }
      }

      initViews(v);
      activity.setTitleText(StringUtils.getResourceString(R.string.TEXT_HEADER_TITLE_REMAIN_PRODUCT_VIEW));
      currentDate = DateUtils.nowString();
      // Only a fresh screen starts loading: requestInventoryIds begins the 663-then-36 chain with
      // gotCount false, and requestLastOrdinal fills lastOrdinal through reply 599.
      if (remainState == 0) {
         requestInventoryIds(customerId, false);
         requestLastOrdinal();
      }
      activity.setTabState("1");
      activity.finishSetup();
      return view;
   }

   @Override
   public void onBroadcastReceived(int action, Bundle b) {
      switch (action) {
         // Marks the count as confirmed without redrawing; the quantity inputs become disabled the
         // next time refreshTable runs, for example in onResume.
         case 141:
            remainState = STATE_ONE;

            break;
         case 169:
            // Reloads the whole list with gotCount true, but only when this fragment is visible.
            if (isVisible()) {
               requestInventoryIds(customerId, true);
            }
            break;
         default:
            super.onBroadcastReceived(action, b);
            break;
      }
   }

   /**
    * Bound directly in initViews, without going through ViewAccessController.
    */
   private Button endButton;

   @Override
   public void onClick(View v) {
      if (v == saveButton) {// luu ton
         activity.hideKeyboard();
         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // The layout refresh runs only when the table has child views.
               if (productTable.getChildCount() > 0) {
                  DialogUtils.refreshLayout(activity);
               }
            }
         });
         // When the range check fails, nothing is saved and a message is shown instead.
         if (isWithinRange()) {
            // tinh trang trong pham vi rang buoc
            switch (remainState) {
               // First save: the user is asked to confirm. Choice 1 runs validateAndSubmit and
               // choice 2 re-enables save, both handled in onItemAction.
               case STATE_ZERO:
                  if (GlobalInfo.getInstance().getSession().getUser().getStaffType() == 10) {
                     DialogUtils.showConfirmDialog(this, activity, StringUtils.getResourceString(R.string.TEXT_CONFIRM_REMAIN_PRODUCT_VIEW_PG),
                           StringUtils.getResourceString(R.string.TEXT_BUTTON_AGREE), 1,
                           StringUtils.getResourceString(R.string.TEXT_BUTTON_CLOSE), 2, null);
                  } else {
                     DialogUtils.showConfirmDialog(this, activity, StringUtils.getResourceString(R.string.TEXT_CONFIRM_REMAIN_PRODUCT_VIEW),
                           StringUtils.getResourceString(R.string.TEXT_BUTTON_AGREE), 1,
                           StringUtils.getResourceString(R.string.TEXT_BUTTON_CLOSE), 2, null);
                  }

                  break;
               // After the count is confirmed or saved, pressing save sends nothing again. The
               // current page's inputs are copied back and the user moves on: staff type 10 goes
               // to screen 485, and otherwise order type 1 goes to the suggestion screen when
               // activity.orderId is blank or to the existing order when it is not, while other
               // order types go to a new order.
               default:
                  updateRemainFromTable(productTable.getPagingControl().getCurrentPage(), false);
                  activity.startAction("1", "Kiem ton", false);
                  activity.resetState();
                  Integer typeOrder = Integer.valueOf(orderType);
                  SaleOrderFragment.setDisableEdits(true);
                  if (typeOrder == 1) {
                     // mo don hang cho khach hang da dat truoc bat ke la gs hay nvbh
                     if (GlobalInfo.getInstance().getSession().getUser().getStaffType() == 10) {
                        openCustomerView(customerItem);
                     } else {
                        // open suggestion order view.
                        if (StringUtils.isBlank(activity.orderId)) {
                           openSuggestOrder(suggestList, true);
                        } else {
                           // open create order view with existed orderId.
                           openOrderWithRemain(activity.orderId, true);
                        }
                     }
                  } else {
                     // mo tao ban hang cho khach hang chua dat truoc.
                     // tao don hang
                     if (GlobalInfo.getInstance().getSession().getUser().getStaffType() == 10) {
                        openCustomerView(customerItem);
                     } else {
                        // open create new whole order view
                        openOrderCreate(customerItem, true);
                     }
                  }
                  break;
            }
         } else {
            // The message names the customer held in the session's action log, not this fragment's
            // customer.
            ActionLog actionLog = GlobalInfo.getInstance().getSession().getActionLog();
            String dialogMessage = StringUtils.getResourceString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_1) + " " + actionLog.customer.customerCode
                  + " - " + actionLog.customer.customerName + " "
                  + StringUtils.getResourceString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_2);
            DialogUtils.showMessageDialog(activity, dialogMessage, StringUtils.getResourceString(R.string.TEXT_BUTTON_CLOSE), null, false);
         }
      } else if (v == remainBeforeButton) {
         openRemainBefore();
      } else if (v == endButton) {
         // The end button passes false, so the need-to-save check in confirmRemain is skipped and
         // the user moves on at once.
         confirmRemain(false);
      } else {
         super.onClick(v);
      }
   }

   /**
    * With checkRemain true, navigation is blocked by a message when the system requires a saved
    * count, the customer item's isOr is 0 and nothing has been saved yet. Otherwise it sets
    * STATE_ONE and navigates by the same branches as the save path, passing hasRemainProduct true
    * where the target takes it.
    */
   private void confirmRemain(boolean checkRemain) {
      if (checkRemain
            && GlobalInfo.getInstance().isSysNeedSaveRemain()
            && customerItem.isOr == 0
            && !customerItem.remainSaved) {
         activity.showMessage(StringUtils.getResourceString(R.string.TEXT_NEED_SAVE_REMAIN));
      } else {
         remainState = STATE_ONE;
         activity.resetState();
         Integer typeOrder = Integer.valueOf(orderType);
         SaleOrderFragment.setDisableEdits(true);
         activity.startAction("1", "Kiem ton", false);
         if (typeOrder == 1) {
            // mo don hang cho khach hang da dat truoc bat ke la gs hay nvbh
            if (GlobalInfo.getInstance().getSession().getUser().getStaffType() == 10) {
               openCustomerView(customerItem);
            } else {
               // open suggestion order view.
               if (StringUtils.isBlank(activity.orderId)) {
                  openSuggestOrder(suggestList, true);
               } else {
                  // open create order view with existed orderId.
                  openOrderWithRemain(activity.orderId, true);
               }
            }
         } else {
            // mo tao ban hang cho khach hang chua dat truoc.
            // tao don hang
            if (GlobalInfo.getInstance().getSession().getUser().getStaffType() == 10) {
               openCustomerView(customerItem);
            } else {
               // open create new whole order view
               openOrderCreate(customerItem, true);
            }
         }
      }
   }

   @Override
   public void onItemAction(int action, View view, Object data) {
      switch (action) {
         case 1:
            validateAndSubmit();
            break;
         case 2:
            DialogUtils.setButtonEnabled(saveButton, true);
            break;
         default:
            super.onItemAction(action, view, data);
      }
   }

   @Override
   public void handleResponse(ResponseEvent event) {
      ThreadState threadState = event.getThreadState();
      // The loading indicator is dismissed first for every request code, before any case-specific
      // handling.
      this.activity.dismissLoading();
      switch (threadState.requestCode) {
         // Request 99 is the save: the user can press save again, and the activity state is reset
         // before the base class handles the event.
         case 99:
            remainState = STATE_ZERO;
            DialogUtils.setButtonEnabled(saveButton, true);
            this.activity.resetState();
            super.handleResponse(event);
            break;
         case 129:
            // Re-enables save for request 129 and leaves the rest to the base class.
            DialogUtils.setButtonEnabled(saveButton, true);
            super.handleResponse(event);
            break;
         case 663:
            // inventory ids failed: load the remain list without them
            inventoryIds = new ArrayList<>();
            // The chain continues with an empty id list, so the remain list still loads.
            requestRemainList(customerId);
            break;
         default:
            super.handleResponse(event);
            break;
      }
   }

   @Override
   public void handleResponseData(ResponseEvent event) {
      switch (event.getThreadState().requestCode) {
         case 36: {
            // Both lists are replaced, so rows loaded or typed earlier are dropped and
            // remainProducts starts empty.
            remainList = new ProductPage();
            remainProducts = new ArrayList<>();

            ProductPage page = (ProductPage) event.getData();
            // The first serial follows the current page: page 1 numbers the rows 1, 2, 3 and so
            // on, and page 2 starts at 11. refreshTable later renumbers each drawn row from its
            // index.
            int i = (productTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;

            for (int j = 0, size = page.products.size(); j < size; j++) {
               RemainProduct remainProduct = page.products.get(j);
               remainProduct.stt = i++;
               remainList.products.add(remainProduct);
            }
            remainList.totalCount = page.totalCount;
            // A non-empty list is drawn and the location checked. An empty list leaves nothing to
            // count, so the user is sent on at once: the suggestion or existing-order screen gets
            // hasRemainProduct true and a new order gets false.
            if (remainList.products.size() > 0) {
               //View ca list

               refreshTable();

               this.activity.dismissLoading();

               loadLocation();
            } else {
               activity.startAction("1", "Kiem ton", false);
               SaleOrderFragment.setDisableEdits(true);
               if (Integer.valueOf(orderType) == 1) {
                  if (GlobalInfo.getInstance().getSession().getUser().getStaffType() == 10) {
                     openCustomerView(customerItem);
                  } else {
                     // open suggestion order view
                     if (StringUtils.isBlank(activity.orderId)) {
                        openSuggestOrder(suggestList, true);
                     } else {
                        // open suggestion with existed orderId.
                        openOrderWithRemain(activity.orderId, true);
                     }
                  }
               } else {
                  // mo tao ban hang cho khach hang chua dat truoc.
                  // tao don hang
                  if (GlobalInfo.getInstance().getSession().getUser().getStaffType() == 10) {
                     openCustomerView(customerItem);
                  } else {
                     // open create new whole order view
                     openOrderCreate(customerItem, false);
                  }
               }

               this.activity.dismissLoading();
            }
            break;
         }
         case 663: {
            // The ids are converted to strings in reply order. Whether request 663 succeeds here
            // or fails in handleResponse, request 36 follows.
            ArrayList<InventoryItem> itemList = (ArrayList<InventoryItem>) event.getData();
            inventoryIds = new ArrayList<>();
            for (int i = 0, size = itemList.size(); i < size; i++) {
               InventoryItem item = itemList.get(i);
               String id = String.valueOf(item.getInventoryId());
               inventoryIds.add(id);
            }

            requestRemainList(customerId);
            break;
         }
         case 99: {
            // Setting remainSaved stops confirmRemain(true) from blocking later. The action log is
            // then written and the user navigates by the same branches as the save button.
            customerItem.remainSaved = true;
            submitRemain();
            this.activity.dismissLoading();
            this.activity.resetState();
            this.activity.startAction("1", "Kiem ton", false);
            SaleOrderFragment.setDisableEdits(true);
            Integer typeOrder = Integer.valueOf(orderType);
            if (typeOrder == 1) {
               // mo don hang cho khach hang da dat truoc bat ke la gs hay nvbh
               if (GlobalInfo.getInstance().getSession().getUser().getStaffType() == 10) {
                  openCustomerView(customerItem);
               } else {
                  // open suggestion order view.
                  if (StringUtils.isBlank(activity.orderId)) {
                     openSuggestOrder(suggestList, true);
                  } else {
                     // open create order view with existed orderId.
                     openOrderWithRemain(activity.orderId, true);
                  }
               }
            } else {
               // mo tao ban hang cho khach hang chua dat truoc.
               // tao don hang
               if (GlobalInfo.getInstance().getSession().getUser().getStaffType() == 10) {
                  openCustomerView(customerItem);
               } else {
                  // open create new whole order view
                  openOrderCreate(customerItem, true);
               }
            }
            break;
         }
         case 599: {
            Bundle b = (Bundle) event.getData();
            // Each row given a quantity later gets ordinal lastOrdinal + 1 in
            // updateRemainFromTable.
            lastOrdinal = b.getInt("lastOrdinalRemain");
            break;
         }
         default:
            super.handleResponseData(event);
            break;
      }
   }

   /**
    * Builds an action log for this customer with objectType "3" and the customer's own
    * coordinates. Any exception thrown while building or saving it, such as a customerId that
    * Long.parseLong rejects, is logged as a warning and no log is saved.
    */
   private void submitRemain() {
      try {
         ActionLog actionLog = new ActionLog();
         actionLog.staffId = GlobalInfo.getInstance().getSession().getUser().getStaffId();
         actionLog.lat = GlobalInfo.getInstance().getSession().getLocation().getLatitude();
         actionLog.lng = GlobalInfo.getInstance().getSession().getLocation().getLongitude();
         actionLog.customer.customerId = Long.parseLong(customerId);
         actionLog.objectId = customerId;
         actionLog.objectType = "3";
         // The start time is the moment the view was created, and the end time is now.
         actionLog.startTime = currentDate;
         actionLog.endTime = DateUtils.nowString();
         actionLog.isOr = Integer.parseInt(orderType);
         // ghis them lat lng khach hang vao log
         actionLog.customer.lat = customerItem.customer.lat;
         actionLog.customer.lng = customerItem.customer.lng;
         actionLog.shopId = Long.valueOf(GlobalInfo.getInstance().getSession().getUser().getShopId());
         actionLog.routingId=customerItem.routingId;
         activity.saveActionLog(actionLog);
      } catch (Exception e) {
         DebugLog.warn("", CrashHandler.getStackTraceText(e));
      }
   }

   /**
    * refresh du lieu trong bang (page)
    */
   private void refreshTable() {
      // Every redraw re-enables save, including after a failed or cancelled save.
      productTable.clearRows();
      DialogUtils.setButtonEnabled(saveButton, true);

      /**
       * bien start tinh so thu tu dong
       */
      int pageMinusOne = productTable.getPagingControl().getCurrentPage() - 1;

      // Page 2 gives start = 11 and end = 21, so indices 10 to 19 are shown as serials 11 to 20.
      // The size bound cuts the last page short.
      int start = 10 * pageMinusOne + 1;


      int end = start + 10;

      for (int i = start - 1; i < end - 1 && i < remainList.products.size(); i++) {
         RemainProduct remainProduct = remainList.products.get(i);
         RemainProductRow row = new RemainProductRow(activity, this);
         // The serial is reset from the list index, so serials keep following list order after
         // rows are inserted or removed.
         remainProduct.stt = i + 1;
         row.setClickable(true);
         // The tag holds the serial; onRowClick reads the first row's tag to work out which page
         // was shown.
         row.setTag(remainProduct.stt);

         //SuggestList size > 0 khi trang truoc vua luu ton
         if (suggestList.contains(remainProduct)) {
            // contains and indexOf rely on RemainProduct.equals; a matching suggestList entry
            // supplies the values that are drawn.
            int position = suggestList.indexOf(remainProduct);
            RemainProduct remain = suggestList.get(position);
            row.bindRemainProduct(remainProduct.stt, remain);
         } else {
            row.bindRemainProduct(remainProduct.stt, remainProduct);
         }

         if (remainState == STATE_ONE) {
            row.quantityInput.setEnabled(false);
         }
         productTable.addRow(row);
      }
      // Paging is set up only when the control has no page yet, starting at page 1 with the loaded
      // total count.
      if (productTable.getPagingControl().currentPage < 0) {
         productTable.updatePaging(remainList.totalCount, 1);
      }
   }

   /**
    * update lai ton khi xu ly su kien them xoa san pham ton
    *
    * @param currentPage
    */
   private void updateRemainFromTable(int currentPage, boolean isSubmit) {
      int start = (currentPage - 1) * 10;
      int count = productTable.getRows().size();
      for (int j = 0; j < count; j++) {//loop through current page's data
         RemainProductRow row = (RemainProductRow) productTable.getRows().get(j);
         remainList.products.get(start + j).setCustomerId(Long.parseLong(customerId));
         remainList.products.get(start + j).setStaffId(GlobalInfo.getInstance().getSession().getUser().getStaffId());
         String textQuantity = row.quantityInput.getText().toString();
         if (!StringUtils.isBlank(textQuantity)) {
            try {
               int quantity = DialogUtils.parseQuantity(row.quantityInput.getText().toString(), remainList.products.get(start + j).remainCount);
               remainList.products.get(start + j).setQuantity(quantity);
               remainList.products.get(start + j).remainCount = quantity;
               remainList.products.get(start + j).ordinal = lastOrdinal + 1;
               remainList.products.get(start + j).quantityText = "" + quantity;
            } catch (Exception e) {
               DebugLog.errorStackTrace("test_bug", e);
               // An exception stops the loop, so later rows on this page keep their earlier
               // values.
               return;
            }
         } else {
            remainList.products.get(start + j).quantityText = "";
            remainList.products.get(start + j).setNote("");
         }

      }
   }

   /**
    * Copies the current page back, then collects the rows with a quantity into remainProducts. A
    * loaded list without any quantity shows a prompt and sends nothing. If remainProducts ends up
    * empty, confirmRemain(true) is reached only when the loaded list itself is empty.
    */
   private void validateAndSubmit() {
      // checking valid
      updateRemainFromTable(productTable.getPagingControl().getCurrentPage(), true);

      boolean isRecordNull = true;
      if (remainList.products != null && remainList.products.size() > 0) {
         remainProducts = new ArrayList<>();
         for (int i = 0; i < remainList.products.size(); i++) {
            RemainProduct p = remainList.products.get(i);
            if (p != null && !StringUtils.isBlank(p.quantityText)) {
               remainProducts.add(p);
               isRecordNull = false;
            }
         }
      }
      if (isRecordNull) {
         if (remainList.products != null && remainList.products.size() > 0) {
            activity.showMessage(StringUtils.getResourceString(R.string.TEXT_PLEASE_INPUT_REMAIN));
         }
      }
      // end checking valid
      if (remainProducts.size() > 0) {
         activity.showLoading();
         // The state is set before the response arrives and is reset if the save fails.
         remainState = STATE_ONE;
         Bundle b = new Bundle();
         b.putSerializable("lstProductRemain", remainProducts);
         // Reply code 99 is handled by both handleResponseData and handleResponse.
         sendRequestWithFlag(b, 99, ActionNavigator.getInstance(), true);
      } else if (!isRecordNull || remainList.products.size() == 0) {
         confirmRemain(true);
      }
   }

   /**
    * The reply arrives as request 599 in handleResponseData.
    */
   private void requestLastOrdinal() {
      Bundle b = new Bundle();
      b.putString("cusID", customerId);
      b.putString("shopId", GlobalInfo.getInstance().getSession().getUser().getShopId());
      b.putString("staffId", Integer.toString(GlobalInfo.getInstance().getSession().getUser().getStaffId()));

      sendRequest(b, 599, ActionNavigator.getInstance());
   }

   /**
    * Lay danh sach InventoryId
    *
    * @param gotCount trang thai da co total count hay chua
    */
   private void requestInventoryIds(String customerId, boolean gotCount) {
      // The flag is stored so that the following request 36 and openRemainBefore send the same
      // value. The current inventoryIds are sent too; on the first load that list is empty.
      this.gotCount = gotCount;
      if (!this.activity.isReady()) {
         this.activity.showLoading();
      }
      Bundle b = new Bundle();
      b.putString("cusID", customerId);
      b.putString("shopId", GlobalInfo.getInstance().getSession().getUser().getShopId());
      b.putInt("cusTypeID", customerTypeId);
      b.putStringArrayList("listInventoryId", inventoryIds);
      b.putString("staffId", "" + GlobalInfo.getInstance().getSession().getUser().getStaffId());
      sendRequest(b, 663, ActionNavigator.getInstance());
   }

   /**
    * Sends request 36 with an empty page value and the table's current sort state, using whatever
    * inventoryIds the 663 step left.
    */
   private void requestRemainList(String customerId) {
      if (!this.activity.isReady()) {
         activity.showLoading();
      }
      Bundle b = new Bundle();
      b.putString("cusID", customerId);
      b.putString("shopId", GlobalInfo.getInstance().getSession().getUser().getShopId());
      b.putString("staffId", Integer.toString(GlobalInfo.getInstance().getSession().getUser().getStaffId()));
      b.putBoolean("gotCount", gotCount);
      b.putInt("cusTypeID", customerTypeId);
      b.putString("page", "");
      b.putSerializable("sortData", productTable.getSortState());
      b.putStringArrayList("listInventoryId", inventoryIds);
      sendRequest(b, 36, ActionNavigator.getInstance());
   }

   /**
    * Copies the session location into latitude and longitude, and asks the activity for a new
    * location depending on those values and orderType.
    */
   public void loadLocation() {
      latitude = GlobalInfo.getInstance().getSession().getLocation().getLatitude();
      longitude = GlobalInfo.getInstance().getSession().getLocation().getLongitude();
      if (latitude <= 0 || longitude <= 0 && Integer.parseInt(orderType) == 0) {
         activity.requestLocation();
      }
   }

   private double latitude;
   private double longitude;

   /**
    * Sorting restarts the whole 663-then-36 chain with gotCount false. Because reply 36 replaces
    * remainList, quantities typed but not saved are lost.
    */
   @Override
   public void onSort(DMSTableView tbl, SortState state) {
      requestInventoryIds(customerId, false);
   }

   @Override
   public void onRowClick(View row, Object userData) {
      // A click on the table itself comes from the paging control. The page being left is saved at
      // its own offset, found from its first row, and then the table is redrawn.
      if (row == productTable) {
         if (productTable.getRows().size() > 0) {
            // The page comes from the first row's serial: a tag of 21 gives (21-1)/10+1 = 3.
            int page = ((Integer) ((RemainProductRow) productTable.getRows().get(0)).getTag() - 1) / 10 + 1;
            updateRemainFromTable(page, false);
         }
         refreshTable();
      }
   }

   @Override
   public void onRowAction(int action, View row, Object data) {
      switch (action) {
         case 408: {
            // Opens the app's own keyboard for the row that asked.
            activity.showKeyboardCustom(row);
            break;
         }
         // Saves the page inputs, then inserts a RemainProduct built from data at index
         // orderProduct.stt, which is the position right after the row with that serial. The total
         // becomes the list size and the table is repaged at the current page before being
         // redrawn.
         case 672: {
            if (data != null) {
               int currentPage = productTable.getPagingControl().getCurrentPage();
               updateRemainFromTable(currentPage, false);
               RemainProduct orderProduct = new RemainProduct(data);
               Log.d("test_poss", "Add: " + orderProduct.stt);
               remainList.products.add(orderProduct.stt, orderProduct);
               remainList.totalCount = remainList.products.size();
               productTable.updatePaging(remainList.totalCount, productTable.getPagingControl().getCurrentPage());
               refreshTable();
            }
            break;
         }
         case 673: {
            if (data != null) {
               // The row is also dropped from remainProducts so it is not sent in a later save.
               RemainProduct remainProduct = (RemainProduct) data;
               if (remainProducts != null && remainProducts.size() > 0) {
                  if (remainProducts.contains(remainProduct)) {
                     remainProducts.remove(remainProduct);
                  }
               }
               int currentPage = productTable.getPagingControl().getCurrentPage();
               updateRemainFromTable(currentPage, false);
               // Removes index stt-1 after the page inputs are saved, so the row's serial picks
               // the entry. When 10 or fewer rows remain, paging goes back to page 1, because one
               // page then holds them all.
               if (remainProduct != null && remainProduct.stt <= remainList.products.size()) {
                  Log.d("test_poss", "Remove: " + (remainProduct.stt - 1));
                  remainList.products.remove(remainProduct.stt - 1);
                  if (remainList != null) {
                     if (remainList.products != null && remainList.products.size() > 0) {
                        remainList.totalCount = remainList.products.size();

                        if (remainList.products.size() <= 10) {
                           productTable.updatePaging(remainList.totalCount, 1);
                        } else {
                           productTable.updatePaging(remainList.totalCount, productTable.getPagingControl().getCurrentPage());
                        }
                     }
                  }
                  refreshTable();
               }
            }
            break;
         }
         default:
            break;
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Leaving STATE_ZERO redraws from remainList, so inputs disabled for STATE_ONE stay
      // disabled; in STATE_ZERO the rows come from the load chain instead.
      if (remainState != STATE_ZERO) {
         refreshTable();
      }
   }
}
