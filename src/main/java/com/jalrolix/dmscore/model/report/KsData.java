/*
 * Holds an id, code and name read from KS_ID, KS_CODE and NAME, plus a customer record and its
 * product reward rows, which it turns into one ParamList. buildRequest puts the customer
 * insert-or-update request first, then one update request per item in list order. loadFromCursor
 * fills only the three identity fields.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.model.CustomerInfo;
import com.jalrolix.dmscore.model.KsCusProductRewardDto;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class KsData implements Serializable {
    private static final long serialVersionUID = -6164913533559070628L;
    public long ksId;
    public String ksCode;
    public String ksName;
    public CustomerInfo ksInfo;
    public ArrayList<KsCusProductRewardDto> ksItems;

    /**
     * Both members start non-null, so buildRequest can run on a fresh instance.
     */
    public KsData() {
        ksInfo = new CustomerInfo();
        ksItems = new ArrayList<KsCusProductRewardDto>();
    }

    public ParamList buildRequest() {
        ParamList pList = new ParamList();
        pList.add(ksInfo.buildInsertOrUpdateRequest());

        for (KsCusProductRewardDto info: ksItems) {
            pList.add(info.buildUpdateRequest());
        }
        return pList;
    }

    public void loadFromCursor(Cursor c) {
        ksCode = CursorUtils.getString(c, "KS_CODE");
        ksName = CursorUtils.getString(c, "NAME");
        ksId = CursorUtils.getLong(c, "KS_ID");
    }
}
