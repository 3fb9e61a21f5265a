/*
 * Serializable entity record with status, record, type and parent ids, and with code, name,
 * description and create and update date strings. It also declares twenty-four int constants
 * TYPE_1 to TYPE_24, each equal to its own suffix. Nothing in this class links those constants to
 * typeId or checks them against it.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class DataRecord2 extends BaseEntity implements Serializable {

	/**
	 * Public and fixed at 1; changing it stops earlier serialized instances from deserializing
	 * into this class.
	 */
	public static final long serialVersionUID = 1L;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;
	public static final int TYPE_9 = 9;
	public static final int TYPE_10 = 10;
	public static final int TYPE_11 = 11;
	public static final int TYPE_12 = 12;
	public static final int TYPE_13 = 13;
	public static final int TYPE_14 = 14;
	public static final int TYPE_15 = 15;
	public static final int TYPE_16 = 16;
	public static final int TYPE_17 = 17;
	public static final int TYPE_18 = 18;
	public static final int TYPE_19 = 19;
	public static final int TYPE_20 = 20;
	public static final int TYPE_21 = 21;
	public static final int TYPE_22 = 22;
	public static final int TYPE_23 = 23;
	public static final int TYPE_24 = 24;
	public int statusId;
	public int recordId;
	public String code;
	public String name;
	public int typeId;
	public int parentId;
	public String description;
	public String createDate;
	public String updateDate;
}
