/*
 * Maps one PROMOTION_NEWCUS_CONFIG row, which links a config id and a promotion program id to
 * category, sub-category and brand id lists kept as plain strings.
 */
package com.jalrolix.dmscore.training.entity;

import android.database.Cursor;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.BaseEntity.TableName;
import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

public class PromotionNewCusConfig extends BaseEntity implements Serializable {
	public long configId = 0;
	public long programId = 0;
	public String catIds = "";
	public String subCatIds = "";
	public String brandIds = "";

	/**
	 * Ties the entity to TableName.PROMOTION_NEWCUS_CONFIG through the BaseEntity constructor.
	 */
	public PromotionNewCusConfig() {
		super(TableName.PROMOTION_NEWCUS_CONFIG);
	}

	/**
	 * Overwrites every field from the current cursor row; the id lists are stored as read, without
	 * splitting.
	 */
	public void loadFromCursor(Cursor c) {
		configId = CursorUtils.getLong(c, "PROMOTION_NEWCUS_CONFIG_ID");
		programId = CursorUtils.getLong(c, "PROMOTION_PROGRAM_ID");
		catIds = CursorUtils.getString(c, "CAT_IDS");
		subCatIds = CursorUtils.getString(c, "SUBCAT_IDS");
		brandIds = CursorUtils.getString(c, "BRAND_IDS");
	}
}
