/*
 * Holds one KS_CUSTOMER row for a customer in a reward programme and turns it into SQL requests
 * for the local database layer. Callers fill the public fields, or load the reward totals with
 * readFromCursor, then call one of the two builders. buildInsertOrUpdateRequest writes the
 * identity, status and audit columns. buildRewardUpdateRequest writes only the paid-out total and
 * the update stamps. Both builders key their WHERE clause on ksCustomerId, so that field must be
 * set before either is called.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.kirin.R;

public class CustomerInfo extends BaseEntity {
    private static final long serialVersionUID = 1827840296275094130L;
    public static final int STATUS_NONE = -1;

    public long ksCustomerId;
    public long ksId;
    public long cycleId;
    public long shopId;
    public long customerId;

    public double unused;

    public double unused2;

    public double unused3;

    public double unused4;

    public double unused5;

    public double unused6;

    public double totalRewardMoney;

    public double totalRewardMoneyDone;

    public int status;

    public long createUserId;

    public String createDate;

    public String createUser;

    public String updateDate;

    public String updateUser;

    public int unused7;

    /**
     * Numeric STATUS codes. The default status of 0 is the same value as STATUS_NOT_YET_REGISTER,
     * so a freshly built instance writes that status unless the caller changes it.
     */
    public static final int STATUS_NOT_YET_REGISTER = 0;

    public static final int STATUS_HAS_APPROVED = 1;

    public static final int STATUS_NOT_YET_APPROVE = 2;

    public static final int STATUS_REFUSE = 3;

    /**
     * These labels are looked up once, when the class is first loaded. They keep the text of the
     * resources as it was at that moment.
     */
    public static final String TEXT_STATUS_NOT_YET_REGISTER = StringUtils.getString(R.string.TEXT_STATUS_NOT_YET_REGISTER);

    public static final String TEXT_PROBLEM_HAS_APPROVED = StringUtils.getString(R.string.TEXT_PROBLEM_HAS_APPROVED);

    public static final String TEXT_NOT_YET_APPROVE = StringUtils.getString(R.string.TEXT_NOT_YET_APPROVE);

    public static final String TEXT_REFUSE = StringUtils.getString(R.string.TEXT_REFUSE);

    public CustomerInfo() {
    }

    public static final int STATUS_OTHER_5 = 5;

    public static final int STATUS_OTHER_4 = 4;

    public static final int REWARD_LEVEL_2 = 2;

    public static final int REWARD_LEVEL_3 = 3;

    public static final int REWARD_LEVEL_4 = 4;

    @Override
    public Object clone() {
        // Copies field by field into a new instance rather than calling super.clone. A field added
        // to this class is dropped from the copy unless a line is added here. The String fields
        // are shared by reference, which is harmless because Strings are immutable.
        CustomerInfo customerInfo = new CustomerInfo();
        customerInfo.ksId = ksId;
        customerInfo.ksCustomerId = ksCustomerId;
        customerInfo.cycleId = cycleId;
        customerInfo.shopId = shopId;
        customerInfo.customerId = customerId;

        customerInfo.unused = unused;

        customerInfo.unused2 = unused2;

        customerInfo.unused3 = unused3;

        customerInfo.unused4 = unused4;

        customerInfo.unused5 = unused5;

        customerInfo.unused6 = unused6;

        customerInfo.totalRewardMoney = totalRewardMoney;

        customerInfo.totalRewardMoneyDone = totalRewardMoneyDone;

        customerInfo.status = status;

        customerInfo.createDate = createDate;

        customerInfo.createUser = createUser;

        customerInfo.updateDate = updateDate;

        customerInfo.updateUser = updateUser;

        customerInfo.unused7 = unused7;

        customerInfo.createUserId = createUserId;
        return customerInfo;
    }

    /**
     * Builds an INSERTORUPDATE request on KS_CUSTOMER. KS_CUSTOMER_ID and STATUS are always sent.
     * The ids are sent only when they are above zero, and the audit strings only when they are
     * non-empty, so an unset value never overwrites a stored one. For example, with shopId 12 and
     * cycleId 0, SHOP_ID is in the column list and CYCLE_ID is not. The reward totals are never
     * written here.
     */
    public SqlRequest buildInsertOrUpdateRequest() {
        SqlRequest sqlRequest = new SqlRequest();
        try {
            sqlRequest.put("type", ActionType.INSERTORUPDATE);
            sqlRequest.put("tableName", "KS_CUSTOMER");
            ParamList listParam = new ParamList();
            listParam.add(
                    DialogUtils.createParam("KS_CUSTOMER_ID", ksCustomerId, null));
            if (ksId > 0) {
                listParam.add(
                        DialogUtils.createParam("KS_ID", ksId, null));
            }
            if (cycleId > 0) {
                listParam.add(
                        DialogUtils.createParam("CYCLE_ID", cycleId, null));
            }
            if (shopId > 0) {
                listParam
                        .add(DialogUtils.createParam("SHOP_ID", shopId, null));
            }

            if (customerId > 0) {
                listParam.add(
                        DialogUtils.createParam("CUSTOMER_ID", customerId, null));
            }

            listParam.add(DialogUtils.createParam("STATUS", status, null));

            if (createUserId > 0) {
                listParam.add(DialogUtils.createParam("CREATE_USER_ID", createUserId, null));
            }
            if (!StringUtils.isEmpty(createDate)) {
                listParam.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
            }
            if (!StringUtils.isEmpty(createUser)) {
                listParam.add(DialogUtils.createParam("CREATE_USER", createUser, null));
            }
            if (!StringUtils.isEmpty(updateDate)) {
                listParam.add(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
            }
            if (!StringUtils.isEmpty(updateUser)) {
                listParam.add(DialogUtils.createParam("UPDATE_USER", updateUser, null));
            }

            sqlRequest.put("listParam", listParam);
            ParamList listWhereParam = new ParamList();
            listWhereParam.add(DialogUtils.createParam("KS_CUSTOMER_ID",
                    ksCustomerId, null));
            sqlRequest.put("listWhereParam", listWhereParam);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return sqlRequest;
    }

    /**
     * Builds an UPDATE that changes only TOTAL_REWARD_MONEY_DONE plus the update stamps, for the
     * row matching ksCustomerId. totalRewardMoney is not written, so the target total stays as
     * stored.
     */
    public SqlRequest buildRewardUpdateRequest() {
        SqlRequest sqlRequest = new SqlRequest();
        try {
            sqlRequest.put("type", ActionType.UPDATE);
            sqlRequest.put("tableName", "KS_CUSTOMER");
            ParamList listParam = new ParamList();
            listParam.add(
                    DialogUtils.createParam("KS_CUSTOMER_ID", ksCustomerId, null));

            if (!StringUtils.isEmpty(updateDate)) {
                listParam.add(
                        DialogUtils.createParam("UPDATE_DATE", updateDate, null));
            }
            if (!StringUtils.isEmpty(updateUser)) {
                listParam.add(
                        DialogUtils.createParam("UPDATE_USER", updateUser, null));
            }
            listParam.add(
                    DialogUtils.createParam("TOTAL_REWARD_MONEY_DONE", totalRewardMoneyDone, null));

            sqlRequest.put("listParam", listParam);
            ParamList listWhereParam = new ParamList();
            listWhereParam.add(DialogUtils.createParam("KS_CUSTOMER_ID",
                    ksCustomerId, null));
            sqlRequest.put("listWhereParam", listWhereParam);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return sqlRequest;
    }

    /**
     * Reads only the id and the two reward totals. Every other field keeps whatever value it had
     * before, so a caller needing status or audit data must set it separately.
     */
    public void readFromCursor(final Cursor c) {
        this.ksCustomerId = CursorUtils.getLong(c, "KS_CUSTOMER_ID");
        this.totalRewardMoney = CursorUtils.getDouble(c, "TOTAL_REWARD_MONEY");
        this.totalRewardMoneyDone = CursorUtils.getDouble(c, "TOTAL_REWARD_MONEY_DONE");
    }

}
