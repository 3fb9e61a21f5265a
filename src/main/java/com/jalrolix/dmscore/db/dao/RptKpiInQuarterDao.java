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
    	columns = new String[] {
    			COL_ID, COL_OBJECT_ID, COL_OBJECT_TYPE, COL_SHOP_ID, COL_KPI_ID,
    			COL_QUARTER, COL_YEAR, COL_CRI_TYPE, COL_CRI_ID,  COL_VALUE_PLAN,
    			COL_VALUE, COL_PERCENT_COMPLETE, COL_CREATE_USER,  COL_UPDATE_USER,
    			COL_CREATE_DATE, COL_UPDATE_DATE, "SYN_STATE" };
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
	
	
	public MultiItemList getQuarterKpiReport(int columnDataType, Bundle data) {
		int total = getQuarterKpiPage(columnDataType, data);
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

		StringBuffer var1 = new StringBuffer();
		ArrayList<String> paramsStr = new ArrayList<String>();

		var1.append("\tSELECT\t");
		var1.append("\t    *,\t");
		var1.append("\t    Sum(value) AS VALUE_SUM, ");
		var1.append("\t    Sum(value_plan) AS VALUE_PLAN_SUM ");

		if (typeColumnId == 4) {
			var1.append("\t\t, (SELECT product_code ");
			var1.append("\t\t\t\t\tFROM   product ");
			var1.append("\t\t\t\t\tWHERE  product_id = column_cri_id) as COLUMN_NAME ");
		} else if (typeColumnId == 5) {
			var1.append("\t\t, (SELECT product_info_name ");
			var1.append("\t\t\t\t\tFROM   product_info ");
			var1.append("\t\t\t\t\tWHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
		} else if (typeColumnId == 23) {

			var1.append("\t\t, DD.YEAR_NUM as COLUMN_NAME ");
		}

		if (typeRowId == 8
				|| typeRowId == 9) {
			var1.append("\t\t, (SELECT staff_code ");
			var1.append("\t\t\t\t\tFROM   staff ");
			var1.append("\t\t\t\t\tWHERE  staff_id = rkiq.object_id) as ROW_NAME ");
		} else if (typeRowId == 11) {
			var1.append("\t\t, (SELECT shop_code ");
			var1.append("\t\t\t\t\tFROM   shop ");
			var1.append("\t\t\t\t\tWHERE  shop_id = rkiq.shop_id) as ROW_NAME ");
		}else if (typeRowId == 7) {
			var1.append("\t\t, (SELECT   short_code  ");
			var1.append("\t\t\t\t\tFROM   customer ");
			var1.append("\t\t\t\t\tWHERE  customer_id = rkiq.object_id) as ROW_NAME ");
		} else {
			var1.append("\t\t,1\tas ROW_NAME ");
		}

		var1.append("\tFROM rpt_kpi_in_quarter rkiq\t");
		var1.append("\t    JOIN DIM_DATE DD\t");
		var1.append("\t    \t ON DD.date_key = rkiq.date_key AND dd.date_type = ?\t");
		paramsStr.add("4");
		var1.append("\tWHERE KPI_ID       = ?\t");
		paramsStr.add("" + kpiId);
		
			var1.append("\t     AND (CASE\t");
			var1.append("\t          WHEN DD.YEAR_NUM || '-' || DD.QUARTER_IN_YEAR_NUM IN ( ");
			
			var1.append(dynamicColumnString);
			
			var1.append("\t   \t\t\t\t\t\t\t\t\t\t\t ) THEN 1\t");
			var1.append("\t      ELSE 0   END )\t");

		var1.append("\t      AND object_type_id = ?\t");
		paramsStr.add("" + columnDataType);
		var1.append("\t    AND column_cri_type_id = ?\t");
		paramsStr.add("" + typeColumnId);
		var1.append("\t    AND column_cri_id = DD.date_key\t");

		if (typeRowId == 11) {
			var1.append("\t    AND object_id in (\t");
			var1.append(dynamicObjectRowString);
			var1.append("\t    )\t");
			var1.append("\t    AND shop_id in (\t");
			var1.append(dynamicObjectRowString);
			var1.append("\t    )\t");
		} else if(typeRowId == 7){
			var1.append("\t    AND object_id in (\t");
			var1.append(dynamicObjectRowString);
			var1.append("\t    )\t");
			var1.append("\t    AND shop_id = ?\t");
			paramsStr.add("" + GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		}else if (typeRowId == 8
				|| typeRowId == 9) {
			var1.append("\tAND EXISTS (SELECT\t");
			var1.append("\t    *\t");
			var1.append("\tFROM\t");
			var1.append("\t    STAFF ST,\t");
			var1.append("\t    CHANNEL_TYPE CT\t");
			var1.append("\tWHERE\t");
			var1.append("\t    ST.STAFF_ID = OBJECT_ID\t");
			var1.append("\t    AND ST.STAFF_TYPE_ID = CT.CHANNEL_TYPE_ID\t");
			var1.append("\t    AND CT.TYPE = 2\t");
			var1.append("\t    AND CT.OBJECT_TYPE IN (\t");
			if (typeRowId == 8) {
				var1.append("1");
			} else {
				var1.append("2");
			}

			var1.append("\t    ))\t");
			var1.append("\t    AND object_id in (\t");
			var1.append(dynamicObjectRowString);
			var1.append("\t    )\t");

		}

		var1.append(" group by object_id,DD.quarter_in_year_num,DD.year_num");
		String buildOrderClause = StringUtils.buildOrderClause(orderBy,
				quantityOrder);
		var1.append(buildOrderClause);
		Cursor c = null;
		try {
			c = this.rawQuery(var1.toString(), paramsStr);
			if (c != null && c.moveToFirst()) {
				do {
					ReportItemList obj = new ReportItemList();
					int objectId = CursorUtils.getInt(c,
							"OBJECT_ID");
					int staffId = CursorUtils.getInt(c,
							"STAFF_ID");
					int shopId = CursorUtils.getInt(c,
							"SHOP_ID");

					ChartPoint o1 = new ChartPoint();
					o1.initFromCursor(c, kpiKpiType);

					// rows of the same shop or object are merged into one item
					boolean flag = false;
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

					obj.shopId = shopId;
					obj.objectId = objectId;
					obj.staffId = staffId;
					obj.items.add(o1);
					
					if (!flag) {
						kpiList.items.add(obj);
					}

				} while (c.moveToNext());
			}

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

			StringBuffer var1 = new StringBuffer();
			ArrayList<String> paramsStr = new ArrayList<String>();
			StringBuilder dynamicColumnBuilder;

			var1.append("\tSELECT\t");
			var1.append("\t    *,\t");
			var1.append("\t    Sum(value) AS VALUE_SUM, ");
			var1.append("\t    Sum(value_plan) AS VALUE_PLAN_SUM ");

			if (typeColumnId == 4) {
				var1.append("\t\t, (SELECT product_code ");
				var1.append("\t\t\t\t\tFROM   product ");
				var1.append("\t\t\t\t\tWHERE  product_id = column_cri_id) as COLUMN_NAME ");
			} else if (typeColumnId == 5) {
				var1.append("\t\t, (SELECT product_info_name ");
				var1.append("\t\t\t\t\tFROM   product_info ");
				var1.append("\t\t\t\t\tWHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
			} else if (typeColumnId == 23) {

				var1.append("\t\t, DD.YEAR_NUM as COLUMN_NAME ");
			}

			if (typeRowId == 8
					|| typeRowId == 9) {
				var1.append("\t\t, (SELECT staff_code ");
				var1.append("\t\t\t\t\tFROM   staff ");
				var1.append("\t\t\t\t\tWHERE  staff_id = rkiq.object_id) as ROW_NAME ");
			} else if (typeRowId == 11) {
				var1.append("\t\t, (SELECT shop_code ");
				var1.append("\t\t\t\t\tFROM   shop ");
				var1.append("\t\t\t\t\tWHERE  shop_id = rkiq.shop_id) as ROW_NAME ");
			} else if (typeRowId == 7) {
				var1.append("\t\t, (SELECT   short_code  ");
				var1.append("\t\t\t\t\tFROM   customer ");
				var1.append("\t\t\t\t\tWHERE  customer_id = rkiq.object_id) as ROW_NAME ");
			} else {
				var1.append("\t\t,1\tas ROW_NAME ");
			}

			var1.append("\tFROM rpt_kpi_in_quarter rkiq\t");
			var1.append("\t    JOIN DIM_DATE DD\t");
			var1.append("\t    \t ON DD.date_key = rkiq.date_key AND dd.date_type = ?\t");
			paramsStr.add("4");
			var1.append("\tWHERE KPI_ID       = ?\t");
			paramsStr.add("" + kpiId);
			
				
			dynamicColumnBuilder = new StringBuilder();
			dynamicColumnBuilder
					.append("\t      AND DD.YEAR_NUM\tin (\t");
			dynamicColumnBuilder.append(dynamicColumnString);
			dynamicColumnBuilder.append("\t      )\t");
			var1.append(dynamicColumnBuilder);

			var1.append("\t      AND object_type_id = ?\t");
			paramsStr.add("" + columnDataType);
			var1.append("\t      AND column_cri_type_id = ?\t");
			paramsStr.add("3");
			var1.append("\t      AND column_cri_id = DD.date_key\t");

			if (typeRowId == 11) {
				var1.append("\t    AND object_id in (\t");
				var1.append(dynamicObjectRowString);
				var1.append("\t    )\t");
				var1.append("\t    AND shop_id in (\t");
				var1.append(dynamicObjectRowString);
				var1.append("\t    )\t");
			} else if(typeRowId == 7){
				var1.append("\t    AND object_id in (\t");
				var1.append(dynamicObjectRowString);
				var1.append("\t    )\t");
				var1.append("\t    AND shop_id = ?\t");
				paramsStr.add("" + GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
			}else if (typeRowId == 8
					|| typeRowId == 9) {
				var1.append("\tAND EXISTS (SELECT\t");
				var1.append("\t    *\t");
				var1.append("\tFROM\t");
				var1.append("\t    STAFF ST,\t");
				var1.append("\t    CHANNEL_TYPE CT\t");
				var1.append("\tWHERE\t");
				var1.append("\t    ST.STAFF_ID = OBJECT_ID\t");
				var1.append("\t    AND ST.STAFF_TYPE_ID = CT.CHANNEL_TYPE_ID\t");
				var1.append("\t    AND CT.TYPE = 2\t");
				var1.append("\t    AND CT.OBJECT_TYPE IN (\t");
				if (typeRowId == 8) {
					var1.append("1");
				} else {
					var1.append("2");
				}

				var1.append("\t    ))\t");
				var1.append("\t    AND object_id in (\t");
				var1.append(dynamicObjectRowString);
				var1.append("\t    )\t");

			}

			var1.append(" group by object_id,DD.year_num");
			String buildOrderClause = StringUtils.buildOrderClause(orderBy,
					quantityOrder);
			var1.append(buildOrderClause);
			Cursor c = null;
			try {
				c = this.rawQuery(var1.toString(), paramsStr);
				if (c != null && c.moveToFirst()) {
					do {
						ReportItemList obj = new ReportItemList();
						int objectId = CursorUtils.getInt(c,
								"OBJECT_ID");
						int staffId = CursorUtils.getInt(c,
								"STAFF_ID");
						int shopId = CursorUtils.getInt(c,
								"SHOP_ID");

						ChartPoint o1 = new ChartPoint();
						o1.initFromCursor(c, kpiKpiType);

						// rows of the same shop or object are merged into one item
						boolean flag = false;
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
						obj.items.add(o1);
						
						if (!flag) {
							kpiList.items.add(obj);
						}

					} while (c.moveToNext());
				}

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
		StringBuffer var1 = new StringBuffer();
		StringBuffer countSql = new StringBuffer();

		ArrayList<String> paramsStr = new ArrayList<String>();

		var1.append("\tSELECT\t");
		var1.append("\t    *,\t");
		var1.append("\t    Sum(value) AS VALUE_SUM, ");
		var1.append("\t    Sum(value_plan) AS VALUE_PLAN_SUM ");

		if (typeColumnId == 4) {
			var1.append("\t\t, (SELECT product_code ");
			var1.append("\t\t\t\t\tFROM   product ");
			var1.append("\t\t\t\t\tWHERE  product_id = column_cri_id) as COLUMN_NAME ");
		} else if (typeColumnId == 5) {
			var1.append("\t\t, (SELECT product_info_name ");
			var1.append("\t\t\t\t\tFROM   product_info ");
			var1.append("\t\t\t\t\tWHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
		} else if (typeColumnId == 23) {

			var1.append("\t\t, DD.YEAR_NUM as COLUMN_NAME ");
		}

		if (typeRowId == 8
				|| typeRowId == 9) {
			var1.append("\t\t, (SELECT staff_code ");
			var1.append("\t\t\t\t\tFROM   staff ");
			var1.append("\t\t\t\t\tWHERE  staff_id = rkiq.object_id) as ROW_NAME ");
		} else if (typeRowId == 11) {
			var1.append("\t\t, (SELECT shop_code ");
			var1.append("\t\t\t\t\tFROM   shop ");
			var1.append("\t\t\t\t\tWHERE  shop_id = rkiq.shop_id) as ROW_NAME ");
		}else if (typeRowId == 7) {
			var1.append("\t\t, (SELECT   short_code  ");
			var1.append("\t\t\t\t\tFROM   customer ");
			var1.append("\t\t\t\t\tWHERE  customer_id = rkiq.object_id) as ROW_NAME ");
		} else {
			var1.append("\t\t, 1\tas ROW_NAME ");
		}

		var1.append("\tFROM rpt_kpi_in_quarter rkiq\t");
		var1.append("\t    JOIN DIM_DATE DD\t");
		var1.append("\t    \t ON DD.date_key = rkiq.date_key AND dd.date_type = ?\t");
		paramsStr.add("4");
		var1.append("\tWHERE KPI_ID       = ?\t");
		paramsStr.add("" + kpiId);

			var1.append("\t     AND (CASE\t");
			var1.append("\t          WHEN DD.YEAR_NUM || '-' || DD.QUARTER_IN_YEAR_NUM IN ( ");
			
			var1.append(dynamicColumnString);
			
			var1.append("\t   \t\t\t\t\t\t\t\t\t\t\t ) THEN 1\t");
			var1.append("\t      ELSE 0   END )\t");

		var1.append("\t      AND object_type_id = ?\t");
		paramsStr.add("" + columnDataType);
		var1.append("\t    AND column_cri_type_id = ?\t");
		paramsStr.add("" + typeColumnId);
		var1.append("\t    AND column_cri_id = DD.date_key\t");

		if (typeRowId == 11) {
			var1.append("\t    AND object_id in (\t");
			var1.append(dynamicObjectRowString);
			var1.append("\t    )\t");
			var1.append("\t    AND shop_id in (\t");
			var1.append(dynamicObjectRowString);
			var1.append("\t    )\t");
		} else if(typeRowId == 7){
			var1.append("\t    AND object_id in (\t");
			var1.append(dynamicObjectRowString);
			var1.append("\t    )\t");
			var1.append("\t    AND shop_id = ?\t");
			paramsStr.add("" + GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		} else if (typeRowId == 8
				|| typeRowId == 9) {
			var1.append("\tAND EXISTS (SELECT\t");
			var1.append("\t    *\t");
			var1.append("\tFROM\t");
			var1.append("\t    STAFF ST,\t");
			var1.append("\t    CHANNEL_TYPE CT\t");
			var1.append("\tWHERE\t");
			var1.append("\t    ST.STAFF_ID = OBJECT_ID\t");
			var1.append("\t    AND ST.STAFF_TYPE_ID = CT.CHANNEL_TYPE_ID\t");
			var1.append("\t    AND CT.TYPE = 2\t");
			var1.append("\t    AND CT.OBJECT_TYPE IN (\t");
			if (typeRowId == 8) {
				var1.append("1");
			} else {
				var1.append("2");
			}

			var1.append("\t    ))\t");
			var1.append("\t    AND object_id in (\t");
			var1.append(dynamicObjectRowString);
			var1.append("\t    )\t");

		}

		var1.append(" group by object_id");
		String buildOrderClause = StringUtils.buildOrderClause(orderBy,
				quantityOrder);
		var1.append(buildOrderClause);
		if (getTotalPage == 1) {
			countSql.append("select count(*) as TOTAL_ROW from (" + var1 + ")");
		}
		var1.append(" limit " + Integer.toString(10));
		var1.append(" offset "
				+ Integer.toString((page - 1) * 10));

		Cursor c = null;
		Cursor cTmp = null;
		try {
			c = this.rawQuery(var1.toString(), paramsStr);
			if (c != null && c.moveToFirst()) {
				do {
					ReportItemList obj = new ReportItemList();
					int objectId = CursorUtils.getInt(c,
							"OBJECT_ID");
					int staffId = CursorUtils.getInt(c,
							"STAFF_ID");
					int shopId = CursorUtils.getInt(c,
							"SHOP_ID");

					ChartPoint o1 = new ChartPoint();
					o1.initFromCursor(c, kpiKpiType);

					// rows of the same shop or object are merged into one item
					boolean flag = false;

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
					obj.items.add(o1);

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

		for (KpiReportBase item : kpiList.items) {
			
			if (typeRowId == 11) {
				dynamicObjectRowBuilder.append("'" + item.shopId	+ "'");
			}else{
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
		StringBuffer var1 = new StringBuffer();
		StringBuffer countSql = new StringBuffer();

		ArrayList<String> paramsStr = new ArrayList<String>();
		StringBuilder dynamicColumnBuilder;

		var1.append("\tSELECT\t");
		var1.append("\t    *,\t");
		var1.append("\t    Sum(value) AS VALUE_SUM, ");
		var1.append("\t    Sum(value_plan) AS VALUE_PLAN_SUM ");

		if (typeColumnId == 4) {
			var1.append("\t\t, (SELECT product_code ");
			var1.append("\t\t\t\t\tFROM   product ");
			var1.append("\t\t\t\t\tWHERE  product_id = column_cri_id) as COLUMN_NAME ");
		} else if (typeColumnId == 5) {
			var1.append("\t\t, (SELECT product_info_name ");
			var1.append("\t\t\t\t\tFROM   product_info ");
			var1.append("\t\t\t\t\tWHERE  product_info_id = column_cri_id) as COLUMN_NAME ");
		} else if (typeColumnId == 23) {

			var1.append("\t\t, DD.YEAR_NUM as COLUMN_NAME ");
		}

		if (typeRowId == 8
				|| typeRowId == 9) {
			var1.append("\t\t, (SELECT staff_code ");
			var1.append("\t\t\t\t\tFROM   staff ");
			var1.append("\t\t\t\t\tWHERE  staff_id = rkiq.object_id) as ROW_NAME ");
		} else if (typeRowId == 11) {
			var1.append("\t\t, (SELECT shop_code ");
			var1.append("\t\t\t\t\tFROM   shop ");
			var1.append("\t\t\t\t\tWHERE  shop_id = rkiq.shop_id) as ROW_NAME ");
		}else if (typeRowId == 7) {
			var1.append("\t\t, (SELECT   short_code  ");
			var1.append("\t\t\t\t\tFROM   customer ");
			var1.append("\t\t\t\t\tWHERE  customer_id = rkiq.object_id) as ROW_NAME ");
		} else {
			var1.append("\t\t,1\tas ROW_NAME ");
		}

		var1.append("\tFROM rpt_kpi_in_quarter rkiq\t");
		var1.append("\t    JOIN DIM_DATE DD\t");
		var1.append("\t    \t ON DD.date_key = rkiq.date_key AND dd.date_type = ?\t");
		paramsStr.add("4");
		var1.append("\tWHERE KPI_ID       = ?\t");
		paramsStr.add("" + kpiId);

			
		dynamicColumnBuilder = new StringBuilder();
		dynamicColumnBuilder
				.append("\t      AND DD.YEAR_NUM\tin (\t");
		dynamicColumnBuilder.append(dynamicColumnString);
		dynamicColumnBuilder.append("\t      )\t");
		var1.append(dynamicColumnBuilder);

		var1.append("\t      AND object_type_id = ?\t");
		paramsStr.add("" + columnDataType);
		var1.append("\t      AND column_cri_type_id = ?\t");
		paramsStr.add("3");
		var1.append("\t      AND column_cri_id = DD.date_key\t");

		if (typeRowId == 11) {
			var1.append("\t    AND object_id in (\t");
			var1.append(dynamicObjectRowString);
			var1.append("\t    )\t");
			var1.append("\t    AND shop_id in (\t");
			var1.append(dynamicObjectRowString);
			var1.append("\t    )\t");
		} else if(typeRowId == 7){
			var1.append("\t    AND object_id in (\t");
			var1.append(dynamicObjectRowString);
			var1.append("\t    )\t");
			var1.append("\t    AND shop_id = ?\t");
			paramsStr.add("" + GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		}else if (typeRowId == 8
				|| typeRowId == 9) {
			var1.append("\tAND EXISTS (SELECT\t");
			var1.append("\t    *\t");
			var1.append("\tFROM\t");
			var1.append("\t    STAFF ST,\t");
			var1.append("\t    CHANNEL_TYPE CT\t");
			var1.append("\tWHERE\t");
			var1.append("\t    ST.STAFF_ID = OBJECT_ID\t");
			var1.append("\t    AND ST.STAFF_TYPE_ID = CT.CHANNEL_TYPE_ID\t");
			var1.append("\t    AND CT.TYPE = 2\t");
			var1.append("\t    AND CT.OBJECT_TYPE IN (\t");
			if (typeRowId == 8) {
				var1.append("1");
			} else {
				var1.append("2");
			}

			var1.append("\t    ))\t");
			var1.append("\t    AND object_id in (\t");
			var1.append(dynamicObjectRowString);
			var1.append("\t    )\t");

		}

		var1.append(" group by object_id");
		String buildOrderClause = StringUtils.buildOrderClause(orderBy,
				quantityOrder);
		var1.append(buildOrderClause);
		if (getTotalPage == 1) {
			countSql.append("select count(*) as TOTAL_ROW from (" + var1 + ")");
		}
		var1.append(" limit " + Integer.toString(10));
		var1.append(" offset "
				+ Integer.toString((page - 1) * 10));

		Cursor c = null;
		Cursor cTmp = null;
		try {
			c = this.rawQuery(var1.toString(), paramsStr);
			if (c != null && c.moveToFirst()) {
				do {
					ReportItemList obj = new ReportItemList();
					int objectId = CursorUtils.getInt(c,
							"OBJECT_ID");
					int staffId = CursorUtils.getInt(c,
							"STAFF_ID");
					int shopId = CursorUtils.getInt(c,
							"SHOP_ID");

					ChartPoint o1 = new ChartPoint();
					o1.initFromCursor(c, kpiKpiType);

					// rows of the same shop or object are merged into one item
					boolean flag = false;

					int size = kpiList.items.size();

					for (int i = 0; i < size; ++i) {
						ReportItemList item = kpiList.items.get(i);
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
					obj.items.add(o1);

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
