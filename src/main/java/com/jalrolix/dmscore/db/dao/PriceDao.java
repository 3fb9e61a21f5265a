package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.PriceDto;
import com.jalrolix.dmscore.model.report.PagedResult;
import com.jalrolix.dmscore.model.report.SaleProductRow;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * table:PRICE quan ly muc gia cua san pham
 */
public class PriceDao extends BaseDao {

	/**cac truong trong bang PRICE*/
	/**unique id*/
	public static final String PRICE_ID = "PRICE_ID";
	public static final String PRODUCT_ID = "PRODUCT_ID";
	/**ngay bat dau */
	public static final String FROM_DATE = "FROM_DATE";
	/**ngay ket thuc */
	public static final String TO_DATE = "TO_DATE";
	/** Trang thai : 1: hieu luc 0: ngung */
	public static final String STATUS = "STATUS";
	/** nguoi tao dong */
	public static final String CREATE_USER = "CREATE_USER";
	/** nguoi update dong */
	public static final String UPDATE_USER = "UPDATE_USER";
	/** ngay tao */
	public static final String CREATE_DATE = "CREATE_DATE";
	/** ngay update */
	public static final String UPDATE_DATE = "UPDATE_DATE";
	/** Gia */
	public static final String PRICE = "PRICE";
	/** Gia chua VAT */
	public static final String PRICE_NOT_VAT = "PRICE_NOT_VAT";
	/** Gia goi */
	public static final String PACKAGE_PRICE = "PACKAGE_PRICE";
	/** Gia goi chua VAT */
	public static final String PACKAGE_PRICE_NOT_VAT = "PACKAGE_PRICE_NOT_VAT";
	/** Ti le VAT */
	public static final String VAT = "VAT";
	/** nhom khach hang */
	public static final String CUSTOMER_TYPE_ID = "CUSTOMER_TYPE_ID";
	/** kenh shop */
	public static final String SHOP_CHANNEL = "SHOP_CHANNEL";
	/** id shop */
	public static final String SHOP_ID = "SHOP_ID";
	/** Ten table */
	private static final String TABLE_NAME = "PRICE";

	public PriceDao(SQLiteDatabase mDB) {
		super();
		this.tableName = TABLE_NAME;
		// PRICE is listed twice in the column list, and SHOP_CHANNEL is not listed; SYN_STATE is
		// named here only as a literal.
		this.columns = new String[] { PRICE_ID, PRODUCT_ID,
				STATUS, FROM_DATE, TO_DATE,
				CREATE_USER, UPDATE_USER, CREATE_DATE,
				UPDATE_DATE, PRICE,
				PRICE_NOT_VAT, PACKAGE_PRICE, PACKAGE_PRICE_NOT_VAT,
				VAT , CUSTOMER_TYPE_ID, SHOP_ID, PRICE, "SYN_STATE" };
		// These append to SQL prefixes held by BaseDao, so each instance must run this exactly
		// once, right after tableName is set.
		deleteAllSql = deleteAllSql + tableName +";";
		dropTableSql = dropTableSql + tableName + ";";
		this.database = mDB;
	}

	/**
	 * convert price object to ContentValue to insert or update table
	 *
	 * @param price
	 * @return
	 */
	private ContentValues toContentValues(PriceDto price) {
		// Only the columns put here are written on insert or update; columns left out of the map
		// keep their existing value on update.
		ContentValues value = new ContentValues();
		value.put(PRICE_ID, price.priceId);
		value.put(PRODUCT_ID, price.productId);
		value.put(CREATE_USER, price.createUser);
		value.put(UPDATE_USER, price.updateUser);
		value.put(FROM_DATE, price.fromDate);
		value.put(TO_DATE, price.toDate);
		value.put(STATUS, price.status);
		value.put(CREATE_DATE, price.createDate);
		value.put(UPDATE_DATE, price.updateDate);
		value.put(PRICE, price.price);
		value.put(PACKAGE_PRICE, price.packagePrice);

		return value;
	}

	/**
	 * delete row from PRICE
	 *
	 * @param obj
	 * @return: so dong bi xoa
	 */
	public long deleteEntity(BaseEntity obj) {
		// The id is turned into a string by concatenation, so a priceId of 42 binds as "42".
		return this.delete("PRICE_ID = ?", new String[] { "" + ((PriceDto) obj).priceId } );
	}

	/**
	 * insert row to PRICE
	 *
	 * @param obj
	 * @return: return primary key row if success. return -1 if fail
	 */
	public long insertEntity(BaseEntity obj) {
		return this.insert(null, toContentValues((PriceDto) obj));
	}

	/**
	 * update 1 row to PRICE
	 *
	 * @param obj
	 * @return: return primary key row if success. return -1 if fail
	 */
	public long updateEntity(BaseEntity obj) {
		PriceDto dto = (PriceDto) obj;
		ContentValues value = toContentValues(dto);
		return this.update(value,  "PRICE_ID = ?", new String[] { "" + dto.priceId });
	}

	/**
	 * xoa 1 dong ban ghi
	 *
	 * @param id
	 * @return
	 */
	public int deleteByPriceId(String id) {
		return this.delete("PRICE_ID = ?", new String[] { id });
	}

	/**
	 * lay tat ca dong trong PRICE
	 *
	 * @return
	 */
	public Vector<PriceDto> findAll() {
		Vector<PriceDto> arr = new Vector<PriceDto>();
		Cursor c = null;
		try {
			c = this.query(null, null, null, null, null);

			// lay dong bat dau
			if (c != null && c.moveToFirst()) {
				do {
					PriceDto priceDto = readPrice(c);

					arr.addElement(priceDto);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return arr;
	}

	/**
	 * Counter shared by every readSaleProduct call on this DAO instance; it is never reset, so a
	 * second search, or the next page, continues numbering from where the last one stopped.
	 */
	int rowNumber = 1;
	/**
	 * doc du lieu dong hien tai cua cursor
	 *
	 * @param c
	 * @return SaleProductRow
	 */
	private SaleProductRow readSaleProduct(Cursor c) {
		SaleProductRow row = new SaleProductRow();
		// The row number comes from the instance counter, not from the cursor position.
		row.setRowNumber(rowNumber++);
		row.setProductCode(CursorUtils.getString(c, "productcode"));
		row.setProductName(CursorUtils.getString(c, "productname"));
		row.setQuantity(CursorUtils.getInt(c, "quantity"));
		row.setPrice(CursorUtils.getLong(c, "price"));
		row.setConvfact(CursorUtils.getInt(c, "convfact"));


		// Amount is quantity times unit price per row, e.g. 3 x 12000 = 36000; the product is
		// computed as long, so it does not overflow int.
		row.setAmount(row.getQuantity() * row.getPrice());
		return row;
	}

	/**
	 * doc du lieu dong hien tai cua cursor
	 *
	 * @param c
	 * @return PriceDto
	 */
	private PriceDto readPrice(Cursor c) {
		PriceDto price = new PriceDto();
		// unique id trong db
		price.priceId = CursorUtils.getInt(c, PriceDao.PRICE_ID);
		// product id
		price.productId = CursorUtils.getInt(c, PriceDao.PRODUCT_ID);
		// trang thai : 1 hoat dong 0: ngung
		price.status = CursorUtils.getInt(c, PriceDao.STATUS);
		// ngay bat dau
		price.fromDate = CursorUtils.getString(c, PriceDao.FROM_DATE);
		// ngay ket thuc
		price.toDate = CursorUtils.getString(c, PriceDao.TO_DATE);
		// nguoi tao
		price.createUser = CursorUtils.getString(c, PriceDao.CREATE_USER);
		price.updateUser = CursorUtils.getString(c, PriceDao.UPDATE_USER);
		// ngay tao
		price.createDate = CursorUtils.getString(c, PriceDao.CREATE_DATE);
		price.updateDate = CursorUtils.getString(c, PriceDao.UPDATE_DATE);

		// Prices are read as float here although readSaleProduct reads the price column as long.
		price.price = CursorUtils.getFloat(c, PriceDao.PRICE);
		price.packagePrice = CursorUtils.getFloat(c, PriceDao.PACKAGE_PRICE);

		return price;
	}

	/**
	 * Returns null when no row matches or the query throws; the exception is logged and swallowed
	 * here, unlike in findAll.
	 */
	public PriceDto findById(String id) {
		Cursor c = null;
		PriceDto dto = null;
		try {
			c = this.query("PRICE_ID = ?", new String[] { id }, null, null, null);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		// lay dong bat dau
		if (c != null && c.moveToFirst()) {
			dto = readPrice(c);
		}
		if (c != null) {
			c.close();
		}
		return dto;
	}

	/**
	 * Insert Price
	 *
	 * @param priceDto
	 * @return
	 */
	public long insertPrice(PriceDto priceDto) {
		ContentValues contentValues = toContentValues(priceDto);
		return this.insert(null, contentValues);
	}

	/**
	 *  get Max Lock Date
	 *
	 * @param staffId
	 * @return
	 */
	public String getMaxLockDate(String staffId) {
		Cursor c = null;
		// Falls back to today's date in yyyy-MM-dd when the staff has no stock_lock rows.
		String maxLockDate = DateUtils.getCurrentDateTime("yyyy-MM-dd");

		ArrayList<String> params = new ArrayList<String>();
		StringBuilder sqlCommand = new StringBuilder()
				.append("select max(create_date) as max_date ")
				.append(" from stock_lock ")
				.append("where ")
				.append("staff_id = ?");
		String sql = sqlCommand.toString();
		params.add(staffId);

		try {
			c = this.rawQuery(sql, params);
			// lay dong bat dau
			if (c != null && c.moveToFirst() && !c.isNull(c.getColumnIndex("max_date"))) {
				// max() always returns exactly one row, so the loop keeps that single value; with
				// no matching rows that value is SQL NULL, so the fallback above is kept.
				do {
					maxLockDate = CursorUtils.getString(c, "max_date");
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				DebugLog.errorStackTrace("", e);
			}
		}
		return maxLockDate;
	}

	/**
	 * Lay danh sach san pham trong ke hoach ban hang cua chu ky hien tai, co phan trang
	 *
	 * @param filter
	 * @return
	 */
	public PagedResult searchSaleProducts(Bundle filter) {
		// result.items starts as an empty list so callers get a non-null list even if the query
		// cursor is null.
		PagedResult result = new PagedResult();
		result.items = new ArrayList<SaleProductRow>();
		ArrayList<String> params = new ArrayList<String>();
		StringBuilder sqlCommand = new StringBuilder();
		StringBuilder countCommand = new StringBuilder();

		// createDate is converted to yyyy-MM-dd but is not used in the query below.
		String createDate = filter.getString("data");
		String strPaging = filter.getString("page");
		int getTotalPage = filter.getInt("getTotalPage");

		if (!StringUtils.isNullOrEmpty(createDate)) {
			createDate = DateUtils.convertFormat(createDate, "yyyy-MM-dd HH:mm:ss",
					"yyyy-MM-dd");
		}

		String toDay = DateUtils.getCurrentDateTime("yyyy-MM-dd");
		// The shop id binds to SALE_PLAN.OBJECT_ID with OBJECT_TYPE = 1.
		String shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo()
				.getShopId());
		ArrayList<SaleProductRow> saleProducts = new ArrayList<SaleProductRow>();

		sqlCommand.append(" SELECT p.product_id            AS productid,");
		sqlCommand.append("  p.order_index            AS order_index,");
		sqlCommand.append("  p.product_code          AS productcode,");
		sqlCommand.append("     p.product_name          AS productname,");
		sqlCommand.append("p.gross_weight          AS grossweight,");
		sqlCommand.append(" p.uom1,");
		sqlCommand.append("    p.convfact AS convfact, ");
		sqlCommand.append(" stt.approved_quantity   AS quantity, ");
		sqlCommand.append(" ifnull(pr.price,0) AS price");
		sqlCommand.append("  FROM");
		sqlCommand.append("   product p");
		sqlCommand.append(" LEFT JOIN (  ");
		sqlCommand.append("    SELECT");
		sqlCommand.append("      pt.product_id,");
		sqlCommand.append("      p.price_id,");
		sqlCommand.append("       p.price,");
		sqlCommand.append("      p.package_price,");
		sqlCommand.append("       p.status,");
		sqlCommand.append("       p.from_date");
		sqlCommand.append("       FROM");
		sqlCommand.append("        price_temp pt,");
		sqlCommand.append("        price p");
		sqlCommand.append("       WHERE");
		sqlCommand.append("         1 = 1");

		sqlCommand.append("        AND p.price_id = pt.price_id");
		sqlCommand.append("  AND status = 1   ");
		sqlCommand.append("       ) pr ON pr.product_id = p.product_id");
		sqlCommand.append(" LEFT JOIN stock_total stt ON (");
		sqlCommand.append("   stt.product_id = p.product_id");
		// Only products in a sale plan with positive quantity or amount, in a cycle whose date
		// range covers today, are kept; the cycle dates are compared as yyyy-MM-dd text prefixes.
		sqlCommand.append("  AND stt.approved_quantity > 0 ) where  productid in (SELECT PRODUCT_ID FROM SALE_PLAN WHERE OBJECT_ID = ? AND OBJECT_TYPE = 1 AND " +
				"(ifnull(QUANTITY, 0) > 0 OR ifnull(AMOUNT, 0) > 0) " +
				"AND CYCLE_ID IN (select c.CYCLE_ID from cycle c where substr(c.begin_date, 1, 10) <= ? and substr(c.end_date, 1, 10) >= ?))");
		// This filter on the left-joined stock quantity drops products with no positive approved
		// stock, so the stock join effectively acts as an inner join.
		sqlCommand.append(" and QUANTITY is not null and quantity > 0 ");

		// Bind order must follow the placeholders: shop id, then today for begin_date, then today
		// for end_date.
		params.add(shopId);

		params.add(toDay);
		params.add(toDay);

		sqlCommand.append("  ORDER BY order_index  ASC");

		// The count query is built before paging is appended, so it counts all matching rows, not
		// just one page; it reuses the same three parameters.
		String countQuery = countCommand.append("select COUNT(*) as TOTAL_ROW from (" + sqlCommand + ")").toString();
		// strPaging is appended as raw SQL text, so it must be a valid LIMIT/OFFSET clause or
		// empty.
		String query = sqlCommand.append(strPaging).toString();
		Cursor c = null;
		Cursor cTotal = null;
		try {
			c = rawQuery(query, params);
			if (c != null) {
				// lay dong bat dau
				if (c.moveToFirst()) {
					do {
						SaleProductRow dto = readSaleProduct(c);

						saleProducts.add(dto);
					} while (c.moveToNext());
				}

				result.items = saleProducts;
			}

			// get total paging
			if (getTotalPage == 1) {
				cTotal = rawQuery(countQuery, params);
				if (cTotal != null) {
					// COUNT(*) always returns one row, so reading column 0 right after moveToFirst
					// is valid.
					cTotal.moveToFirst();
					result.totalRow = cTotal.getInt(0);
				}
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}

				if (cTotal != null) {
					cTotal.close();
				}

			} catch (Exception e) {
				DebugLog.errorStackTrace("", e);
			}
		}
		return result;
	}
}
