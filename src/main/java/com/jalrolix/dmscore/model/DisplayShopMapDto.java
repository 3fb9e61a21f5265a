/*
 * Carries a display programme to shop link as plain fields: ids, status, validity dates and audit
 * data, with no behaviour of its own.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DisplayShopMapDto extends BaseEntity {
    public int displayProgramId;
    public String displayProgramCode;
    public int shopId;
    public int status;
    public int displayShopMapId;
    public String createDate;
    public String createUser;
    public String updateDate;
    public String updateUser;
    public String fromDate;
    public String toDate;
}
