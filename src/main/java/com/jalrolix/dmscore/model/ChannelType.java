/*
 * Maps one channel type row: the constructor binds the entity to the channel type table, and
 * fillFromCursor copies code, name and id from the cursor's current row, never touching the
 * reserved ints.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

public class ChannelType extends BaseEntity {

    public int channelTypeId;
	public String channelTypeCode, channelTypeName;
	public int reservedIntA, reservedIntB, reservedIntC, reservedIntD, reservedIntE;

    public ChannelType() {
        super(TableName.CHANNEL_TYPE_TABLE);
    }

	public void fillFromCursor(Cursor c) {
		channelTypeCode = CursorUtils.getString(c, "CHANNEL_TYPE_CODE");
		channelTypeName = CursorUtils.getString(c, "CHANNEL_TYPE_NAME");
        channelTypeId = CursorUtils.getInt(c, "CHANNEL_TYPE_ID");
	}
}
