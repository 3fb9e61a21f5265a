/*
 * Works out which price row applies to each product for a customer and shop by querying the price
 * table in several scopes. Each scope keeps only active rows whose date range covers today.
 * findByBundle runs seven of these lookups in priority order and findByShopBundle runs the three
 * shop-only ones; both merge the results so that the first item found for a product wins.
 * insertTemp then writes a resolved list into PRICE_TEMP, with ids taken from SequenceDao. Every
 * query goes through the inherited rawQuery on the database passed to the constructor.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.data.db.dao.ShopDao;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.PriceItem;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO over the PRICE_TEMP table that also reads the price table to resolve which price applies to
 * each product for a customer or shop.
 */
public class PriceTempDao extends BaseDao {
	//table name
	public static final String PRICE_TEMP_TABLE = "PRICE_TEMP";
	
	// id
	public static final String PRICE_ID_COLUMN = "PRICE_ID";
	/**
	 * These names serve both in the columns array and as ContentValues keys in insertTemp;
	 * PRICE_TEMP_ID is used as a key there but is not listed in columns.
	 */
	public static final String PRODUCT_ID_COLUMN = "PRODUCT_ID";
	public static final String PRICE_TEMP_ID_COLUMN = "PRICE_TEMP_ID";
	public static final String VAT_COLUMN = "VAT";

	public PriceTempDao(SQLiteDatabase db) {
		tableName = PRICE_TEMP_TABLE;

		// Column order here is the order used by the base class; SYN_STATE is listed by literal
		// name, not by a constant.
		String[] defineColumn = {PRICE_ID_COLUMN, PRODUCT_ID_COLUMN, VAT_COLUMN, "SYN_STATE"};
		columns = defineColumn;

		// createSql and dropSql are appended to, not assigned, so they hold whatever prefix the
		// base class set before this constructor runs.
		createSql += tableName + ";";

		dropSql += tableName + ";";

		// findByCustomerTypeAndShop, findByShopChildren and insertTemp pass this inherited field
		// on to ShopDao and SequenceDao, so it must be set before any of them run.
		database = db;
	}

	/**
	 * gia cung khach hang
	 */
	public ArrayList<PriceItem> findByCustomer(String customerId) throws Exception {
		// Returns the prices tied to this one customer, whatever their shop or type columns hold,
		// using a single query; each PriceItem fills itself from the current cursor row.
		ArrayList<PriceItem> result = new ArrayList<PriceItem>();
		ArrayList<String> params = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		// Only the first 10 characters (yyyy-MM-dd) of this date and of the stored dates are
		// compared, so the time of day never matters.
		String toDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		Cursor c = null;
		try {
			sql.append("SELECT vat, ");
			sql.append("       price_id, ");
			sql.append("       product_id ");
			sql.append("FROM   price ");
			sql.append("WHERE  customer_id = ? ");
			params.add(customerId);
			sql.append("\t   AND STATUS = 1\t");
			// A null from_date makes Ifnull yield 0, so rows with no start date are excluded; a
			// null to_date yields 1 below, so an open end date counts as still valid.
			sql.append("       AND Ifnull(substr(from_date, 1, 10) <= substr(?, 1, 10),0) ");
			params.add(toDate);
			// Both ends of the range are inclusive: a price whose to_date is today still applies,
			// and so does one that starts today.
			sql.append("       AND Ifnull(substr(to_date, 1, 10) >= substr(?, 1, 10),1) ");
			params.add(toDate);
			// Each params.add follows the clause that holds its placeholder, so the list order
			// matches the order of the ? marks; moving a clause without its add would bind values
			// to the wrong columns.
			c = this.rawQuery(sql.toString(), params);
			// A null cursor or an empty result both give an empty list, never null.
			if (c != null && c.moveToFirst()) {
				do {
					PriceItem item = new PriceItem();
					item.readFromCursor(c);
					result.add(item);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			// The error is logged and rethrown, so callers still see the failure; the finally
			// block closes the cursor either way.
			throw e;
		} finally {
			try {
				if (c != null) {
					// An error while closing is only logged, so it never replaces the query's own
					// exception or its result.
					c.close();
				}
			} catch (Exception ex) {
				DebugLog.errorStackTrace("", ex);
			}
		}

		return result;
	}

	public ArrayList<PriceItem> findByCustomerType(int customerTypeId)
			throws Exception {
		// Returns the prices set for a customer type alone, in one query, with the same status and
		// date filters as findByCustomer.
		ArrayList<PriceItem> result = new ArrayList<PriceItem>();
		ArrayList<String> params = new ArrayList<String>();

		StringBuffer sql = new StringBuffer();
		String cToDate = DateUtils.getCurrentDate("yyyy-MM-dd");

		Cursor c = null;
		try {
			sql.append("SELECT vat, ");
			sql.append("       product_id, ");
			sql.append("       price_id ");
			sql.append("FROM   price ");
			// Matches only rows that name no customer, shop or shop type, i.e. prices set for the
			// customer type alone.
			sql.append("WHERE  customer_type_id = ? ");
			// The int is bound as text; when the key is missing in findByBundle's bundle it
			// arrives as 0 and matches only rows whose customer_type_id is 0.
			params.add(customerTypeId + "");
			sql.append("\t   AND customer_id is null\t");
			sql.append("\t   AND shop_id is null\t");
			sql.append("\t   AND shop_type_id is null\t");
			sql.append("\t   AND STATUS = 1\t");
			sql.append("       AND Ifnull(substr(from_date, 1, 10) <= substr(?, 1, 10),0) ");
			params.add(cToDate);
			sql.append("       AND Ifnull(substr(to_date, 1, 10) >= substr(?, 1, 10),1) ");
			params.add(cToDate);
			c = this.rawQuery(sql.toString(), params);
			if (c != null && c.moveToFirst()) {
				do {
					PriceItem item = new PriceItem();
					item.readFromCursor(c);
					result.add(item);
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
			} catch (Exception ex) {
				DebugLog.errorStackTrace("", ex);
			}
		}

		return result;
	}

	public ArrayList<PriceItem> findByCustomerTypeAndShop(int customerTypeId,
			String shopId) throws Exception {
		// The date is read once, so every shop in the loop is filtered against the same day.
		String cToDate = DateUtils.getCurrentDate("yyyy-MM-dd");

		// One query runs per shop id in this list, and the first price found for a product wins,
		// so the order of the list sets priority.
		ArrayList<String> shopIdList = (new ShopDao(this.database))
				.collectAncestorShopIds(shopId);
		ArrayList<PriceItem> result = new ArrayList<PriceItem>();
		ArrayList<String> params = new ArrayList<String>();

		StringBuffer sql = new StringBuffer();
		Cursor c = null;
		// If collectAncestorShopIds returns an empty list, no query runs and the result is an
		// empty list.
		for (String currentShopId : shopIdList) {
			// params and sql are reused across iterations and must be reset here, or each query
			// would carry the previous shop's bindings.
			params.clear();
			sql.setLength(0);
			sql.append("\tSELECT\t");
			sql.append("\t    vat,\t");
			sql.append("\t    price_id,\t");
			sql.append("\t    product_id\t");
			sql.append("\tFROM\t");
			sql.append("\t    price\t");
			sql.append("\tWHERE\t");
			sql.append("\t    customer_type_id = ?\t");
			params.add(customerTypeId + "");
			sql.append("\t    AND shop_id = ?\t");
			// currentShopId changes on each pass while customerTypeId and the date repeat, so each
			// query binds four values.
			params.add(currentShopId);
			sql.append("\t   AND customer_id is null\t");
			sql.append("\t   AND STATUS = 1\t");
			sql.append("       AND Ifnull(substr(from_date, 1, 10) <= substr(?, 1, 10),0) ");
			params.add(cToDate);
			sql.append("       AND Ifnull(substr(to_date, 1, 10) >= substr(?, 1, 10),1) ");
			params.add(cToDate);

			try {
				c = this.rawQuery(sql.toString(), params);
				// For example, if the first shop gives product 7 and a later shop also has product
				// 7, only the first item is kept; two rows for product 7 from the same shop also
				// keep only the first.
				if (c != null && c.moveToFirst()) {
					do {
						PriceItem item = new PriceItem();
						item.readFromCursor(c);
						boolean containsInList = false;
						// add product and price not duplicate product
						if (result.size() > 0) {
							// The scan is linear over everything kept so far, so its cost grows
							// with the result size times the rows per shop.
							for (PriceItem mRow : result) {
								// productId is compared with ==, so this dedup relies on it being
								// a primitive; with a boxed type it would compare references.
								if (item.productId == mRow.productId) {
									containsInList = true;
									break;
								}
							}
						}
						if (!containsInList) {
							result.add(item);
						}
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				DebugLog.errorStackTrace("", e);
				// Rethrowing ends the loop, so shops after the failing one are never queried and
				// the partial result is discarded.
				throw e;
			} finally {
				try {
					if (c != null) {
						c.close();
					}
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
				}
			}
		}

		return result;
	}

	/**
	 * gia theo nhom khach hang va nganh hang
	 */
	public ArrayList<PriceItem> findByCustomerTypeAndShopType(int customerTypeId,
			String shopTypeId) throws Exception {
		// Returns the prices set for the customer type together with the type of the given shop,
		// using one query whose subquery looks that type up.
		String cToDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		ArrayList<PriceItem> result = new ArrayList<PriceItem>();
		ArrayList<String> params = new ArrayList<String>();

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT vat, ");
		sql.append("       product_id, ");
		sql.append("       price_id ");
		sql.append("FROM   price ");
		sql.append("WHERE  customer_type_id = ? ");
		params.add(customerTypeId+"");
		sql.append("\t   AND customer_id is null\t");
		sql.append("\t   AND shop_id is null\t");
		// Despite its name, shopTypeId is bound to s.shop_id, so callers pass a shop id and the
		// subquery maps it to that shop's type.
		sql.append("       AND shop_type_id IN ( ");
		sql.append("\t   SELECT   s.shop_type_id ");
		sql.append("\t   FROM     shop s, ");
		sql.append("\t\t\t\tshop_type sht ");
		// The 1 = 1 lets every condition that follows begin with AND.
		sql.append("\t   WHERE  1 = 1 ");
		sql.append("      \t\t\t AND    s.shop_id = ? ");
		params.add(shopTypeId);
		sql.append("      \t\t\t AND    s.status = 1 ");
		sql.append("      \t\t\t AND    sht.status = 1 ");
		// The join to shop_type keeps only shops and shop types with status 1, so an inactive shop
		// or type leaves the subquery empty and no prices are returned.
		sql.append("      \t\t\t AND    sht.shop_type_id = s.shop_type_id) ");
		// This unqualified STATUS resolves to the price table, since the shop columns in the
		// subquery are all qualified.
		sql.append("\t   AND STATUS = 1\t");
		sql.append("       AND Ifnull(substr(from_date, 1, 10) <= substr(?, 1, 10),0) ");
		params.add(cToDate);
		sql.append("       AND Ifnull(substr(to_date, 1, 10) >= substr(?, 1, 10),1) ");
		params.add(cToDate);


		Cursor c = null;
		try {
			c = this.rawQuery(sql.toString(), params);
			if (c != null && c.moveToFirst()) {
				do {
					PriceItem item = new PriceItem();
					item.readFromCursor(c);
					result.add(item);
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
			} catch (Exception ex) {
				DebugLog.errorStackTrace("", ex);
			}
		}

		return result;
	}

	/****
	 * Get list gia san pham
	 */
	public ArrayList<PriceItem> findByShop(String mshopId) throws Exception {
		// Returns the prices set directly on this shop, in one query, without any ancestor lookup.
		ArrayList<PriceItem> result = new ArrayList<PriceItem>();
		ArrayList<String> params = new ArrayList<String>();

		StringBuffer sql = new StringBuffer();
		String cDate = DateUtils.getCurrentDate("yyyy-MM-dd");

		Cursor c = null;
		try {
			sql.append("SELECT vat, ");
			sql.append("       product_id, ");
			sql.append("       price_id ");
			sql.append("FROM   price ");
			// Because customer_type_id must be null below, a price set for a shop together with a
			// customer type is found only by findByCustomerTypeAndShop.
			sql.append("WHERE  shop_id = ? ");
			params.add(mshopId);
			sql.append("\t   AND customer_id is null\t");
			// Restricts to prices set for the shop itself, not tied to any customer or customer
			// type.
			sql.append("\t   AND customer_type_id is null\t");
			sql.append("\t   AND STATUS = 1\t");
			sql.append("       AND Ifnull(substr(from_date, 1, 10) <= substr(?, 1, 10),0) ");
			params.add(cDate);
			sql.append("       AND Ifnull(substr(to_date, 1, 10) >= substr(?, 1, 10),1) ");
			params.add(cDate);
			c = this.rawQuery(sql.toString(), params);
			if (c != null && c.moveToFirst()) {
				do {
					PriceItem item = new PriceItem();
					item.readFromCursor(c);
					result.add(item);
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
			} catch (Exception ex) {
				DebugLog.errorStackTrace("", ex);
			}
		}

		return result;
	}

	/****
	 * Get list gia san pham
	 */
	public ArrayList<PriceItem> findByShopChildren(String mshopId)
			throws Exception {
		// Walks the shop list from collectAncestorShopIds in order, one query per shop, and keeps
		// the first item seen for each product, as findByCustomerTypeAndShop does.
		ArrayList<PriceItem> result = new ArrayList<PriceItem>();
		ArrayList<String> tempShopIdList = (new ShopDao(this.database))
				.collectAncestorShopIds(mshopId);
		ArrayList<String> params = new ArrayList<String>();

		StringBuffer sql = new StringBuffer();
		String cDate = DateUtils.getCurrentDate("yyyy-MM-dd");

		Cursor c = null;
		for (String currentShopId : tempShopIdList) {
			params.clear();
			sql.setLength(0);
			sql.append("SELECT vat, ");
			sql.append("       product_id, ");
			sql.append("       price_id ");
			sql.append("FROM   price ");
			sql.append("WHERE  shop_id = ?");
			params.add(currentShopId);
			// Excludes the starting shop, so only prices inherited from other shops in the
			// ancestor list are returned.
			sql.append("\t   AND shop_id <> ?\t");
			params.add(mshopId);
			sql.append("\t   AND STATUS = 1\t");
			sql.append("       AND Ifnull(substr(from_date, 1, 10) <= substr(?, 1, 10),0) ");
			params.add(cDate);
			sql.append("       AND Ifnull(substr(to_date, 1, 10) >= substr(?, 1, 10),1) ");
			params.add(cDate);
			// The SQL pieces rely on their leading and trailing tabs and spaces to separate
			// keywords; trimming them would run tokens together.
			sql.append("\t\tAND customer_type_id IS NULL");
			// GROUP BY keeps one row per product within a shop; which row SQLite picks among
			// duplicates is not defined by this query.
			sql.append("       GROUP BY product_id ");

			try {
				c = this.rawQuery(sql.toString(), params);
				if (c != null && c.moveToFirst()) {
					do {
						PriceItem item = new PriceItem();
						item.readFromCursor(c);
						boolean containsInList = false;
						// them san pham, gia ko trung product_id
						if (result.size() > 0) {
							for (PriceItem mrow : result) {
								if (item.productId == mrow.productId) {
									containsInList = true;
									break;
								}
							}
						}
						if (!containsInList) {
							result.add(item);
						}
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
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
				}
			}
		}

		return result;
	}

	public ArrayList<PriceItem> findByShopTypeOfShop(String mshopId)
			throws Exception {
		// Returns the prices tied only to the type of the given shop: the customer, shop and
		// customer type columns must all be null.
		String cDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		ArrayList<PriceItem> result = new ArrayList<PriceItem>();
		ArrayList<String> params = new ArrayList<String>();

		StringBuffer sql = new StringBuffer();

		sql.append("SELECT vat, ");
		sql.append("       product_id, ");
		sql.append("       price_id ");
		sql.append("FROM   price ");
		sql.append("WHERE  1 = 1");
		sql.append("\t   AND customer_id is null\t");
		sql.append("\t   AND shop_id is null\t");
		sql.append("\t   AND customer_type_id is null\t");
		sql.append("       AND shop_type_id IN ( ");
		sql.append("\t   SELECT   s.shop_type_id ");
		sql.append("\t   FROM     shop s, ");
		sql.append("\t\t\t\tshop_type sht ");
		sql.append("\t   WHERE  1 = 1 ");
		sql.append("      \t\t\t AND    s.shop_id = ? ");
		params.add(mshopId);
		sql.append("      \t\t\t AND    s.status = 1 ");
		sql.append("      \t\t\t AND    sht.status = 1 ");
		sql.append("      \t\t\t AND    sht.shop_type_id = s.shop_type_id) ");
		sql.append("\t   AND STATUS = 1\t");
		sql.append("       AND Ifnull(substr(from_date, 1, 10) <= substr(?, 1, 10),0) ");
		params.add(cDate);
		sql.append("       AND Ifnull(substr(to_date, 1, 10) >= substr(?, 1, 10),1) ");
		params.add(cDate);

		Cursor c = null;
		try {
			c = this.rawQuery(sql.toString(), params);
			if (c != null && c.moveToFirst()) {
				do {
					PriceItem item = new PriceItem();
					item.readFromCursor(c);
					result.add(item);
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
			} catch (Exception ex) {
				DebugLog.errorStackTrace("", ex);
			}
		}

		return result;
	}

	/**
	 * Expects keys "cusID", "cusTypeID" and "shopId"; a missing "cusTypeID" reads as 0.
	 */
	public ArrayList<PriceItem> findByBundle(Bundle bundle) throws Exception {
		// A missing cusID or shopId leaves null here, and that null is passed unchanged to every
		// lookup below.
		String customerId = bundle.getString("cusID");
		int customerTypeId = bundle.getInt("cusTypeID");
		String shopId = bundle.getString("shopId");

		ArrayList<PriceItem> result = new ArrayList<PriceItem>();
		ArrayList<PriceItem> tempResult = new ArrayList<PriceItem>();

		// uu tien theo uu tien quan trong xuat nhat
		/**
		 * gia cua tung khach hang bang khao sat --> gia theo nhom khach hang va
		 * don vi --> gia theo nhom khach hang va nganh hang --> gia theo nhom
		 * khach hang --> gia cho don vi --> gia ap dung cho nhan vien thuoc don
		 * vi --> de lay all gia theo nganh hang va san pham cua cay cha thi duyet
		 * nguoc len
		 */
		for (int i = 1; i <= 7; i++) {
			// Each step is checked against everything already in result, so an earlier step always
			// overrides later ones for the same product: customer, customer type with shop,
			// customer type with shop type, customer type, shop, shop type, then ancestor shops.
			switch (i) {
			// This step skips the duplicate check, so two customer rows for the same product both
			// stay in result.
			case 1:
				// customer prices go straight into the result
				result.addAll(findByCustomer(customerId));
				break;
			case 2:
				tempResult.addAll(findByCustomerTypeAndShop(customerTypeId,
						shopId));
				break;
			// Cases 2 and 3 both pass shopId; findByCustomerTypeAndShopType treats it as a shop id
			// and looks up that shop's type.
			case 3:
				tempResult.addAll(findByCustomerTypeAndShopType(customerTypeId,
						shopId));
				break;
			case 4:
				tempResult.addAll(findByCustomerType(customerTypeId));
				break;
			case 5:
				tempResult.addAll(findByShop(shopId));
				break;
			case 6:
				tempResult.addAll(findByShopTypeOfShop(shopId));
				break;
			// The ancestor step runs last, so prices from other shops only fill in products that
			// no nearer scope has priced.
			case 7:
				tempResult.addAll(findByShopChildren(shopId));
				break;
			default:
				break;
			}
			// For example, if findByCustomer gives product 7 and findByCustomerType later also
			// gives product 7, the scan finds 7 in result and drops the later item. Items added
			// during this pass are scanned too, so a product repeated within one step is kept only
			// once.
			for (PriceItem mrow : tempResult) {
				boolean containsInList = false;
				// add price info, ignore duplicate product_id
				for (PriceItem row : result) {
					if (mrow.productId == row.productId) {
						containsInList = true;
						break;
					}
				}
				if (!containsInList) {
					result.add(mrow);
				}
			}
			// Cleared so the next step's rows are not merged twice.
			tempResult.clear();
		}
		return result;
	}

	/***
	 * Get list Price by shop
	 */
	public ArrayList<PriceItem> findByShopBundle(Bundle bundle)
			throws Exception {
		// Uses the same merge as the last three steps of findByBundle, without any customer or
		// customer-type prices.
		String shopId = bundle.getString("shopId");

		ArrayList<PriceItem> result = new ArrayList<PriceItem>();
		// tempResult holds each step's lookup until it is merged into result.
		ArrayList<PriceItem> tempResult = new ArrayList<PriceItem>();

		/**
		 * gia cho don vi --> gia theo loai don vi --> de lay all gia cua cay cha
		 * thi duyet nguoc len
		 */
		for (int i = 1; i <= 3; i++) {
			switch (i) {
			case 1:
				tempResult.addAll(findByShop(shopId));
				break;
			case 2:
				tempResult.addAll(findByShopTypeOfShop(shopId));
				break;
			case 3:
				tempResult.addAll(findByShopChildren(shopId));
				break;
			default:
				break;
			}
			// tempResult is never cleared in this loop, so earlier rows are rechecked each pass;
			// the product check keeps them from being added again.
			for (PriceItem mrow : tempResult) {
				boolean containsInList = false;
				// them gia san pham dua vao cot product_id
				for (PriceItem row : result) {
					if (mrow.productId == row.productId) {
						containsInList = true;
						break;
					}
				}
				if (!containsInList) {
					result.add(mrow);
				}
			}
		}
		return result;
	}

	/**
	 * Inserts rows with consecutive PRICE_TEMP_IDs starting at the next sequence value. Returns
	 * the last insert result: for an empty list it is 0, and it stops at the first failed insert,
	 * leaving earlier rows in place.
	 */
	public long insertTemp(ArrayList<PriceItem> lstPrice){
        // For example, if getNextId returns 100 and there are three items, the rows get ids 100,
        // 101 and 102; if the second insert returns 0 or less, only id 100 stays written and that
        // value is returned.
        long id;
        // tang gia tri
        SequenceDao sequenceDao = new SequenceDao(database);
        // The sequence is read once for the whole list, so the ids after the first come from
        // counting here, not from SequenceDao.
        id = sequenceDao.getNextId(tableName);
        long isSuccess = 0;
        for (PriceItem priceItem : lstPrice) {
            ContentValues value = new ContentValues();
            value.put(PRICE_TEMP_ID_COLUMN, id);
            value.put(PRODUCT_ID_COLUMN, priceItem.productId);
            value.put(PRICE_ID_COLUMN, priceItem.priceId);
            value.put(VAT_COLUMN, priceItem.vat);
            // Each row gets a fresh ContentValues holding the current id and the product, price
            // and VAT values from the item.
            isSuccess = insert(null, value);
            // id only advances after a successful insert, so the ids stay contiguous.
            if(isSuccess <= 0) break; //khong thanh cong --> break
            id++;
        }
        return isSuccess;
    }

	/**
	 * Returns 0 for insert, update and delete counts alike.
	 */
	protected long getInsertCount(BaseEntity baseEntity) {
		return 0;
	}

	protected long getUpdateCount(BaseEntity baseEntity) {
		return 0;
	}

	protected long getDeleteCount(BaseEntity baseEntity) {
		return 0;
	}
}
