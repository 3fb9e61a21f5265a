package com.jalrolix.dmscore.view.tbhv;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.StaffDTO;
import com.jalrolix.dmscore.model.report.DisplayProgram;
import com.jalrolix.dmscore.monitor.SaleRouteMapFragment;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.sale.statistic.SalesReportsTest;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.tbhv.report.CustomerNotPsdsDetailFragment;
import com.jalrolix.dmscore.view.tbhv.report.ReportProgressDetailCustomerFragment;
import com.jalrolix.dmscore.view.tbhv.report.StaffSaleReportFragment;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The regional head (tbhv01) opens his entries as his menu does (the entry's code through
 * TbhvActionHandler) and each screen shows the data its request (222, 323, 185, 230, 208) reads
 * from the downloaded database: the region's supervisor GS201 with the sales people of NPP10 and
 * NPP11 (the screens that send a shop send NPP10, the shop chosen at login).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RegionReportScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private GlobalBaseActivity activity;

    @Before
    public void login() throws Exception {
        server = AppSession.startServer(tmp.newFolder("server"));
        activity = (GlobalBaseActivity) AppSession.open(
                AppSession.login(AppSession.openLogin(), "tbhv01", "Region123", false));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Fragment open(int entry) throws Exception {
        return open(entry, new Bundle());
    }

    private Fragment open(int entry, Bundle data) throws Exception {
        activity.dispatchRequest(data, entry, TbhvActionHandler.getInstance());
        AppSession.settle(1500);
        return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

    private static String text(TableRow row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String item(Fragment screen, int spinnerId, int position) {
        return (String) ((Spinner) screen.getView().findViewById(spinnerId)).getAdapter().getItem(position);
    }

    @Test
    public void customersWithoutSalesBySupervisorAndTheirList() throws Exception {
        List<TableRow> rows = ((VinamilkTableView) open(221).getView().findViewById(R.id.tbCusList)).getRows();

        assertEquals(3, rows.size());
        assertEquals("Distributor Hoan Kiem", text(rows.get(0), R.id.tvTenNPP));
        assertEquals("Tran Thi Binh", text(rows.get(0), R.id.tvTenGSNPP));
        assertEquals("4", text(rows.get(0), R.id.tvTongSoKH));
        assertEquals("Distributor Cau Giay", text(rows.get(1), R.id.tvTenNPP));
        assertEquals("2", text(rows.get(1), R.id.tvTongSoKH));

        // the supervisor's name opens his staff's customers without an order this month (288, 117)
        rows.get(0).findViewById(R.id.tvTenGSNPP).performClick();
        AppSession.settle(1500);
        Fragment detail = activity.getFragmentManager().findFragmentById(R.id.fragDetail);
        assertEquals(CustomerNotPsdsDetailFragment.class, detail.getClass());
        DMSTableView customers = (DMSTableView) detail.getView().findViewById(R.id.tbCustomer);
        // KH1003 and KH22101; on a month's first day KH1001 too (its orders of yesterday and before are the month before's)
        int withoutOrder = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 3 : 2;
        assertEquals(withoutOrder, customers.getRowCount());
        // a customer's row shows NV101's visits of the month (126)
        AppSession.rowOf(customers, R.id.tvMaKh, "22101").performClick();
        AppSession.settle(1500);
        TextView time = (TextView) ((DMSTableView) detail.getView().findViewById(R.id.tbCacLanGheTham)).getRow(0)
                .findViewById(R.id.tvThoiGian);
        assertEquals("09:00:00", time.getText().toString().substring(11));
        // a second tap shows the one visit again, not twice; NPP11 shows its own customer, NPP10 again its two
        AppSession.rowOf(customers, R.id.tvMaKh, "22101").performClick();
        AppSession.settle(1500);
        assertEquals(1, ((DMSTableView) detail.getView().findViewById(R.id.tbCacLanGheTham)).getRowCount());
        ((Spinner) detail.getView().findViewById(R.id.spMaNPP)).setSelection(1);
        AppSession.settle(1500);
        assertEquals(1, customers.getRowCount());
        AppSession.rowOf(customers, R.id.tvMaKh, "1102");
        ((Spinner) detail.getView().findViewById(R.id.spMaNPP)).setSelection(0);
        AppSession.settle(1500);
        assertEquals(withoutOrder, customers.getRowCount());
        AppSession.rowOf(customers, R.id.tvMaKh, "22101");
    }

    @Test
    public void categorySalesOfTheShopsStaffAndOfOneStaff() throws Exception {
        Fragment screen = open(223);

        List<TableRow> rows = ((VinamilkTableView) screen.getView().findViewById(R.id.tbReportCatAmount)).getRows();
        assertEquals(3, rows.size());
        assertEquals("GS201", text(rows.get(0), R.id.tvNPPCode));
        assertEquals("NV101", text(rows.get(1), R.id.tvNPPCode));

        // a staff's name opens the staff's category report, on the regional head's layout of it
        rows.get(1).findViewById(R.id.tvTenGSNPP).performClick();
        AppSession.settle(1500);
        Fragment staffReport = activity.getFragmentManager().findFragmentById(R.id.fragDetail);
        assertEquals(StaffSaleReportFragment.class, staffReport.getClass());
        assertEquals(3, ((VinamilkTableView) staffReport.getView().findViewById(R.id.tbReportCatAmount)).getRows().size());
    }

    @Test
    public void focusProductSupervisorRowCarriesHisStaffsSalesAndOpensTheirProducts() throws Exception {
        // Focus product (465, request 123): GS201's row carries NV101's MHTT13 sales of the month and plan of the cycle
        Fragment screen = AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_FOCUS_PRODUCT);
        android.view.View gs201 = AppSession.rowOf((DMSTableView) screen.getView().findViewById(R.id.tbProgReportsSalesFocus),
                R.id.tvMaNVBH, "GS201");
        // the month's orders of NV101: today's 460,000, the month's first day's 336,000 and yesterday's 960,000; on a
        // month's first day only today's
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? "460,000" : "1,756,000",
                ((TextView) gs201.findViewById(R.id.tvAmountDone)).getText().toString());
        assertEquals("8,640,000", ((TextView) gs201.findViewById(R.id.tvAmountPlan)).getText().toString());

        // the row opens his staff's focus products with their plan and sales (268, request 270)
        gs201.performClick();
        AppSession.settle(2500);
        Fragment products = activity.getFragmentManager().findFragmentById(R.id.fragDetail);
        assertEquals(com.jalrolix.dmscore.view.sale.statistic.ProductFocusReportFragment.class, products.getClass());
        android.view.View milk = AppSession.rowOf((DMSTableView) products.getView().findViewById(R.id.tbProductList),
                R.id.tvProductCode, "SP2001");
        assertEquals("3,360,000", ((TextView) milk.findViewById(R.id.tvAmountPlan)).getText().toString());
        assertEquals("1,288,000", ((TextView) milk.findViewById(R.id.tvAmount)).getText().toString());
    }

    @Test
    public void routeSupervisionListsEachSalesPersonWithSupervisor() throws Exception {
        List<TableRow> rows = ((VinamilkTableView) open(185).getView().findViewById(R.id.tbCusList)).getRows();

        assertEquals(1, rows.size());
        assertEquals("NPP10", text(rows.get(0), R.id.tvNameNpp));
        assertEquals("Tran Thi Binh", text(rows.get(0), R.id.tvNameGsnpp));
        assertEquals("Nguyen Van An", text(rows.get(0), R.id.tvNameNVBH));

        // the map icon opens the sales person's route map (186)
        AppSession.assertTappable(rows.get(0).findViewById(R.id.ivMap));
        rows.get(0).findViewById(R.id.ivMap).performClick();
        AppSession.settle(1500);
        assertEquals(SaleRouteMapFragment.class,
                activity.getFragmentManager().findFragmentById(R.id.fragDetail).getClass());
    }

    @Test
    public void followProblemsOffersTheHeadsSupervisorsAndListsHisProblems() throws Exception {
        Fragment screen = open(200);

        assertEquals("GS201 - Tran Thi Binh", item(screen, R.id.spStaffCode, 1));
        // the problems he gave (230) are listed
        DMSTableView problems = (DMSTableView) screen.getView().findViewById(R.id.tbProblem);
        assertEquals(1, problems.getRowCount());
        assertEquals("Check the new outlets",
                ((TextView) problems.getRow(0).findViewById(R.id.tvContent)).getText().toString());
        // with its type's name
        assertEquals("Stock",
                ((TextView) problems.getRow(0).findViewById(R.id.tvType)).getText().toString());
    }

    @Test
    public void aFollowedProblemShowsEachOfItsCellsOnce() throws Exception {
        DMSTableView problems = (DMSTableView) open(200).getView().findViewById(R.id.tbProblem);

        // the row holds its layout once: no second copy of the cells with the layout's own texts
        int contents = 0;
        for (TextView cell : SalesReportsTest.views(problems.getRow(0), TextView.class)) {
            contents += cell.getId() == R.id.tvContent ? 1 : 0;
        }
        assertEquals(1, contents);
    }

    @Test
    public void trainingPlanOffersTheHeadsSupervisors() throws Exception {
        Fragment screen = open(208);

        assertEquals("Tran Thi Binh - GS201", item(screen, R.id.spinnerPath, 0));
    }

    @Test
    public void keyShopReportListsTheSalesPersonsProgramme() throws Exception {
        // his menu's Report key shop (493): NPP10 chosen, programme and staff "All" (594, 498)
        Fragment screen = AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_REPORT_KEY_SHOP);
        assertEquals("NPP10 - Distributor Hoan Kiem", ((Spinner) screen.getView().findViewById(R.id.spShop)).getSelectedItem());
        DMSTableView table = (DMSTableView) screen.getView().findViewById(R.id.tbReportKeyshop);
        String rows = "";
        for (int i = 0; i < table.getRowCount(); i++) {
            for (int id : new int[] { R.id.tvStaff, R.id.tvProgram, R.id.tvCustomeRegister, R.id.tvCustomerPass,
                    R.id.tvPercent, R.id.tvAmountRegister, R.id.tvAmountDone }) {
                rows += ((TextView) table.getRow(i).findViewById(id)).getText() + "|";
            }
        }
        // both programmes and the total row: 1,000,000 attained of 1,200,000 registered
        assertEquals("NV101 - Nguyen Van An|Key shop milk shelf|2|1|75|800,000|600,000|"
                + "NV101 - Nguyen Van An|Key shop yogurt fridge|1|1|100|400,000|400,000|"
                + "|Total|3|2|83.33|1,200,000|1,000,000|", rows);
    }

    @Test
    public void displayProgrammeDetailListsTheStaffsCustomersAndOpensOne() throws Exception {
        // the programme report's staff row (202) opens 233 with the programmes and the staff
        StaffDTO an = new StaffDTO();
        an.staffId = 101;
        an.staffName = "Nguyen Van An";
        DisplayProgram programme = new DisplayProgram();
        programme.programCode = "TB861";
        programme.displayProgramId = "861";
        Bundle data = new Bundle();
        data.putString("staffName", an.staffName);
        data.putSerializable("data", new ArrayList<>(Collections.singletonList(an)));
        data.putSerializable("ListCTTBNPP", new ArrayList<>(Collections.singletonList(programme)));
        activity.dispatchRequest(data, 233, TbhvActionHandler.getInstance());
        AppSession.settle(1500);

        // NV101's two customers in programme 861: KH1001 and KH1002
        List<TableRow> rows = ((VinamilkTableView) activity.getFragmentManager().findFragmentById(R.id.fragDetail)
                .getView().findViewById(R.id.tbList)).getRows();
        assertEquals(2, rows.size());
        TextView code = (TextView) rows.get(1).findViewById(R.id.tvCustomerCode);
        assertEquals("1002", code.getText().toString());
        AppSession.assertTappable(code);
        code.performClick();
        AppSession.settle(1500);
        assertEquals(ReportProgressDetailCustomerFragment.class,
                activity.getFragmentManager().findFragmentById(R.id.fragDetail).getClass());
        // KH1002's row of the programme and its two products (302), once again after a refresh (169)
        DMSTableView progress = (DMSTableView) activity.getFragmentManager().findFragmentById(R.id.fragDetail)
                .getView().findViewById(R.id.tbList);
        assertEquals(3, progress.getRowCount());
        activity.sendBroadcastAction(169, new Bundle());
        AppSession.settle(1500);
        assertEquals(3, progress.getRowCount());
    }

    @Test
    public void cabinetTrackingOfAStaffShowsItsCustomersOnceAfterARefresh() throws Exception {
        // a staff row of the distributor's equipment (231) opens NV101's customers with cabinets at NPP10 (232)
        Bundle data = new Bundle();
        data.putString("staffId", "101");
        data.putString("shopId", "10");
        List<TableRow> rows = ((VinamilkTableView) open(232, data).getView().findViewById(R.id.tbTableList)).getRows();
        assertEquals(2, rows.size());
        activity.sendBroadcastAction(169, new Bundle());
        AppSession.settle(1500);
        assertEquals(2, rows.size());
    }

    @Test
    public void programmeCountsShowOnceAfterARefresh() throws Exception {
        activity.getFragmentManager().beginTransaction().replace(R.id.fragDetail, PromotionListFragment.newInstance()).commit();
        AppSession.settle(1500);
        activity.sendBroadcastAction(169, new Bundle());
        AppSession.settle(1500);
        // the promotions' row and the display programmes' row (249), each once
        assertEquals(2, ((DMSTableView) activity.getFragmentManager().findFragmentById(R.id.fragDetail).getView()
                .findViewById(R.id.tbPromotionList)).getRowCount());
    }
}
