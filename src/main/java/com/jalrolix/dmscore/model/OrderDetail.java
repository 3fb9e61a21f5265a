/*
 * OrderDetail holds one sale or customer-PO order line: the product, its quantity in retail and
 * package units, its prices and their tolerance bounds, its discount and amount, its promotion
 * program data, and many fields that the order and promotion screens set and read. Each builder
 * reads the public fields at call time and packs them into a SqlRequest map with a "type", a
 * "tableName" and a ParamList of column params made by DialogUtils.createParam. Insert requests
 * target SALE_ORDER_DETAIL or PO_CUSTOMER_DETAIL, with or without UPDATE_DATE. Delete requests
 * match rows by order id and truncated order date. Amount and discount change through set, add and
 * reduce methods and are read rounded through the promotion rounding setting in GlobalInfo.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

/**
 * All fields are public, and no builder recomputes anything, so a caller must bring derived values
 * such as quantity and amount up to date before building a request.
 */
public class OrderDetail extends BaseEntity {
	
	private static final long serialVersionUID = -3990068159928498253L;

	/**
	 * Written as SALE_ORDER_DETAIL_ID by the two sale-order builders; the PO_CUSTOMER_DETAIL
	 * builders write poCustomerDetailId in its place.
	 */
	public long saleOrderDetailId;
	
	/**
	 * A value of zero or below makes every insert builder write PRODUCT_ID with SqlFunction.NULL
	 * instead of the number.
	 */
	public int productId;
	
	/**
	 * Total count in retail units, derived by recalculateQuantity; the builders write it as
	 * stored, so it must be recalculated after quantityRetail, quantityPackage or convFact change.
	 */
	public double quantity;
	
	public long quantityRetail;
	
	public long quantityPackage;
	
	/**
	 * Read rounded through getRoundedDiscountAmount. The builders write this value unrounded.
	 */
	public double discountAmount; 
	
	/**
	 * Written as DISCOUNT_PERCENT only when above zero, so a zero or negative percent leaves the
	 * column out of the insert.
	 */
	public double discountPercent;

	/**
	 * Only the value 1 switches on the promotion columns in the free-item blocks of the builders;
	 * any other value writes just IS_FREE_ITEM.
	 */
	public int isFreeItem;
	
	/**
	 * Like discountAmount. The builders write the unrounded value to AMOUNT.
	 */
	public double amount;
	
	public double estimatedCost;
	
	public long saleOrderId;
	
	public double price;
	
	/**
	 * Written as PRICE_ID only when above zero.
	 */
	public long priceId;
	
	public double packagePrice;
	
	/**
	 * Passed as ORDER_DATE text exactly as stored; no builder formats or checks it.
	 */
	public String orderDate;	
	
	public long lastSyncTime;
	
	public String createDate;
	
	public String updateDate;
	/*PROGRAM_CODE*/
	public String programCode;
	public String programCodeAlt;
	public long programId;
	public double maxAmountFree;
	/*PROGRAM_TYPE*/
	public int programType = -1;
	/*PROMOTION_ORDER_NUMBER*/
	public int promotionOrderNumber;
	/*MAX_QUANTITY_FREE*/
	public int maxQuantityFree;
	/*PROGRAME_TYPE_CODE*/
	public String programTypeCode;
	/*PRODUCT_GROUP_ID*/
	public long productGroupId;
	/*GROUP_LEVEL_ID*/
	public long groupLevelId;
	/*PAYING_ORDER*/
	public int payingOrder;
	
	public String remark;
	
	// userName
	public String createUser;
	
	public String updateUser;
	
	// shopId
	public int shopId;
	
	// staffId
	public int staffId;
	
	//Thue
	public double vat;
	
	//Gia khong VAT
	public double priceNotVat;
	
	//Gia goi khong VAT
	public double packagePriceNotVat;
	
	//category of product
	public int catId;
	
	public double totalWeight;
	
	public int unitRatio;
	
	// number of retail units in one package
	public int convFact = 1;
	
	public ArrayList<LinePromotion> freeItems;
	
	public int sortOrder;
	
	public ArrayList<LinePromotion> subItems;
	
	public boolean isPromotionItem;
	
	/**
	 * Starts at 1 rather than 0, the usual default for a ratio read before it is set.
	 */
	public double unitRatioDefault = 1;
	
	public String unitCode;
	
	public double volume;
	
	public double baseValue;
	
	public long extraId;
	
	public long extraCode;
	
	public long poCustomerDetailId;
	
	public long poCustomerId;
	
	public double totalDiscount;
	
	public long createdTime;
	
	/**
	 * Reference retail price for both bounds in isPriceWithinTolerance; no separate upper-limit
	 * field is read there.
	 */
	public double priceLowerLimit;
	
	/**
	 * Reference package price for both bounds in isPackagePriceWithinTolerance.
	 */
	public double packagePriceLimit;

	public String programeTypeCode;
	
	/*KHAI BAO CAC THAM SO CHO VIEC VALIDATE GIA*/
	public double priceUpperTolerance;
	
	public double priceLowerTolerance;
	
	public double packagePriceUpperTolerance;
	
	public double packagePriceLowerTolerance;
	
	public boolean hasChanged = false;
	
	public boolean isDeleted = false;
	
	public boolean isSelected = false;

	// set and read by the order screens
	public String deliveryDate;
	public String promoName;
	public String promoLabel;
	public String promotionCodes;
	public String quantityText;
	public String unitName;
	public int orderUnitId;
	public int priority;
	public long remainQuantity;
	public boolean isNew;
	// quantity asked for on the line, before stock and promotion limits cut it
	public int requestedQuantity;
	public boolean hasLotInfo;
	// quantity of a returned line before it is made negative
	public double stockQuantity;
	// rate of a program's discount on each line's amount (amount * rate)
	public double discountRate;
	// limits of the line's promotion and whether they are reached
	public long quantityLimit;
	public long amountLimit;
	public boolean quantityReached;
	public boolean amountReached;
	// free (isFree) or manual promotion amount typed on the line
	public boolean isFree;
	public boolean isManual;
	public double freeQty;
	public double manualQty;
	
	/**
	 * Passes SALE_ORDER_DETAIL as the entity's table, matching the table written by
	 * toInsertRequest.
	 */
	public OrderDetail(){
		super(TableName.SALE_ORDER_DETAIL);
	}

	/** The SALE_ORDER_DETAIL insert row of the line (buildSaleOrderDetailInsertRequest). */
	@Override
	public SqlRequest toInsertRequest() {
		// Because it delegates to the builder without UPDATE_DATE, inserts made through BaseEntity
		// never write that column.
		return buildSaleOrderDetailInsertRequest();
	}

	/**
	 * Builds header-level SALES_ORDER insert text with an id from SALES_ORDER_SEQ.nextval and
	 * sysdate for both dates; the eight ? marks bind, in order, SHOP_ID, ORDER_NUMBER,
	 * CUSTOMER_ID, STAFF_ID, DELIVERY_ID, AMOUNT, TOTAL and CREATE_USER. No field of this line is
	 * read.
	 */
	public String getInsertSql(){
		StringBuffer sql = new StringBuffer();
		sql.append("insert into ");
		sql.append("SALES_ORDER");
		sql.append(" (");

		sql.append("SALE_ORDER_ID");
		sql.append(",");
		sql.append("SHOP_ID");
		sql.append(", ");
		sql.append("ORDER_NUMBER");
		sql.append(", ");
		sql.append("ORDER_DATE");
		sql.append(", ");
		sql.append("CUSTOMER_ID");
		sql.append(", ");
		sql.append("STAFF_ID");
		sql.append(",");	
		sql.append("DELIVERY_ID");
		sql.append(", ");
		sql.append("AMOUNT");
		sql.append(", ");
		sql.append("TOTAL");
		sql.append(", ");
		sql.append("CREATE_USER");
		sql.append(", ");
		sql.append("CREATE_DATE");
		sql.append(") values (");
		sql.append("SALES_ORDER_SEQ.nextval");

		sql.append(",?");
		sql.append(",?");
		// Fourth value, filling ORDER_DATE, so ORDER_DATE is set by the database clock and takes
		// no bind parameter.
		sql.append(",sysdate");		
		sql.append(",?");	
		sql.append(",?");
		sql.append(",?");
		
		sql.append(",?");	
		sql.append(",?");	
		sql.append(",?");
		
		sql.append(",sysdate"); 

		sql.append(")");

		return sql.toString();
	}
	
	/**
	 * Both bounds are measured from priceLowerLimit. Example: limit 100, lower tolerance 5 and
	 * upper tolerance 10 accept prices from 95 to 110, so 94 and 111 fail. A negative tolerance
	 * skips that side, so -1 for both accepts any price.
	 */
	public boolean isPriceWithinTolerance() {
		boolean bPriceUpperTolerance = false;
		// Lower-side check, held in the flag named bPriceUpperTolerance; it passes when price is
		// at least the limit minus the lower tolerance.
		if (0 <= this.priceLowerTolerance) {
			if (this.price >= (this.priceLowerLimit - this.priceLowerTolerance))
				bPriceUpperTolerance = true;
		} else 
			bPriceUpperTolerance = true;
		
		boolean bPriceLowerTolerance = false;
		// Upper-side check, held in bPriceLowerTolerance; it passes when price is at most the
		// limit plus the upper tolerance.
		if (0 <= this.priceUpperTolerance) {
			if (this.price <= (this.priceLowerLimit + this.priceUpperTolerance))
				bPriceLowerTolerance = true;
		} else 
			bPriceLowerTolerance = true;
		return (bPriceUpperTolerance && bPriceLowerTolerance);
	}
	
	/**
	 * Same two-sided test as isPriceWithinTolerance, applied to packagePrice around
	 * packagePriceLimit with the package tolerances; a negative tolerance skips its side.
	 */
	public boolean isPackagePriceWithinTolerance() {
		boolean bPriceUpperTolerance = false;
		if (0 <= this.packagePriceLowerTolerance) {
			if (this.packagePrice >= (this.packagePriceLimit - this.packagePriceLowerTolerance))
				bPriceUpperTolerance = true;
		} else 
			bPriceUpperTolerance = true;
		
		boolean bPriceLowerTolerance = false;
		if (0 <= this.packagePriceUpperTolerance) {
			if (this.packagePrice <= (this.packagePriceLimit + this.packagePriceUpperTolerance))
				bPriceLowerTolerance = true;
		} else 
			bPriceLowerTolerance = true;
		return (bPriceUpperTolerance && bPriceLowerTolerance);
	}

	/**
	 * Example: 3 retail units and 2 packages with convFact 12 give 3 + 2 * 12 = 27. The long
	 * product is widened to double on assignment.
	 */
	public void recalculateQuantity() {
		quantity = quantityRetail + quantityPackage*convFact;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}
	
	/**
	 * No lower clamp, so taking away more than the current amount leaves a negative value;
	 * reduceDiscountAmount behaves the same way.
	 */
	public void reduceAmount(double amount) {
		this.amount -= amount;
	}
	
	public void reduceDiscountAmount(double amount) {
		this.discountAmount -= amount;
	}
	
	public void addAmount(double amount) {
		this.amount += amount;
	}
	
	public void addDiscountAmount(double amount) {
		this.discountAmount += amount;
	}
	
	public double getRoundedAmount() {
		// Rounds on each call with the current GlobalInfo setting, so the stored amount keeps full
		// precision and a change of setting applies to the next read.
		return StringUtils.round(amount,GlobalInfo.getInstance().getSysNumRoundingPromotion());
	}
	
	public double getRoundedDiscountAmount() {
		return StringUtils.round(discountAmount,GlobalInfo.getInstance().getSysNumRoundingPromotion());
	}
	
	/**
	 * Returns a two-element list whose first element has the same column and value layout as
	 * getInsertSql, with the same eight bind parameters in the same order.
	 */
	public ArrayList<String> getSqlStatements (){
		ArrayList<String> statements = new ArrayList<String>();
		StringBuffer insertStatement = new StringBuffer();
				
		insertStatement.append("insert into ").append("SALES_ORDER").append(" (");
		
		insertStatement.append("SALE_ORDER_ID").append(",");
		insertStatement.append("SHOP_ID").append(", ");
		insertStatement.append("ORDER_NUMBER").append(", ");
		insertStatement.append("ORDER_DATE").append(", ");
		insertStatement.append("CUSTOMER_ID").append(", ");
		insertStatement.append("STAFF_ID").append(",");
		insertStatement.append("DELIVERY_ID").append(", ");
		insertStatement.append("AMOUNT").append(", ");
		insertStatement.append("TOTAL").append(", ");
		insertStatement.append("CREATE_USER").append(", ");
		insertStatement.append("CREATE_DATE");

		insertStatement.append(") values (");
		insertStatement.append("SALES_ORDER_SEQ.nextval").append(",");//SALE_ORDER_ID

		insertStatement.append("?").append(",");//SHOP_ID
		insertStatement.append("?").append(",");// ORDER_NUMBER
		insertStatement.append("sysdate").append(",");//ORDER_DATE
		insertStatement.append("?").append(",");//CUSTOMER_ID
		insertStatement.append("?").append(",");//STAFF_ID
		insertStatement.append("?").append(",");//DELIVERY_ID
		insertStatement.append("?").append(",");//AMOUNT
		insertStatement.append("?").append(",");//TOTAL
		insertStatement.append("?").append(",");//CREATE_USER
		
		insertStatement.append("sysdate");//CREATE_DATE

		insertStatement.append(")");
		
		// The insert text is stored first, so callers find it at index 0.
		statements.add(insertStatement.toString());
		
		StringBuffer updateStatement = new StringBuffer();
		statements.add(updateStatement.toString());
		
		return statements;
	}

	/**
	 * Uses the per-unit and per-package prices, not quantity, discount or amount. Example: 3
	 * retail at 10 and 2 packages at 100 give 30 + 200 = 230.
	 */
	public double calcTotal() {
		return quantityRetail * price + quantityPackage * packagePrice;
	}
	
	/**
	 * Builds a PO_CUSTOMER_DETAIL insert whose column set matches
	 * buildSaleOrderDetailInsertRequest, with PO_CUSTOMER_DETAIL_ID and PO_CUSTOMER_ID written in
	 * place of the sale-order ids. Optional columns are added only when positive or non-empty, so
	 * a column that is left out keeps whatever value the table gives it on insert.
	 */
	public SqlRequest buildPoCustomerInsertRequest(){
		SqlRequest request = new SqlRequest();		
		try{
			request.put("type", BaseEntity.ActionType.INSERT);
			request.put("tableName", "PO_CUSTOMER_DETAIL");
			ParamList paramList = new ParamList();
			SqlRequest param = DialogUtils.createParam("PO_CUSTOMER_DETAIL_ID", poCustomerDetailId, null);
			paramList.add(param);
			// A line with no product id still writes PRODUCT_ID, passing SqlFunction.NULL with an
			// empty value so the column is set through the function rather than to zero.
			if(productId > 0){
				param = DialogUtils.createParam("PRODUCT_ID", productId, null);
				paramList.add(param);		
			}else{
				param = DialogUtils.createParam("PRODUCT_ID", "", SqlFunction.NULL.toString());
				paramList.add(param);
			}
			param = DialogUtils.createParam("QUANTITY", quantity, null);
			paramList.add(param);
			param = DialogUtils.createParam("QUANTITY_RETAIL", quantityRetail, null);
			paramList.add(param);	
			param = DialogUtils.createParam("QUANTITY_PACKAGE", quantityPackage, null);
			paramList.add(param);
			if(discountPercent > 0){
				param = DialogUtils.createParam("DISCOUNT_PERCENT", discountPercent, null);
				paramList.add(param);
			}				
			// A zero or negative discountAmount leaves DISCOUNT_AMOUNT out; the value written is
			// unrounded.
			if(discountAmount > 0){	
				param = DialogUtils.createParam("DISCOUNT_AMOUNT", discountAmount, null);		
				paramList.add(param);
			}
			param = DialogUtils.createParam("IS_FREE_ITEM", isFreeItem, null);
			paramList.add(param);
			//CHI tao quan he khuyen mai neu la hang tra KM
			if(isFreeItem == 1){
				// Program columns are written only for free-item lines; PROGRAM_TYPE is written
				// unconditionally within this block, while the other program columns need a
				// positive number or non-empty text.
				if (!StringUtils.isEmpty(programCode)) {
					param = DialogUtils.createParam("PROGRAM_CODE", programCode, null);
					paramList.add(param);
				}
				param = DialogUtils.createParam("PROGRAM_TYPE", programType, null);
				paramList.add(param);
				if (promotionOrderNumber > 0) {
					param = DialogUtils.createParam("PROMOTION_ORDER_NUMBER", promotionOrderNumber, null);
					paramList.add(param);
				}
				if (!StringUtils.isEmpty(programTypeCode)) {
					param = DialogUtils.createParam("PROGRAME_TYPE_CODE", programTypeCode, null);
					paramList.add(param);
				}
				if (maxQuantityFree > 0) {
					param = DialogUtils.createParam("MAX_QUANTITY_FREE", maxQuantityFree, null);
					paramList.add(param);
				}
				if (productGroupId > 0) {
					param = DialogUtils.createParam("PRODUCT_GROUP_ID", productGroupId, null);
					paramList.add(param);
				}
				if (groupLevelId > 0) {
					param = DialogUtils.createParam("GROUP_LEVEL_ID", groupLevelId, null);
					paramList.add(param);
				}	
				if (payingOrder > 0) {
					param = DialogUtils.createParam("PAYING_ORDER", payingOrder, null);
					paramList.add(param);
				}
			}			
			param = DialogUtils.createParam("AMOUNT", amount, null);	
			paramList.add(param);
			param = DialogUtils.createParam("PO_CUSTOMER_ID", poCustomerId, null);
			paramList.add(param);
		
			param = DialogUtils.createParam("PRICE", price, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("PACKAGE_PRICE", packagePrice, null);
			paramList.add(param);
			if(priceId > 0){
				param = DialogUtils.createParam("PRICE_ID", priceId, null);
				paramList.add(param);
			}
			if (!StringUtils.isEmpty(createUser)) {
				param = DialogUtils.createParam("CREATE_USER", createUser, null);
				paramList.add(param);
			}			
			if (!StringUtils.isEmpty(updateUser)) {
				param = DialogUtils.createParam("UPDATE_USER", updateUser, null);
				paramList.add(param);
			}						
			if(shopId > 0){
				param = DialogUtils.createParam("SHOP_ID", shopId, null);		
				paramList.add(param);
			}			
			if(staffId > 0){			
				param = DialogUtils.createParam("STAFF_ID", staffId, null);		
				paramList.add(param);
			}
			
			// Unlike CREATE_USER, CREATE_DATE and ORDER_DATE are added whatever their value, so an
			// unset date is still passed to createParam.
			param = DialogUtils.createParam("CREATE_DATE", createDate, null);
			paramList.add(param);	
			
			param = DialogUtils.createParam("ORDER_DATE", orderDate, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("PRICE_NOT_VAT", priceNotVat, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("PACKAGE_PRICE_NOT_VAT", packagePriceNotVat, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("CAT_ID", catId, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("TOTAL_WEIGHT", totalWeight, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("VAT", vat, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("CONVFACT", convFact, null);
			paramList.add(param);
			
			// Stored only after every param has been added, so a SqlException thrown earlier
			// leaves the request with a type and table name but no listParam.
			request.put("listParam", paramList);		
		}catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}				
		
		return request;
	}
	
	/**
	 * PO_CUSTOMER_DETAIL insert with UPDATE_DATE and a different promotion rule from
	 * buildPoCustomerInsertRequest. It has no isFreeItem block, writes no PROGRAM_CODE,
	 * PROGRAM_TYPE or PAYING_ORDER, and writes MAX_QUANTITY_FREE every time.
	 */
	public SqlRequest buildPoCustomerInsertWithUpdateDate(){
		SqlRequest request = new SqlRequest();		
		try{
			request.put("type", BaseEntity.ActionType.INSERT);
			request.put("tableName", "PO_CUSTOMER_DETAIL");
			ParamList paramList = new ParamList();

			SqlRequest param = DialogUtils.createParam("PO_CUSTOMER_DETAIL_ID", poCustomerDetailId, null);
			paramList.add(param);
			if(productId > 0){		
				param = DialogUtils.createParam("PRODUCT_ID", productId, null);
				paramList.add(param);
			}else{
				param = DialogUtils.createParam("PRODUCT_ID", "", SqlFunction.NULL.toString());
				paramList.add(param);
			}
			param = DialogUtils.createParam("QUANTITY", quantity, null);
			paramList.add(param);
			param = DialogUtils.createParam("QUANTITY_RETAIL", quantityRetail, null);
			paramList.add(param);	
			param = DialogUtils.createParam("QUANTITY_PACKAGE", quantityPackage, null);
			paramList.add(param);
			
			// Written even when zero, unlike the other builders, which add MAX_QUANTITY_FREE only
			// for free lines with a positive value.
			param = DialogUtils.createParam("MAX_QUANTITY_FREE", maxQuantityFree, null);
			paramList.add(param);
			
			if(discountPercent > 0){
				param = DialogUtils.createParam("DISCOUNT_PERCENT", discountPercent, null);
				paramList.add(param);
			}				
			if(discountAmount > 0){	
				param = DialogUtils.createParam("DISCOUNT_AMOUNT", discountAmount, null);		
				paramList.add(param);
			}
			param = DialogUtils.createParam("IS_FREE_ITEM", isFreeItem, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("AMOUNT", amount, null);	
			paramList.add(param);
			param = DialogUtils.createParam("PO_CUSTOMER_ID", poCustomerId, null);
			paramList.add(param);
		
			param = DialogUtils.createParam("PRICE", price, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("PACKAGE_PRICE", packagePrice, null);
			paramList.add(param);
			if(priceId > 0){
				param = DialogUtils.createParam("PRICE_ID", priceId, null);
				paramList.add(param);
			}

			if (!StringUtils.isEmpty(createUser)) {
				param = DialogUtils.createParam("CREATE_USER", createUser, null);
				paramList.add(param);
			}			
			if (!StringUtils.isEmpty(updateUser)) {
				param = DialogUtils.createParam("UPDATE_USER", updateUser, null);
				paramList.add(param);
			}						
			if(shopId > 0){
				param = DialogUtils.createParam("SHOP_ID", shopId, null);		
				paramList.add(param);
			}			
			if(staffId > 0){			
				param = DialogUtils.createParam("STAFF_ID", staffId, null);		
				paramList.add(param);
			}
			
			param = DialogUtils.createParam("CREATE_DATE", createDate, null);
			paramList.add(param);	
			
			param = DialogUtils.createParam("ORDER_DATE", orderDate, null);
			paramList.add(param);
			
			// Added whatever its value, the one column that sets this builder apart from
			// buildPoCustomerInsertRequest besides the promotion columns.
			param = DialogUtils.createParam("UPDATE_DATE", updateDate, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("PRICE_NOT_VAT", priceNotVat, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("PACKAGE_PRICE_NOT_VAT", packagePriceNotVat, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("TOTAL_WEIGHT", totalWeight, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("VAT", vat, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("CONVFACT", convFact, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("CAT_ID", catId, null);
			paramList.add(param);
			
			// These three columns depend only on being positive here, so a line that is not a free
			// item still stores its promotion order number, product group and group level.
			if (promotionOrderNumber > 0) {
				param = DialogUtils.createParam("PROMOTION_ORDER_NUMBER", promotionOrderNumber, null);
				paramList.add(param);
			}
			// The program type code needs both a non-empty value and a promotion or free-item
			// line, with isFreeItem checked against 1 as in the other builders.
			if (!StringUtils.isEmpty(programTypeCode) && (this.isPromotionItem || this.isFreeItem == 1)) {
				param = DialogUtils.createParam("PROGRAME_TYPE_CODE", programTypeCode, null);
				paramList.add(param);
			}
			if (productGroupId > 0) {
				param = DialogUtils.createParam("PRODUCT_GROUP_ID", productGroupId, null);
				paramList.add(param);
			}
			if (groupLevelId > 0) {
				param = DialogUtils.createParam("GROUP_LEVEL_ID", groupLevelId, null);
				paramList.add(param);
			}	
			request.put("listParam", paramList);		
		}catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}				
		
		return request;
	}
	
	/**
	 * Sale-order counterpart of buildPoCustomerInsertRequest: same columns and conditions, but
	 * keyed by SALE_ORDER_DETAIL_ID and SALE_ORDER_ID. toInsertRequest uses it.
	 */
	public SqlRequest buildSaleOrderDetailInsertRequest(){
		SqlRequest request = new SqlRequest();		
		try{
			request.put("type", BaseEntity.ActionType.INSERT);
			request.put("tableName", "SALE_ORDER_DETAIL");
			ParamList paramList = new ParamList();
			SqlRequest param = DialogUtils.createParam("SALE_ORDER_DETAIL_ID", saleOrderDetailId, null);
			paramList.add(param);
			
			if(productId > 0){
				param = DialogUtils.createParam("PRODUCT_ID", productId, null);
				paramList.add(param);		
			}else{
				param = DialogUtils.createParam("PRODUCT_ID", "", SqlFunction.NULL.toString());
				paramList.add(param);
			}
			param = DialogUtils.createParam("QUANTITY", quantity, null);
			paramList.add(param);
			param = DialogUtils.createParam("QUANTITY_RETAIL", quantityRetail, null);
			paramList.add(param);	
			param = DialogUtils.createParam("QUANTITY_PACKAGE", quantityPackage, null);
			paramList.add(param);
			if(discountPercent > 0){
				param = DialogUtils.createParam("DISCOUNT_PERCENT", discountPercent, null);
				paramList.add(param);
			}				
			
			if(discountAmount > 0){	
				param = DialogUtils.createParam("DISCOUNT_AMOUNT", discountAmount, null);		
				paramList.add(param);
			}
			param = DialogUtils.createParam("IS_FREE_ITEM", isFreeItem, null);
			paramList.add(param);
			//CHI tao quan he khuyen mai neu la hang tra KM
			if(isFreeItem == 1){
				// Same free-item gate as in buildPoCustomerInsertRequest: only isFreeItem 1 adds
				// the program columns.
				if (!StringUtils.isEmpty(programCode)) {
					param = DialogUtils.createParam("PROGRAM_CODE", programCode, null);
					paramList.add(param);
				}
				param = DialogUtils.createParam("PROGRAM_TYPE", programType, null);
				paramList.add(param);
				if (promotionOrderNumber > 0) {
					param = DialogUtils.createParam("PROMOTION_ORDER_NUMBER", promotionOrderNumber, null);
					paramList.add(param);
				}
				if (!StringUtils.isEmpty(programTypeCode)) {
					param = DialogUtils.createParam("PROGRAME_TYPE_CODE", programTypeCode, null);
					paramList.add(param);
				}
				if (maxQuantityFree > 0) {
					param = DialogUtils.createParam("MAX_QUANTITY_FREE", maxQuantityFree, null);
					paramList.add(param);
				}
				if (productGroupId > 0) {
					param = DialogUtils.createParam("PRODUCT_GROUP_ID", productGroupId, null);
					paramList.add(param);
				}
				if (groupLevelId > 0) {
					param = DialogUtils.createParam("GROUP_LEVEL_ID", groupLevelId, null);
					paramList.add(param);
				}	
				if (payingOrder > 0) {
					param = DialogUtils.createParam("PAYING_ORDER", payingOrder, null);
					paramList.add(param);
				}
			}
			param = DialogUtils.createParam("AMOUNT", amount, null);	
			paramList.add(param);
			// Links the line to its order; it is written even when saleOrderId is still zero.
			param = DialogUtils.createParam("SALE_ORDER_ID", saleOrderId, null);		
			paramList.add(param);
		
			param = DialogUtils.createParam("PRICE", price, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("PACKAGE_PRICE", packagePrice, null);
			paramList.add(param);
			if(priceId > 0){
				param = DialogUtils.createParam("PRICE_ID", priceId, null);
				paramList.add(param);
			}
			if (!StringUtils.isEmpty(createUser)) {
				param = DialogUtils.createParam("CREATE_USER", createUser, null);
				paramList.add(param);
			}			
			if (!StringUtils.isEmpty(updateUser)) {
				param = DialogUtils.createParam("UPDATE_USER", updateUser, null);
				paramList.add(param);
			}						
			if(shopId > 0){
				param = DialogUtils.createParam("SHOP_ID", shopId, null);		
				paramList.add(param);
			}			
			if(staffId > 0){			
				param = DialogUtils.createParam("STAFF_ID", staffId, null);		
				paramList.add(param);
			}
			
			param = DialogUtils.createParam("CREATE_DATE", createDate, null);
			paramList.add(param);	
			
			param = DialogUtils.createParam("ORDER_DATE", orderDate, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("PRICE_NOT_VAT", priceNotVat, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("PACKAGE_PRICE_NOT_VAT", packagePriceNotVat, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("CAT_ID", catId, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("TOTAL_WEIGHT", totalWeight, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("VAT", vat, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("CONVFACT", convFact, null);
			paramList.add(param);
			
			request.put("listParam", paramList);		
		}catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}				
		
		return request;
	}
	
	/**
	 * Same columns and conditions as buildSaleOrderDetailInsertRequest, plus UPDATE_DATE; CAT_ID
	 * is added last here, which changes only the order of the params.
	 */
	public SqlRequest buildSaleOrderDetailInsertWithUpdateDate(){
		SqlRequest request = new SqlRequest();		
		try{
			request.put("type", BaseEntity.ActionType.INSERT);
			request.put("tableName", "SALE_ORDER_DETAIL");
			ParamList paramList = new ParamList();
			SqlRequest param = DialogUtils.createParam("SALE_ORDER_DETAIL_ID", saleOrderDetailId, null);
			paramList.add(param);
			
			if(productId > 0){
				param = DialogUtils.createParam("PRODUCT_ID", productId, null);
				paramList.add(param);		
			}else{
				param = DialogUtils.createParam("PRODUCT_ID", "", SqlFunction.NULL.toString());
				paramList.add(param);
			}
			param = DialogUtils.createParam("QUANTITY", quantity, null);
			paramList.add(param);
			param = DialogUtils.createParam("QUANTITY_RETAIL", quantityRetail, null);
			paramList.add(param);	
			param = DialogUtils.createParam("QUANTITY_PACKAGE", quantityPackage, null);
			paramList.add(param);
			if(discountPercent > 0){
				param = DialogUtils.createParam("DISCOUNT_PERCENT", discountPercent, null);
				paramList.add(param);
			}				
			
			if(discountAmount > 0){	
				param = DialogUtils.createParam("DISCOUNT_AMOUNT", discountAmount, null);		
				paramList.add(param);
			}
			param = DialogUtils.createParam("IS_FREE_ITEM", isFreeItem, null);
			paramList.add(param);
			//CHI tao quan he khuyen mai neu la hang tra KM
			if(isFreeItem == 1){
				// Same free-item gate and per-column conditions as the other sale-order builder.
				if (!StringUtils.isEmpty(programCode)) {
					param = DialogUtils.createParam("PROGRAM_CODE", programCode, null);
					paramList.add(param);
				}
				param = DialogUtils.createParam("PROGRAM_TYPE", programType, null);
				paramList.add(param);
				if (promotionOrderNumber > 0) {
					param = DialogUtils.createParam("PROMOTION_ORDER_NUMBER", promotionOrderNumber, null);
					paramList.add(param);
				}
				if (!StringUtils.isEmpty(programTypeCode)) {
					param = DialogUtils.createParam("PROGRAME_TYPE_CODE", programTypeCode, null);
					paramList.add(param);
				}
				if (maxQuantityFree > 0) {
					param = DialogUtils.createParam("MAX_QUANTITY_FREE", maxQuantityFree, null);
					paramList.add(param);
				}
				if (productGroupId > 0) {
					param = DialogUtils.createParam("PRODUCT_GROUP_ID", productGroupId, null);
					paramList.add(param);
				}
				if (groupLevelId > 0) {
					param = DialogUtils.createParam("GROUP_LEVEL_ID", groupLevelId, null);
					paramList.add(param);
				}	
				if (payingOrder > 0) {
					param = DialogUtils.createParam("PAYING_ORDER", payingOrder, null);
					paramList.add(param);
				}
			}
			param = DialogUtils.createParam("AMOUNT", amount, null);	
			paramList.add(param);
			param = DialogUtils.createParam("SALE_ORDER_ID", saleOrderId, null);		
			paramList.add(param);
		
			param = DialogUtils.createParam("PRICE", price, null);
			paramList.add(param);
			param = DialogUtils.createParam("PACKAGE_PRICE", packagePrice, null);
			paramList.add(param);
			if(priceId > 0){
				param = DialogUtils.createParam("PRICE_ID", priceId, null);
				paramList.add(param);
			}

			if (!StringUtils.isEmpty(createUser)) {
				param = DialogUtils.createParam("CREATE_USER", createUser, null);
				paramList.add(param);
			}			
			if (!StringUtils.isEmpty(updateUser)) {
				param = DialogUtils.createParam("UPDATE_USER", updateUser, null);
				paramList.add(param);
			}						
			if(shopId > 0){
				param = DialogUtils.createParam("SHOP_ID", shopId, null);		
				paramList.add(param);
			}			
			if(staffId > 0){			
				param = DialogUtils.createParam("STAFF_ID", staffId, null);		
				paramList.add(param);
			}
			
			param = DialogUtils.createParam("CREATE_DATE", createDate, null);
			paramList.add(param);	
			
			param = DialogUtils.createParam("ORDER_DATE", orderDate, null);
			paramList.add(param);
			
			// UPDATE_DATE is taken from the field as it stands; nothing here sets it to the
			// current time.
			param = DialogUtils.createParam("UPDATE_DATE", updateDate, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("PRICE_NOT_VAT", priceNotVat, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("PACKAGE_PRICE_NOT_VAT", packagePriceNotVat, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("TOTAL_WEIGHT", totalWeight, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("VAT", vat, null);
			paramList.add(param);
			
			param = DialogUtils.createParam("CONVFACT", convFact, null);
			paramList.add(param);			
			
			param = DialogUtils.createParam("CAT_ID", catId, null);
			paramList.add(param);
			
			request.put("listParam", paramList);		
		}catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}				
		
		return request;
	}
	
	/**
	 * Builds a DELETE for SALE_ORDER_DETAIL under listWhereParam rather than listParam, so the
	 * params become match conditions. It uses the saleOrderId argument, which hides the field of
	 * the same name, and reads no field of this line.
	 */
	public SqlRequest buildSaleOrderDetailDeleteRequest(long saleOrderId, String nowDate){
		SqlRequest request = new SqlRequest();
		try{
			request.put("type", BaseEntity.ActionType.DELETE);
			request.put("tableName", "SALE_ORDER_DETAIL");
			
			ParamList paramList = new ParamList();
			// The id is passed as text through String.valueOf, unlike the insert builders, which
			// pass the number.
			SqlRequest param = DialogUtils.createParam("SALE_ORDER_ID", String.valueOf(saleOrderId), null);
			paramList.add(param);
			// TRUNC is applied to ORDER_DATE, so rows match on the day of nowDate rather than on
			// its exact time.
			param = DialogUtils.createParam("ORDER_DATE", nowDate, SqlFunction.TRUNC.toString());
			paramList.add(param);
			
			request.put("listWhereParam", paramList);
		}catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}

		return request;
	}
	
	/**
	 * PO_CUSTOMER_DETAIL counterpart of buildSaleOrderDetailDeleteRequest: rows are matched by the
	 * poCustomerId argument and the truncated ORDER_DATE, and the same-named field is ignored.
	 */
	public SqlRequest buildPoCustomerDetailDeleteRequest(long poCustomerId, String nowDate){
		SqlRequest request = new SqlRequest();
		try{
			request.put("type", BaseEntity.ActionType.DELETE);
			request.put("tableName", "PO_CUSTOMER_DETAIL");
		
			ParamList paramList = new ParamList();
			SqlRequest param = DialogUtils.createParam("PO_CUSTOMER_ID", String.valueOf(poCustomerId), null);
			paramList.add(param);		
			param = DialogUtils.createParam("ORDER_DATE", nowDate, SqlFunction.TRUNC.toString());
			paramList.add(param);
			
			request.put("listWhereParam", paramList);		
		}catch (SqlException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}

		return request;
	}

	// set and read by the promotion screens (OrderPromotionFragment, its rows and popups) and the
	// promotion engine
	public String programName;
	public String keyShop;
	public String statusCode;
	public String reasonCode;
	// 0 product line, 1 promotion line
	public int lineType;
	public int unit;
	public double originalQuantity;
	public long maxQuantity;
	public int promoQuantity;
	public double limit;
	public double payingAmount;
	public boolean retailPriceMissing;
	public boolean packagePriceMissing;
	public boolean isLocked;
	// share (percent) of the order lines' total that a promotion line's allocated discount makes
	public double allocationPercent;
	public int promotionCount;
	public String promotionNames;
	public String promotionNameText;
	public ArrayList<LinePromotion> promotionOnTopList;
	// quantity and amount already paid by an accumulation promotion (RPT_CTTL)
	public double quantityPromotion;
	public long amountPromotion;
	public double opacity;
	// value of the line (calcTotal of a product line, the amount typed on a promotion row)
	public double total;

	/**
	 * Returns the stored field, not calcTotal, so the value stays as it was until setTotal is
	 * called again.
	 */
	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	/** The order discount allocated to a promotion line is its discount amount. */
	public double getAllocated() {
		// The value is unrounded; getRoundedDiscountAmount gives the rounded figure from the same
		// field.
		return discountAmount;
	}

	/**
	 * Overwrites discountAmount, so an allocation replaces any discount already on the line, and
	 * the insert builders write it as DISCOUNT_AMOUNT only when it is above zero.
	 */
	public void setAllocatedAmount(double amount) {
		setDiscountAmount(amount);
	}

	// Read back from PO_CUSTOMER_DETAIL (PoCustomerDetailDao): the stored prices before any edit,
	// the promotion ids, the price adjustments, the promotion amount and the row's SYN_STATE.
	public double originalPrice;
	public double originalPackagePrice;
	public String programIds;
	public double valueAddition;
	public double valueSubtraction;
	public double valueAdditionPackage;
	public double valueSubtractionPackage;
	public double promotionAmount;
	public int syncState;
}
