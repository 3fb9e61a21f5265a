/*
 * Writes rows of the KS_CUSTOMER table: insertCustomer adds a customer to a KS program cycle, and
 * updateReward and updateStatus change an existing row matched by KS_CUSTOMER_ID. Each public
 * method takes its values from a private builder that copies fields of CustomerInfo into
 * ContentValues, then passes them to the insert and update helpers inherited from BaseDao.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.CustomerInfo;
import com.jalrolix.dmscore.model.report.KsRecord;

import net.sqlcipher.database.SQLiteDatabase;

public class KsCustomerRewardDao extends BaseDao {

    /**
     * ten bang
     */
    public static final String TABLE_NAME = "KS_CUSTOMER";
    public final static String KS_CUSTOMER_ID = "KS_CUSTOMER_ID";
    public final static String KS_ID = "KS_ID";
    /**
     * chu ky id
     */
    public final static String CYCLE_ID = "CYCLE_ID";
    /**
     * nha phan phoi
     */
    public final static String SHOP_ID = "SHOP_ID";
    /**
     * id khach hang
     */
    public final static String CUSTOMER_ID = "CUSTOMER_ID";
    /**
     * tong tien chiet khau
     */
    public final static String AMOUNT_DISCOUNT = "AMOUNT_DISCOUNT";
    /**
     * tien chiet khau vuot
     */
    public final static String OVER_AMOUNT_DISCOUNT = "OVER_AMOUNT_DISCOUNT";
    /**
     * tien trung bay
     */
    public final static String DISPLAY_MONEY = "DISPLAY_MONEY";
    /**
     * ho tro tai chinh
     */
    public final static String SUPPORT_MONEY = "SUPPORT_MONEY";
    /**
     * tien chiet khau le
     */
    public final static String ODD_DISCOUNT = "ODD_DISCOUNT";
    /**
     * tong muc bu cong don
     */
    public final static String ADD_MONEY = "ADD_MONEY";
    /**
     * tong tien muc thuong
     */
    public final static String TOTAL_REWARD_MONEY = "TOTAL_REWARD_MONEY";
    /**
     * tong tien muc thuong da tra
     */
    public final static String TOTAL_REWARD_MONEY_DONE = "TOTAL_REWARD_MONEY_DONE";
    /**
     * trang thai
     */
    public final static String STATUS = "STATUS";
    /**
     * kieu muc thuong
     */
    public final static String REWARD_TYPE = "REWARD_TYPE";
    public final static String CREATE_DATE = "CREATE_DATE";
    public final static String CREATE_USER = "CREATE_USER";
    public final static String UPDATE_DATE = "UPDATE_DATE";
    public final static String UPDATE_USER = "UPDATE_USER";
    public final static String CREATE_USER_ID = "CREATE_USER_ID";

    public KsCustomerRewardDao(SQLiteDatabase mDB) {
        this.tableName = TABLE_NAME;
        // Column list handed to BaseDao, including a SYN_STATE column that none of the builders
        // below set.
        this.columns = new String[]{ADD_MONEY, AMOUNT_DISCOUNT, CREATE_DATE, CREATE_USER, CUSTOMER_ID, CYCLE_ID,
                DISPLAY_MONEY, KS_CUSTOMER_ID, KS_ID, ODD_DISCOUNT, OVER_AMOUNT_DISCOUNT, REWARD_TYPE, SHOP_ID,
                STATUS, SUPPORT_MONEY, TOTAL_REWARD_MONEY, TOTAL_REWARD_MONEY_DONE, UPDATE_DATE, UPDATE_USER, CREATE_USER_ID, "SYN_STATE"};
        this.dropSql = this.dropSql + this.tableName + ";";
        this.truncateSql = this.truncateSql + this.tableName + ";";
        this.database = mDB;
    }


    @Override
    protected long delete(BaseEntity row) {
        return 0;
    }

    @Override
    protected long update(BaseEntity row) {
        return 0;
    }

    /**
     * Reads from record.customer, which must be non-null. Only ids, status and creation audit
     * columns are written; the money columns are not set here.
     */
    private ContentValues buildInsertValues(KsRecord record) {
        ContentValues value = new ContentValues();
        CustomerInfo obj = record.customer;
        value.put(KS_CUSTOMER_ID, obj.ksCustomerId);
        value.put(KS_ID, obj.ksId);
        value.put(CYCLE_ID, obj.cycleId);
        value.put(SHOP_ID, obj.shopId);
        value.put(CUSTOMER_ID, obj.customerId);
        //mac dinh cho status la 2
        value.put(STATUS, 2);
        value.put(CREATE_USER_ID, obj.createUserId);
        value.put(CREATE_DATE, obj.createDate);
        value.put(CREATE_USER, obj.createUser);
        return value;
    }

    /**
     * Writes only the total reward amount already paid plus the update audit columns; the other
     * money columns keep their stored values.
     */
    private ContentValues buildRewardValues(CustomerInfo obj) {
        ContentValues value = new ContentValues();
        value.put(TOTAL_REWARD_MONEY_DONE, obj.totalRewardMoneyDone);
        value.put(UPDATE_DATE, obj.updateDate);
        value.put(UPDATE_USER, obj.updateUser);
        return value;
    }

    /**
     * Writes the customer's current status together with the update audit columns, reading from
     * record.customer, which must be non-null.
     */
    private ContentValues buildStatusValues(KsRecord record) {
        ContentValues value = new ContentValues();
        CustomerInfo obj = record.customer;

        value.put(STATUS, obj.status);
        value.put(UPDATE_DATE, obj.updateDate);
        value.put(UPDATE_USER, obj.updateUser);

        return value;
    }

    /**
     * Them KH vao bang KS_CUSTOMER
     *
     * @param row
     * @return: long
     */
    public long insertCustomer(KsRecord row) {
        // Returns whatever BaseDao's insert returns for these values.
        return insert(null, buildInsertValues(row));
    }

    /**
     * Cap nhat tien muc thuong da tra cho KH
     *
     * @param row
     * @return: long
     */
    public long updateReward(CustomerInfo row) {
        // Unlike the other two methods this takes the CustomerInfo directly; its ksCustomerId
        // picks the row to update.
        return update(buildRewardValues(row),
                KS_CUSTOMER_ID + " = ?", new String[]{row.ksCustomerId + ""});
    }

    /**
     * Update trang thai KH
     *
     * @param row
     * @return: long
     */
    public long updateStatus(KsRecord row) {
        // The row is matched on the customer's ksCustomerId, which is turned into a string for the
        // bound argument.
        return update(buildStatusValues(row),
                KS_CUSTOMER_ID + " = ?", new String[]{row.customer.ksCustomerId + ""});
    }

    @Override
    protected long insert(BaseEntity row) {
        return 0;
    }
}
