/*
 * Checks getSalesPlan as a lookup of office documents for a shop. With type 0 it returns every
 * active document mapped to the shop that is in force in the period; with type 2 it returns only
 * documents of that type. Five documents are set up: two qualify and three are dropped for a
 * different reason each. The returned rows carry the code, the FROM_DATE reformatted from
 * year-month-day to day/month/year, and the url of a MEDIA_ITEM file when one exists.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.model.report.SalesPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The office documents of a shop (request 320): the active documents mapped to the shop that are
 * in force in the chosen dates, of the chosen type, with the url of their file.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeDocumentListTest {

    /**
     * The status parameter lets a row be inserted as inactive; a null to becomes SQL NULL, with no
     * end.
     */
    private static String document(int id, String code, int type, String from, String to, int status) {
        return "INSERT INTO OFFICE_DOCUMENT (OFFICE_DOCUMENT_ID, DOC_CODE, DOC_NAME, TYPE, FROM_DATE, TO_DATE, STATUS) VALUES ("
                + id + ", '" + code + "', 'Document " + code + "', " + type + ", '" + from + "', "
                + (to == null ? "NULL" : "'" + to + "'") + ", " + status + ")";
    }

    /**
     * Builds an insert for an active mapping of one document to one shop.
     */
    private static String map(int documentId, int shopId) {
        return "INSERT INTO OFFICE_DOC_SHOP_MAP (OFFICE_DOCUMENT_ID, SHOP_ID, STATUS) VALUES (" + documentId
                + ", " + shopId + ", 1)";
    }

    @Test
    public void listsTheShopsDocumentsInForce() throws Exception {
        // CV03's dates end before the period, CV04 has STATUS 0, and CV05 is mapped only to shop
        // 16. This leaves CV01 (type 1, no end) and CV02 (type 2, inside the period).
        TestDatabase.create("3", "15",
                document(1, "CV01", 1, "2024-01-10", null, 1),
                document(2, "CV02", 2, "2024-02-01", "2024-03-01", 1),
                document(3, "CV03", 1, "2023-01-01", "2023-06-30", 1),
                document(4, "CV04", 1, "2024-01-05", null, 0),
                document(5, "CV05", 1, "2024-01-01", null, 1),
                map(1, 15), map(2, 15), map(3, 15), map(4, 15), map(5, 16),
                "INSERT INTO MEDIA_ITEM (OBJECT_ID, OBJECT_TYPE, STATUS, URL) VALUES (1, 6, 1, '/doc/cv01.pdf')");

        // The first argument is the document type, where 0 takes every type. The date strings
        // bound the period, and the last argument matches the shop the documents are mapped to.
        SalesPlan all = SqlUtils.getInstance().getSalesPlan(0, "2024-01-01", "2024-12-31", "", false, "15");
        assertEquals(2, all.getStatus());
        assertEquals(2, all.areas.size());
        assertEquals("CV01", all.areas.get(0).code);
        assertEquals("10/01/2024", all.areas.get(0).fromDate);
        // Only document 1 has a MEDIA_ITEM row, and CV02 still comes back with a null url, so
        // documents without a file are listed too.
        assertEquals("/doc/cv01.pdf", all.areas.get(0).imageUrl);
        assertEquals("CV02", all.areas.get(1).code);
        assertNull(all.areas.get(1).imageUrl);

        // Type 2 narrows the same period and shop down to CV02.
        SalesPlan ofType = SqlUtils.getInstance().getSalesPlan(2, "2024-01-01", "2024-12-31", "", false, "15");
        assertEquals(1, ofType.areas.size());
        assertEquals("CV02", ofType.areas.get(0).code);
    }
}
