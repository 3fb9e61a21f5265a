package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Promotion program loaded from a cursor row. loadFromCursor rewrites saleRule and promotionRule
 * into display text, so after loading they no longer hold the raw column values.
 */
public class PromotionProgram extends BaseEntity {
	public static final int STATUS_NEW = 0;
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_PAUSED = 2;
	/**
	 * The status codes are not in declaration order: PENDING is 3 and CLOSED is 4.
	 */
	public static final int STATUS_CLOSED = 4;
	public static final int STATUS_PENDING = 3;
	public static final int STATUS_EXPIRED = 5;
	public static final int STATUS_DRAFT = 6;
	public static final int STATUS_CANCELLED = 7;
	public static final int STATUS_ARCHIVED = 8;

	/**
	 * TYPE_GROUP, TYPE_CUSTOMER and TYPE_AREA all share the value 1, so a type value cannot tell
	 * them apart.
	 */
	public static final int TYPE_ITEM = 6;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_CUSTOMER = 1;
	public static final int TYPE_AREA = 1;
	public static final int TYPE_OTHER = 2;
	private int programId;
	private String programCode;
	private String programName;
	private int saleType;
	private String promoType;
	public int onTop;
	private String saleText;
	private String fromDate;
	private String toDate;
	private int priority;
	private int fromRange;
	private String remark;
	private String note;
	private String extraInfo;
	private String displayName;
	private int limitCount;
	private int bonusQuantity;
	private String description;
	private String saleRule;
	private String promotionRule;
	private int minQuantity;
	private int minAmount;
	private int maxQuantity;
	private int maxAmount;
	private String condition;
	private int quantityLimit;
	private int amountLimit;
	private int orderLimit;
	private int level;
	private int rank;
	private boolean hidden = false;
	private int stockLimit;
	private boolean active;
	public ArrayList<GroupLevel> promotionDetails;

	public PromotionProgram() {
		super(TableName.PROMOTION_PROGRAME_TABLE);
	}

	/**
	 * 
	 * @return the quantityLimit
	 */
	public int getQuantityLimit() {
		return quantityLimit;
	}

	/**
	 * 
	 * @param bonusQuantity
	 *            the bonusQuantity to set
	 */
	public void setBonusQuantity(int bonusQuantity) {
		this.bonusQuantity = bonusQuantity;
	}

	/**
	 * 
	 * @return the amountLimit
	 */
	public int getAmountLimit() {
		return amountLimit;
	}

	/**
	 * 
	 * @param fromRange
	 *            the fromRange to set
	 */
	public void setFromRange(int fromRange) {
		this.fromRange = fromRange;
	}

	/**
	 * 
	 * @return the programCode
	 */
	public String getProgramCode() {
		return programCode;
	}

	/**
	 * 
	 * @return the programId
	 */
	public int getProgramId() {
		return programId;
	}

	/**
	 * 
	 * @return the programName
	 */
	public String getProgramName() {
		return programName;
	}

	/**
	 * 
	 * @param saleType
	 *            the saleType to set
	 */
	public void setSaleType(int saleType) {
		this.saleType = saleType;
	}

	/**
	 * 
	 * @return the saleText
	 */
	public String getSaleText() {
		return saleText;
	}

	/**
	 * 
	 * @param saleRule
	 *            the saleRule to set
	 */
	public void setSaleRule(String saleRule) {
		this.saleRule = saleRule;
	}

	/**
	 * 
	 * @return the promotionRule
	 */
	public String getPromotionRule() {
		return promotionRule;
	}

	/**
	 * 
	 * @param toDate
	 *            the toDate to set
	 */
	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	/**
	 * muc do uu tien
	 * 
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * 
	 * @param promoType
	 *            the promoType to set
	 */
	public void setPromoType(String promoType) {
		this.promoType = promoType;
	}

	/**
	 * 
	 * @return the bonusQuantity
	 */
	public int getBonusQuantity() {
		return bonusQuantity;
	}

	/**
	 * 
	 * @return the fromRange
	 */
	public int getFromRange() {
		return fromRange;
	}

	/**
	 * 
	 * @param displayName
	 *            the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * 
	 * @param note
	 *            the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * 
	 * @return the saleType : loai chuong trinh
	 */
	public int getSaleType() {
		return saleType;
	}

	/**
	 * 
	 * @return the saleRule
	 */
	public String getSaleRule() {
		return saleRule;
	}

	/**
	 * 
	 * @return the toDate
	 */
	public String getToDate() {
		return toDate;
	}

	/**
	 * 
	 * @return the promoType
	 */
	public String getPromoType() {
		return promoType;
	}

	/**
	 * 
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * 
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * Fills the fields from the current cursor row, then overwrites saleRule and promotionRule
	 * with newline-separated text for display. Calling it twice on the same row gives the same
	 * result, because both texts are rebuilt from the cursor each time.
	 */
	public void loadFromCursor(Cursor c) {
		setProgramId(CursorUtils.getInt(c, "PROMOTION_PROGRAM_ID"));
		setProgramCode(CursorUtils.getString(c, "PROMOTION_PROGRAM_CODE"));
		setProgramName(CursorUtils.getString(c, "PROMOTION_PROGRAM_NAME"));
		setPromoType(CursorUtils.getString(c, "TYPE"));
		onTop = CursorUtils.getInt(c, "ONTOP");
		// Both dates go through DateUtils.formatDate, so fromDate and toDate hold the formatted
		// text, not the raw column value.
		setFromDate(DateUtils.formatDate(CursorUtils.getString(c, "FROM_DATE")));
		setToDate(DateUtils.formatDate(CursorUtils.getString(c, "TO_DATE")));
		setDescription(CursorUtils.getString(c, "DESCRIPTION"));

		setSaleRule(CursorUtils.getString(c, "SALE"));
		setPromotionRule(CursorUtils.getString(c, "PROMOTION"));
		setMinQuantity(CursorUtils.getInt(c, "MIN_QUANTITY"));
		setMinAmount(CursorUtils.getInt(c, "MIN_AMOUNT"));
		setMaxQuantity(CursorUtils.getInt(c, "MAX_QUANTITY"));
		setMaxAmount(CursorUtils.getInt(c, "MAX_AMOUNT"));

		// sale and promotion texts are built separately, skipping parts already contained
		StringBuilder stringBuilder = new StringBuilder();
		StringBuilder promotionBuilder = new StringBuilder();
		String saleDetail = "";
		String stringRule = "";
		int i;
		if (!StringUtils.isNullOrEmpty(getSaleRule())) {
			// The raw rule is a list of group names joined by "!@#". A name is skipped if the text
			// built so far already has it as a whole line. For example, "A!@#AB!@#A" gives
			// "A\nAB", and "AB!@#A" gives "AB\nA".
			String[] listGroupName = getSaleRule().split("!@#");
			for (i = 0; i < listGroupName.length; i++) {
				saleDetail = stringBuilder.toString();
				// The check and the appended part both use the trimmed part, so a part with
				// surrounding spaces still matches earlier text and is not added again.
				if (!containsPart(saleDetail, listGroupName[i].trim())) {
					if (!StringUtils.isNullOrEmpty(saleDetail)) {
						stringBuilder.append("\n");
					}
					stringBuilder.append(listGroupName[i].trim());
				}
			}
		}

		if (!StringUtils.isNullOrEmpty(getPromotionRule())) {
			String[] listPromotionGroupName = getPromotionRule().split("!@#");
			for (i = 0; i < listPromotionGroupName.length; i++) {
				saleDetail = promotionBuilder.toString();
				if (!containsPart(saleDetail, listPromotionGroupName[i].trim())) {
					if (!StringUtils.isNullOrEmpty(saleDetail)) {
						promotionBuilder.append("\n");
					}
					promotionBuilder.append(listPromotionGroupName[i].trim());
				}
			}
		}

		// The minimum quantity and amount lines are added only when the value is positive, so zero
		// or a negative value leaves them out. Each is the localized label followed by the number,
		// for example label + "5".
		if (getMinQuantity() > 0) {
			saleDetail = stringBuilder.toString();
			if (saleDetail.trim().length() > 0) {
				stringBuilder.append("\n");
			}
			stringRule = StringUtils.getString(R.string.TEXT_MIN_BUY_QUANTITY);
			stringBuilder.append(stringRule).append(getMinQuantity());
		}

		if (getMinAmount() > 0) {
			saleDetail = stringBuilder.toString();
			if (saleDetail.trim().length() > 0) {
				stringBuilder.append("\n");
			}
			stringRule = StringUtils.getString(R.string.TEXT_MIN_BUY_AMOUNT);
			stringBuilder.append(stringRule).append(getMinAmount());
		}
		// Only the sale text is trimmed. promotionRule below keeps any leading or trailing
		// whitespace from its parts.
		setSaleRule(stringBuilder.toString().trim());
		if (getMaxQuantity() > 0) {
			saleDetail = promotionBuilder.toString();
			if (saleDetail.trim().length() > 0) {
				promotionBuilder.append("\n");
			}
			stringRule = StringUtils.getString(R.string.TEXT_MAX_PROMO_QUANTITY);
			promotionBuilder.append(stringRule).append(getMaxQuantity());
		}

		if (getMaxAmount() > 0) {
			saleDetail = promotionBuilder.toString();
			if (saleDetail.trim().length() > 0) {
				promotionBuilder.append("\n");
			}
			stringRule = StringUtils.getString(R.string.TEXT_MAX_PROMO_AMOUNT);
			promotionBuilder.append(stringRule).append(getMaxAmount());
		}
		setPromotionRule(promotionBuilder.toString());
	}

	private static boolean containsPart(String text, String part) {
		return part.isEmpty() || Arrays.asList(text.split("\n")).contains(part);
	}

	/**
	 * 
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * 
	 * @return the hidden
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * 
	 * @param extraInfo
	 *            the extraInfo to set
	 */
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * 
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 
	 * @param orderLimit
	 *            the orderLimit to set
	 */
	public void setOrderLimit(int orderLimit) {
		this.orderLimit = orderLimit;
	}

	/**
	 * 
	 * @param rank
	 *            the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * muc do uu tien
	 * 
	 * @param level
	 *            the level to set
	 */

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Ngay bat dau truyen vao
	 * 
	 * @param fromDate
	 *            the fromDate to set
	 */
	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	/**
	 * 
	 * @param active
	 *            the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * 
	 * @return the extraInfo
	 */
	public String getExtraInfo() {
		return extraInfo;
	}

	/**
	 * 
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * 
	 * @param hiden
	 *            the hiden to set
	 */
	public void setHidden(boolean hiden) {
		hidden = hiden;
	}

	/**
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * @param stockLimit
	 *            the stockLimit to set
	 */
	public void setStockLimit(int stockLimit) {
		this.stockLimit = stockLimit;
	}

	/**
	 * 
	 * @return the orderLimit
	 */
	public int getOrderLimit() {
		return orderLimit;
	}

	/**
	 * 
	 * @param condition
	 *            the condition to set
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * 
	 * @return the rank
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * 
	 * @param limitCount
	 *            the limitCount to set
	 */
	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	/**
	 * muc do uu tien
	 * 
	 * @return the level
	 */

	public int getLevel() {
		return level;
	}

	/**
	 * 
	 * @return the fromDate
	 */
	public String getFromDate() {
		return fromDate;
	}

	/**
	 * 
	 * @param maxAmount
	 *            the maxAmount to set
	 */
	public void setMaxAmount(int maxAmount) {
		this.maxAmount = maxAmount;
	}

	/**
	 * 
	 * @return the stockLimit
	 */
	public int getStockLimit() {
		return stockLimit;
	}

	/**
	 * 
	 * @param maxQuantity
	 *            the maxQuantity to set
	 */
	public void setMaxQuantity(int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	/**
	 * 
	 * @param minAmount
	 *            the minAmount to set
	 */
	public void setMinAmount(int minAmount) {
		this.minAmount = minAmount;
	}

	/**
	 * 
	 * @return the condition
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * 
	 * @param minQuantity
	 *            the minQuantity to set
	 */
	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}

	/**
	 * 
	 * @param quantityLimit
	 *            the quantityLimit to set
	 */
	public void setQuantityLimit(int quantityLimit) {
		this.quantityLimit = quantityLimit;
	}

	/**
	 * 
	 * @return the limitCount
	 */
	public int getLimitCount() {
		return limitCount;
	}

	/**
	 * 
	 * @param amountLimit
	 *            the amountLimit to set
	 */
	public void setAmountLimit(int amountLimit) {
		this.amountLimit = amountLimit;
	}

	/**
	 * 
	 * @return the maxAmount
	 */
	public int getMaxAmount() {
		return maxAmount;
	}

	/**
	 * 
	 * @param string
	 *            the programCode to set
	 */
	public void setProgramCode(String string) {
		this.programCode = string;
	}

	/**
	 * 
	 * @return the maxQuantity
	 */
	public int getMaxQuantity() {
		return maxQuantity;
	}

	/**
	 * 
	 * @param programId
	 *            the programId to set
	 */
	public void setProgramId(int programId) {
		this.programId = programId;
	}

	/**
	 * 
	 * @param programName
	 *            the programName to set
	 */
	public void setProgramName(String programName) {
		this.programName = programName;
	}

	/**
	 * 
	 * @return the minAmount
	 */
	public int getMinAmount() {
		return minAmount;
	}

	/**
	 * 
	 * @param saleText
	 *            the saleText to set
	 */
	public void setSaleText(String saleText) {
		this.saleText = saleText;
	}

	/**
	 * 
	 * @return the minQuantity
	 */
	public int getMinQuantity() {
		return minQuantity;
	}

	/**
	 * 
	 * @param promotionRule
	 *            the promotionRule to set
	 */
	public void setPromotionRule(String promotionRule) {
		this.promotionRule = promotionRule;
	}

	/**
	 * 
	 * @param priority
	 *            the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

}
