/*
 * Builds quarterly and yearly KPI report data from RPT_KPI_IN_QUARTER joined with DIM_DATE,
 * writing each SQL statement by hand from options held in an Android Bundle. Each report runs in
 * two steps. First the matching page method groups rows by object, applies a ten-row limit and
 * offset, can count all groups, and writes the ids of that page's objects back into the bundle
 * under "dynamicObjectRowString". Then the report method reads the rewritten string, so its
 * detailed query returns rows only for the objects on the current page, split per quarter or per
 * year. Rows are folded into a MultiItemList in which each ReportItemList holds the ChartPoints of
 * one shop or object, and failures are logged rather than thrown.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.ChartPoint;
import com.jalrolix.dmscore.model.report.KpiReportBase;
import com.jalrolix.dmscore.model.report.MultiItemList;
import com.jalrolix.dmscore.model.report.ReportItemList;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class RptKpiInQuarterDao extends BaseDao {
	    
    public static final String TABLE_NAME = "RPT_KPI_IN_QUARTER";

    //db columns
	public static final String COL_ID = "RPT_KPI_IN_QUARTER_ID";
	public static final String COL_OBJECT_ID = "OBJECT_ID";
	public static final String COL_OBJECT_TYPE = "OBJECT_TYPE";
	public static final String COL_SHOP_ID = "SHOP_ID";
	public static final String COL_KPI_ID = "KPI_ID";
	public static final String COL_QUARTER = "QUARTER";
	public static final String COL_YEAR = "YEAR";
	public static final String COL_CRI_TYPE = "COLUMN_CRI_TYPE";
	public static final String COL_CRI_ID = "COLUMN_CRI_ID";
	public static final String COL_VALUE_PLAN = "VALUE_PLAN";
	public static final String COL_VALUE = "VALUE";
	public static final String COL_PERCENT_COMPLETE = "PERCENT_COMPLETE";
	public static final String COL_CREATE_USER = "CREATE_USER";
	public static final String COL_UPDATE_USER = "UPDATE_USER";
	public static final String COL_CREATE_DATE = "CREATE_DATE";
	public static final String COL_UPDATE_DATE = "UPDATE_DATE";
    
	/**
	 * Constructor
	 */
    public RptKpiInQuarterDao(SQLiteDatabase db) {
    	tableName = TABLE_NAME;
    	// SYN_STATE is listed by its literal name because this class has no COL_ constant for it.
    	columns = new String[] {
    			COL_ID, COL_OBJECT_ID, COL_OBJECT_TYPE, COL_SHOP_ID, COL_KPI_ID,
    			COL_QUARTER, COL_YEAR, COL_CRI_TYPE, COL_CRI_ID,  COL_VALUE_PLAN,
    			COL_VALUE, COL_PERCENT_COMPLETE, COL_CREATE_USER,  COL_UPDATE_USER,
    			COL_CREATE_DATE, COL_UPDATE_DATE, "SYN_STATE" };
    	// Completes the inherited deleteSql and dropSql strings by appending this table's name and
    	// a closing semicolon.
    	deleteSql += tableName + ";";
        dropSql += tableName + ";";
    	this.database = db;
    }

	protected long getTotalValue(BaseEntity item) {
		return 0;
	}

	protected long getTotalPlan(BaseEntity item) {
		return 0;
	}

	protected long getTotalPercent(BaseEntity item) {
		return 0;
	}
	
	
	/**
	 * Returns per-quarter KPI points for the objects on the requested page. getQuarterKpiPage must
	 * run first, because it replaces "dynamicObjectRowString" in this same bundle with the quoted
	 * ids of the current page, and this method reads that key afterwards. Swapping the two steps
	 * would filter on the caller's full list instead. total is the group count found by that call
	 * and is kept only when getTotalPage is 1.
	 */
	public MultiItemList getQuarterKpiReport(int columnDataType, Bundle data) {
		int total = getQuarterKpiPage(columnDataType, data);
		MultiItemList kpiList = new MultiItemList();

		int typeRowId = data.getInt("typeRowId", 0);
		// This is read after the page call, so it holds the rewritten list, such as "'5', '9'",
		// and not the value the caller put in.
		String dynamicObjectRowString = data.getString(
				"dynamicObjectRowString", "");
		String dynamicColumnString = data.getString("dynamicObjectColumnString",
				"");

		int typeColumnId = data.getInt("typeColumnId");
		int getTotalPage = data.getInt("getTotalPage");
		boolean quantityOrder = data.getBoolean("quantityOrder", true);
		int kpiId = data.getInt("kpiId");
		// This is read from the key "typeKpiID" and is only passed on to ChartPoint.initFromCursor
		// for each row.
		int kpiKpiType = data.getInt("typeKpiID");

		String orderBy = data.getString("order", "");

		StringBuffer sql = new StringBuffer();
		ArrayList<String> paramsStr = new ArrayList<String>();

		// SELECT * next to SUM aggregates relies on SQLite returning the bare columns from one row
		// of each group, which is how OBJECT_ID, SHOP_ID and STAFF_ID are read from the cursor
		// later.
		sql.append("\tSELECT\t");
		sql.append("\t    *,\t");
		sql.append("\t    Sum(value) AS VALUE_SUM, ");
		sql.append("\t    Sum(value_plan) AS VALUE_PLAN_SUM ");

		// A COLUMN_NAME label is added only for column types 4, 5 and 23; for any other
		// typeColumnId the result has no COLUMN_NAME column at all.
		if (typeColumnId == 4) {
			sql.append("\t\t, (SELECT product_code ");
			sql.append("\t\t\t\t\tFROM   product ");
			sql.append("\t\t\t\t\tWHERE  product_id = column_cri_id) as COLUMN_NAME ");
		} else if (typeColumnId == 5) {
			sql.append("\t\t, (SELECT product_info_name ");
			sql.append("\t\t\t\t\tFROM   product_info ");
			sql.append("\t\t\t\t\tWHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
		} else if (typeColumnId == 23) {

			sql.append("\t\t, DD.YEAR_NUM as COLUMN_NAME ");
		}

		// ROW_NAME is the staff code for row types 8 and 9, the shop code for 11 (looked up by
		// shop_id, not object_id) and the customer short code for 7. Any other row type gets a
		// constant 1.
		if (typeRowId == 8
				|| typeRowId == 9) {
			sql.append("\t\t, (SELECT staff_code ");
			sql.append("\t\t\t\t\tFROM   staff ");
			sql.append("\t\t\t\t\tWHERE  staff_id = rkiq.object_id) as ROW_NAME ");
		} else if (typeRowId == 11) {
			sql.append("\t\t, (SELECT shop_code ");
			sql.append("\t\t\t\t\tFROM   shop ");
			sql.append("\t\t\t\t\tWHERE  shop_id = rkiq.shop_id) as ROW_NAME ");
		}else if (typeRowId == 7) {
			sql.append("\t\t, (SELECT   short_code  ");
			sql.append("\t\t\t\t\tFROM   customer ");
			sql.append("\t\t\t\t\tWHERE  customer_id = rkiq.object_id) as ROW_NAME ");
		} else {
			sql.append("\t\t,1\tas ROW_NAME ");
		}

		sql.append("\tFROM rpt_kpi_in_quarter rkiq\t");
		sql.append("\t    JOIN DIM_DATE DD\t");
		// Parameters are bound by position, so each paramsStr.add must stay in the order of its ?
		// in the text: date type "4", KPI id, object type, column criterion type, and for row type
		// 7 the user's shop id last.
		sql.append("\t    \t ON DD.date_key = rkiq.date_key AND dd.date_type = ?\t");
		paramsStr.add("4");
		sql.append("\tWHERE KPI_ID       = ?\t");
		paramsStr.add("" + kpiId);
		
			// The CASE gives 1 when YEAR_NUM and QUARTER_IN_YEAR_NUM, joined as year, dash and
			// quarter (quarter 3 ends in "-3"), appear in the caller's list. Otherwise it gives 0,
			// which makes the AND false and drops the row. The list is spliced in as SQL text, so
			// it must already be quoted, comma-separated literals.
			sql.append("\t     AND (CASE\t");
			sql.append("\t          WHEN DD.YEAR_NUM || '-' || DD.QUARTER_IN_YEAR_NUM IN ( ");
			
			sql.append(dynamicColumnString);
			
			sql.append("\t   \t\t\t\t\t\t\t\t\t\t\t ) THEN 1\t");
			sql.append("\t      ELSE 0   END )\t");

		sql.append("\t      AND object_type_id = ?\t");
		paramsStr.add("" + columnDataType);
		sql.append("\t    AND column_cri_type_id = ?\t");
		paramsStr.add("" + typeColumnId);
		// Keeps only rows whose column criterion id equals the date key of the same row.
		sql.append("\t    AND column_cri_id = DD.date_key\t");

		// The row filter depends on the row type. Type 11 applies the same id list to both
		// object_id and shop_id. Type 7 limits objects to the list and the shop to the logged-in
		// user's shop. Types 8 and 9 keep listed staff whose staff type maps to a channel type
		// with TYPE 2. Other row types add no object filter.
		if (typeRowId == 11) {
			sql.append("\t    AND object_id in (\t");
			sql.append(dynamicObjectRowString);
			sql.append("\t    )\t");
			sql.append("\t    AND shop_id in (\t");
			sql.append(dynamicObjectRowString);
			sql.append("\t    )\t");
		} else if(typeRowId == 7){
			sql.append("\t    AND object_id in (\t");
			sql.append(dynamicObjectRowString);
			sql.append("\t    )\t");
			sql.append("\t    AND shop_id = ?\t");
			paramsStr.add("" + GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		}else if (typeRowId == 8
				|| typeRowId == 9) {
			sql.append("\tAND EXISTS (SELECT\t");
			sql.append("\t    *\t");
			sql.append("\tFROM\t");
			sql.append("\t    STAFF ST,\t");
			sql.append("\t    CHANNEL_TYPE CT\t");
			sql.append("\tWHERE\t");
			sql.append("\t    ST.STAFF_ID = OBJECT_ID\t");
			sql.append("\t    AND ST.STAFF_TYPE_ID = CT.CHANNEL_TYPE_ID\t");
			sql.append("\t    AND CT.TYPE = 2\t");
			sql.append("\t    AND CT.OBJECT_TYPE IN (\t");
			// Channel OBJECT_TYPE 1 is used for row type 8 and 2 for row type 9, and the number is
			// written into the SQL rather than bound.
			if (typeRowId == 8) {
				sql.append("1");
			} else {
				sql.append("2");
			}

			sql.append("\t    ))\t");
			sql.append("\t    AND object_id in (\t");
			sql.append(dynamicObjectRowString);
			sql.append("\t    )\t");

		}

		// Grouping by object, quarter and year gives one summed row per object per quarter. An
		// object on the page can therefore return several rows, each becoming one ChartPoint.
		sql.append(" group by object_id,DD.quarter_in_year_num,DD.year_num");
		// The order clause is built from the "order" key and quantityOrder and placed after GROUP
		// BY. An empty order string is passed through as it is.
		String buildOrderClause = StringUtils.buildOrderClause(orderBy,
				quantityOrder);
		sql.append(buildOrderClause);
		Cursor c = null;
		try {
			c = this.rawQuery(sql.toString(), paramsStr);
			if (c != null && c.moveToFirst()) {
				do {
					// A fresh item is created for every row, but it is dropped when the scan below
					// finds an existing item with the same key.
					ReportItemList obj = new ReportItemList();
					int objectId = CursorUtils.getInt(c,
							"OBJECT_ID");
					int staffId = CursorUtils.getInt(c,
							"STAFF_ID");
					int shopId = CursorUtils.getInt(c,
							"SHOP_ID");

					ChartPoint point = new ChartPoint();
					point.initFromCursor(c, kpiKpiType);

					// rows of the same shop or object are merged into one item
					boolean flag = false;
					// Scans the items built so far, one by one. Row type 11 merges on shopId
					// alone, while types 7, 8 and 9 merge on objectId. Other row types never
					// match, so each of their rows stays a separate item with one point. For
					// example, with type 8, rows for object 5 in Q1 and Q2 end up in one item
					// holding two points.
					for (int j = 0, sizemId = kpiList.items.size(); j < sizemId; ++j) {
						ReportItemList staffItem = kpiList.items.get(j);
						if (typeRowId == 11
								&& staffItem.shopId == shopId) {
							obj = staffItem;
							flag = true;
							break;

						}else if ((typeRowId == 8
								|| typeRowId == 9 
								|| typeRowId == 7) 
								&& staffItem.objectId == objectId) {
							obj = staffItem;
							flag = true;
							break;
						}
					}

					// The ids are overwritten with the current row's values even on a merged item.
					// The key id already equals what is stored, and the other ids take the latest
					// row's value.
					obj.shopId = shopId;
					obj.objectId = objectId;
					obj.staffId = staffId;
					obj.items.add(point);
					
					// Only new items are appended, since a merged row has already added its point
					// to the existing item and appending it again would list that item twice.
					if (!flag) {
						kpiList.items.add(obj);
					}

				} while (c.moveToNext());
			}

			// The total is copied only when the caller asked for it, because getQuarterKpiPage
			// runs its count query only in that case.
			if (getTotalPage == 1) {
				kpiList.totalCount = total;
			}

		} catch (Exception e) {
			// Any failure is logged and swallowed, so the caller gets the items collected before
			// the error and never an exception.
			DebugLog.errorStackTrace("", e);
		} finally {
			try {
				if (c != null) {
					c.close();
				}
				
			} catch (Exception ex) {
				DebugLog.errorStackTrace("", ex);
			}
		}

		return kpiList;
	}
	
		/**
		 * Follows the same two-step flow as the quarterly report, but per year. getYearKpiPage
		 * runs first and rewrites "dynamicObjectRowString" in the bundle. This query then returns
		 * one summed row per object per year for the objects on that page.
		 */
		public MultiItemList getYearKpiReport(int columnDataType, Bundle data) {
			int total = getYearKpiPage(columnDataType, data);
			MultiItemList kpiList = new MultiItemList();

			int typeRowId = data.getInt("typeRowId", 0);
			String dynamicObjectRowString = data.getString(
					"dynamicObjectRowString", "");
			String dynamicColumnString = data.getString("dynamicObjectColumnString",
					"");

			int typeColumnId = data.getInt("typeColumnId");
			int getTotalPage = data.getInt("getTotalPage");
			boolean quantityOrder = data.getBoolean("quantityOrder", true);
			int kpiId = data.getInt("kpiId");
			int kpiKpiType = data.getInt("typeKpiID");

			String orderBy = data.getString("order", "");

			StringBuffer sql = new StringBuffer();
			ArrayList<String> paramsStr = new ArrayList<String>();
			StringBuilder dynamicColumnBuilder;

			sql.append("\tSELECT\t");
			sql.append("\t    *,\t");
			sql.append("\t    Sum(value) AS VALUE_SUM, ");
			sql.append("\t    Sum(value_plan) AS VALUE_PLAN_SUM ");

			if (typeColumnId == 4) {
				sql.append("\t\t, (SELECT product_code ");
				sql.append("\t\t\t\t\tFROM   product ");
				sql.append("\t\t\t\t\tWHERE  product_id = column_cri_id) as COLUMN_NAME ");
			} else if (typeColumnId == 5) {
				sql.append("\t\t, (SELECT product_info_name ");
				sql.append("\t\t\t\t\tFROM   product_info ");
				sql.append("\t\t\t\t\tWHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
			} else if (typeColumnId == 23) {

				sql.append("\t\t, DD.YEAR_NUM as COLUMN_NAME ");
			}

			if (typeRowId == 8
					|| typeRowId == 9) {
				sql.append("\t\t, (SELECT staff_code ");
				sql.append("\t\t\t\t\tFROM   staff ");
				sql.append("\t\t\t\t\tWHERE  staff_id = rkiq.object_id) as ROW_NAME ");
			} else if (typeRowId == 11) {
				sql.append("\t\t, (SELECT shop_code ");
				sql.append("\t\t\t\t\tFROM   shop ");
				sql.append("\t\t\t\t\tWHERE  shop_id = rkiq.shop_id) as ROW_NAME ");
			} else if (typeRowId == 7) {
				sql.append("\t\t, (SELECT   short_code  ");
				sql.append("\t\t\t\t\tFROM   customer ");
				sql.append("\t\t\t\t\tWHERE  customer_id = rkiq.object_id) as ROW_NAME ");
			} else {
				sql.append("\t\t,1\tas ROW_NAME ");
			}

			sql.append("\tFROM rpt_kpi_in_quarter rkiq\t");
			sql.append("\t    JOIN DIM_DATE DD\t");
			sql.append("\t    \t ON DD.date_key = rkiq.date_key AND dd.date_type = ?\t");
			paramsStr.add("4");
			sql.append("\tWHERE KPI_ID       = ?\t");
			paramsStr.add("" + kpiId);
			
				
			// The year filter is a plain IN list of YEAR_NUM values taken as they are from
			// "dynamicObjectColumnString", unlike the year-quarter CASE in the quarterly queries.
			dynamicColumnBuilder = new StringBuilder();
			dynamicColumnBuilder
					.append("\t      AND DD.YEAR_NUM\tin (\t");
			dynamicColumnBuilder.append(dynamicColumnString);
			dynamicColumnBuilder.append("\t      )\t");
			sql.append(dynamicColumnBuilder);

			sql.append("\t      AND object_type_id = ?\t");
			paramsStr.add("" + columnDataType);
			sql.append("\t      AND column_cri_type_id = ?\t");
			// The column criterion type is fixed at "3" here, whatever typeColumnId holds.
			// typeColumnId still decides which COLUMN_NAME subquery is selected above.
			paramsStr.add("3");
			sql.append("\t      AND column_cri_id = DD.date_key\t");

			if (typeRowId == 11) {
				sql.append("\t    AND object_id in (\t");
				sql.append(dynamicObjectRowString);
				sql.append("\t    )\t");
				sql.append("\t    AND shop_id in (\t");
				sql.append(dynamicObjectRowString);
				sql.append("\t    )\t");
			} else if(typeRowId == 7){
				sql.append("\t    AND object_id in (\t");
				sql.append(dynamicObjectRowString);
				sql.append("\t    )\t");
				sql.append("\t    AND shop_id = ?\t");
				paramsStr.add("" + GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
			}else if (typeRowId == 8
					|| typeRowId == 9) {
				sql.append("\tAND EXISTS (SELECT\t");
				sql.append("\t    *\t");
				sql.append("\tFROM\t");
				sql.append("\t    STAFF ST,\t");
				sql.append("\t    CHANNEL_TYPE CT\t");
				sql.append("\tWHERE\t");
				sql.append("\t    ST.STAFF_ID = OBJECT_ID\t");
				sql.append("\t    AND ST.STAFF_TYPE_ID = CT.CHANNEL_TYPE_ID\t");
				sql.append("\t    AND CT.TYPE = 2\t");
				sql.append("\t    AND CT.OBJECT_TYPE IN (\t");
				if (typeRowId == 8) {
					sql.append("1");
				} else {
					sql.append("2");
				}

				sql.append("\t    ))\t");
				sql.append("\t    AND object_id in (\t");
				sql.append(dynamicObjectRowString);
				sql.append("\t    )\t");

			}

			// Grouping by object and year gives each object one summed point per requested year.
			sql.append(" group by object_id,DD.year_num");
			String buildOrderClause = StringUtils.buildOrderClause(orderBy,
					quantityOrder);
			sql.append(buildOrderClause);
			Cursor c = null;
			try {
				c = this.rawQuery(sql.toString(), paramsStr);
				if (c != null && c.moveToFirst()) {
					do {
						ReportItemList obj = new ReportItemList();
						int objectId = CursorUtils.getInt(c,
								"OBJECT_ID");
						int staffId = CursorUtils.getInt(c,
								"STAFF_ID");
						int shopId = CursorUtils.getInt(c,
								"SHOP_ID");

						ChartPoint point = new ChartPoint();
						point.initFromCursor(c, kpiKpiType);

						// rows of the same shop or object are merged into one item
						boolean flag = false;
						// Unlike the quarterly version, row type 11 merges only when both objectId
						// and shopId match.
						for (int j = 0, sizemId = kpiList.items.size(); j < sizemId; ++j) {
							ReportItemList staffItem = kpiList.items.get(j);
							if (typeRowId == 11
									&& staffItem.objectId == objectId
									&& staffItem.shopId == shopId) {
								obj = staffItem;
								flag = true;
								break;

							}else if ((typeRowId == 8
									|| typeRowId == 7 
									|| typeRowId == 9) 
									&& staffItem.objectId == objectId) {
								obj = staffItem;
								flag = true;
								break;
							}
						}

						obj.shopId = shopId;
						obj.objectId = objectId;
						obj.staffId = staffId;
						obj.items.add(point);
						
						if (!flag) {
							kpiList.items.add(obj);
						}

					} while (c.moveToNext());
				}

				// As in the quarterly report, the total is copied only when getTotalPage is 1.
				if (getTotalPage == 1) {
					kpiList.totalCount = total;
				}

			} catch (Exception e) {
				DebugLog.errorStackTrace("", e);
			} finally {
				try {
					if (c != null) {
						c.close();
					}
					
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
				}
			}

			return kpiList;
		}

	/**
	 * Pages the grouped objects of the quarterly report, ten per page, starting from the caller's
	 * object list in the bundle. It narrows that list to the current page and writes it back for
	 * getQuarterKpiReport. It returns the group count when getTotalPage is 1; otherwise it returns
	 * the list's totalCount, which this method leaves unset.
	 */
	public int getQuarterKpiPage(int columnDataType, Bundle data) {
		int typeRowId = data.getInt("typeRowId", 0);
		String dynamicObjectRowString = data.getString(
				"dynamicObjectRowString", "");
		String dynamicColumnString = data.getString("dynamicObjectColumnString",
				"");

		int typeColumnId = data.getInt("typeColumnId");
		int getTotalPage = data.getInt("getTotalPage");
		boolean quantityOrder = data.getBoolean("quantityOrder", true);
		int kpiId = data.getInt("kpiId");
		int kpiKpiType = data.getInt("typeKpiID");
		int page = data.getInt("page");
		String orderBy = data.getString("order", "");

		MultiItemList kpiList = new MultiItemList();
		StringBuffer sql = new StringBuffer();
		StringBuffer countSql = new StringBuffer();

		ArrayList<String> paramsStr = new ArrayList<String>();

		sql.append("\tSELECT\t");
		sql.append("\t    *,\t");
		sql.append("\t    Sum(value) AS VALUE_SUM, ");
		sql.append("\t    Sum(value_plan) AS VALUE_PLAN_SUM ");

		if (typeColumnId == 4) {
			sql.append("\t\t, (SELECT product_code ");
			sql.append("\t\t\t\t\tFROM   product ");
			sql.append("\t\t\t\t\tWHERE  product_id = column_cri_id) as COLUMN_NAME ");
		} else if (typeColumnId == 5) {
			sql.append("\t\t, (SELECT product_info_name ");
			sql.append("\t\t\t\t\tFROM   product_info ");
			sql.append("\t\t\t\t\tWHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
		} else if (typeColumnId == 23) {

			sql.append("\t\t, DD.YEAR_NUM as COLUMN_NAME ");
		}

		if (typeRowId == 8
				|| typeRowId == 9) {
			sql.append("\t\t, (SELECT staff_code ");
			sql.append("\t\t\t\t\tFROM   staff ");
			sql.append("\t\t\t\t\tWHERE  staff_id = rkiq.object_id) as ROW_NAME ");
		} else if (typeRowId == 11) {
			sql.append("\t\t, (SELECT shop_code ");
			sql.append("\t\t\t\t\tFROM   shop ");
			sql.append("\t\t\t\t\tWHERE  shop_id = rkiq.shop_id) as ROW_NAME ");
		}else if (typeRowId == 7) {
			sql.append("\t\t, (SELECT   short_code  ");
			sql.append("\t\t\t\t\tFROM   customer ");
			sql.append("\t\t\t\t\tWHERE  customer_id = rkiq.object_id) as ROW_NAME ");
		} else {
			sql.append("\t\t, 1\tas ROW_NAME ");
		}

		sql.append("\tFROM rpt_kpi_in_quarter rkiq\t");
		sql.append("\t    JOIN DIM_DATE DD\t");
		sql.append("\t    \t ON DD.date_key = rkiq.date_key AND dd.date_type = ?\t");
		paramsStr.add("4");
		sql.append("\tWHERE KPI_ID       = ?\t");
		paramsStr.add("" + kpiId);

			sql.append("\t     AND (CASE\t");
			sql.append("\t          WHEN DD.YEAR_NUM || '-' || DD.QUARTER_IN_YEAR_NUM IN ( ");
			
			sql.append(dynamicColumnString);
			
			sql.append("\t   \t\t\t\t\t\t\t\t\t\t\t ) THEN 1\t");
			sql.append("\t      ELSE 0   END )\t");

		sql.append("\t      AND object_type_id = ?\t");
		paramsStr.add("" + columnDataType);
		sql.append("\t    AND column_cri_type_id = ?\t");
		paramsStr.add("" + typeColumnId);
		sql.append("\t    AND column_cri_id = DD.date_key\t");

		if (typeRowId == 11) {
			sql.append("\t    AND object_id in (\t");
			sql.append(dynamicObjectRowString);
			sql.append("\t    )\t");
			sql.append("\t    AND shop_id in (\t");
			sql.append(dynamicObjectRowString);
			sql.append("\t    )\t");
		} else if(typeRowId == 7){
			sql.append("\t    AND object_id in (\t");
			sql.append(dynamicObjectRowString);
			sql.append("\t    )\t");
			sql.append("\t    AND shop_id = ?\t");
			paramsStr.add("" + GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		} else if (typeRowId == 8
				|| typeRowId == 9) {
			sql.append("\tAND EXISTS (SELECT\t");
			sql.append("\t    *\t");
			sql.append("\tFROM\t");
			sql.append("\t    STAFF ST,\t");
			sql.append("\t    CHANNEL_TYPE CT\t");
			sql.append("\tWHERE\t");
			sql.append("\t    ST.STAFF_ID = OBJECT_ID\t");
			sql.append("\t    AND ST.STAFF_TYPE_ID = CT.CHANNEL_TYPE_ID\t");
			sql.append("\t    AND CT.TYPE = 2\t");
			sql.append("\t    AND CT.OBJECT_TYPE IN (\t");
			if (typeRowId == 8) {
				sql.append("1");
			} else {
				sql.append("2");
			}

			sql.append("\t    ))\t");
			sql.append("\t    AND object_id in (\t");
			sql.append(dynamicObjectRowString);
			sql.append("\t    )\t");

		}

		// The query groups only by object here, so each page entry is one object with all its
		// quarters summed. The page size therefore counts objects, not object-quarter rows.
		sql.append(" group by object_id");
		String buildOrderClause = StringUtils.buildOrderClause(orderBy,
				quantityOrder);
		sql.append(buildOrderClause);
		// The count query wraps the grouped statement before LIMIT and OFFSET are added, so it
		// counts every group. It reuses paramsStr because it has the same placeholders in the same
		// order.
		if (getTotalPage == 1) {
			countSql.append("select count(*) as TOTAL_ROW from (" + sql + ")");
		}
		// Page size is fixed at 10 and pages start at 1: page 1 gives offset 0 and page 3 gives
		// offset 20.
		sql.append(" limit " + Integer.toString(10));
		sql.append(" offset "
				+ Integer.toString((page - 1) * 10));

		Cursor c = null;
		Cursor cTmp = null;
		try {
			c = this.rawQuery(sql.toString(), paramsStr);
			if (c != null && c.moveToFirst()) {
				do {
					ReportItemList obj = new ReportItemList();
					int objectId = CursorUtils.getInt(c,
							"OBJECT_ID");
					int staffId = CursorUtils.getInt(c,
							"STAFF_ID");
					int shopId = CursorUtils.getInt(c,
							"SHOP_ID");

					ChartPoint point = new ChartPoint();
					point.initFromCursor(c, kpiKpiType);

					// rows of the same shop or object are merged into one item
					boolean flag = false;

					// Because the query groups by object_id, an object never repeats in this
					// result. Only row type 11 can merge here, when two objects share a shop.
					int size = kpiList.items.size();

					for (int i = 0; i < size; ++i) {
						ReportItemList item = kpiList.items.get(i);
						if (typeRowId == 11
								&& item.shopId == shopId) {
							obj = item;
							flag = true;
							break;

						} else if ((typeRowId == 8
								|| typeRowId == 9 
								|| typeRowId == 7) 
								&& item.objectId == objectId) {
							obj = item;
							flag = true;
							break;
						}
					}

					obj.shopId = shopId;
					obj.objectId = objectId;
					obj.staffId = staffId;
					obj.items.add(point);

					if (!flag) {
						kpiList.items.add(obj);

					}

				} while (c.moveToNext());
			}

			if (getTotalPage == 1) {
				// Its single row's first column is the group count for the whole filter, not just
				// this page.
				cTmp = this.rawQuery(countSql.toString(), paramsStr);
				if (cTmp != null && cTmp.moveToFirst()) {
					int totalRow = cTmp.getInt(0);
					kpiList.totalCount = totalRow;
				}
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		} finally {
			try {
				if (c != null) {
					c.close();
				}

				if (cTmp != null) {
					cTmp.close();
				}
				
			} catch (Exception ex) {
				DebugLog.errorStackTrace("", ex);
			}
		}

		// hand the ids of the current page back to the caller through the bundle
		StringBuilder dynamicObjectRowBuilder = new StringBuilder();

		// Builds a quoted, comma-separated id list from the page's items: shop ids for row type 11
		// and object ids otherwise. For example, items for objects 5 and 9 give "'5', '9', ", and
		// the trim below leaves "'5', '9'".
		for (KpiReportBase item : kpiList.items) {
			
			if (typeRowId == 11) {
				dynamicObjectRowBuilder.append("'" + item.shopId	+ "'");
			}else{
				dynamicObjectRowBuilder.append("'" + item.objectId + "'");
			}			
			dynamicObjectRowBuilder.append(",");
			dynamicObjectRowBuilder.append(" ");
		}
		// Removes the trailing comma and space. With no items the builder stays empty, and an
		// empty string is stored over the caller's list.
		if (dynamicObjectRowBuilder.length() > 1) {
			dynamicObjectRowBuilder.setLength(dynamicObjectRowBuilder.length() - 2);
		}
		// This overwrites the caller's original list, which is what makes the report query that
		// follows see only this page. A later call with the same bundle starts from the narrowed
		// list.
		data.putString("dynamicObjectRowString",
				dynamicObjectRowBuilder.toString());

		return kpiList.totalCount;
	}
	
	/**
	 * Year counterpart of getQuarterKpiPage, with the same paging, counting and bundle rewrite.
	 * Rows are filtered on a YEAR_NUM list and on column criterion type "3".
	 */
	public int getYearKpiPage(int columnDataType, Bundle data) {
		int typeRowId = data.getInt("typeRowId", 0);
		String dynamicObjectRowString = data.getString(
				"dynamicObjectRowString", "");
		String dynamicColumnString = data.getString("dynamicObjectColumnString",
				"");

		int typeColumnId = data.getInt("typeColumnId");
		int getTotalPage = data.getInt("getTotalPage");
		boolean quantityOrder = data.getBoolean("quantityOrder", true);
		int kpiId = data.getInt("kpiId");
		int kpiKpiType = data.getInt("typeKpiID");
		int page = data.getInt("page");
		String orderBy = data.getString("order", "");

		MultiItemList kpiList = new MultiItemList();
		StringBuffer sql = new StringBuffer();
		StringBuffer countSql = new StringBuffer();

		ArrayList<String> paramsStr = new ArrayList<String>();
		StringBuilder dynamicColumnBuilder;

		sql.append("\tSELECT\t");
		sql.append("\t    *,\t");
		sql.append("\t    Sum(value) AS VALUE_SUM, ");
		sql.append("\t    Sum(value_plan) AS VALUE_PLAN_SUM ");

		if (typeColumnId == 4) {
			sql.append("\t\t, (SELECT product_code ");
			sql.append("\t\t\t\t\tFROM   product ");
			sql.append("\t\t\t\t\tWHERE  product_id = column_cri_id) as COLUMN_NAME ");
		} else if (typeColumnId == 5) {
			sql.append("\t\t, (SELECT product_info_name ");
			sql.append("\t\t\t\t\tFROM   product_info ");
			sql.append("\t\t\t\t\tWHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
		} else if (typeColumnId == 23) {

			sql.append("\t\t, DD.YEAR_NUM as COLUMN_NAME ");
		}

		if (typeRowId == 8
				|| typeRowId == 9) {
			sql.append("\t\t, (SELECT staff_code ");
			sql.append("\t\t\t\t\tFROM   staff ");
			sql.append("\t\t\t\t\tWHERE  staff_id = rkiq.object_id) as ROW_NAME ");
		} else if (typeRowId == 11) {
			sql.append("\t\t, (SELECT shop_code ");
			sql.append("\t\t\t\t\tFROM   shop ");
			sql.append("\t\t\t\t\tWHERE  shop_id = rkiq.shop_id) as ROW_NAME ");
		}else if (typeRowId == 7) {
			sql.append("\t\t, (SELECT   short_code  ");
			sql.append("\t\t\t\t\tFROM   customer ");
			sql.append("\t\t\t\t\tWHERE  customer_id = rkiq.object_id) as ROW_NAME ");
		} else {
			sql.append("\t\t,1\tas ROW_NAME ");
		}

		sql.append("\tFROM rpt_kpi_in_quarter rkiq\t");
		sql.append("\t    JOIN DIM_DATE DD\t");
		sql.append("\t    \t ON DD.date_key = rkiq.date_key AND dd.date_type = ?\t");
		paramsStr.add("4");
		sql.append("\tWHERE KPI_ID       = ?\t");
		paramsStr.add("" + kpiId);

			
		// Splices the caller's year list into an IN clause, so it must hold literals that SQLite
		// can compare with YEAR_NUM.
		dynamicColumnBuilder = new StringBuilder();
		dynamicColumnBuilder
				.append("\t      AND DD.YEAR_NUM\tin (\t");
		dynamicColumnBuilder.append(dynamicColumnString);
		dynamicColumnBuilder.append("\t      )\t");
		sql.append(dynamicColumnBuilder);

		sql.append("\t      AND object_type_id = ?\t");
		paramsStr.add("" + columnDataType);
		sql.append("\t      AND column_cri_type_id = ?\t");
		paramsStr.add("3");
		sql.append("\t      AND column_cri_id = DD.date_key\t");

		if (typeRowId == 11) {
			sql.append("\t    AND object_id in (\t");
			sql.append(dynamicObjectRowString);
			sql.append("\t    )\t");
			sql.append("\t    AND shop_id in (\t");
			sql.append(dynamicObjectRowString);
			sql.append("\t    )\t");
		} else if(typeRowId == 7){
			sql.append("\t    AND object_id in (\t");
			sql.append(dynamicObjectRowString);
			sql.append("\t    )\t");
			sql.append("\t    AND shop_id = ?\t");
			paramsStr.add("" + GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		}else if (typeRowId == 8
				|| typeRowId == 9) {
			sql.append("\tAND EXISTS (SELECT\t");
			sql.append("\t    *\t");
			sql.append("\tFROM\t");
			sql.append("\t    STAFF ST,\t");
			sql.append("\t    CHANNEL_TYPE CT\t");
			sql.append("\tWHERE\t");
			sql.append("\t    ST.STAFF_ID = OBJECT_ID\t");
			sql.append("\t    AND ST.STAFF_TYPE_ID = CT.CHANNEL_TYPE_ID\t");
			sql.append("\t    AND CT.TYPE = 2\t");
			sql.append("\t    AND CT.OBJECT_TYPE IN (\t");
			if (typeRowId == 8) {
				sql.append("1");
			} else {
				sql.append("2");
			}

			sql.append("\t    ))\t");
			sql.append("\t    AND object_id in (\t");
			sql.append(dynamicObjectRowString);
			sql.append("\t    )\t");

		}

		// The query groups by object alone, so all requested years of an object are summed into
		// one entry for paging and counting.
		sql.append(" group by object_id");
		String buildOrderClause = StringUtils.buildOrderClause(orderBy,
				quantityOrder);
		sql.append(buildOrderClause);
		if (getTotalPage == 1) {
			countSql.append("select count(*) as TOTAL_ROW from (" + sql + ")");
		}
		sql.append(" limit " + Integer.toString(10));
		sql.append(" offset "
				+ Integer.toString((page - 1) * 10));

		Cursor c = null;
		Cursor cTmp = null;
		try {
			c = this.rawQuery(sql.toString(), paramsStr);
			if (c != null && c.moveToFirst()) {
				do {
					ReportItemList obj = new ReportItemList();
					int objectId = CursorUtils.getInt(c,
							"OBJECT_ID");
					int staffId = CursorUtils.getInt(c,
							"STAFF_ID");
					int shopId = CursorUtils.getInt(c,
							"SHOP_ID");

					ChartPoint point = new ChartPoint();
					point.initFromCursor(c, kpiKpiType);

					// rows of the same shop or object are merged into one item
					boolean flag = false;

					int size = kpiList.items.size();

					for (int i = 0; i < size; ++i) {
						ReportItemList item = kpiList.items.get(i);
						// Row type 11 needs both ids to match, as in getYearKpiReport. Since
						// objects are unique after grouping, types 7, 8 and 9 never merge here.
						if (typeRowId == 11
								&& item.objectId == objectId
								&& item.shopId == shopId) {
							obj = item;
							flag = true;
							break;
						}else if ((typeRowId == 7 
								|| typeRowId == 8
								|| typeRowId == 9) 
								&& item.objectId == objectId) {
							obj = item;
							flag = true;
							break;
						}
					}

					obj.shopId = shopId;
					obj.objectId = objectId;
					obj.staffId = staffId;
					obj.items.add(point);

					if (!flag) {
						kpiList.items.add(obj);

					}

				} while (c.moveToNext());
			}

			if (getTotalPage == 1) {
				cTmp = this.rawQuery(countSql.toString(), paramsStr);
				if (cTmp != null && cTmp.moveToFirst()) {
					int totalRow = cTmp.getInt(0);
					kpiList.totalCount = totalRow;
				}
			}
		} catch (Exception e) {
			// On failure, whatever items were gathered still produce the id list written into the
			// bundle below.
			DebugLog.errorStackTrace("", e);
		} finally {
			try {
				if (c != null) {
					c.close();
				}

				if (cTmp != null) {
					cTmp.close();
				}
				
			} catch (Exception ex) {
				DebugLog.errorStackTrace("", ex);
			}
		}

		// hand the ids of the current page back to the caller through the bundle
		StringBuilder dynamicObjectRowBuilder = new StringBuilder();

		// The list is built the same way as in getQuarterKpiPage, with shop ids for row type 11
		// and object ids otherwise, each quoted and followed by a comma and space.
		for (KpiReportBase item : kpiList.items) {
			if (typeRowId == 11) {
				dynamicObjectRowBuilder.append("'" + item.shopId + "'");
			}
			else{
				dynamicObjectRowBuilder.append("'" + item.objectId + "'");
			}			
			dynamicObjectRowBuilder.append(",");
			dynamicObjectRowBuilder.append(" ");
		}
		if (dynamicObjectRowBuilder.length() > 1) {
			dynamicObjectRowBuilder.setLength(dynamicObjectRowBuilder.length() - 2);
		}
		data.putString("dynamicObjectRowString",
				dynamicObjectRowBuilder.toString());

		return kpiList.totalCount;
	}

}
