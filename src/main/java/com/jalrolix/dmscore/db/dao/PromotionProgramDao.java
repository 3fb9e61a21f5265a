/*
 * Reads and writes promotion programs in a local SQLCipher database and builds the promotion lists
 * and checks that order entry and report screens use. Each public query assembles SQL as text and
 * binds user values through a parameter list whose order must match the ? marks in the text. It
 * runs the SQL through the inherited rawQuery or query and turns each row into a PromotionProgram
 * with one of several private row mappers, chosen by which columns that query selects. Every
 * method closes its cursor in a finally block and logs and rethrows query failures, except getAll,
 * which only logs them. Shop, staff, channel and category id lists are spliced straight into IN
 * clauses, so callers must pass them as comma-separated ids.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.data.db.dao.ShopDao;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import android.util.LongSparseArray;

import com.jalrolix.dmscore.constant.AppConstants;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.ConvertProduct;
import com.jalrolix.dmscore.model.GroupLevel;
import com.jalrolix.dmscore.model.GroupLevelMapping;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.PromotionConvert;
import com.jalrolix.dmscore.model.entity.PromotionNewCusModel;
import com.jalrolix.dmscore.model.entity.PromotionProductOpen;
import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.model.entity.RptCttl;
import com.jalrolix.dmscore.model.entity.RptCttlDetail;
import com.jalrolix.dmscore.model.entity.RptCttlPay;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.PagedList;
import com.jalrolix.dmscore.model.report.PromotionListData;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.OrderByBuilder;
import com.jalrolix.dmscore.view.control.table.SortState;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the PROMOTION_PROGRAM table. BaseDao supplies query, rawQuery, insert, update and
 * delete, which work against the tableName and database fields that the constructor sets.
 */
public class PromotionProgramDao extends BaseDao {

  /**
   * Public column names let other DAOs and queries name the same PROMOTION_PROGRAM columns.
   * DESCRIPTION and the table name stay private to this class.
   */
  public static final String MULTIPLE_COLUMN = "MULTIPLE";
  public static final String RECURSIVE_COLUMN = "RECURSIVE";
  public static final String IS_EDITED_COLUMN = "IS_EDITED";
  private static final String PROMOTION_PROGRAM_TABLE = "PROMOTION_PROGRAM";
  private static final String DESCRIPTION_COLUMN = "DESCRIPTION";
  public static final String MD5_VALID_CODE_COLUMN  = "MD5_VALID_CODE";
  public static final String NEWCUS_FLAG_COLUMN  = "NEWCUS_FLAG";
  public static final String NEWCUS_NUM_CYCLE_COLUMN  = "NEWCUS_NUM_CYCLE";
  public static final String FIRSTBUY_FLAG_COLUMN  = "FIRSTBUY_FLAG";
  public static final String FIRSTBUY_TYPE_COLUMN  = "FIRSTBUY_TYPE";
  public static final String FIRSTBUY_NUM_COLUMN  = "FIRSTBUY_NUM";
  public static final String PROMOTION_PROGRAM_ID_COLUMN = "PROMOTION_PROGRAM_ID";
  public static final String PROMOTION_PROGRAM_CODE_COLUMN = "PROMOTION_PROGRAM_CODE";
  public static final String PROMOTION_PROGRAM_NAME_COLUMN = "PROMOTION_PROGRAM_NAME";
  public static final String STATUS_COLUMN = "STATUS";

  public static final String TYPE_COLUMN = "TYPE";
  public static final String PRO_FORMAT_COLUMN = "PRO_FORMAT";
  public static final String FROM_DATE_COLUMN = "FROM_DATE";
  public static final String TO_DATE_COLUMN = "TO_DATE";
  public static final String RELATION_COLUMN = "RELATION";
  public static final String SHOP_ID_COLUMN = "SHOP_ID";
  public static final String CUSTOMER_TYPE_COLUMN = "CUSTOMER_TYPE";
  public static final String AREA_CODE_COLUMN = "AREA_CODE";
  public static final String CREATE_USER_COLUMN = "CREATE_USER";
  public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
  public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
  public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";

  /**
   * Fills the inherited table metadata and keeps the given database handle. Every query in this
   * class runs directly on mDB, so the database must already be open and unlocked when methods are
   * called.
   */
  public PromotionProgramDao(SQLiteDatabase mDB) {
    super();
    tableName = PROMOTION_PROGRAM_TABLE;
    // Column list handed to BaseDao through the inherited columns field. It ends with SYN_STATE,
    // which has no named constant in this class.
    columns = new String[]{PROMOTION_PROGRAM_ID_COLUMN, PROMOTION_PROGRAM_CODE_COLUMN,
        PROMOTION_PROGRAM_NAME_COLUMN, STATUS_COLUMN, TYPE_COLUMN, PRO_FORMAT_COLUMN,
        FROM_DATE_COLUMN, TO_DATE_COLUMN, RELATION_COLUMN, SHOP_ID_COLUMN, CUSTOMER_TYPE_COLUMN,
        AREA_CODE_COLUMN, CREATE_USER_COLUMN, UPDATE_USER_COLUMN, CREATE_DATE_COLUMN,
        UPDATE_DATE_COLUMN, MULTIPLE_COLUMN, RECURSIVE_COLUMN, IS_EDITED_COLUMN, MD5_VALID_CODE_COLUMN,
        NEWCUS_FLAG_COLUMN, FIRSTBUY_FLAG_COLUMN, FIRSTBUY_TYPE_COLUMN, FIRSTBUY_NUM_COLUMN, "SYN_STATE"};
    // Appends the table name and a semicolon to whatever CREATE and DROP prefixes BaseDao holds,
    // so those prefixes must end exactly where the table name belongs.
    sqlCreateTable = sqlCreateTable + tableName + ";";
    sqlDropTable = sqlDropTable + tableName + ";";
    this.database = mDB;
  }

  /**
   * Maps a row from the order-time queries, which select the new-customer and first-buy columns,
   * onto a PromotionProgram. Columns do not go to setters of matching names: IS_EDITED goes to
   * setStockLimit, MD5_VALID_CODE to setCondition, NEWCUS_FLAG to setQuantityLimit,
   * NEWCUS_NUM_CYCLE to setAmountLimit, FIRSTBUY_FLAG to setOrderLimit, FIRSTBUY_TYPE to setLevel
   * and FIRSTBUY_NUM to setRank. Code that reads these values must use the matching getters.
   * findByCode, findById and toProgramWithCokhaibao all rely on this pairing.
   */
  private PromotionProgram toProgramWithNewCus(Cursor c) {
    PromotionProgram promotionProgram = new PromotionProgram();
    promotionProgram.setProgramId(CursorUtils.getInt(c, PROMOTION_PROGRAM_ID_COLUMN));
    promotionProgram.setProgramCode(CursorUtils.getString(c, PROMOTION_PROGRAM_CODE_COLUMN));
    promotionProgram.setProgramName(CursorUtils.getString(c, PROMOTION_PROGRAM_NAME_COLUMN));
    promotionProgram.setSaleType(CursorUtils.getInt(c, STATUS_COLUMN));
    promotionProgram.setPromoType(CursorUtils.getString(c, TYPE_COLUMN));
    promotionProgram.setSaleText(CursorUtils.getString(c, PRO_FORMAT_COLUMN));
    promotionProgram.setFromDate(CursorUtils.getString(c, FROM_DATE_COLUMN));
    promotionProgram.setToDate(CursorUtils.getString(c, TO_DATE_COLUMN));
    // toProgramWithRelation and toProgramBasic use the same IS_EDITED to setStockLimit pairing,
    // and toContentValues writes getStockLimit back to IS_EDITED, so all readers and the writer
    // agree on it.
    promotionProgram.setStockLimit(CursorUtils.getInt(c, IS_EDITED_COLUMN));
    promotionProgram.setCondition(CursorUtils.getString(c, MD5_VALID_CODE_COLUMN));
    promotionProgram.setQuantityLimit(CursorUtils.getInt(c, NEWCUS_FLAG_COLUMN));
    promotionProgram.setAmountLimit(CursorUtils.getInt(c, NEWCUS_NUM_CYCLE_COLUMN));
    promotionProgram.setOrderLimit(CursorUtils.getInt(c, FIRSTBUY_FLAG_COLUMN));
    promotionProgram.setLevel(CursorUtils.getInt(c, FIRSTBUY_TYPE_COLUMN));
    promotionProgram.setRank(CursorUtils.getInt(c, FIRSTBUY_NUM_COLUMN));
    // ONTOP has no column constant. Only the getPromotionObjectsWithCheckInvalid query selects it,
    // and it is written directly into the public onTop field rather than through a setter.
    promotionProgram.onTop = CursorUtils.getInt(c, "ONTOP");
    promotionProgram.setDescription(CursorUtils.getString(c, DESCRIPTION_COLUMN));

    return promotionProgram;
  }


  /**
   * Maps a full PROMOTION_PROGRAM row, as read by findByProgramId and getAll, and mirrors
   * toContentValues exactly: each column written there is read back here into the same property,
   * for example RELATION to priority, SHOP_ID to fromRange, CREATE_USER to remark and UPDATE_DATE
   * to displayName. When a column is added to one method, add it to the other as well, or a
   * read-modify-update cycle will write back a default value for it.
   */
  private PromotionProgram toProgramWithRelation(Cursor c) {
    PromotionProgram promotionProgram = new PromotionProgram();
    promotionProgram.setProgramId(CursorUtils.getInt(c, PROMOTION_PROGRAM_ID_COLUMN));
    promotionProgram.setProgramCode(CursorUtils.getString(c, PROMOTION_PROGRAM_CODE_COLUMN));
    promotionProgram.setProgramName(CursorUtils.getString(c, PROMOTION_PROGRAM_NAME_COLUMN));
    promotionProgram.setSaleType(CursorUtils.getInt(c, STATUS_COLUMN));
    promotionProgram.setPromoType(CursorUtils.getString(c, TYPE_COLUMN));
    promotionProgram.setSaleText(CursorUtils.getString(c, PRO_FORMAT_COLUMN));
    promotionProgram.setFromDate(CursorUtils.getString(c, FROM_DATE_COLUMN));
    promotionProgram.setToDate(CursorUtils.getString(c, TO_DATE_COLUMN));
    promotionProgram.setPriority(CursorUtils.getInt(c, RELATION_COLUMN));
    promotionProgram.setFromRange(CursorUtils.getInt(c, SHOP_ID_COLUMN));
    promotionProgram.setRemark(CursorUtils.getString(c, CREATE_USER_COLUMN));
    promotionProgram.setNote(CursorUtils.getString(c, UPDATE_USER_COLUMN));
    promotionProgram.setExtraInfo(CursorUtils.getString(c, CREATE_DATE_COLUMN));
    promotionProgram.setDisplayName(CursorUtils.getString(c, UPDATE_DATE_COLUMN));
    promotionProgram.setLimitCount(CursorUtils.getInt(c, MULTIPLE_COLUMN));
    promotionProgram.setStockLimit(CursorUtils.getInt(c, IS_EDITED_COLUMN));

    return promotionProgram;
  }

  /**
   * Adds two derived flags to toProgramWithNewCus for the order-time queries. hidden comes from
   * the ten COKHAIBAO counts and active comes from the quantity-cap columns. In each COKHAIBAO
   * pair, the odd-numbered count is how many attribute rows of one kind the program defines. The
   * even-numbered count is how many of them the current customer or channel satisfies.
   */
  private PromotionProgram toProgramWithCokhaibao(Cursor c) {
    PromotionProgram promotionProgram = toProgramWithNewCus(c);
    // toProgramWithNewCus always returns a newly created object, so this block always runs.
    if (null != promotionProgram) {
      int COKHAIBAO1 = CursorUtils.getInt(c, "COKHAIBAO1");
      int COKHAIBAO2 = CursorUtils.getInt(c, "COKHAIBAO2");
      int COKHAIBAO3 = CursorUtils.getInt(c, "COKHAIBAO3");
      int COKHAIBAO4 = CursorUtils.getInt(c, "COKHAIBAO4");
      int COKHAIBAO5 = CursorUtils.getInt(c, "COKHAIBAO5");
      int COKHAIBAO6 = CursorUtils.getInt(c, "COKHAIBAO6");
      int COKHAIBAO7 = CursorUtils.getInt(c, "COKHAIBAO7");
      int COKHAIBAO8 = CursorUtils.getInt(c, "COKHAIBAO8");
      int COKHAIBAO9 = CursorUtils.getInt(c, "COKHAIBAO9");
      int COKHAIBAO10 = CursorUtils.getInt(c, "COKHAIBAO10");
      // Pairs 1/2 and 3/4 pass when the program defines no condition of that kind, or when at
      // least one is satisfied. Example: COKHAIBAO1 = 0 passes whatever COKHAIBAO2 is; COKHAIBAO1
      // = 2 with COKHAIBAO2 = 0 fails.
      boolean isCheck1 = (COKHAIBAO1 == 0 || COKHAIBAO2 > 0) ? true : false;
      boolean isCheck2;
      if (isCheck1) {
        isCheck2 = (COKHAIBAO3 == 0 || COKHAIBAO4 > 0) ? true : false;
      } else {
        // After one check fails, every later check is forced false. The setHidden calls in these
        // else branches are overwritten by the final setHidden below, so only the last call
        // decides the flag.
        isCheck2 = isCheck1;
        promotionProgram.setHidden(isCheck1);
      }
      boolean isCheck3;
      if (isCheck2) {
        // Pairs 5/6 and 7/8 pass only when every defined condition is satisfied (the two counts
        // are equal); pair 9/10 needs just one. The SQL filters in this class test all five pairs
        // with count > 0, so a row can pass the query and still come out hidden here. Example:
        // COKHAIBAO5 = 3 with COKHAIBAO6 = 2 passes the SQL but fails this test.
        isCheck3 = (COKHAIBAO5 == 0 || COKHAIBAO6 == COKHAIBAO5) ? true : false;
        isCheck3 = (COKHAIBAO7 == 0 || COKHAIBAO8 == COKHAIBAO7) ? isCheck3 : false;
        isCheck3 = (COKHAIBAO9 == 0 || COKHAIBAO10 > 0) ? isCheck3 : false;
      } else {
        isCheck3 = isCheck2;
        promotionProgram.setHidden(isCheck2);
      }
      // hidden is the negation of the whole chain. Example: COKHAIBAO1 = 2 and COKHAIBAO2 = 0 make
      // isCheck1 false, so isCheck3 is false and hidden becomes true. All ten counts at zero give
      // hidden false.
      promotionProgram.setHidden(!isCheck3);

      // The caps are read as strings so that a missing value shows up as null or empty. active is
      // false only when the shop, staff and customer caps are all missing and IS_QUANTITY_MAX_EDIT
      // is not 1. Any single cap, or the edit flag set to 1, makes the program active.
      String quantitymaxshop = CursorUtils.getString(c, "QUANTITY_MAX_SHOP");
      String quantitymaxstaff = CursorUtils.getString(c, "QUANTITY_MAX_STAFF");
      String quantitymaxcustomer = CursorUtils.getString(c, "QUANTITY_MAX_CUSTOMER");
      int is_quantity_max_edit = CursorUtils.getInt(c, "IS_QUANTITY_MAX_EDIT");
      if (StringUtils.isNullOrEmpty(quantitymaxshop) && StringUtils.isNullOrEmpty(quantitymaxstaff) && StringUtils.isNullOrEmpty(quantitymaxcustomer) && is_quantity_max_edit != 1) {
        promotionProgram.setActive(false);
      } else {
        promotionProgram.setActive(true);
      }
    }

    return promotionProgram;
  }


  /**
   * Builds the insert or update row from the properties that toProgramWithRelation fills, and
   * writes only these sixteen columns. On update, the remaining columns (DESCRIPTION, RECURSIVE,
   * MD5_VALID_CODE, the new-customer and first-buy columns and SYN_STATE) keep their stored
   * values. On insert, those columns take their defaults.
   */
  private ContentValues toContentValues(PromotionProgram promotionProgram) {
    ContentValues contentValues = new ContentValues();

    contentValues.put(PROMOTION_PROGRAM_ID_COLUMN, promotionProgram.getProgramId());
    contentValues.put(PROMOTION_PROGRAM_CODE_COLUMN, promotionProgram.getProgramCode());
    contentValues.put(PROMOTION_PROGRAM_NAME_COLUMN, promotionProgram.getProgramName());
    contentValues.put(STATUS_COLUMN, promotionProgram.getSaleType());
    contentValues.put(TYPE_COLUMN, promotionProgram.getPromoType());
    contentValues.put(PRO_FORMAT_COLUMN, promotionProgram.getSaleText());
    contentValues.put(FROM_DATE_COLUMN, promotionProgram.getFromDate());
    contentValues.put(TO_DATE_COLUMN, promotionProgram.getToDate());
    contentValues.put(RELATION_COLUMN, promotionProgram.getPriority());
    contentValues.put(SHOP_ID_COLUMN, promotionProgram.getFromRange());
    contentValues.put(CREATE_USER_COLUMN, promotionProgram.getRemark());
    contentValues.put(UPDATE_USER_COLUMN, promotionProgram.getNote());
    contentValues.put(CREATE_DATE_COLUMN, promotionProgram.getExtraInfo());
    contentValues.put(UPDATE_DATE_COLUMN, promotionProgram.getDisplayName());
    contentValues.put(MULTIPLE_COLUMN, promotionProgram.getLimitCount());
    contentValues.put(IS_EDITED_COLUMN, promotionProgram.getStockLimit());

    return contentValues;
  }

  /**
   * Maps the short column set of id, code, name, status, type, IS_EDITED, both dates as stored,
   * and description. The dates are not reformatted here, unlike in toProgramWithDates.
   */
  private PromotionProgram toProgramBasic(Cursor c) {
    PromotionProgram promotionProgram = new PromotionProgram();
    promotionProgram.setProgramCode(CursorUtils.getString(c, PROMOTION_PROGRAM_CODE_COLUMN));
    promotionProgram.setProgramId(CursorUtils.getInt(c, PROMOTION_PROGRAM_ID_COLUMN));
    promotionProgram.setProgramName(CursorUtils.getString(c, PROMOTION_PROGRAM_NAME_COLUMN));
    promotionProgram.setSaleType(CursorUtils.getInt(c, STATUS_COLUMN));
    promotionProgram.setPromoType(CursorUtils.getString(c, TYPE_COLUMN));
    promotionProgram.setStockLimit(CursorUtils.getInt(c, IS_EDITED_COLUMN));
    promotionProgram.setFromDate(CursorUtils.getString(c, FROM_DATE_COLUMN));
    promotionProgram.setToDate(CursorUtils.getString(c, TO_DATE_COLUMN));
    promotionProgram.setDescription(CursorUtils.getString(c, DESCRIPTION_COLUMN));
    return promotionProgram;
  }

  /**
   * Maps rows of the paged list queries: only id, code, name, the two dates and the description.
   * The list queries already format both dates as dd/mm/yyyy in SQL, and the text is then passed
   * through DateUtils.formatDate.
   */
  private PromotionProgram toProgramWithDates(Cursor c) {
    PromotionProgram promotionProgram = new PromotionProgram();
    promotionProgram.setProgramId(CursorUtils.getInt(c, PROMOTION_PROGRAM_ID_COLUMN));
    promotionProgram.setProgramCode(CursorUtils.getString(c, PROMOTION_PROGRAM_CODE_COLUMN));
    promotionProgram.setProgramName(CursorUtils.getString(c, PROMOTION_PROGRAM_NAME_COLUMN));

    promotionProgram.setFromDate(DateUtils.formatDate(CursorUtils.getString(c, FROM_DATE_COLUMN)));
    promotionProgram.setToDate(DateUtils.formatDate(CursorUtils.getString(c, TO_DATE_COLUMN)));
    // A null end date after formatting is replaced with an empty string, so an open-ended program
    // shows a blank end instead of null. The start date gets no such replacement.
    if (promotionProgram.getToDate() == null) {
      promotionProgram.setToDate("");
    }
    promotionProgram.setDescription(CursorUtils.getString(c, DESCRIPTION_COLUMN));
    return promotionProgram;
  }

  /**
   * Counts programs that are currently running in any direct child shop of parentShopId, meaning
   * shops whose parent_shop_id equals it. The parent itself is not checked. A program counts when
   * its status is 1, its end date is missing or not yet past, and it has an active shop mapping
   * that started on or before today and has not ended. Rows are grouped by code, name and dates,
   * so two program ids sharing all four count once.
   */
  public int countByParentShop(String parentShopId) {
    String sql = new StringBuilder()
        .append("SELECT DISTINCT PP.promotion_program_code, ")
        .append("                PP.promotion_program_name, ")
        .append("                Strftime('%d/%m/%Y', PP.from_date) AS FROM_DATE, ")
        .append("                Strftime('%d/%m/%Y', PP.to_date)   AS TO_DATE, ")
        .append("                Trim(PP.description)               AS DESCRIPTION ")
        .append("FROM   promotion_program PP, ")
        .append("       promotion_shop_map PSM ")
        .append("WHERE  Ifnull (Date(PP.to_date) >= Date('now', 'localtime'), 1) ")
        .append("       AND ( PP.status = 1 ) ")
        .append("       AND PSM.promotion_program_id = PP.promotion_program_id ")
        .append("       AND PSM.status = 1 ")
        .append("       AND Date(PSM.from_date) <= Date('now', 'localtime') ")
        .append("       AND Ifnull (Date(PSM.to_date) >= Date('now', 'localtime'), 1) ")
        .append("       AND ( PSM.shop_id IN (SELECT shop_id ")
        .append("                             FROM   shop SH ")
        .append("                             WHERE  SH.parent_shop_id = ?) ) ")
        .append("GROUP  BY PP.promotion_program_code, ")
        .append("          PP.promotion_program_name, ")
        .append("          PP.from_date, ")
        .append("          PP.to_date ").toString();

    // Wrapping the grouped query lets COUNT(*) return the number of groups, always as exactly one
    // row, even when there are no matches.
    String countQuery = " SELECT COUNT(*) AS TOTAL_ROW FROM ("
        + sql + ") ";
    // The only bound value is the parent shop id, for the nested shop subquery; all other
    // conditions are constants in the SQL.
    ArrayList<String> params = new ArrayList<>();
    params.add(parentShopId);
    Cursor c = null;
    int result = 0;
    try {
      c = rawQuery(countQuery, params.toArray(new String[params.size()]));
      if (c != null) {
        // An aggregate with no GROUP BY always yields one row, so moveToFirst succeeds, and zero
        // matches read as 0.
        c.moveToFirst();
        result = c.getInt(0);
      }
    } catch (Exception e) {
      // Query failures are logged and rethrown unchanged. Failures while closing the cursor are
      // only logged, so a close error never hides the result or the original exception. The same
      // pattern repeats in every method below.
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
    return result;
  }

  /**
   * Returns the id of a program owned directly by shopId, through PROMOTION_PROGRAM.SHOP_ID rather
   * than the shop-map table, that lists productId in PROMOTION_PROGRAM_DETAIL and is active and in
   * date today. Returns 0 when no program matches. With several matches there is no ORDER BY, so
   * which id SQLite returns first is not fixed by the query.
   */
  public long findProgramIdByProductAndShop(String productId, String shopId) {
    StringBuilder sqlQuery = new StringBuilder()
        .append("SELECT   distinct(pp.promotion_program_id) ")
        .append(" FROM   promotion_program pp, PROMOTION_PROGRAM_DETAIL ppd ")
        .append(" WHERE 1 = 1")
        .append(" and pp.promotion_program_id = ppd.promotion_program_id")
        .append(" and pp.shop_id = ?")
        .append(" and ppd.product_id = ?")
        .append(" and pp.status = 1")
        .append(" and date(pp.from_date) <= date('now','localtime')")
        .append(" and (pp.to_date is null or date(pp.to_date) >= date('now', 'localtime'))");

    String strQuery = sqlQuery.toString();
    ArrayList<String> params = new ArrayList<>();
    // Parameters are added in the order of the ? marks: shop first, then product, even though the
    // method takes them in the opposite order.
    params.add(shopId);
    params.add(productId);
    Cursor c = null;
    long programId = 0;
    try {
      c = rawQuery(strQuery, params.toArray(new String[params.size()]));
      if (c != null) {
        if (c.moveToFirst()) {
          programId = CursorUtils.getLong(c, "PROMOTION_PROGRAM_ID");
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
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }
    return programId;
  }

  /**
   * Builds display rows for the promotions named in the bundle, optionally narrowed to one
   * product. promotionId and promotionTypeCode are parallel comma lists that must both be present,
   * because split is called on them directly. If their entry counts differ, an empty list is
   * returned. Ids whose type is in AppConstants.ZONE_CODES are read through group mappings in a
   * second pass, and the others in a first pass. Rows from both passes go into one list,
   * first-pass rows first.
   */
  public ArrayList<PromotionProgram> getPromotionsFromBundle(
      Bundle bundle) throws Exception {
    ArrayList<PromotionProgram> promotionProgramArrayList = new ArrayList<>();
    String promotionsId = bundle.getString("promotionId");
    String productCode = bundle.getString("productCode");
    String shopId = bundle.getString("shopId");
    String promotionTypes = bundle.getString("promotionTypeCode");
    ArrayList<String> typePromotions = new ArrayList<>(
        Arrays.asList(promotionTypes.split(",")));
    ArrayList<String> promotionIdList = new ArrayList<>(
        Arrays.asList(promotionsId.split(",")));
    // Example: promotionId "11,12" with promotionTypeCode "A" gives two ids but one type, so the
    // method returns an empty list without running any query.
    if (typePromotions.size() != promotionIdList.size()) {
      // promotion type and promotion id must be pair
      return promotionProgramArrayList;
    }

    String productPromotion = "";
    String zvPromotion = "";
    // Example: ids "11,12,13" with types "A,B,C", where only B is in ZONE_CODES, give
    // productPromotion "11,13," and zvPromotion "12,". The trailing commas are cut below. Types
    // are trimmed before the lookup; ids are trimmed later, in toInPlaceholders.
    for (int i = 0; i < typePromotions.size(); i++) {
      String typePromotion = typePromotions.get(i);
      if (AppConstants.ZONE_CODES.contains(typePromotion.trim())) {
        zvPromotion += promotionIdList.get(i).concat(",");
      } else {
        productPromotion += promotionIdList.get(i).concat(",");
      }
    }

    // Cuts the trailing comma left by concat. A list that stayed empty keeps its empty value, and
    // its pass is skipped below.
    if (zvPromotion.trim().length() > 0) {
      zvPromotion = zvPromotion.substring(0, zvPromotion.length() - 1);
    }

    if (productPromotion.trim().length() > 0) {
      productPromotion = productPromotion.substring(0, productPromotion.length() - 1);
    }

    TextUtils.join(",", new ShopDao(database).collectAncestorShopIds(shopId));

    // pass 1: product promotions, pass 2: promotions linked through group mapping
    for (int i = 1; i <= 2; i++) {
      // Each pass runs only when its id list is non-empty. A bundle holding only zone-type ids
      // therefore runs just the mapping pass, and one holding none runs just the first pass.
      if (i == 1 && productPromotion.trim().length() == 0) {
        continue;// skip not data
      }

      String promotionIdPrimaryCondition = "";
      if (i == 1) {
        if (productPromotion.trim().length() > 0) {
          promotionIdPrimaryCondition = productPromotion;
        }
      }
      if (i == 2 && zvPromotion.trim().length() == 0) {
        continue;// skip not data
      }
      if (i == 2) {
        if (zvPromotion.trim().length() > 0) {
          promotionIdPrimaryCondition = zvPromotion;
        }
      }


      // Parameters are rebuilt for each pass. The ids for the sale CTE, the ids for the promotion
      // CTE and the optional LIKE pattern are bound strictly in the order they are appended below.
      ArrayList<String> params = new ArrayList<String>();
      StringBuffer sqlCodes = new StringBuffer();
      // The sale CTE collects, for each program, product group and level, the buying side:
      // group_type 1 levels that have a parent level, with their min quantity and amount. It also
      // folds the level's products into one text, separated by '!@#'. Each entry is the value or a
      // space, then ' * ' for a required product or a space, then '(code) name'. Example: value 2,
      // required, product P01 Soap gives '2 * (P01) Soap'.
      sqlCodes.append("       with sale as ( select ");
      sqlCodes.append("       pp.promotion_program_id, pp.promotion_program_code, pp.promotion_program_name, pp.type AS TYPE,  ");
      sqlCodes.append("       pp.description AS DESCRIPTION, Strftime('%d/%m/%Y', Date(pp.from_date)) AS FROM_DATE,  ");
      sqlCodes.append("       Strftime('%d/%m/%Y', Date(pp.to_date)) AS TO_DATE, pg.product_group_code, pg.product_group_name, ");
      sqlCodes.append("       gl.group_text, gl.order_number, gl.min_quantity, gl.min_amount,  ");

      // In the mapping pass, the group_mapping id travels through both CTEs. The final join can
      // then pair a buying level only with the reward level of the same mapping.
      if (i == 2) {
        sqlCodes.append("            gm.group_mapping_id, ");
      }
      // sale is NULL when the level has no detail product, because max(gld.product_id) is then
      // NULL; the final WHERE keeps such rows whatever productCode is.
      sqlCodes.append("       case when max(gld.product_id) is not null then ");
      sqlCodes.append("       GROUP_CONCAT( case when ifnull(gld.value, 0) > 0 then CAST(gld.value AS INTEGER) ELSE ' ' end ||  ");
      sqlCodes.append("       case when gld.is_required = 1 then ' * ' ELSE ' ' end ||              ");
      sqlCodes.append("       '(' || p.product_code || ') ' || p.product_name, '!@#')  ");
      sqlCodes.append("       end sale  ");
      sqlCodes.append("       from ");
      sqlCodes.append("       promotion_program pp  ");
      sqlCodes.append("       join product_group pg  ");
      sqlCodes.append("       on pp.promotion_program_id = pg.promotion_program_id  ");
      sqlCodes.append("       join group_level gl  ");
      sqlCodes.append("       on pp.promotion_program_id = gl.promotion_program_id  ");
      sqlCodes.append("       and pg.product_group_id = gl.product_group_id  ");
      // In the mapping pass, a buying level is kept only when a group_mapping row names its
      // product group and its parent level as the sale side.
      if (i == 2) {
        sqlCodes.append(
            "         join group_mapping gm on gm.sale_group_id = pg.product_group_id and gm.sale_group_level_id = gl.parent_group_level_id ");
      }
      sqlCodes.append("       left join group_level_detail gld  ");
      sqlCodes.append("          on gl.group_level_id = gld.group_level_id  ");
      sqlCodes.append("       left join product p  ");
      sqlCodes.append("       on gld.product_id = p.product_id  ");
      sqlCodes.append("       where 1 = 1 ");
      sqlCodes.append("       and pp.promotion_program_id in ( ");
      // toInPlaceholders appends one ? per id and pushes the ids onto params. The same id list is
      // therefore bound twice in this statement, once for each CTE.
      sqlCodes.append(toInPlaceholders(promotionIdPrimaryCondition, params));
      sqlCodes.append("  ) ");
      // Only child levels (those with a non-null parent) of active groups are read. Level details
      // may be missing because of the left join, but any detail that is present must be active.
      sqlCodes.append(
          "       and pg.group_type = 1 and gl.parent_group_level_id is not null ");
      sqlCodes.append("       and pg.status = 1 and gl.status = 1  ");
      sqlCodes.append(
          "       and (gld.group_level_detail_id is null or gld.status = 1) ");
      sqlCodes.append("       group by ");
      sqlCodes.append(
          "       pp.promotion_program_id, pp.type, pp.description, pp.from_date, pp.to_date, pg.product_group_id, gl.group_level_id,  ");
      sqlCodes.append(
          "       pp.promotion_program_code, pp.promotion_program_name, pp.type, pg.product_group_code,  ");
      sqlCodes.append(
          "       pg.product_group_name, gl.group_text, gl.order_number, gl.min_quantity, gl.min_amount ");
      if (i == 2) {
        sqlCodes.append("              , gm.group_mapping_id ");
      }
      sqlCodes.append("       order by ");
      sqlCodes.append("       pg.product_group_id, gl.group_level_id ");
      sqlCodes.append("       ) ");
      // The promotion CTE collects the reward side, from group_type 2 levels. When no row of the
      // level has products, the value is the largest promotion_percent followed by '%', so 10
      // gives '10%'. Otherwise it is the same '!@#'-joined product text as on the sale side.
      sqlCodes.append("       , promotion as ( select ");
      sqlCodes.append(
          "       pp.promotion_program_id, pp.promotion_program_code, pp.promotion_program_name, ");
      sqlCodes.append("       pg.product_group_code, pg.product_group_name, gl.group_text, ");
      sqlCodes.append("       gl.order_number, gl.max_quantity, gl.max_amount, ");
      if (i == 2) {
        sqlCodes.append("            gm.group_mapping_id, ");
      }
      sqlCodes.append("       case max(gl.has_product) when 0 then ");
      sqlCodes.append("       case when max(gl.promotion_percent) is not null then max(gl.promotion_percent) || '%' end ");
      sqlCodes.append("       when 1  then  ");
      sqlCodes.append("       GROUP_CONCAT( case when ifnull(gld.value, 0) > 0 then CAST(gld.value AS INTEGER) ELSE ' ' end ||   ");
      sqlCodes.append("       case when gld.is_required = 1 then ' * ' ELSE ' ' end || ");
      sqlCodes.append("       '(' || p.product_code || ') ' || p.product_name , '!@#') ");
      sqlCodes.append("       end promotion  ");
      sqlCodes.append("       from ");
      sqlCodes.append("       promotion_program pp  ");
      sqlCodes.append("       join product_group pg  ");
      sqlCodes.append("       on pp.promotion_program_id = pg.promotion_program_id  ");
      sqlCodes.append("       join group_level gl  ");
      sqlCodes.append("       on pp.promotion_program_id = gl.promotion_program_id  ");
      sqlCodes.append("       and pg.product_group_id = gl.product_group_id  ");
      if (i == 2) {
        // In the mapping pass, reward levels are kept only when a group_mapping row names them as
        // the promo side.
        sqlCodes.append(
            "         join group_mapping gm on gm.promo_group_id = pg.product_group_id and gm.promo_group_level_id = gl.parent_group_level_id ");
      }
      sqlCodes.append("       left join group_level_detail gld  ");
      sqlCodes.append("       on gl.group_level_id = gld.group_level_id  ");
      sqlCodes.append("       left join product p  ");
      sqlCodes.append("       on gld.product_id = p.product_id  ");
      sqlCodes.append("       where 1 = 1 ");
      sqlCodes.append("       and pp.promotion_program_id in ( ");
      // The second bind of the same id list, for the promotion CTE; it must stay after the sale
      // CTE's bind to match the textual order of the ? marks.
      sqlCodes.append(toInPlaceholders(promotionIdPrimaryCondition, params));
      sqlCodes.append(" ) ");
      sqlCodes.append(
          "       and pg.group_type = 2 and gl.parent_group_level_id is not null      ");
      sqlCodes.append("       and pg.status = 1 and gl.status = 1  ");
      sqlCodes.append(
          "       and (gld.group_level_detail_id is null or gld.status = 1) ");
      sqlCodes.append("       group by ");
      sqlCodes.append(
          "       pp.promotion_program_id, pg.product_group_id, gl.group_level_id, pp.promotion_program_code, pp.promotion_program_name, pg.product_group_code,  ");
      sqlCodes.append(
          "       pg.product_group_name, gl.group_text, gl.order_number, gl.max_quantity, gl.max_amount  ");
      if (i == 2) {
        sqlCodes.append("              , gm.group_mapping_id ");
      }
      sqlCodes.append("       order by ");
      sqlCodes.append("       pg.product_group_id, gl.group_level_id  ");
      sqlCodes.append("       ) ");
      // Each buying level is paired with the reward level of the same program and product group
      // code, matched on order_number unless the buying level has none. Because of the left join,
      // a buying level with no reward match still appears, with its reward columns NULL.
      sqlCodes.append("       select ");
      sqlCodes.append(
          "       s.promotion_program_id AS PROMOTION_PROGRAM_ID, s.promotion_program_code AS PROMOTION_PROGRAM_CODE, ");
      sqlCodes.append(
          "       s.promotion_program_name AS PROMOTION_PROGRAM_NAME, s.TYPE AS TYPE, s.DESCRIPTION AS DESCRIPTION, ");
      sqlCodes.append(
          "       s.FROM_DATE AS FROM_DATE, s.TO_DATE AS TO_DATE, s.product_group_code AS PRODUCT_GROUP_CODE, ");
      sqlCodes.append(
          "       s.product_group_name AS PRODUCT_GROUP_NAME, s.group_text AS S_GROUP_TEXT, s.sale AS SALE, ");
      sqlCodes.append(
          "       s.min_quantity AS MIN_QUANTITY, s.min_amount AS MIN_AMOUNT, p.group_text AS P_GROUP_TEXT, ");
      sqlCodes.append(
          "        p.promotion AS PROMOTION, p.max_quantity  AS MAX_QUANTITY, p.max_amount AS MAX_AMOUNT ");
      sqlCodes.append("       from sale s  left join promotion p  ");
      sqlCodes.append("          on s.promotion_program_id = p.promotion_program_id  ");
      sqlCodes.append("          and s.product_group_code = p.product_group_code  ");
      sqlCodes
          .append("         and ( s.order_number is null or s.order_number = p.order_number) ");
      if (i == 2) {
        sqlCodes.append("       and s.group_mapping_id = p.group_mapping_id ");
      }
      // Rows without products always pass. When productCode is given, rows whose product text
      // contains '(' + code + ')' pass as well. Example: productCode ' P01 ' binds '%(P01)%',
      // which matches '2 * (P01) Soap' but not '(P012) Oil'.
      sqlCodes.append("       where s.sale is null  ");

      if (!StringUtils.isNullOrEmpty(productCode)) {
        sqlCodes.append("    or s.sale like ?  ");
        params.add("%(" + productCode.trim() + ")%");
      }

      Cursor c = null;
      try {
        c = rawQuery(sqlCodes.toString(), params.toArray(new String[params.size()]));
        if (c != null && c.moveToFirst()) {
          do {
            PromotionProgram promotionProgram = new PromotionProgram();
            // PromotionProgram.loadFromCursor reads the row by the aliases given in the final
            // SELECT, so renaming an alias changes what it can find.
            promotionProgram.loadFromCursor(c);
            promotionProgramArrayList.add(promotionProgram);
          } while (c.moveToNext());
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
        throw e;
      } finally {
        try {
          if (c != null) {
            c.close();
            c = null;
          }
        } catch (Exception ex) {
          DebugLog.errorStackTrace("", ex);
        }
      }
    }
    return promotionProgramArrayList;
  }

  /**
   * Turns a comma list of ids into a matching run of ? marks and appends the trimmed ids to params
   * in the same order. Example: "11, 12" gives "?,?" and adds "11" and "12". An empty input still
   * gives one ? bound to an empty string, because split returns one empty element;
   * getPromotionsFromBundle skips its passes before that can happen.
   */
  private static String toInPlaceholders(String idList, List<String> params) {
    StringBuilder placeholders = new StringBuilder();
    for (String id : idList.split(",")) {
      if (placeholders.length() > 0) {
        placeholders.append(',');
      }
      placeholders.append('?');
      params.add(id.trim());
    }
    return placeholders.toString();
  }

  /**
   * Returns the program with this code only if its status is 1, its start date is on or before
   * today's local date, and its end date is missing, empty or not yet past; otherwise returns
   * null. A NULL start date makes the IFNULL yield 0, which excludes the program. If several
   * active programs share the code, the first row returned is used.
   */
  public PromotionProgram findByCode(String promotionCode) {
    PromotionProgram result = null;
    Cursor c = null;
    ArrayList<String> params = new ArrayList<String>();
    String sqlCodes = " Select distinct (promotion_program_id) as PROMOTION_PROGRAM_ID, PROMOTION_PROGRAM_CODE as PROMOTION_PROGRAM_CODE, PROMOTION_PROGRAM_NAME as PROMOTION_PROGRAM_NAME,  "
        + "STATUS as STATUS,TYPE as TYPE, PRO_FORMAT as PRO_FORMAT, FROM_DATE as FROM_DATE, TO_DATE as TO_DATE, RELATION as RELATION, CUSTOMER_TYPE as CUSTOMER_TYPE , MULTIPLE as MULTIPLE , RECURSIVE as RECURSIVE "
        + " From promotion_program "
        + " Where status = 1 and  PROMOTION_PROGRAM_CODE = ? and  IFNULL(DATE(FROM_DATE) <= DATE('NOW', 'localtime'),0) and "
        + " (IFNULL(DATE(TO_DATE) >= DATE('NOW', 'localtime'),0) OR TO_DATE IS NULL OR TO_DATE = '') ";
    // The code is the only bound value; the date comparisons use SQLite's local current date.
    params.add(promotionCode);
    try {
      c = rawQuery(sqlCodes, params.toArray(new String[params.size()]));
      if (c != null && c.moveToFirst()) {
        result = toProgramWithNewCus(c);
      }
    } catch (Exception e) {
      DebugLog.errorStackTrace("", e);
      throw e;
    } finally {
      try {
        if (c != null) {
          c.close();
          c = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }
    return result;

  }

  /**
   * Applies the same activity and date rules as findByCode, keyed by program id. Returns null for
   * an unknown, inactive, not-yet-started or expired program.
   */
  public PromotionProgram findById(String promotionId) {
    PromotionProgram result = null;
    Cursor c = null;
    ArrayList<String> params = new ArrayList<String>();
    String sqlCodes = " Select distinct (PROMOTION_PROGRAM_ID) as PROMOTION_PROGRAM_ID, PROMOTION_PROGRAM_CODE as PROMOTION_PROGRAM_CODE, PROMOTION_PROGRAM_NAME as PROMOTION_PROGRAM_NAME,  "
        + "STATUS as STATUS,TYPE as TYPE, PRO_FORMAT as PRO_FORMAT, FROM_DATE as FROM_DATE, TO_DATE as TO_DATE, RELATION as RELATION,  MULTIPLE as MULTIPLE , RECURSIVE as RECURSIVE "
        + " From PROMOTION_PROGRAM "
        + " Where status = 1 and  PROMOTION_PROGRAM_ID = ? and  IFNULL(DATE(FROM_DATE) <= DATE('NOW', 'localtime'),0) and "
        + " (IFNULL(DATE(TO_DATE) >= DATE('NOW', 'localtime'),0) OR TO_DATE IS NULL OR TO_DATE = '') ";
    params.add(promotionId);
    try {
      c = rawQuery(sqlCodes, params.toArray(new String[params.size()]));
      if (c != null && c.moveToFirst()) {
        result = toProgramWithNewCus(c);
      }
    } catch (Exception e) {
      DebugLog.errorStackTrace("", e);
      throw e;
    } finally {
      try {
        if (c != null) {
          c.close();
          c = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }
    return result;

  }

  /**
   * Reads the row by id through the inherited query without any status or date filter. Unlike
   * findById, it therefore also returns inactive or expired programs. Returns null only when the
   * id is absent.
   */
  public PromotionProgram findByProgramId(String promotionId) {
    PromotionProgram result = null;
    Cursor c = null;
    try {
      c = query("PROMOTION_PROGRAM_ID = ?", new String[]{promotionId}, null, null, null);
      if (c != null && c.moveToFirst()) {
        result = toProgramWithRelation(c);
      }
    } catch (Exception e) {
      DebugLog.errorStackTrace("", e);
      throw e;
    } finally {
      try {
        if (c != null) {
          c.close();
          c = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }
    return result;

  }

  /**
   * Flattens into one list the levels behind every group mapping of a program. For each mapping,
   * pass j = 0 reads the child levels of the mapping's sale level (min quantity and amount), and
   * pass j = 1 reads those of its promo level (percent and max amount). Each level row is
   * left-joined to its products, so a level with three products gives three GroupLevel entries,
   * and one without products gives a single entry. Entries come mapping by mapping, sale rows
   * before promo rows. An empty or null mapping list gives an empty result.
   */
  public ArrayList<GroupLevel> getGroupLevelMappings(String promotionId) {
    GroupLevelDao groupLevelDao = new GroupLevelDao(database);
    ArrayList<GroupLevelMapping> levelMappingArrayList = groupLevelDao
        .getLevelMappings(
            promotionId);
    ArrayList<GroupLevel> groupLevelArrayList = new ArrayList<>();
    if (levelMappingArrayList != null && levelMappingArrayList.size() > 0) {
      Cursor c = null;
      GroupLevel groupLevel = null;
      for (int i = 0; i < levelMappingArrayList.size(); i++) {
        // j == 0: sale side levels, j == 1: promotion side levels
        for (int j = 0; j < 2; j++) {
          Log.d("test_loop", "" + j);
          StringBuilder sql = new StringBuilder();
          ArrayList<String> params = new ArrayList<>();
          // The same level id is bound twice: once for the parent filter on the levels, then once
          // inside the product subquery. Both params must be added in that order.
          sql.append("select * FROM ( ").append("select ")
              .append(" group_level_id          levelid,").append(" parent_group_level_id   parentid,")
              .append(" group_text              textcode,").append(" min_quantity            MIN_QUANTITY,")
              .append(" min_amount              MIN_AMOUNT,").append(" promotion_percent       PROMOTION_PERCENT, ")
              .append(" max_amount as MAX_AMOUNT ").append(" from group_level gl ")
              .append(" WHERE gl.parent_group_level_id = ?  AND gl.status = 1 )temp2 ");
          if (j == 0) {
            params.add(levelMappingArrayList.get(i).getSaleLevelId() + "");
          } else if (j == 1) {
            params.add(levelMappingArrayList.get(i).getPromoLevelId() + "");
          }

          // The product subquery takes the level id that the scalar subquery returns for the same
          // parent, and products attach only to the level row with that id; other child levels get
          // NULL product columns.
          sql.append(" left join ( ")
              .append(" SELECT gld.value, pr.product_name, gld.IS_REQUIRED, gld.group_level_id ")
              .append(" FROM product pr JOIN group_level_detail gld ON pr.product_id = gld.product_id  ")
              .append("  WHERE group_level_id = (  ")
              .append("   SELECT group_level_id FROM group_level WHERE parent_group_level_id =?  )) temp on temp2.levelid = temp.group_level_id ");

          if (j == 0) {
            params.add(levelMappingArrayList.get(i).getSaleLevelId() + "");
          } else if (j == 1) {
            params.add(levelMappingArrayList.get(i).getPromoLevelId() + "");
          }

          try {
            c = rawQuery(sql.toString(), params);
            if (c != null) {
              if (c.moveToFirst()) {
                do {
                  if (j == 0) {
                    groupLevel = new GroupLevel();
                    groupLevel.minQuantity = CursorUtils.getDouble(c, "MIN_QUANTITY");
                    groupLevel.minAmount = CursorUtils.getDouble(c, "MIN_AMOUNT");
                    groupLevel.value = CursorUtils.getInt(c, "value");
                    groupLevel.productName = CursorUtils.getString(c, "product_name");
                    groupLevel.isRequired = CursorUtils.getInt(c, "IS_REQUIRED");
                    groupLevel.isSaleLevel = true;
                  } else if (j == 1) {
                    groupLevel = new GroupLevel();
                    groupLevel.promotionPercent = CursorUtils.getDouble(c, "PROMOTION_PERCENT");
                    groupLevel.maxAmount = CursorUtils.getDouble(c, "MAX_AMOUNT");
                    groupLevel.value = CursorUtils.getInt(c, "value");
                    groupLevel.productName = CursorUtils.getString(c, "product_name");
                    groupLevel.isRequired = CursorUtils.getInt(c, "IS_REQUIRED");
                    groupLevel.isSaleLevel = false;
                  }
                  // Every entry records the number of mappings, not the number of rows, so each
                  // entry shows how many sale/promo pairs the list was built from.
                  groupLevel.levelMappingCount = levelMappingArrayList.size();
                  groupLevelArrayList.add(groupLevel);
                } while (c.moveToNext());
              }
            }
          } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
          } finally {
            try {
              if (c != null) {
                c.close();
                c = null;
              }
            } catch (Exception e) {
              DebugLog.errorStackTrace("", e);
            }
          }
        }
      }
    }

    return groupLevelArrayList;
  }

  /**
   * Same as insert(BaseEntity), but takes a PromotionProgram directly, so no cast is needed. Only
   * the toContentValues columns are written.
   */
  public long insertProgram(PromotionProgram program) {
    ContentValues cv = toContentValues(program);
    return insert(null, cv);
  }

  /**
   * Returns true when the customer has no approved sales in the last cycles and
   * no orders in the current cycle.
   */
  public boolean isQuantityAvailable(String customerId, String shopId,
      int newCustomerCycle, long promotionProgramId) throws Exception {

    // The per-program config may be null. In that case no category, sub-category or brand filter
    // is applied, and the order check below counts whole orders.
    PromotionNewCusConfigDao configDao = new PromotionNewCusConfigDao(this.database);
    String toDay = DateUtils.formatCurrentDate("yyyy-MM-dd");
    com.jalrolix.dmscore.training.entity.PromotionNewCusConfig configModel = configDao.getConfigByProgram(promotionProgramId);
    // query
    Cursor cursor = null;
    long amountAll = 0;
    ArrayList<String> params = new ArrayList<String>();
    StringBuilder sql = new StringBuilder();
    // First check: the sum of AMOUNT_APPROVED from the monthly sales report for this customer and
    // shop. It covers only the newCustomerCycle active cycles just before the cycle that contains
    // today, and only active products that pass the config filters.
    sql.append(" SELECT SUM(AMOUNT_APPROVED) AS AMOUNT, SUM(QUANTITY_APPROVED) AS QUANTITY FROM");
    sql.append("   ( ");
    sql.append("     SELECT ");
    sql.append("       PRODUCT_ID, CAT_ID ");
    sql.append("       ,AMOUNT_APPROVED, AMOUNT_PENDING, AMOUNT ");
    sql.append("       ,QUANTITY_APPROVED, QUANTITY_PENDING, QUANTITY ");
    sql.append("       ,CYCLE_ID, AFFECT_DATE ");
    sql.append("     FROM RPT_SALE_PRIMARY_MONTH ");
    sql.append("     WHERE 1 = 1 ");
    // shopId
    sql.append("       AND SHOP_ID = ? ");
    params.add(shopId);
    // customerId
    sql.append("       AND CUSTOMER_ID = ? ");
    params.add(customerId);
    // A report row is included if any of its three amounts is positive, but only its approved
    // amount is added to the sum.
    sql.append("       AND (AMOUNT_APPROVED > 0 OR AMOUNT_PENDING > 0 OR AMOUNT > 0) ");
    // catIds, subCatIds and brandIds are spliced verbatim into IN lists, so they must be
    // comma-separated numeric ids. Each filter applies only when its list is non-empty.
    if (configModel != null && !StringUtils.isNullOrEmpty(configModel.catIds)) {
      sql.append("       AND CAT_ID IN (");
      sql.append(configModel.catIds);
      sql.append(") ");
    }
    sql.append("     ORDER BY PRODUCT_ID ");
    sql.append("   ) sim ");
    // join table
    sql.append("   JOIN ");
    // <> subquery from cycle
    sql.append("   ( ");
    sql.append("     SELECT CYCLE_ID, BEGIN_DATE, END_DATE FROM CYCLE ");
    sql.append("     WHERE 1 = 1 ");
    // The current cycle is the active cycle whose begin and end dates, compared on their first ten
    // yyyy-MM-dd characters, bracket today. Only cycles with a smaller id qualify.
    sql.append("       AND cycle_id < (SELECT cycle_id FROM cycle WHERE 1 = 1 ");
    sql.append("                         AND substr(BEGIN_DATE,1,10) <= substr(?, 1,10) ");
    params.add(toDay);
    sql.append("                         AND substr(END_DATE,1,10) >= substr(?, 1,10) ");
    params.add(toDay);
    sql.append("                         AND status = 1) ");
    sql.append("       AND status = 1 ");
    // Ordering by id from newest down, then applying LIMIT, keeps the last N cycles. Example: with
    // current cycle 40 and newCustomerCycle 3, cycles 39, 38 and 37 are used, provided they are
    // active.
    sql.append("     ORDER BY cycle_id desc LIMIT ? ");
    params.add(newCustomerCycle + "");
    sql.append("   ) cy ON sim.CYCLE_ID = cy.CYCLE_ID ");
    //Product table
    sql.append("   JOIN ");
    sql.append("   ( ");
    sql.append("     SELECT PRODUCT_ID, CAT_ID, SUB_CAT_ID, BRAND_ID ");
    sql.append("     FROM PRODUCT ");
    sql.append("     WHERE STATUS = 1 ");
    if (configModel != null && !StringUtils.isNullOrEmpty(configModel.catIds)) {
      sql.append("       AND CAT_ID IN (");
      sql.append(configModel.catIds);
      sql.append(") ");
    }
    if (configModel != null && !StringUtils.isNullOrEmpty(configModel.subCatIds)) {
      sql.append("       AND SUB_CAT_ID IN (");
      sql.append(configModel.subCatIds);
      sql.append(") ");
    }
    if (configModel != null && !StringUtils.isNullOrEmpty(configModel.brandIds)) {
      sql.append("       AND BRAND_ID IN (");
      sql.append(configModel.brandIds);
      sql.append(") ");
    }
    sql.append("     ORDER BY PRODUCT_ID ");
    sql.append("   ) p ON sim.PRODUCT_ID = p.PRODUCT_ID ");
    try {
      // The parameter list holds shop, customer, today twice and the cycle count, in that order,
      // to match the ? marks from top to bottom.
      cursor = rawQuery(sql.toString(), params);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          amountAll = CursorUtils.getLong(cursor, "AMOUNT");
        }
      }
    } catch (Exception e) {
      DebugLog.errorStackTrace("", e);
      throw e;
    } finally {
      try {
        if (cursor != null) {
          cursor.close();
          cursor = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }


    long amountOrder = 0;
    // The current-cycle window comes from ExceptionDayDao for today with offset 0. Both ends are
    // compared on their first ten characters only.
    String fromDate = new ExceptionDayDao(this.database)
        .getBeginDateText(new Date(), 0);
    String toDate = new ExceptionDayDao(this.database)
        .getEndDateText(new Date(), 0);
    ArrayList<String> orderParams = new ArrayList<String>();
    StringBuilder orderSql = new StringBuilder();
    // With no product filter in the config, whole orders are counted: sale orders of TYPE 1 with a
    // positive amount and APPROVED 0 or 1, whose approved date or order date falls inside the
    // window.
    if (configModel == null || (StringUtils.isNullOrEmpty(configModel.catIds) && StringUtils.isNullOrEmpty(configModel.subCatIds) && StringUtils.isNullOrEmpty(configModel.brandIds))) {

      orderSql.append(" SELECT COUNT(SALE_ORDER_ID) AS AMOUNT  FROM SALE_ORDER sim ");
      // shopId
      orderSql.append(" WHERE  sim.shop_id = ? ");
      orderParams.add(shopId);
      // and customer id
      orderSql.append("   AND sim.customer_id = ? ");
      orderParams.add(customerId);
      orderSql.append("   AND sim.AMOUNT > 0 ");
      orderSql.append("   AND sim.TYPE = 1 AND sim.APPROVED IN (0, 1) ");
      orderSql.append("   AND ( ");
      orderSql.append("      (substr(sim.APPROVED_DATE,1,10) >= substr( ?, 1,10) ");
      orderParams.add(fromDate);

      orderSql.append("          AND substr(sim.APPROVED_DATE,1,10) <= substr( ?, 1,10)) ");
      orderParams.add(toDate);

      orderSql.append("      OR (substr(sim.ORDER_DATE,1,10) >= substr( ?, 1,10) ");
      orderParams.add(fromDate);

      orderSql.append("          AND substr(sim.ORDER_DATE,1,10) <= substr( ?, 1,10)) ");
      orderParams.add(toDate);

      orderSql.append("   ) ");
    } else {

      // With a filter, orders are joined to their detail lines and products, and COUNT counts
      // matching lines. One order with three matching lines adds 3, which makes no difference to
      // the zero test at the end. This branch has no AMOUNT > 0 condition.
      orderSql.append("\tSELECT\t");
      orderSql.append("\t    COUNT(so.SALE_ORDER_ID) AS AMOUNT\t");
      orderSql.append("\tFROM\t");
      orderSql.append("\t    sale_order so\t");
      orderSql.append("\tJOIN\t");
      orderSql.append("\t    sale_order_detail sod\t");
      orderSql.append("\t        ON so.SALE_ORDER_ID = sod.SALE_ORDER_ID\t");
      orderSql.append("\tJOIN\t");
      orderSql.append("\t    product pd\t");
      orderSql.append("\t        ON sod.PRODUCT_ID = pd.PRODUCT_ID\t");
      orderSql.append("\tWHERE\t");
      orderSql.append("\t    1=1\t");
      orderSql.append("\t    AND so.CUSTOMER_ID  = ?\t");
      orderParams.add(customerId);
      orderSql.append("\t    AND so.shop_id = ?\t");
      orderParams.add(shopId);
      orderSql.append("\t    AND so.TYPE = 1\t");
      orderSql.append("\t    AND so.APPROVED IN (\t");
      orderSql.append("\t        0, 1\t");
      orderSql.append("\t    )\t");
      orderSql.append("\t    AND (\t");
      orderSql.append("\t        (\t");
      orderSql.append("\t            substr(so.APPROVED_DATE,1,10) >= substr( ?, 1,10)\t");
      orderParams.add(fromDate);
      orderSql.append("\t            AND substr(so.APPROVED_DATE,1,10) <= substr( ?, 1,10)\t");
      orderParams.add(toDate);
      orderSql.append("\t        )\t");
      orderSql.append("\t        OR (\t");
      orderSql.append("\t            substr(so.ORDER_DATE,1,10) >= substr( ?, 1,10)\t");
      orderParams.add(fromDate);
      orderSql.append("\t            AND substr(so.ORDER_DATE,1,10) <= substr( ?, 1,10)\t");
      orderParams.add(toDate);
      orderSql.append("\t        )\t");
      orderSql.append("\t    )\t");
      if (configModel != null && !StringUtils.isNullOrEmpty(configModel.catIds)) {
        orderSql.append("       AND pd.CAT_ID IN (");
        orderSql.append(configModel.catIds);
        orderSql.append(") ");
      }
      if (configModel != null && !StringUtils.isNullOrEmpty(configModel.subCatIds)) {
        orderSql.append("       AND pd.SUB_CAT_ID IN (");
        orderSql.append(configModel.subCatIds);
        orderSql.append(") ");
      }
      if (configModel != null && !StringUtils.isNullOrEmpty(configModel.brandIds)) {
        orderSql.append("       AND pd.BRAND_ID IN (");
        orderSql.append(configModel.brandIds);
        orderSql.append(") ");
      }

    }

    try {
      cursor = rawQuery(orderSql.toString(), orderParams);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          amountOrder = CursorUtils.getLong(cursor, "AMOUNT");
        }
      }
    } catch (Exception e) {
      DebugLog.errorStackTrace("", e);
      throw e;
    } finally {
      try {
        if (cursor != null) {
          cursor.close();
          cursor = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }


    // Returns true only when both values are zero or less. Any approved report sales in the past
    // cycles, or any qualifying order in the current window, makes the method return false.
    return (amountAll <= 0 && amountOrder <= 0);
  }

  /**
   * Checks whether an open promotion product, not yet ordered today, reaches its
   * quantity or amount threshold in the given order.
   */
  public boolean hasOpenProductNotOrdered(int programId, String customerId,
      String strListShop, SalesOrder order) {
    // Today's date as yyyy-MM-dd, compared below with the first ten characters of
    // SALE_ORDER.CREATE_DATE.
    String currentDate = DateUtils.formatCurrentDate("yyyy-MM-dd");
    ArrayList<PromotionProductOpen> listOpenProductNotOrdered = new ArrayList<PromotionProductOpen>();
    StringBuilder sql = new StringBuilder();
    ArrayList<String> params = new ArrayList<String>();
    // Candidates are the program's open products that also appear in the customer's last-order
    // report for the given shops. Any product this customer already bought today, as a non-free
    // line of a counted order, is removed from them.
    sql.append("SELECT PPO.* FROM ");
    sql.append("\tPROMOTION_PRODUCT_OPEN PPO, ");
    sql.append("\tRPT_LAST_ORDER_PRODUCT RPT_LOP ");
    sql.append("\tWHERE 1 = 1 ");
    sql.append("\tAND PPO.PROMOTION_PROGRAM_ID = ? ");
    params.add(String.valueOf(programId));
    sql.append("\tAND RPT_LOP.CUSTOMER_ID = ? ");
    params.add(customerId);
    sql.append("\tAND RPT_LOP.SHOP_ID IN ( ");
    // strListShop is inserted verbatim, so it must be a comma-separated list of shop ids.
    sql.append(strListShop);
    sql.append("\t) ");
    sql.append("\tAND PPO.PROMOTION_PROGRAM_ID = RPT_LOP.PROMOTION_PROGRAM_ID ");
    sql.append("\tAND PPO.PRODUCT_ID = RPT_LOP.PRODUCT_ID ");
    sql.append("\tAND PPO.PRODUCT_ID NOT IN ( ");
    sql.append(
        "\tSELECT SOD.PRODUCT_ID FROM SALE_ORDER SO, SALE_ORDER_DETAIL SOD ");
    sql.append("\tWHERE 1 = 1 ");
    sql.append("\tAND SO.SALE_ORDER_ID = SOD.SALE_ORDER_ID ");
    sql.append("\tAND SO.CUSTOMER_ID = ? ");
    params.add(customerId);
    sql.append("\tAND SOD.IS_FREE_ITEM = 0 ");
    // For an IN order, today's orders count if they are IN orders of TYPE 1 that are approved or
    // at approval step 1, or SO orders of TYPE 1 with APPROVED 0 or 1. For an SO order, only TYPE
    // 1 with APPROVED 0 or 1 is required, with no order-type test. Any other order type adds no
    // status filter. orderType must not be null.
    if (order.orderInfo.orderType.equals("IN")) {
      sql.append(
          "\tAND ((SO.ORDER_TYPE = 'IN' AND (SO.APPROVED = 1 OR (SO.APPROVED = 0 AND SO.APPROVED_STEP = 1)) AND SO.TYPE = 1) OR (SO.ORDER_TYPE = 'SO' AND SO.TYPE = 1 AND SO.APPROVED IN (0, 1))) ");
    } else if (order.orderInfo.orderType.equals("SO")) {
      sql.append("\tAND SO.TYPE = 1 AND SO.APPROVED IN (0, 1) ");
    }
    sql.append("\tAND SUBSTR(SO.CREATE_DATE, 1, 10) = ?) ");
    params.add(currentDate);
    Cursor cursor = null;
    try {
      cursor = rawQuery(sql.toString(), params.toArray(new String[params.size()]));
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          do {
            PromotionProductOpen item = new PromotionProductOpen();
            item.initFromCursor(cursor);
            listOpenProductNotOrdered.add(item);
          } while (cursor.moveToNext());
        }
      }
    } catch (Exception e) {
      // Unlike most methods here, this failure is logged as a warning with the exception text
      // only; it is still rethrown.
      DebugLog.warn("", e.toString());
      throw e;
    } finally {
      try {
        if (cursor != null) {
          cursor.close();
          cursor = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }

    // Returns true when any candidate product appears in the order with a quantity at least its
    // positive quantity threshold, or else an amount at least its positive amount threshold.
    // Example: threshold quantity 5 and amount 0 against a line quantity of 6 gives true. A
    // candidate whose thresholds are both 0 never matches. break leaves only the inner loop, but
    // isHas is never reset once it is true.
    boolean isHas = false;
    for (PromotionProductOpen item : listOpenProductNotOrdered) {
      for (OrderLine it : order.orderLines) {
        if (item.productId == it.detail.productId) {
          if (item.quantity > 0 && it.detail.quantity >= item.quantity) {
            isHas = true;
            break;
          } else if (item.amount > 0 && it.detail.amount >= item.amount) {
            isHas = true;
            break;
          }
        }
      }
    }
    return isHas;
  }

  /**
   * Compares a program's stored MD5_VALID_CODE with a hash of the program's current structure for
   * a shop. The query concatenates, for every active product group, group level, level detail and
   * promo-side group mapping of the program, its id followed by its update time as dd/mm/yyyy
   * HH:MM:SS. StringUtils.md5WithKey hashes that text using the lower-cased shop id as the key.
   * Returns true when the stored code is null, empty, the text "null", or equal to the hash.
   * Returns false on a mismatch or a hashing exception.
   */
  @SuppressLint("DefaultLocale")
  public boolean checkMd5ValidCode(int promotionProgramId, String shopId,
      String md5ValidCode) {
    StringBuffer sqlQueryProductGroupId = new StringBuffer();
    ArrayList<String> paramsProductGroupId = new ArrayList<String>();
    // The middle select labels every row with the constant 1 AS ID, so the outer GROUP BY ID puts
    // all rows into one group. GROUP_CONCAT with an empty separator then joins them into one
    // string. A group with id 7 and a NULL UPDATE_DATE contributes just '7'.
    sqlQueryProductGroupId
        .append("\tSELECT GROUP_CONCAT(ID_UPDATE_DATE, '') ID_UPDATE_DATE\t")
        .append("\tFROM\t")
        .append("\t    ( SELECT 1 AS ID, ID || IFNULL(UPDATE_DATE, '') ID_UPDATE_DATE\t")
        .append("\t    FROM\t")
        .append("\t        ( SELECT\t")
        .append("\t            1 AS tableName,\t")
        .append("\t            PGP.PRODUCT_GROUP_ID AS ID,\t")
        .append(
            "\t            Strftime('%d/%m/%Y %H:%M:%S', PGP.UPDATE_DATE) AS UPDATE_DATE\t")
        .append("\t        FROM PRODUCT_GROUP PGP\t")
        .append("\t        WHERE PGP.PROMOTION_PROGRAM_ID = ? AND PGP.STATUS = 1 ");
    // The program id is bound four times, once for each UNION branch, in branch order.
    paramsProductGroupId.add(String.valueOf(promotionProgramId));

    sqlQueryProductGroupId
        .append("\t        UNION\t")
        .append("\t        SELECT\t")
        .append("\t            2 AS tableName,\t")
        .append("\t            GLL.GROUP_LEVEL_ID AS ID,\t")
        .append(
            "\t            Strftime('%d/%m/%Y %H:%M:%S', GLL.UPDATE_DATE) AS UPDATE_DATE\t")
        .append("\t        FROM GROUP_LEVEL GLL\t")
        .append("\t        WHERE GLL.PRODUCT_GROUP_ID IN (\t")
        .append("\t                SELECT PGP.PRODUCT_GROUP_ID\t")
        .append("\t                FROM PRODUCT_GROUP PGP\t")
        .append(
            "\t                WHERE PGP.PROMOTION_PROGRAM_ID = ?  AND PGP.STATUS = 1 ");
    // Levels included are those of the program's active groups. The next branch includes only
    // details of active levels within those active groups.
    paramsProductGroupId.add(String.valueOf(promotionProgramId));

    sqlQueryProductGroupId
        .append(
            "\t            )  AND GLL.STATUS = 1 ").append("\t        UNION\t")
        .append("\t        SELECT\t").append("\t            3 AS tableName,\t")
        .append("\t            GLDL.GROUP_LEVEL_DETAIL_ID AS ID,\t")
        .append(
            "\t            Strftime('%d/%m/%Y %H:%M:%S', GLDL.UPDATE_DATE) AS UPDATE_DATE\t")
        .append("\t        FROM GROUP_LEVEL_DETAIL GLDL\t")
        .append("\t        WHERE\t")
        .append("\t            GLDL.GROUP_LEVEL_ID IN (\t")
        .append("\t                SELECT GLL.GROUP_LEVEL_ID\t")
        .append("\t                FROM GROUP_LEVEL GLL\t")
        .append("\t                WHERE GLL.PRODUCT_GROUP_ID IN (\t")
        .append("\t                        SELECT PGP.PRODUCT_GROUP_ID\t")
        .append("\t                        FROM PRODUCT_GROUP PGP\t")
        .append(
            "\t                        WHERE PGP.PROMOTION_PROGRAM_ID = ?\tAND PGP.STATUS = 1 ");
    paramsProductGroupId.add(String.valueOf(promotionProgramId));

    // Mappings are included only when their PROMO_GROUP_ID is one of the program's active groups
    // and the mapping itself is active.
    sqlQueryProductGroupId
        .append("\t                    )\t")
        .append("\t                AND GLL.STATUS = 1 ) AND GLDL.STATUS = 1 ")
        .append("\t            UNION\t")
        .append("\t            SELECT\t").append("\t                4 AS tableName,\t")
        .append("\t                GMG.GROUP_MAPPING_ID AS ID,\t")
        .append(
            "\t                Strftime('%d/%m/%Y %H:%M:%S', GMG.UPDATE_DATE) AS UPDATE_DATE\t")
        .append("\t            FROM\t").append("\t                GROUP_MAPPING GMG\t")
        .append("\t            WHERE\t")
        .append("\t                GMG.PROMO_GROUP_ID IN (\t")
        .append("\t                    SELECT PGP.PRODUCT_GROUP_ID\t")
        .append("\t                    FROM PRODUCT_GROUP PGP\t")
        .append(
            "\t                    WHERE PGP.PROMOTION_PROGRAM_ID = ?\tAND PGP.STATUS = 1 ");
    paramsProductGroupId.add(String.valueOf(promotionProgramId));

    // UNION drops exact duplicate rows. ORDER BY tableName, ID sets the order: groups, then
    // levels, then details, then mappings, each sorted by id. A change to any of these ids or
    // update times changes the hashed text.
    sqlQueryProductGroupId
        .append(
            "\t                ) AND GMG.STATUS = 1\t").append("\t            ) ")
        .append("\t        ORDER BY tableName, ID\t").append("\t    )\t")
        .append("\tGROUP BY ID\t");

    Cursor c = null;
    // Stays as initialised when the program has no active rows, because a grouped query over no
    // rows returns no row at all.
    String idUpdateDate = "";
    try {
      c = rawQuery(sqlQueryProductGroupId.toString(),
          paramsProductGroupId.toArray(new String[paramsProductGroupId.size()]));
      if (c != null && c.moveToFirst()) {
        idUpdateDate = CursorUtils.getString(c, "ID_UPDATE_DATE");
      }
    } catch (Exception e) {
      DebugLog.errorStackTrace("", e);
      throw e;
    } finally {
      try {
        if (c != null) {
          c.close();
          c = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }

    try {
      // shopId must not be null, because it is lower-cased before hashing. A differently cased
      // shop id therefore gives the same hash.
      String md5Code = StringUtils.md5WithKey(idUpdateDate,
          shopId.toLowerCase());
      if (StringUtils.isNullOrEmpty(md5ValidCode) || "null".equals(md5ValidCode)
          || md5Code.equals(md5ValidCode)) {
        return true;
      }
    } catch (NoSuchAlgorithmException e) {
      DebugLog.errorStackTrace("", e);
    } catch (UnsupportedEncodingException e) {
      DebugLog.errorStackTrace("", e);
    }
    return false;
  }

  /**
   * Deletes by program id. entity must be a PromotionProgram, or the cast throws
   * ClassCastException.
   */
  @Override
  public long delete(BaseEntity entity) {
    ArrayList<String> params = new ArrayList<String>();
    String where = PROMOTION_PROGRAM_ID_COLUMN + " = ?";
    params.add("" + ((PromotionProgram) entity).getProgramId());
    return delete(where, params.toArray(new String[params.size()]));
  }

  /**
   * Inserts only the toContentValues columns; the other columns take their defaults.
   */
  @Override
  public long insert(BaseEntity programModel) {
    ContentValues cv = toContentValues((PromotionProgram) programModel);
    return insert(null, cv);
  }

  /**
   * Rewrites only the toContentValues columns of the row with this program id. Columns outside
   * that set, such as MD5_VALID_CODE and DESCRIPTION, keep their stored values.
   */
  @Override
  public long update(BaseEntity model) {
    PromotionProgram proModel = (PromotionProgram) model;
    ContentValues cv = toContentValues(proModel);
    String[] params = {"" + proModel.getProgramId()};
    return update(cv, PROMOTION_PROGRAM_ID_COLUMN + " = ?", params);
  }

  /**
   * Deletes by an id given as a string, without loading the program or casting an entity.
   */
  public int deleteById(String promotionId) {
    return delete(PROMOTION_PROGRAM_ID_COLUMN + " = ?", new String[]{promotionId});
  }

  /**
   * Builds a SalesOrder holding the customer's accumulated totals for an accumulation program,
   * minus what other orders paid out of it today. It reads the RPT_CTTL header and its
   * RPT_CTTL_DETAIL product lines. It then subtracts every RPT_CTTL_PAY row created today by an
   * order other than saleOrderId from the header, and every related RPT_CTTL_DETAIL_PAY row from
   * the product line with the same product id. Four queries run in sequence, and each depends on
   * ids produced by the one before.
   */
  public SalesOrder getAccumulationSalesOrder(long programId,
      String customerId, String strListShop, long saleOrderId) throws Exception {

    SalesOrder salesOrder = new SalesOrder();
    String currentDate = DateUtils.formatCurrentDate("yyyy-MM-dd");
    Cursor cursor = null;

    //Lay tich luy hien tai
    StringBuilder sql = new StringBuilder();
    ArrayList<String> params = new ArrayList<String>();
    sql.append("SELECT * FROM ");
    sql.append("       RPT_CTTL RPT_AP ");
    sql.append("WHERE 1 = 1 ");
    sql.append("AND RPT_AP.PROMOTION_PROGRAM_ID = ? ");
    params.add(String.valueOf(programId));

    sql.append("AND RPT_AP.CUSTOMER_ID = ? ");
    params.add(customerId);

    // strListShop is spliced into the IN list and must be comma-separated shop ids.
    sql.append("AND RPT_AP.SHOP_ID IN ( ").append(strListShop).append(") ");

    RptCttl accumulative = new RptCttl();
    try {
      cursor = rawQuery(sql.toString(), params.toArray(new String[params.size()]));
      // Only the first matching header row is read. If none matches, accumulative keeps RptCttl's
      // defaults, and the detail query below runs with that default id.
      if (cursor != null && cursor.moveToFirst()) {
        accumulative.initFromCursor(cursor);
      }
    } catch (Exception e) {
      DebugLog.warn("", e.toString());
      throw e;
    } finally {
      try {
        if (cursor != null) {
          cursor.close();
          cursor = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }

    StringBuilder sqlAP = new StringBuilder();
    ArrayList<String> paramsAP = new ArrayList<String>();

    sqlAP.append("SELECT * FROM ");
    sqlAP.append("       RPT_CTTL_DETAIL RPT_AP_DETAIL ");
    sqlAP.append("WHERE 1 = 1 ");
    sqlAP.append("AND RPT_AP_DETAIL.RPT_CTTL_ID = ? ");
    // Detail lines belong to the header through RPT_CTTL_ID, so they are read with the header id
    // loaded above.
    paramsAP.add(String.valueOf(accumulative.id));

    ArrayList<RptCttlDetail> listAPDetail = new ArrayList<RptCttlDetail>();
    Cursor cursorAPDetail = null;
    try {
      cursorAPDetail = rawQuery(sqlAP.toString(),
          paramsAP.toArray(new String[paramsAP.size()]));
      if (cursorAPDetail != null && cursorAPDetail.moveToFirst()) {
        do {
          RptCttlDetail apDetail = new RptCttlDetail();
          apDetail.initFromCursor(cursorAPDetail);
          listAPDetail.add(apDetail);
        } while (cursorAPDetail.moveToNext());
      }
    } catch (Exception e) {
      DebugLog.errorStackTrace("", e);
      throw e;
    } finally {
      try {
        if (cursorAPDetail != null) {
          cursorAPDetail.close();
          cursorAPDetail = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }

    // accumulation paid today by other orders
    ArrayList<String> listSaleOrderIdAP = new ArrayList<String>();
    StringBuilder sqlAllAP = new StringBuilder();
    ArrayList<String> paramsAllAP = new ArrayList<String>();
    sqlAllAP.append("SELECT * FROM ");
    sqlAllAP.append("       RPT_CTTL_PAY RPT_AP_PAY ");
    sqlAllAP.append("WHERE 1 = 1 ");
    sqlAllAP.append("AND RPT_AP_PAY.PROMOTION_PROGRAM_ID = ? ");
    paramsAllAP.add(String.valueOf(programId));

    sqlAllAP.append("AND RPT_AP_PAY.CUSTOMER_ID = ? ");
    paramsAllAP.add(customerId);
    sqlAllAP.append("AND RPT_AP_PAY.SHOP_ID IN ( ").append(strListShop).append(") ");
    // Today's pay rows are found by the first ten characters of CREATE_DATE. Excluding saleOrderId
    // keeps the order being edited from subtracting its own earlier payout.
    sqlAllAP.append("AND SUBSTR(RPT_AP_PAY.CREATE_DATE, 1, 10) = ? ");
    paramsAllAP.add(currentDate);
    sqlAllAP.append("AND RPT_AP_PAY.SALE_ORDER_ID != ? ");
    paramsAllAP.add(String.valueOf(saleOrderId));
    Cursor c = null;
    try {
      c = rawQuery(sqlAllAP.toString(),
          paramsAllAP.toArray(new String[paramsAllAP.size()]));
      //lay ra cac apPay trong ngay hom nay
      if (c != null && c.moveToFirst()) {
        do {
          RptCttlPay apPay = new RptCttlPay();
          apPay.initFromCursor(c);
          //cap nhat lai tich luy cttl truoc do
          accumulative.quantity =
              new BigDecimal(StringUtils.formatNumber("#.##", Double.valueOf(accumulative.quantity)))
                  .subtract(new BigDecimal(StringUtils.formatNumber("#.##", Double.valueOf(apPay.quantity))))
                  .doubleValue();

          accumulative.amount = new BigDecimal(StringUtils.formatNumber("#", Long.valueOf(accumulative.amount)))
              .subtract(new BigDecimal(StringUtils.formatNumber("#", Long.valueOf(apPay.amount)))).longValue();
          // The pay row's own id is collected, not its order id, because detail pay rows point to
          // it through RPT_CTTL_PAY_ID.
          listSaleOrderIdAP.add(String.valueOf(apPay.id));
        } while (c.moveToNext());
      }

    } catch (Exception c_ex) {
      DebugLog.errorStackTrace("", c_ex);
      throw c_ex;
    } finally {
      try {
        if (c != null) {
          c.close();
          c = null;
        }
      } catch (Exception ex) {
        DebugLog.errorStackTrace("", ex);
      }
    }

    //cap nhat lai tich luy

    StringBuilder sqlDetailAP = new StringBuilder();
    ArrayList<String> paramsDetailAP = new ArrayList<String>();
    sqlDetailAP.append("SELECT * FROM ");
    sqlDetailAP.append("       RPT_CTTL_DETAIL_PAY RPT_AP_DETAIL_PAY ");
    sqlDetailAP.append("WHERE 1 = 1 ");
    // The collected pay ids are spliced into the IN list. No ? marks are used, so paramsDetailAP
    // stays empty.
    sqlDetailAP.append("AND RPT_AP_DETAIL_PAY.RPT_CTTL_PAY_ID IN ( ").append(
        TextUtils.join(",", listSaleOrderIdAP))
        .append(") ");
    Cursor ctDetailAP = null;

    try {
      ctDetailAP = rawQuery(sqlDetailAP.toString(),
          paramsDetailAP.toArray(new String[paramsDetailAP.size()]));
      if (ctDetailAP != null && ctDetailAP.moveToFirst()) {
        do {
          int pId = CursorUtils.getInt(ctDetailAP, "PRODUCT_ID");
          double quantityTP = CursorUtils
              .getDouble(ctDetailAP, "QUANTITY_PROMOTION");
          long amountTP = CursorUtils.getLong(ctDetailAP, "AMOUNT_PROMOTION");
          // Each detail pay row reduces the first accumulated line with the same product id. Pay
          // rows for products that have no accumulated line are ignored.
          for (RptCttlDetail apDetail : listAPDetail) {
            if (apDetail.productId == pId) {
              apDetail.quantity = new BigDecimal(StringUtils.formatNumber("#.##", Double.valueOf(apDetail.quantity)))
                  .subtract(new BigDecimal(StringUtils.formatNumber("#.##", Double.valueOf(quantityTP))))
                  .doubleValue();
              apDetail.amount = new BigDecimal(StringUtils.formatNumber("#", Long.valueOf(apDetail.amount)))
                  .subtract(new BigDecimal(StringUtils.formatNumber("#", Long.valueOf(amountTP))))
                  .longValue();
              break;
            }
          }
        } while (ctDetailAP.moveToNext());
      }
    } catch (Exception c_ex) {
      DebugLog.errorStackTrace("", c_ex);
      throw c_ex;
    } finally {
      try {
        if (ctDetailAP != null) {
          ctDetailAP.close();
          ctDetailAP = null;
        }
      } catch (Exception ex) {
        DebugLog.errorStackTrace("", ex);
      }
    }

    //Cap nhat don hang
    salesOrder.orderInfo.setAmount(accumulative.amount);

    // Each accumulated line becomes an OrderLine. The header amount above is copied without
    // clamping, while a line whose quantity or amount went negative is reset to zero on both.
    for (RptCttlDetail apDetail : listAPDetail) {
      OrderLine od = new OrderLine();
      OrderDetail salesOrderProduct = new OrderDetail();
      od.detail = salesOrderProduct;
      salesOrderProduct.productId = apDetail.productId;
      salesOrderProduct.quantity = apDetail.quantity;
      salesOrderProduct.setAmount(apDetail.amount);
      // Example: quantity 2 and amount -500 after subtraction become quantity 0 and amount 0.
      if (salesOrderProduct.quantity < 0
          || salesOrderProduct.amount < 0) {
        salesOrderProduct.quantity = 0;
        salesOrderProduct.setAmount(0);
      }
      // Promotion quantity, promotion amount and opacity are copied as stored; today's payouts are
      // not subtracted from them.
      salesOrderProduct.quantityPromotion = apDetail.quantityPromotion;
      salesOrderProduct.amountPromotion = apDetail.amountPromotion;
      salesOrderProduct.opacity = apDetail.opacity;
      salesOrder.orderLines.add(od);

    }

    return salesOrder;
  }

  /**
   * Loads every row through toProgramWithRelation with no filter or ordering. Unlike the other
   * readers here, a query failure is only logged, and an empty Vector is returned.
   */
  public Vector<PromotionProgram> getAll() {

    Vector<PromotionProgram> modelsVector = new Vector<PromotionProgram>();
    Cursor cursor = null;
    try {
      cursor = query(null, null, null, null, null);
    } catch (Exception e) {
      DebugLog.errorStackTrace("", e);
    }
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          PromotionProgram model = toProgramWithRelation(cursor);
          modelsVector.addElement(model);
        } while (cursor.moveToNext());
      }
    }
    try {
      if (cursor != null) {
        cursor.close();
        cursor = null;
      }
    } catch (Exception e) {
      DebugLog.errorStackTrace("", e);
    }

    return modelsVector;
  }

  /**
   * getArrPromotionObjectWithCheckInvalid
   *
   * @return two maps of product id to programs (result and a copy to keep)
   * @throws Exception
   * @Description: lay ds CTKM theo danh sach product
   */
  public ArrayList<LongSparseArray<ArrayList<PromotionProgram>>> getPromotionObjectsWithCheckInvalid(
      String productIds
      , String strListShop, String customerId, String shopChannelId, String staffId,
      String areaNVBH)
      throws Exception {
    // Index 0 and index 1 each hold a LongSparseArray from product id to programs. Each product
    // has its own list in each map, but both lists hold the same PromotionProgram instances, so
    // changing a program through one map also changes it in the other.
    ArrayList<LongSparseArray<ArrayList<PromotionProgram>>> result
        = new ArrayList<>();
    LongSparseArray<ArrayList<PromotionProgram>> resultArrProgram
        = new LongSparseArray<>();
    LongSparseArray<ArrayList<PromotionProgram>> resulArrtSave
        = new LongSparseArray<>();
    String currentDate = DateUtils.formatCurrentDate("yyyy-MM-dd");
    ShopDao shopDao = new ShopDao(database);
    // The ancestors of shopChannelId, comma-joined and spliced into the COKHAIBAO2 subquery as its
    // channel list.
    String strListChannelShop = TextUtils.join(",", shopDao
        .collectChannelAncestorIds(shopChannelId));
    // The query has two levels. The inner subquery PP keeps programs that are active, in date
    // today and not of type ZV26. They must also be mapped through an active, in-date
    // promotion_shop_map row to one of strListShop, be allowed for this staff and customer, and
    // pass all five COKHAIBAO pairs; PP is grouped to one row per program. The outer query joins
    // PP to buying-side product groups whose parent and child levels both have products, and keeps
    // only detail products listed in productIds.
    StringBuffer sqlStr = new StringBuffer();
    ArrayList<String> paramsFind = new ArrayList<String>();
    // The outer SELECT re-reads PP's columns and adds GLD.product_id. Inside PP, FIRSTBUY_TYPE is
    // converted from its text code to 1 for FIRST_N_QUANTITY, 2 for FIRST_N_ORDER, or NULL, and
    // the dates are formatted dd/mm/yyyy. Each COKHAIBAO subquery counts attribute rows of one
    // kind: rows the program defines for odd numbers, rows this customer or channel satisfies for
    // even numbers.
    sqlStr
        .append("SELECT \t\t\tpp.promotion_program_code      PROMOTION_PROGRAM_CODE, ")
        .append("                pp.promotion_program_id        PROMOTION_PROGRAM_ID, ")
        .append("                pp.promotion_program_name      PROMOTION_PROGRAM_NAME, ")
        .append("                pp.status                      STATUS, ")
        .append("                pp.type                        TYPE, ")
        .append("                pp.ONTOP                       ONTOP, ")
        .append("                pp.DESCRIPTION                 DESCRIPTION, ")
        .append("                pp.from_date                   FROM_DATE, ")
        .append("                pp.to_date                     TO_DATE, ")
        .append("                pp.is_edited                   IS_EDITED, ")
        .append("                pp.md5_valid_code              MD5_VALID_CODE, ")
        .append("                pp.newcus_flag                 NEWCUS_FLAG, ")
        .append("                pp.newcus_num_cycle            NEWCUS_NUM_CYCLE, ")
        .append("                pp.firstbuy_flag               FIRSTBUY_FLAG, ")
        .append("                pp.firstbuy_type               FIRSTBUY_TYPE, ")
        .append("                pp.firstbuy_num                FIRSTBUY_NUM, ")
        .append("                GLD.product_id                 PRODUCT_ID, ")
        .append("                PP.COKHAIBAO1       AS COKHAIBAO1 ")
        .append("                ,PP.COKHAIBAO2       AS COKHAIBAO2 ")
        .append("                ,PP.COKHAIBAO3       AS COKHAIBAO3 ")
        .append("                ,PP.COKHAIBAO4       AS COKHAIBAO4 ")
        .append("                ,PP.COKHAIBAO5       AS COKHAIBAO5 ")
        .append("                ,PP.COKHAIBAO6       AS COKHAIBAO6 ")
        .append("                ,PP.COKHAIBAO7       AS COKHAIBAO7 ")
        .append("                ,PP.COKHAIBAO8       AS COKHAIBAO8 ")
        .append("                ,PP.COKHAIBAO9       AS COKHAIBAO9 ")
        .append("                ,PP.COKHAIBAO10       AS COKHAIBAO10 ")
        .append("                ,PP.QUANTITY_MAX_SHOP       AS QUANTITY_MAX_SHOP ")
        .append("                ,PP.QUANTITY_MAX_STAFF       AS QUANTITY_MAX_STAFF ")
        .append("                ,PP.QUANTITY_MAX_CUSTOMER       AS QUANTITY_MAX_CUSTOMER ")
        .append("                ,PP.IS_QUANTITY_MAX_EDIT       AS IS_QUANTITY_MAX_EDIT ")
        .append("                FROM ")
        .append("(SELECT \t\tpp.promotion_program_code      PROMOTION_PROGRAM_CODE, ")
        .append("                pp.promotion_program_id        PROMOTION_PROGRAM_ID, ")
        .append("                pp.promotion_program_name      PROMOTION_PROGRAM_NAME, ")
        .append("                pp.status                      STATUS, ")
        .append("                pp.type                        TYPE, ")
        .append("                pp.ONTOP                       ONTOP, ")
        .append("                pp.DESCRIPTION                 DESCRIPTION, ")
        .append("                Strftime('%d/%m/%Y', Date(pp.from_date)) AS FROM_DATE, ")
        .append("                Strftime('%d/%m/%Y', Date(pp.to_date)) AS TO_DATE, ")
        .append("                pp.is_edited                   IS_EDITED, ")
        .append("                pp.md5_valid_code              MD5_VALID_CODE, ")
        .append("                pp.newcus_flag                 NEWCUS_FLAG, ")
        .append("                pp.newcus_num_cycle            NEWCUS_NUM_CYCLE, ")
        .append("                pp.firstbuy_flag               FIRSTBUY_FLAG, ")
        .append("                (case when pp.firstbuy_type = 'FIRST_N_QUANTITY' then 1 ")
        .append("                when pp.firstbuy_type = 'FIRST_N_ORDER' then 2 ")
        .append("                else null end)               FIRSTBUY_TYPE, ")
        .append("                pp.firstbuy_num                FIRSTBUY_NUM, ")
        .append("                psm.QUANTITY_MAX\t\t\t   QUANTITY_MAX_SHOP, ")
        .append("                psm.IS_QUANTITY_MAX_EDIT\t   IS_QUANTITY_MAX_EDIT, ")
        //condition: customer
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca ")
        .append("                                            WHERE  pca.object_type = 2 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO1, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   promotion_cust_attr_detail pcad ")
        .append("                                            WHERE  1 = 1 ")
        .append("                                                   AND pca.object_type = 2 ")
        .append("                                                   AND pcad.object_id IN ( ")
        .append(strListChannelShop + ") ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND pcad.status = 1 ")
        .append("                                                   AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO2, ")
        //condition: sale level
        .append("                                 (SELECT Count (promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca ")
        .append("                                            WHERE  pca.object_type = 3 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO3, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   promotion_cust_attr_detail pcad, ")
        .append("                                                   sale_level_cat slc, ")
        .append("                                                   customer_cat_level ccl ")
        .append("                                            WHERE  1 = 1 ")
        .append("                                                   AND pca.object_type = 3 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND pcad.status = 1 ")
        .append("                                                   AND slc.status = 1 ")
        .append("                                                   AND ccl.customer_id = ? ");
    // ? marks are bound in textual order: customer id for COKHAIBAO4, 6, 8 and 10, then the date
    // twice for the program filter and twice for the shop map, then staff id and customer id for
    // the two regulation checks. Any new ? must be added to paramsFind at the matching point.
    paramsFind.add(customerId);
    sqlStr
        .append("                                                   AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ")
        .append("                                                   AND pcad.object_id = slc.sale_level_cat_id ")
        .append("                                                   AND slc.sale_level_cat_id = ccl.sale_level_cat_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO4, ")
        //condition: customer attribute
        .append("                                 (SELECT Count (promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CA.type IN ( 1, 2, 3 ) ")
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO5, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA, ")
        .append("                                                   customer_attribute_detail CAD ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CAD.status = 1 ")
        .append("                                                   AND CA.type IN ( 1, 2, 3 ) ")
        .append("                                                   AND CAD.customer_id = ? ");
    paramsFind.add(customerId);
    // COKHAIBAO6 matches attribute values by type. Type 2 compares the integer value with an
    // optional from/to range. Type 1 needs equal trimmed text. Type 3 compares the first ten
    // characters as dates against an optional range. A NULL bound makes IFNULL return 1, which
    // leaves that side of the range open.
    sqlStr
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAD.customer_attribute_id ")
        .append("                                                   AND ( CASE ")
        .append("                                                           WHEN CA.type = 2 THEN CAD.value IS NOT NULL AND Ifnull(Cast(CAD.value AS INTEGER) >= pca.from_value, 1) ")
        .append("                                                                                       AND Ifnull(Cast(CAD.value AS INTEGER) <= pca.to_value, 1) ")
        .append("                                                           WHEN CA.type = 1 THEN Trim(CAD.value) = Trim(pca.from_value) ")
        .append("                                                           WHEN CA.type = 3 THEN CAD.value IS NOT NULL ")
        .append("                                                                                       AND Ifnull(substr(CAD.value, 1, 10) >= substr(pca.from_value, 1, 10), 1) ")
        .append("                                                                                       AND Ifnull(substr(CAD.value, 1, 10) <= substr(pca.to_value, 1, 10), 1) ")
        .append("                                                         END ) ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO6, ")
        //condition: district level
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CA.type = 4 ")
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO7, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA, ")
        .append("                                                   customer_attribute_enum CAE, ")
        .append("                                                   customer_attribute_detail CAD, ")
        .append("                                                   promotion_cust_attr_detail pcad ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CAE.status = 1 ")
        .append("                                                   AND CAD.status = 1 ")
        .append("                                                   AND pcad.status = 1 ")
        .append("                                                   AND CA.type = 4 ")
        .append("                                                   AND CAD.customer_id = ? ");
    paramsFind.add(customerId);
    // For COKHAIBAO8, the enum the customer chose for a type 4 attribute must be one of the enum
    // ids listed in promotion_cust_attr_detail for that program condition.
    sqlStr.append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAE.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAD.customer_attribute_id ")
        .append("                                                   AND CAE.customer_attribute_enum_id = CAD.customer_attribute_enum_id ")
        .append("                                                   AND CAD.customer_attribute_enum_id = pcad.object_id ")
        .append("                                                   AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO8, ")
        //condition: khu vuc
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CA.type = 5 ")
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO9, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA, ")
        .append("                                                   customer_attribute_enum CAE, ")
        .append("                                                   customer_attribute_detail CAD, ")
        .append("                                                   promotion_cust_attr_detail pcad ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CAE.status = 1 ")
        .append("                                                   AND CAD.status = 1 ")
        .append("                                                   AND pcad.status = 1 ")
        .append("                                                   AND CA.type = 5 ")
        .append("                                                   AND CAD.customer_id = ? ");
    paramsFind.add(customerId);
    // QUANTITY_MAX_STAFF and QUANTITY_MAX_CUSTOMER sum the active per-staff and per-customer caps
    // of the selected shop mapping. SUM over no rows is NULL.
    sqlStr
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAD.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAE.customer_attribute_id ")
        .append("                                                   AND CAE.customer_attribute_enum_id = pcad.object_id ")
        .append("                                                   AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO10 ")
        .append("                                                   ,(SELECT sum(quantity_max) ")
        .append("                                                       FROM promotion_staff_map pstmm ")
        .append("                                                       WHERE ")
        .append("                                                           pstmm.promotion_shop_map_id = psm.promotion_shop_map_id ")
        .append("                                                           AND pstmm.status = 1) QUANTITY_MAX_STAFF, ")
        .append("                                                   (SELECT sum(quantity_max) ")
        .append("                                                       FROM promotion_customer_map pcmm ")
        .append("                                                       WHERE ")
        .append("                                                          pcmm.promotion_shop_map_id = psm.promotion_shop_map_id ")
        .append("                                                          AND pcmm.status = 1) QUANTITY_MAX_CUSTOMER  ")
        .append("       FROM       (select * from promotion_program ")
        .append("                      where 1 = 1 ")
        .append("                      AND substr(from_date, 1, 10) <= ? ")
        .append("                      AND Ifnull (substr(to_date, 1, 10) >= ?, 1) ")
        .append("                      and status = 1 ")
        .append("                      and type not in ('ZV26') ")
        .append("                      )pp,  ");
    // Dates are compared by their first ten characters against yyyy-MM-dd, so stored values must
    // begin with an ISO date. A NULL to_date makes IFNULL return 1, leaving the program
    // open-ended.
    paramsFind.add(currentDate);
    paramsFind.add(currentDate);
    // strListShop is spliced into the IN list as given. The shop map must be active and cover
    // today in the same way as the program.
    sqlStr.append("       promotion_shop_map psm ")
        .append("\t\tWHERE\t").append("\t\t\t1 = 1\t")
        .append("       AND psm.promotion_program_id = pp.promotion_program_id ")
        .append("       AND psm.shop_id IN ( " + strListShop)
        .append("       ) ")
        .append("       AND psm.status = 1 ")
        .append("       AND substr(psm.from_date, 1, 10) <= ? ")
        .append("       AND Ifnull (substr(psm.to_date, 1, 10) >= ?, 1) ");
    paramsFind.add(currentDate);
    paramsFind.add(currentDate);


    // programs regulated to staff: only when the staff is mapped
    {
      // When HAVE_REGULATED_TO_STAFF is 1, the program passes only if this staff has an active
      // staff mapping under an active shop mapping of the program. Otherwise the subquery yields
      // NULL, and the AND fails.
      sqlStr.append("\tAND (\t")
          .append("\t    CASE\t")
          .append("\t        WHEN pp.HAVE_REGULATED_TO_STAFF is null\t")
          .append("\t        OR pp.HAVE_REGULATED_TO_STAFF <> 1                THEN 1\t")
          .append("\t        ELSE (\t")
          .append("\t            SELECT\t")
          .append("\t                1\t")
          .append("\t            FROM\t")
          .append("\t                promotion_staff_map pstm\t")
          .append("\t            JOIN\t")
          .append("\t                promotion_shop_map psm1\t")
          .append("\t                    ON psm1.promotion_shop_map_id = pstm.promotion_shop_map_id\t")
          .append("\t            WHERE\t")
          .append("\t                psm1.promotion_program_id = pp.promotion_program_id\t")
          .append("\t                AND psm1.status = 1\t")
          .append("\t                AND pstm.status = 1\t")
          .append("\t                AND pstm.staff_id = ?\t");
      paramsFind.add(staffId);
    }

    {
      // The customer regulation check works the same way against promotion_customer_map, using the
      // customer id.
      sqlStr.append("\t        )\t")
          .append("\t    END\t").append("\t)\t")
          .append("\tAND (\t")
          .append("\t    CASE\t")
          .append("\t        WHEN pp.HAVE_REGULATED_TO_CUST is null\t")
          .append("\t        OR pp.HAVE_REGULATED_TO_CUST <> 1                THEN 1\t")
          .append("\t        ELSE (\t")
          .append("\t            SELECT\t")
          .append("\t                1\t")
          .append("\t            FROM\t")
          .append("\t                promotion_customer_map pcm\t")
          .append("\t            JOIN\t")
          .append("\t                promotion_shop_map psm2\t")
          .append("\t                    ON psm2.promotion_shop_map_id = pcm.promotion_shop_map_id\t")
          .append("\t            WHERE\t")
          .append("\t                psm2.promotion_program_id = pp.promotion_program_id\t")
          .append("\t                AND psm2.status = 1\t")
          .append("\t                AND pcm.status = 1\t")
          .append("\t                AND pcm.customer_id = ?\t");
      paramsFind.add(customerId);
    }
    // Each pair passes when the program defines no condition of that kind, or when at least one is
    // satisfied. SQLite allows the WHERE clause to refer to these select-list aliases. Example:
    // COKHAIBAO5 = 2 with COKHAIBAO6 = 1 passes here, but toProgramWithCokhaibao still marks the
    // program hidden.
    sqlStr.append("\t        )\t").append("\t    END\t").append("\t)\t")
        .append("       AND ( CASE ").append("               WHEN COKHAIBAO1 = 0 ")
        .append("               THEN 1 ").append("              ELSE COKHAIBAO2 > 0 ")
        .append("              END) ").append("       AND ( CASE ")
        .append("               WHEN COKHAIBAO3 = 0 ").append("               THEN 1 ")
        .append("              ELSE COKHAIBAO4 > 0 ").append("              END) ")
        .append("       AND ( CASE ").append("               WHEN COKHAIBAO5 = 0 ")
        .append("               THEN 1 ").append("              ELSE COKHAIBAO6 > 0 ")
        .append("              END) ").append("       AND ( CASE ")
        .append("               WHEN COKHAIBAO7 = 0 ").append("               THEN 1 ")
        .append("              ELSE COKHAIBAO8 > 0 ").append("              END) ")
        .append("       AND ( CASE ").append("               WHEN COKHAIBAO9 = 0 ")
        .append("               THEN 1 ").append("              ELSE COKHAIBAO10 > 0 ")
        .append("              END) ").append("GROUP BY \t\t      ")
        .append("                pp.promotion_program_id        ")
        .append("                ) PP, ")
        .append("\t\t\tPRODUCT_GROUP PG,\t")
        .append("\t\t\tGROUP_LEVEL GLP,\t")
        .append("\t\t\tGROUP_LEVEL GLC,\t")
        .append("\t\t\tGROUP_LEVEL_DETAIL GLD\t").append("\t\tWHERE\t")
        .append("\t\t\t1 = 1\t")
        .append("\t\t\tAND PP.PROMOTION_PROGRAM_ID = PG.PROMOTION_PROGRAM_ID\t")
        .append("\t\t\tAND PG.PRODUCT_GROUP_ID = GLP.PRODUCT_GROUP_ID\t")
        .append("\t\t\tAND GLC.PARENT_GROUP_LEVEL_ID = GLP.GROUP_LEVEL_ID\t")
        .append("\t\t\tAND GLC.GROUP_LEVEL_ID = GLD.GROUP_LEVEL_ID\t")
        .append("\t\t\tAND PG.GROUP_TYPE = 1\t")
        .append("\t\t\tAND GLP.HAS_PRODUCT = 1\t")
        .append("\t\t\tAND GLC.HAS_PRODUCT = 1\t")
        .append("\t\t\tAND PP.STATUS = 1\t")
        .append("\t\t\tAND PG.STATUS = 1\t")
        .append("\t\t\tAND GLP.STATUS = 1\t")
        .append("\t\t\tAND GLC.STATUS = 1\t")
        .append("\t\t\tAND GLD.STATUS = 1\t")
        .append("       AND GLD.product_id in ( ").append(productIds)
        .append("       ) ").append("GROUP BY \t\t      ")
        .append("                pp.promotion_program_id,        ")
        .append("                GLD.PRODUCT_ID                 ");

    // Rows without a PRODUCT_ID column are skipped. Each other row is mapped with
    // toProgramWithCokhaibao and appended to the product's list in both maps; both lists are
    // created when the product's first row arrives.
    Cursor cur = null;
    try {
      cur = rawQuery(sqlStr.toString(),
          paramsFind.toArray(new String[paramsFind.size()]));
      if (cur != null && cur.moveToFirst()) {
        do {
          if (cur.getColumnIndex("PRODUCT_ID") >= 0) {
            long productId = CursorUtils.getLong(cur, "PRODUCT_ID");
            PromotionProgram promotion = new PromotionProgram();
            promotion = toProgramWithCokhaibao(cur);
            if (resultArrProgram.get(productId)
                == null) {
              ArrayList<PromotionProgram> arrTmp
                  = new ArrayList<PromotionProgram>();
              ArrayList<PromotionProgram> arrTmpSave
                  = new ArrayList<PromotionProgram>();
              arrTmp.add(promotion);
              arrTmpSave.add(promotion);
              resultArrProgram
                  .put(productId,
                      arrTmp);
              resulArrtSave
                  .put(productId,
                      arrTmpSave);
            } else {
              resultArrProgram
                  .get(productId)
                  .add(promotion);
              resulArrtSave
                  .get(productId)
                  .add(promotion);
            }
          }
        } while (cur.moveToNext());
      }
    } catch (Exception e) {
      DebugLog.errorWithThrowable("getArrPromotionObjectWithCheckInvalid", "fail", e);
      throw e;
    } finally {
      try {
        if (cur != null) {
          cur.close();
          cur = null;
        }
      } catch (Exception ex) {
        DebugLog.errorStackTrace("", ex);
      }
    }

    result.add(resultArrProgram);
    result.add(resulArrtSave);
    return result;
  }

  /**
   * Lists programs for which the customer has accumulation report rows (rpt_cttl in the given
   * shops), that are active, mapped to one of those shops by an active shop map, and that pass all
   * five COKHAIBAO pairs. Returns one row per program, ordered by code, with no date filter.
   * Unlike getPromotionObjectsWithCheckInvalid, the channel pair compares
   * promotion_cust_attr_detail.object_id with the single value areaNKNP.
   */
  public ArrayList<PromotionProgram> getListAccumulationOrder(
      String strListShop, String customerId, String staffId, String areaNKNP,
      String shopId) throws Exception {
    StringBuffer sqlStr = new StringBuffer();
    ArrayList<String> paramsFind = new ArrayList<String>();
    sqlStr
        .append("SELECT \t\t\tpp.promotion_program_code      PROMOTION_PROGRAM_CODE, ")
        .append("                pp.promotion_program_id        PROMOTION_PROGRAM_ID, ")
        .append("                pp.promotion_program_name      PROMOTION_PROGRAM_NAME, ")
        .append("                pp.from_date\t\t\t       FROM_DATE, ")
        .append("                pp.to_date\t\t\t\t\t   TO_DATE, ")
        .append("                pp.status                      STATUS, ")
        .append("                pp.type                        TYPE, ")
        .append("                pp.is_edited                   IS_EDITED, ")
        .append("                pp.md5_valid_code              MD5_VALID_CODE, ")
        //condition: customer
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca ")
        .append("                                            WHERE  pca.object_type = 2 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO1, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   promotion_cust_attr_detail pcad ")
        .append("                                            WHERE  1 = 1 ")
        .append("                                                   AND pca.object_type = 2 ")
        .append("                                                   AND pcad.object_id = ? ");
    // Bind order: areaNKNP, then customer id for COKHAIBAO4, 6, 8 and 10, then customer id for the
    // rpt_cttl subquery.
    paramsFind.add(areaNKNP);
    sqlStr
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND pcad.status = 1 ")
        .append("                                                   AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO2, ")
        //condition: sale level
        .append("                                 (SELECT Count (promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca ")
        .append("                                            WHERE  pca.object_type = 3 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO3, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   promotion_cust_attr_detail pcad, ")
        .append("                                                   sale_level_cat slc, ")
        .append("                                                   customer_cat_level ccl ")
        .append("                                            WHERE  1 = 1 ")
        .append("                                                   AND pca.object_type = 3 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND pcad.status = 1 ")
        .append("                                                   AND slc.status = 1 ")
        .append("                                                   AND ccl.customer_id = ? ");
    paramsFind.add(customerId);
    sqlStr
        .append("                                                   AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ")
        .append("                                                   AND pcad.object_id = slc.sale_level_cat_id ")
        .append("                                                   AND slc.sale_level_cat_id = ccl.sale_level_cat_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO4, ")
        //condition: customer attribute
        .append("                                 (SELECT Count (promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CA.type IN ( 1, 2, 3 ) ")
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO5, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA, ")
        .append("                                                   customer_attribute_detail CAD ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CAD.status = 1 ")
        .append("                                                   AND CA.type IN ( 1, 2, 3 ) ")
        .append("                                                   AND CAD.customer_id = ? ");
    paramsFind.add(customerId);
    sqlStr
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAD.customer_attribute_id ")
        .append("                                                   AND ( CASE ")
        .append("                                                           WHEN CA.type = 2 THEN CAD.value IS NOT NULL AND Ifnull(Cast(CAD.value AS INTEGER) >= pca.from_value, 1) ")
        .append("                                                                                       AND Ifnull(Cast(CAD.value AS INTEGER) <= pca.to_value, 1) ")
        .append("                                                           WHEN CA.type = 1 THEN Trim(CAD.value) = Trim(pca.from_value) ")
        .append("                                                           WHEN CA.type = 3 THEN CAD.value IS NOT NULL ")
        .append("                                                                                       AND Ifnull(substr(CAD.value, 1, 10) >= substr(pca.from_value, 1, 10), 1) ")
        .append("                                                                                       AND Ifnull(substr(CAD.value, 1, 10) <= substr(pca.to_value, 1, 10), 1) ")
        .append("                                                         END ) ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO6, ")
        //condition: district level
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CA.type = 4 ")
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO7, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA, ")
        .append("                                                   customer_attribute_enum CAE, ")
        .append("                                                   customer_attribute_detail CAD, ")
        .append("                                                   promotion_cust_attr_detail pcad ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CAE.status = 1 ")
        .append("                                                   AND CAD.status = 1 ")
        .append("                                                   AND pcad.status = 1 ")
        .append("                                                   AND CA.type = 4 ")
        .append("                                                   AND CAD.customer_id = ? ");
    paramsFind.add(customerId);
    sqlStr.append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAE.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAD.customer_attribute_id ")
        .append("                                                   AND CAE.customer_attribute_enum_id = CAD.customer_attribute_enum_id ")
        .append("                                                   AND CAD.customer_attribute_enum_id = pcad.object_id ")
        .append("                                                   AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO8, ")
        //condition: khu vuc
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CA.type = 5 ")
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO9, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA, ")
        .append("                                                   customer_attribute_enum CAE, ")
        .append("                                                   customer_attribute_detail CAD, ")
        .append("                                                   promotion_cust_attr_detail pcad ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CAE.status = 1 ")
        .append("                                                   AND CAD.status = 1 ")
        .append("                                                   AND pcad.status = 1 ")
        .append("                                                   AND CA.type = 5 ")
        .append("                                                   AND CAD.customer_id = ? ");
    paramsFind.add(customerId);
    sqlStr
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAD.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAE.customer_attribute_id ")
        .append("                                                   AND CAE.customer_attribute_enum_id = pcad.object_id ")
        .append("                                                   AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO10 ")
        .append("FROM   promotion_program pp, ").append("       promotion_shop_map psm ")
        .append("\t\tWHERE\t1 = 1\t")
        .append("\t\tAND pp.promotion_program_id in (SELECT distinct promotion_program_id from ")
        .append("\t\t rpt_cttl where 1 = 1 and shop_id in (").append(strListShop)
        .append("\t\t )")
        .append("\t\t and customer_id = ? ");
    paramsFind.add(customerId);
    // strListShop appears twice, in the report subquery and in the shop-map filter, and both uses
    // splice it verbatim.
    sqlStr.append("\t\t )")
        .append("       AND psm.promotion_program_id = pp.promotion_program_id ")
        .append("       AND psm.shop_id IN ( " + strListShop)
        .append("       ) ").append("       AND pp.status = 1 ")
        .append("       AND psm.status = 1 ").append("       AND ( CASE ")
        .append("               WHEN COKHAIBAO1 = 0 ")
        .append("               THEN 1 ").append("              ELSE COKHAIBAO2 > 0 ")
        .append("              END) ").append("       AND ( CASE ").append(
        "               WHEN COKHAIBAO3 = 0 ")
        .append("               THEN 1 ").append("              ELSE COKHAIBAO4 > 0 ")
        .append("              END) ").append("       AND ( CASE ").append(
        "               WHEN COKHAIBAO5 = 0 ")
        .append("               THEN 1 ").append("              ELSE COKHAIBAO6 > 0 ")
        .append("              END) ").append("       AND ( CASE ").append(
        "               WHEN COKHAIBAO7 = 0 ")
        .append("               THEN 1 ").append("              ELSE COKHAIBAO8 > 0 ")
        .append("              END) ").append("       AND ( CASE ").append(
        "               WHEN COKHAIBAO9 = 0 ")
        .append("               THEN 1 ").append("              ELSE COKHAIBAO10 > 0 ")
        .append("              END) ").append("GROUP BY pp.promotion_program_id ").append("ORDER BY PP.PROMOTION_PROGRAM_CODE ");

    ArrayList<PromotionProgram> result
        = new ArrayList<PromotionProgram>();
    Cursor cur = null;
    try {
      cur = rawQuery(sqlStr.toString(), paramsFind);
      // Rows go through toProgramWithCokhaibao, so hidden and active are derived the same way as
      // for the order-time lists.
      if (cur != null && cur.moveToFirst()) {
        do {
          PromotionProgram promotion = new PromotionProgram();
          promotion = toProgramWithCokhaibao(cur);
          result.add(promotion);
        } while (cur.moveToNext());
      }
    } catch (Exception e) {
      DebugLog.warn("", e.toString());
      throw e;
    } finally {
      try {
        if (cur != null) {
          cur.close();
          cur = null;
        }
      } catch (Exception e) {
        DebugLog.info("getListAccumulationOrder", e.getMessage());
        DebugLog.errorStackTrace("", e);
      }
    }

    return result;
  }

  /**
   * getProductConverts
   *
   * @param promotionId
   * @return ProductConvert
   * @throws Exception
   * @Description: lay ds product convert
   */
  public ArrayList<PromotionConvert> getProductConverts(
      int promotionId) throws Exception {
    // Groups the active conversion rows of a program by convertId. Each PromotionConvert gets the
    // row flagged isSourceProduct = 1 as convertProduct, and every other row is appended to
    // convertProducts. Example: rows (5, source), (5, target A) and (5, target B) give one
    // PromotionConvert with one source and two targets. Lookup is a linear scan of the list built
    // so far, so the output keeps first-seen order. A second source row for the same convertId
    // replaces the first.
    ArrayList<PromotionConvert> promotionConvertArrayList
        = new ArrayList<PromotionConvert>();
    Cursor cur = null;
    ArrayList<String> paramsFind = new ArrayList<String>();

    StringBuilder sql = new StringBuilder();
    sql.append("SELECT * FROM ");
    // Joining header and detail gives one row per detail, carrying the header columns that
    // ConvertProduct.initFromCursor reads.
    sql.append("       PROMOTION_PRODUCT_CONVERT PPC, PROMOTION_PRODUCT_CONV_DTL PPCD ");
    sql.append("WHERE 1 = 1 ");
    sql.append("AND PPC.PROMOTION_PROGRAM_ID = ? ");
    paramsFind.add(String.valueOf(promotionId));
    sql.append("AND PPC.PROMOTION_PRODUCT_CONVERT_ID = PPCD.PROMOTION_PRODUCT_CONVERT_ID ");
    sql.append("AND PPC.STATUS = 1 AND PPCD.STATUS = 1 ");
    try {
      cur = rawQuery(sql.toString(), paramsFind.toArray(new String[paramsFind.size()]));
      if (cur != null && cur.moveToFirst()) {
        do {
          ConvertProduct productConvert = new ConvertProduct();
          productConvert.initFromCursor(cur);
          boolean isExists = false;
          PromotionConvert model = new PromotionConvert();
          for (PromotionConvert it : promotionConvertArrayList) {
            if (it.convertId == productConvert.convertId) {
              model = it;
              isExists = true;
              break;
            }
          }
          if (!isExists) {
            model.convertId = productConvert.convertId;
            promotionConvertArrayList.add(model);
          }

          if (productConvert.isSourceProduct == 1) {
            model.convertProduct = productConvert;
          } else {
            model.convertProducts.add(productConvert);
          }

        } while (cur.moveToNext());
      }
    } catch (Exception e) {
      DebugLog.warn("", e.toString());
      throw e;
    } finally {
      try {
        if (cur != null) {
          cur.close();
          cur = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }
    return promotionConvertArrayList;
  }

  /**
   * Lists order-time programs that have at least one active buying-side level without products
   * (GL.HAS_PRODUCT = 0). The program and its shop mapping must both be in date today, the type
   * must not be ZV26, and the program must be allowed for this staff and customer. Returns one row
   * per program, ordered by code. The COKHAIBAO pairs are computed but not used as a filter here;
   * toProgramWithCokhaibao turns them into the hidden flag, so a program that fails a condition is
   * still returned, with hidden set.
   */
  public ArrayList<PromotionProgram> getListPromotionForOrder(
      String strListShop, String customerId, String staffId, String areaNKNP,
      String shopId) throws Exception {
    // A full date-time string; every comparison below uses only its first ten characters.
    String currentDate = DateUtils.getCurrentDateTimeString();
    StringBuffer sqlStr = new StringBuffer();
    ArrayList<String> paramsFind = new ArrayList<String>();
    sqlStr
        .append("SELECT DISTINCT pp.promotion_program_code      PROMOTION_PROGRAM_CODE, ")
        .append("                pp.promotion_program_id        PROMOTION_PROGRAM_ID, ")
        .append("                pp.promotion_program_name      PROMOTION_PROGRAM_NAME, ")
        .append("                pp.status                      STATUS, ")
        .append("                pp.type                        TYPE, ")
        .append("                pp.HAVE_REGULATED_TO_CUST      HAVE_REGULATED_TO_CUST, ")
        .append("                pp.HAVE_REGULATED_TO_STAFF     HAVE_REGULATED_TO_STAFF, ")
        .append("                pp.is_edited                   IS_EDITED, ")
        .append("                pp.md5_valid_code              MD5_VALID_CODE, ")
        .append("                pp.newcus_flag                 NEWCUS_FLAG, ")
        .append("                pp.newcus_num_cycle            NEWCUS_NUM_CYCLE, ")
        .append("                (case when pp.firstbuy_type = 'FIRST_N_QUANTITY' then 1 ")
        .append("                when pp.firstbuy_type = 'FIRST_N_ORDER' then 2 ")
        .append("                else null end)               FIRSTBUY_TYPE, ")
        //condition: customer
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca ")
        .append("                                            WHERE  pca.object_type = 2 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO1, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   promotion_cust_attr_detail pcad ")
        .append("                                            WHERE  1 = 1 ")
        .append("                                                   AND pca.object_type = 2 ")
        .append("                                                   AND pcad.object_id = ? ");
    // Bind order: areaNKNP, customer id for COKHAIBAO4, 6, 8 and 10, staff id for VALUE02,
    // customer id for VALUE04, then the current date four times.
    paramsFind.add(areaNKNP);
    sqlStr
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND pcad.status = 1 ")
        .append("                                                   AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO2, ")
        //condition: sale level
        .append("                                 (SELECT Count (promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca ")
        .append("                                            WHERE  pca.object_type = 3 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO3, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   promotion_cust_attr_detail pcad, ")
        .append("                                                   sale_level_cat slc, ")
        .append("                                                   customer_cat_level ccl ")
        .append("                                            WHERE  1 = 1 ")
        .append("                                                   AND pca.object_type = 3 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND pcad.status = 1 ")
        .append("                                                   AND slc.status = 1 ")
        .append("                                                   AND ccl.customer_id = ? ");
    paramsFind.add(customerId);
    sqlStr
        .append("                                                   AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ")
        .append("                                                   AND pcad.object_id = slc.sale_level_cat_id ")
        .append("                                                   AND slc.sale_level_cat_id = ccl.sale_level_cat_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO4, ")
        //condition: customer attribute
        .append("                                 (SELECT Count (promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CA.type IN ( 1, 2, 3 ) ")
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO5, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA, ")
        .append("                                                   customer_attribute_detail CAD ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CAD.status = 1 ")
        .append("                                                   AND CA.type IN ( 1, 2, 3 ) ")
        .append("                                                   AND CAD.customer_id = ? ");
    paramsFind.add(customerId);
    sqlStr
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAD.customer_attribute_id ")
        .append("                                                   AND ( CASE ")
        .append("                                                           WHEN CA.type = 2 THEN CAD.value IS NOT NULL AND Ifnull(Cast(CAD.value AS INTEGER) >= pca.from_value, 1) ")
        .append("                                                                                       AND Ifnull(Cast(CAD.value AS INTEGER) <= pca.to_value, 1) ")
        .append("                                                           WHEN CA.type = 1 THEN Trim(CAD.value) = Trim(pca.from_value) ")
        .append("                                                           WHEN CA.type = 3 THEN CAD.value IS NOT NULL ")
        .append("                                                                                       AND Ifnull(substr(CAD.value, 1, 10) >= substr(pca.from_value, 1, 10), 1) ")
        .append("                                                                                       AND Ifnull(substr(CAD.value, 1, 10) <= substr(pca.to_value, 1, 10), 1) ")
        .append("                                                         END ) ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO6, ")
        //condition: district level
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CA.type = 4 ")
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO7, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA, ")
        .append("                                                   customer_attribute_enum CAE, ")
        .append("                                                   customer_attribute_detail CAD, ")
        .append("                                                   promotion_cust_attr_detail pcad ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CAE.status = 1 ")
        .append("                                                   AND CAD.status = 1 ")
        .append("                                                   AND pcad.status = 1 ")
        .append("                                                   AND CA.type = 4 ")
        .append("                                                   AND CAD.customer_id = ? ");
    paramsFind.add(customerId);
    sqlStr.append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAE.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAD.customer_attribute_id ")
        .append("                                                   AND CAE.customer_attribute_enum_id = CAD.customer_attribute_enum_id ")
        .append("                                                   AND CAD.customer_attribute_enum_id = pcad.object_id ")
        .append("                                                   AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO8, ")
        //condition: khu vuc
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CA.type = 5 ")
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO9, ")
        .append("                                 (SELECT Count (pca.promotion_cust_attr_id) NUM_CONDITION ")
        .append("                                            FROM   promotion_cust_attr pca, ")
        .append("                                                   customer_attribute CA, ")
        .append("                                                   customer_attribute_enum CAE, ")
        .append("                                                   customer_attribute_detail CAD, ")
        .append("                                                   promotion_cust_attr_detail pcad ")
        .append("                                            WHERE  pca.object_type = 1 ")
        .append("                                                   AND pca.status = 1 ")
        .append("                                                   AND CA.status = 1 ")
        .append("                                                   AND CAE.status = 1 ")
        .append("                                                   AND CAD.status = 1 ")
        .append("                                                   AND pcad.status = 1 ")
        .append("                                                   AND CA.type = 5 ")
        .append("                                                   AND CAD.customer_id = ? ");
    paramsFind.add(customerId);
    sqlStr
        .append("                                                   AND pca.object_id = CA.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAD.customer_attribute_id ")
        .append("                                                   AND CA.customer_attribute_id = CAE.customer_attribute_id ")
        .append("                                                   AND CAE.customer_attribute_enum_id = pcad.object_id ")
        .append("                                                   AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ")
        .append("                                                   and pca.promotion_program_id = pp.promotion_program_id) COKHAIBAO10 ")
        .append("                                                   ,(SELECT Count(1)                      ")
        .append("                                                       FROM ")
        .append("                                                           promotion_staff_map pstmm ")
        .append("                                                       WHERE ")
        .append("                                                           pstmm.promotion_shop_map_id = psm.promotion_shop_map_id ")
        .append("                                                           AND pstmm.status = 1 AND pstmm.staff_id = ?) VALUE02, ");
    // VALUE02 and VALUE04 count the active staff and customer mappings, under the row's shop map,
    // that belong to this staff and to this customer.
    paramsFind.add(staffId);
    sqlStr.append("                                                   (SELECT ")
        .append("                                                           Count(1) ")
        .append("                                                        FROM ")
        .append("                                                           promotion_customer_map pcmm ")
        .append("                                                       WHERE ")
        .append("                                                          pcmm.promotion_shop_map_id = psm.promotion_shop_map_id ")
        .append("                                                           AND pcmm.status = 1 AND pcmm.customer_id = ?) VALUE04 ");
    paramsFind.add(customerId);
    // The shop-level cap and its edit flag come straight from the shop map. The staff and customer
    // caps are sums over active mappings and are NULL when there are none.
    sqlStr.append("                                                   , psm.quantity_max QUANTITY_MAX_SHOP ")
        .append("                                                   , psm.is_quantity_max_edit IS_QUANTITY_MAX_EDIT ")
        .append("                                                   ,(SELECT sum(quantity_max) ")
        .append("                                                       FROM promotion_staff_map pstmm ")
        .append("                                                       WHERE ")
        .append("                                                           pstmm.promotion_shop_map_id = psm.promotion_shop_map_id ")
        .append("                                                           AND pstmm.status = 1) QUANTITY_MAX_STAFF, ")
        .append("                                                   (SELECT sum(quantity_max) ")
        .append("                                                       FROM promotion_customer_map pcmm ")
        .append("                                                       WHERE ")
        .append("                                                          pcmm.promotion_shop_map_id = psm.promotion_shop_map_id ")
        .append("                                                          AND pcmm.status = 1) QUANTITY_MAX_CUSTOMER  ")
        .append("FROM   promotion_program pp,  ").append("       PRODUCT_GROUP PG,  ")
        .append("       GROUP_LEVEL GL, ").append("       promotion_shop_map psm ").append("WHERE  1 = 1 ")
        .append("       AND psm.shop_id in ( ").append(strListShop).append(") ")
        .append("\t   AND PP.TYPE NOT IN ('ZV26') ")
        .append("       AND PP.PROMOTION_PROGRAM_ID = PG.PROMOTION_PROGRAM_ID ")
        .append("       AND PG.PRODUCT_GROUP_ID = GL.PRODUCT_GROUP_ID ")
        .append("       AND PG.GROUP_TYPE = 1 AND GL.HAS_PRODUCT = 0  ")
        .append("       AND PP.STATUS = 1 AND PG.STATUS = 1 AND GL.STATUS = 1 ")
        .append("       AND psm.promotion_program_id = pp.promotion_program_id ")
        .append("       AND psm.status = 1 ")
        .append("       AND substr(psm.from_date, 1, 10) <= substr(?, 1, 10) ");
    paramsFind.add(currentDate);
    sqlStr.append("       AND Ifnull(substr(psm.to_date, 1, 10) >= substr(?, 1, 10), 1) ");
    paramsFind.add(currentDate);
    sqlStr.append("       AND substr(pp.from_date, 1, 10) <= substr(?, 1, 10) ");
    paramsFind.add(currentDate);
    sqlStr.append("       AND Ifnull(substr(pp.to_date, 1, 10) >= substr(?, 1, 10), 1) ");
    paramsFind.add(currentDate);


    // programs regulated to staff or customers are shown only when mapped to them
    {
        // A program regulated to staff (flag 1) needs VALUE02 > 0, and one regulated to customers
        // needs VALUE04 > 0. A NULL or any other flag value lets the program through.
        sqlStr
            .append("       AND (pp.HAVE_REGULATED_TO_STAFF IS NULL OR pp.HAVE_REGULATED_TO_STAFF != 1 OR (pp.HAVE_REGULATED_TO_STAFF = 1 AND VALUE02 > 0)) ")
            .append("       AND (pp.HAVE_REGULATED_TO_CUST IS NULL OR pp.HAVE_REGULATED_TO_CUST != 1 OR (pp.HAVE_REGULATED_TO_CUST = 1 AND VALUE04 > 0)) ")
        ;
    }

    // DISTINCT together with GROUP BY program id gives one row per program, even when several
    // shops or levels match. SQLite takes the remaining columns from one of the grouped rows.
    sqlStr.append("       GROUP BY PP.PROMOTION_PROGRAM_ID ").append("       ORDER BY PP.PROMOTION_PROGRAM_CODE ");

    ArrayList<PromotionProgram> result
        = new ArrayList<PromotionProgram>();
    Cursor cur = null;
    try {
      cur = rawQuery(sqlStr.toString(), paramsFind);
      if (cur != null && cur.moveToFirst()) {
        do {
          PromotionProgram promotion = new PromotionProgram();
          promotion = toProgramWithCokhaibao(cur);
          result.add(promotion);
        } while (cur.moveToNext());
      }
    } catch (Exception e) {
      DebugLog.warn("", e.toString());
      throw e;
    } finally {
      try {
        if (cur != null) {
          cur.close();
          cur = null;
        }
      } catch (Exception e) {
        DebugLog.info("getListPromotionForOrder", e.getMessage());
        DebugLog.errorStackTrace("", e);
      }
    }

    return result;
  }

  /**
   * Pages through the programs visible to a shop: those mapped to the shop, its ancestors or its
   * children, with status 1 on both the program and the mapping, and program and shop-map dates
   * that cover today (NULL bounds pass). The bundle supplies shopId, page (a SQL suffix appended
   * verbatim after the ORDER BY), check_pggging (true skips the total count) and sortData (a
   * SortState for OrderByBuilder).
   */
  public PromotionListData getPromotionListByShopPage(Bundle currentAction)
      throws Exception {
    String shopId = currentAction
        .getString("shopId");
    ShopDao shopDao = new ShopDao(database);
    String strListShop = TextUtils.join(
        ",", shopDao.collectAncestorShopIds(shopId));

    // Child shop ids are appended, with a comma, only when there are any.
    String listChildShop = TextUtils.join(
        ",", shopDao.collectChildShopIds(shopId));
    if (!StringUtils.isNullOrEmpty(listChildShop)) {
      strListShop = strListShop + "," + listChildShop;
    }
    String pagingSql = currentAction
        .getString("page");
    boolean isGetTotalPage = currentAction
        .getBoolean("check_pggging", false);
    currentAction.getInt("parentStaffID");

    // sort list action
    SortState state = (SortState) currentAction
        .getSerializable("sortData");
    ArrayList<String> params = new ArrayList<String>();
    StringBuilder strDefaultOrder = new StringBuilder();
    {
      // Default order used by OrderByBuilder: latest shop-map start first, then programs that have
      // an end date before open-ended ones, earliest end first, then code and name.
      strDefaultOrder.append("\tORDER  BY\t")
          .append("\t    PSM.from_date DESC,\t")
          .append("\t    CASE\t")
          .append("\t        WHEN PP.to_date IS NULL THEN 1\t")
          .append("\t        ELSE 0\t")
          .append("\t    END,\t")
          .append("\t    PP.to_date,\t")
          .append("\t    PP.promotion_program_code,\t")
          .append("\t    PP.promotion_program_name\t");
    }
    StringBuffer sbd = new StringBuffer();
    {

      sbd.append("\tSELECT\t")
          .append("\t    PP.promotion_program_id,\t")
          .append("\t    PP.promotion_program_code,\t")
          .append("\t    PP.promotion_program_name,\t")
          .append("\t    Strftime('%d/%m/%Y',\t")
          .append("\t    PP.from_date) AS FROM_DATE,\t")
          .append("\t    Strftime('%d/%m/%Y',\t")
          .append("\t    PP.to_date)   AS TO_DATE,\t")
          .append("\t    PP.description\t")
          .append("\tFROM\t")
          .append("\t    promotion_program PP,\t")
          .append("\t    promotion_shop_map PSM\t")
          .append("\tWHERE\t")
          .append("\t    PP.status = 1\t")
          .append("\t    AND PSM.status = 1\t")
          .append("\t    AND PSM.SHOP_ID IN (\t").append(strListShop)
          .append(
              "\t    )\t")
          .append("\t    AND PSM.promotion_program_id = PP.promotion_program_id\t")
          .append(
              "\t    AND Ifnull(Date(PSM.to_date) >= Date('NOW', 'LOCALTIME'), 1)\t")
          .append("\t    AND Ifnull (Date(PP.to_date) >= Date('now', 'localtime'), 1)\t")
          .append("\t    AND Ifnull(Date(PSM.from_date) <= Date('NOW', 'LOCALTIME'), 1)\t")
          .append("\t    AND Ifnull (Date(PP.from_date) <= Date('now', 'localtime'), 1)\t");
    }

    OrderByBuilder orderBuilder = new OrderByBuilder();
    // Sort index 1 maps to the code column and index 2 to the name column. buildOrderBy turns the
    // SortState into ORDER BY text, with the default order text supplied beforehand.
    sbd.append(orderBuilder.putColumnName(1, "promotion_program_code")
        .putColumnName(2, "promotion_program_name")
        .setDefaultOrder(strDefaultOrder.toString()).buildOrderBy(state));

    Cursor c = null;

    // count for page
    String requestCountItem = " SELECT COUNT(*) AS TOTAL_ROW FROM ("
        + sbd.toString() + ") ";
    PromotionListData result = new PromotionListData();
    List<PromotionProgram> listValues = new ArrayList<PromotionProgram>();
    // When check_pggging is true the count query is skipped and the result's total is left unset.
    if (!isGetTotalPage) {
      try {
        c = rawQuery(requestCountItem.toString(), params);
        int count = 0;
        if (c != null) {
          c.moveToFirst();
          count = c.getInt(0);
        }
        result.setTotal(count);
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
        throw e;
      } finally {
        try {
          if (c != null) {
            c.close();
            c = null;
          }
        } catch (Exception e) {
          DebugLog.errorStackTrace("", e);
        }
      }
    }

    try {
      // params stays empty, because every value in this query is either spliced in or a constant.
      c = rawQuery(
          sbd.toString() + pagingSql, params);
      if (c != null && c.moveToFirst()) {
        do {
          PromotionProgram program = toProgramWithDates(
              c);

          listValues.add(program);
        } while (c.moveToNext());
      }
      result.setItems(listValues);
    } catch (Exception e) {
      DebugLog.errorStackTrace("", e);
      throw e;
    } finally {
      try {
        if (c != null) {
          c.close();
          c = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }
    return result;
  }


  /**
   * Pages through programs for a staff hierarchy. Shops are chosen as in
   * getPromotionListByShopPage. A shop mapping that has active staff mappings counts only when one
   * of them belongs to parentStaffID, or to a staff that StaffDao.getStaffIdList returns for it in
   * that shop. The bundle keys are the same, plus parentStaffID; Bundle.getInt yields 0 when that
   * key is absent.
   */
  public PromotionListData getPromotionListForStaffPage(Bundle currentAction)
      throws Exception {
    // check_pggging is read as a boolean, turned into text and compared with "true". A missing key
    // reads as false, so the count runs.
    String isGetTotalPageStr = currentAction
        .getBoolean("check_pggging") + "";
    int parentStaffId = currentAction
        .getInt("parentStaffID");
    String shopId = currentAction
        .getString("shopId");
    String pagingSql = currentAction
        .getString("page");
    boolean isGetTotalPage = isGetTotalPageStr.equals("true") ? true
        : false;

    // sort list action
    SortState state = (SortState) currentAction
        .getSerializable("sortData");
    ShopDao shopDao = new ShopDao(database);
    String strListShop = TextUtils.join(",", shopDao.collectAncestorShopIds(shopId));
    String listChildShop = TextUtils.join(",", shopDao.collectChildShopIds(shopId));
    if (!StringUtils.isNullOrEmpty(listChildShop)) {
      strListShop = strListShop + "," + listChildShop;
    }

    // The resulting staff id list is spliced into the IN clause below, so it must consist of
    // comma-separated ids.
    String strStaffId = new StaffDao(database).getStaffIdList(String.valueOf(parentStaffId),
        shopId);
    // the staff's own programmes too: a sales person manages no one
    strStaffId = StringUtils.isNullOrEmpty(strStaffId) ? String.valueOf(parentStaffId)
        : strStaffId + "," + parentStaffId;

    ArrayList<String> params = new ArrayList<String>();
    StringBuilder strDefaultOrder = new StringBuilder();
    {
      strDefaultOrder.append("\tORDER  BY\t").append("\t    PSM.from_date DESC,\t")
          .append("\t    CASE\t").append("\t        WHEN PP.to_date IS NULL THEN 1\t")
          .append("\t        ELSE 0\t").append("\t    END,\t")
          .append("\t    PP.to_date,\t").append("\t    PP.promotion_program_code,\t")
          .append("\t    PP.promotion_program_name\t");
    }
    StringBuffer sbd = new StringBuffer();
    {

      // DISTINCT is needed because the LEFT JOIN to promotion_staff_map gives one row per staff
      // mapping. A shop map with no active staff mappings passes for every staff; otherwise the
      // joined row must be an active mapping of one of the listed staff. There is no start-date
      // filter here, so programs that start later are listed too.
      sbd.append("\tSELECT DISTINCT\t").append("\t    PP.promotion_program_code,\t")
          .append("\t    PP.promotion_program_name,\t")
          .append("\t    PP.promotion_program_id as " + PROMOTION_PROGRAM_ID_COLUMN + ",\t")
          .append("\t    Strftime('%d/%m/%Y',\t").append("\t    PP.from_date) AS FROM_DATE,\t")
          .append("\t    Strftime('%d/%m/%Y',\t").append("\t    PP.to_date)   AS TO_DATE,\t")
          .append("\t    PP.description\t").append("\tFROM\t")
          .append("\t    promotion_program PP,\t")
          .append("\t    promotion_shop_map PSM\t").append("\tLEFT JOIN\t")
          .append("\t    promotion_staff_map pstm\t")
          .append("\t        ON pstm.promotion_shop_map_id = psm.promotion_shop_map_id\t")
          .append("\tWHERE\t").append("\t    PP.status = 1\t")
          .append("\t    AND PSM.status = 1\t").append("\t    AND PSM.SHOP_ID IN (\t")
          .append(strListShop).append("\t    )\t")
          .append("\t    AND PSM.promotion_program_id = PP.promotion_program_id\t")
          .append("\t    AND (\t")
          .append("\t        CASE\t")
          .append("\t            WHEN (\t")
          .append("\t                SELECT\t")
          .append("\t                    Count(1)\t")
          .append("\t                FROM\t")
          .append("\t                    promotion_staff_map pstmm\t")
          .append("\t                WHERE\t")
          .append("\t                    pstmm.promotion_shop_map_id = PSM.promotion_shop_map_id\t")
          .append("\t                    AND pstmm.status = 1\t")
          .append("\t            ) = 0              THEN 1\t")
          .append("\t            ELSE pstm.staff_id in (\t").append(strStaffId).append("\t            )\t")
          .append("\t            AND pstm.status = 1\t").append("\t        END\t")
          .append("\t    )\t")
          .append("\t    AND Ifnull(Date(PSM.to_date) >= Date('NOW', 'LOCALTIME'), 1)\t")
          .append("\t    AND Ifnull (Date(PP.to_date) >= Date('now', 'localtime'), 1)\t");
    }

    OrderByBuilder orderBuilder = new OrderByBuilder();
    // Besides code and name, sort index 23 maps to PP.from_date.
    sbd.append(orderBuilder.putColumnName(1, "PP.promotion_program_code")
        .putColumnName(2, "PP.promotion_program_name").putColumnName(23, "PP.from_date")
        .setDefaultOrder(strDefaultOrder.toString()).buildOrderBy(state));

    Cursor c = null;

    // count for page
    String requestCountItem = " SELECT COUNT(*) AS TOTAL_ROW FROM ("
        + sbd.toString() + ") ";
    PromotionListData result = new PromotionListData();
    List<PromotionProgram> listValues = new ArrayList<PromotionProgram>();
    if (!isGetTotalPage) {
      try {
        c = rawQuery(requestCountItem.toString(),
            params.toArray(new String[params.size()]));
        int count = 0;
        if (c != null) {
          c.moveToFirst();
          count = c.getInt(0);
        }
        result.setTotal(count);
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
        throw e;
      } finally {
        try {
          if (c != null) {
            c.close();
            c = null;
          }
        } catch (Exception e) {
          DebugLog.errorStackTrace("", e);
        }
      }
    }

    try {
      c = rawQuery(sbd.toString() + pagingSql,
          params.toArray(new String[params.size()]));
      if (c != null && c.moveToFirst()) {
        do {
          // Rows are mapped by toProgramWithDates, which reads PROMOTION_PROGRAM_ID through the
          // alias set in the SELECT above.
          PromotionProgram program = toProgramWithDates(c);

          listValues.add(program);
        } while (c.moveToNext());
      }
      result.setItems(listValues);
    } catch (Exception e) {
      DebugLog.errorStackTrace("", e);
      throw e;
    } finally {
      try {
        if (c != null) {
          c.close();
          c = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }
    return result;
  }


  /**
   * Takes plain arguments and returns a PagedList. It uses the same shop set, active programs and
   * shop maps whose end dates are not past, with no start-date filter. Results are grouped by
   * code, name and dates and ordered as in the default above. pagingSql is appended after a space.
   */
  public PagedList getPromotionListByShop(
      String shopId, String pagingSql,
      boolean isGetTotalPage) throws Exception {
    ShopDao shopDao = new ShopDao(database);
    String strListShop = TextUtils.join(",",shopDao.collectAncestorShopIds(shopId));

    String listChildShop = TextUtils.join(",", shopDao.collectChildShopIds(shopId));
    if (!StringUtils.isNullOrEmpty(listChildShop)) {
      strListShop = strListShop + "," + listChildShop;
    }

    StringBuffer sbd = new StringBuffer();
    {
      sbd.append("SELECT DISTINCT PP.promotion_program_code, ");
      sbd.append("                PP.promotion_program_name, ");
      sbd.append("                PP.promotion_program_id, ");
      sbd.append("                Strftime('%d/%m/%Y', PP.from_date) AS FROM_DATE, ");
      sbd.append("                Strftime('%d/%m/%Y', PP.to_date)   AS TO_DATE, ");
      sbd.append("                Trim(PP.description)               AS DESCRIPTION ");
      sbd.append("FROM   promotion_program PP, ");
      sbd.append("       promotion_shop_map PSM ");
      sbd.append("WHERE  1 = 1 ");
      sbd.append("       AND PP.status = 1 ");
      sbd.append("       AND PSM.status = 1 ");
      sbd.append(
          "       AND Ifnull(Date(PSM.to_date) >= Date('NOW', 'LOCALTIME'), 1) ");
      sbd.append("       AND Ifnull(Date(PP.to_date) >= Date('NOW', 'LOCALTIME'), 1) ");
      sbd.append("       AND PSM.promotion_program_id = PP.promotion_program_id ");
      sbd.append("       AND PSM.shop_id IN ( ");
      sbd.append(strListShop + ") ");
    }
    // The count is taken before GROUP BY and ORDER BY are appended, so it counts DISTINCT rows of
    // code, name, id, dates and description, while the page comes from the grouped query. Example:
    // two ids sharing code, name and dates count as 2 but are listed as one row.
    String requestCountItem = " SELECT COUNT(*) AS TOTAL_ROW FROM ("
        + sbd.toString() + ") ";
    sbd.append("GROUP  BY PP.promotion_program_code, ");
    sbd.append("          PP.promotion_program_name, ");
    sbd.append("          PP.from_date, ");
    sbd.append("          PP.to_date ");
    sbd.append("ORDER  BY PP.from_date DESC, CASE WHEN PP.to_date IS NULL THEN 1 ELSE 0 END,");
    sbd.append("          PP.to_date, ");
    sbd.append("          PP.promotion_program_code, ");
    sbd.append("          PP.promotion_program_name ");

    Cursor c = null;
    ArrayList<String> params = new ArrayList<>();
    PagedList result = new PagedList();
    List<PromotionProgram> listValues = new ArrayList<PromotionProgram>();
    // The item list is attached before any query and filled in place, so a result built with
    // check_pggging true still carries the list.
    result.setItems(listValues);
    if (!isGetTotalPage) {
      {
        try {
          c = rawQuery(requestCountItem, params.toArray(new String[params.size()]));
          int count = 0;
          if (c != null) {
            c.moveToFirst();
            count = c.getInt(0);
          }
          result.setTotal(count);
        } catch (Exception e) {
          DebugLog.errorStackTrace("", e);
          throw e;
        } finally {
          try {
            if (c != null) {
              c.close();
              c = null;
            }
          } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
          }
        }
      }
    }

    try {
      c = rawQuery(sbd.toString() + " " + pagingSql,
          params.toArray(new String[params.size()]));
      if (c != null && c.moveToFirst()) {
        do {
          // toProgramWithDates reads FROM_DATE, TO_DATE and DESCRIPTION by the aliases given in
          // the SELECT above.
          PromotionProgram program = toProgramWithDates(c);

          listValues.add(program);

        } while (c.moveToNext());

      }
      result.setItems(listValues);
    } catch (Exception e) {
      DebugLog.errorStackTrace("", e);
      throw e;
    } finally {
      try {
        if (c != null) {
          c.close();
          c = null;
        }
      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }
    }

    return result;
  }
}
