package com.jalrolix.dmscore.model;

import java.util.ArrayList;

/**
 * Holds a list of records together with a count. The code does not tie count to items.size(), so
 * the two may differ, for example when count is a total across pages.
 */
public class ItemListRecord extends BaseEntity {
	// so luong ban ghi
	public int count;
	// danh sach ban ghi
	public ArrayList<DataRecord> items = new ArrayList<DataRecord>();
}
