package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

/**
 * Gioi thieu : San pham trong db
 * 
 */
public class Product extends BaseEntity {

	/**
	 * Shown as the stock text when the cursor has no available quantity column.
	 */
	public static final String EMPTY_RATIO = "0/0";
	public int productId;
	public String productName; //Ten san pham
	public int unusedInt;
	public String uom1; // Don vi tinh 1
	public String uom2; // Don vi tinh 2
	public int convFact; // He so quy doi
	public String categoryCode; // Ma nganh hang
	public String categoryName; // Ten nganh hang
	public String subCategoryCode; // ma nganh hang
	public String brand; // Nhan hang
	public String model; // Model
	public String size; // Kich co
	public float rate;
	public String color; // Mau sac
	public String unitName; // Ten don vi
	public String specification; // Dieu khoan
	public float weight;
	public float volume;
	public float length;// Chieu dai
	public String material;// Chat lieu
	public int sortOrder; // Thu tu
	public String productCode; // Ma san pham
	public String barcode; // ma vach
	public String origin; // xuat xu
	public String warranty; // bao hanh
	public String keywords; // tu khoa
	public double price; // gia ban le
	public double packagePrice; // gia dong goi
	public String quantityText; // Ton kho
	public int availableQuantity;
	public boolean hasPromotion;
	public boolean isTt;
	public boolean isExactMultiple;
	public int image;
	public int video;
	public int stock;

	public Product() {
		super(TableName.PRODUCT);
	}

	/**
	 * Fills the product from a row. Columns read by name must exist in the query; stock is the one
	 * column checked first.
	 */
	public void loadFromCursor(Cursor c) {
		productId = CursorUtils.getInt(c,"PRODUCT_ID");
		productCode = CursorUtils.getString(c,"PRODUCT_CODE");
		productName = CursorUtils.getString(c,"PRODUCT_NAME");

		uom1 = CursorUtils.getString(c,"UOM1");
		uom2 = CursorUtils.getString(c,"UOM2");

		categoryCode = CursorUtils.getString(c,"CATEGORY_CODE");
		subCategoryCode = CursorUtils.getString(c,"SUB_CATEGORY_CODE");

		price = CursorUtils.getDouble(c,"PRICE");
		packagePrice = CursorUtils.getDouble(c,"PACKAGE_PRICE");
		convFact = CursorUtils.getInt(c,"CONVFACT");
		// A zero or negative factor is forced to 1, so the modulo and quantity format below never
		// divide by zero.
		if (convFact <= 0) {
			convFact = 1;
		}
		int tonKho = 0;
		// tinh ton kho
		if (c.getColumnIndex("AVAILABLE_QUANTITY") >= 0) {
			availableQuantity = CursorUtils.getInt(c,"AVAILABLE_QUANTITY");
			tonKho = availableQuantity;
			// Remainder of stock over the conversion factor; for example 25 units with factor 12
			// leaves 1, while 24 leaves 0 and marks an exact multiple.
			int ton = tonKho % convFact;
			quantityText = StringUtils.formatQuantity(tonKho, convFact);
			if (ton == 0) {
				isExactMultiple = true;
			}
		} else {
			availableQuantity = 0;
			quantityText = EMPTY_RATIO;
		}

		isTt = CursorUtils.getInt(c,"TT") == 1;
		hasPromotion = CursorUtils.getInt(c,"HAS_PROMOTION") == 1;
		image = CursorUtils.getInt(c,"IMAGE");
		video = CursorUtils.getInt(c,"VIDEO");
	}

	/**
	 * Lighter load for lists: no price, stock or flags are read, but the same conversion factor
	 * guard applies.
	 */
	public void loadSummary(Cursor c) {
		productCode = CursorUtils.getString(c,"PRODUCT_CODE");
		productName = CursorUtils.getString(c,"PRODUCT_NAME");
		convFact = CursorUtils.getInt(c,"CONVFACT");
		if (convFact <= 0) {
			convFact = 1;
		}
		categoryCode = CursorUtils.getString(c,"CATEGORY_CODE");
		categoryName = CursorUtils.getString(c,"CATEGORY_NAME");
		uom1 = CursorUtils.getString(c,"UOM1");
		uom2 = CursorUtils.getString(c,"UOM2");
	}
}
