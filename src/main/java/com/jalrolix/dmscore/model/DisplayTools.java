package com.jalrolix.dmscore.model;

/**
 * Display tool row, tied to the display tools table through the base constructor.
 */
public class DisplayTools extends BaseEntity {
	public int displayToolId;
	public String toolCode; // Ma cong cu trung bay
	public String title; // Tieu de cong cu trung bay
	public String content; // Noi dung
	public String link;
	public String imageUrl; // Duong dan anh
	public int width;
	public int height;
	public int sortOrder;
	public String note;
	public long updatedTime;
	public int shopId;

	public DisplayTools() {
		super(TableName.DISPLAY_TOOLS_TABLE);
	}
}
