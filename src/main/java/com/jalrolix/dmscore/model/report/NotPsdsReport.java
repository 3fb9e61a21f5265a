/*
 * Holds two lists of the same row type, shops and items, both starting empty; each row keeps every
 * value, counts included, as text.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotPsdsReport implements Serializable {
    public ArrayList<NotPsdsReportItem> shops = new ArrayList<>();
    public ArrayList<NotPsdsReportItem> items = new ArrayList<>();

    /**
     * Serves both lists, so a row may fill only some of its fields: shop, staff, distributor and
     * supervisor names, a row number, customer counts, or a plain id, code and name.
     */
    public static class NotPsdsReportItem implements Serializable {
        public String shopName;
        public String shopCode;
        public String shopId;
        public String staffName;
        public String nppName;
        public String supervisorName;
        public String stt;
        public String customerCount;
        public String psdsCount;
        public String nonPsdsCount;
        public String id;
        public String code;
        public String name;
    }
}
