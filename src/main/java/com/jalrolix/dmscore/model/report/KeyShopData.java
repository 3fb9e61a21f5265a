/*
 * Holds per-program key shop rows and a separate total row. Nothing here sums the total from the
 * rows.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class KeyShopData implements Serializable {
    public ArrayList<KeyShopProgramData> items = new ArrayList<>();
    public KeyShopProgramData total = new KeyShopProgramData();
}
