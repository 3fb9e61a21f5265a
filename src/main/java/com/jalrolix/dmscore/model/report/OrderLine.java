/*
 * Models one order row as a tree: a line owns its OrderDetail and its list of sub-lines, and it
 * points at related lines and at the row that shows it. attachPromotions picks the matching
 * promotion from the order's promotion list. buildKey and buildQuantityText derive a key and a
 * quantity text from the detail. copy gives an independent detail and a fresh sub-line list, and
 * resetAmounts zeroes the running sums before they are added up again. Almost every other field is
 * plain public state that callers set and read directly.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.GroupLevelDetail;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.SaleOrderPromoDetail;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.SalePromoMap;
import com.jalrolix.dmscore.model.entity.ProductLink;

import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One line of an order as the order screens show it: the product line (detail), the
 * promotion lines under it (subLines) and the texts and states of its row.
 * Written from its callers (SalesOrder, PromotionEngine, PoCustomerDetailDao, the order screens).
 */
public class OrderLine implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	// the order detail row of this line
	public OrderDetail detail = new OrderDetail();
	// lines that hang under this one (promotion lines of a product, products of a pack/tier/discount)
	public ArrayList<OrderLine> subLines = new ArrayList<>();
	/**
	 * parents can hold several owners, while parent holds one; nothing here keeps parent inside
	 * parents.
	 */
	public ArrayList<OrderLine> parents = new ArrayList<>();
	/**
	 * These line references are not owned: copy shares them between the original and the copy.
	 */
	public OrderLine parent;
	public OrderLine groupLine;
	public OrderLine linkedLine;
	public OrderLine relatedLine;
	public OrderLine sharedLine;
	public OrderLine linkedRow;
	// the row that shows the line (OrderLineRow binds itself here)
	public TableRowView rowView;

	// promotion the line belongs to
	public SaleOrderPromotion promotion;
	/**
	 * The promotion lists start empty; copy shares each of them with the original, because clone
	 * copies references.
	 */
	public ArrayList<SaleOrderPromoDetail> promotions = new ArrayList<>();
	public ArrayList<SaleOrderPromoDetail> allocations = new ArrayList<>();
	public ArrayList<SaleOrderPromoDetail> promoDetails = new ArrayList<>();
	public ArrayList<SaleOrderPromoDetail> discountList = new ArrayList<>();
	public ArrayList<SalePromoMap> promoMaps = new ArrayList<>();
	public ArrayList<GroupLevelDetail> levelDetails = new ArrayList<>();
	public ArrayList<GroupLevelDetail> members = new ArrayList<>();
	public ArrayList<ProductLink> productLinks = new ArrayList<>();

	// product
	public int productId;
	/**
	 * buildKey reads the product id from detail, not from productId, so the two can differ.
	 */
	public String productCode;
	public String productName;
	public String itemId;
	public String itemName;
	public String description;
	public String fallbackName;
	public String barcode;
	public int kind;
	public int type;
	public int productType;

	// kinds and states
	public int lineType;
	public int lineKind;
	public int itemKind;
	public int rowType;
	public int rowMode;
	public int editMode;
	public int promoType;
	public int promotionType;
	public int promoScope;
	public int promoLevel;
	public int defaultLevel;
	public int promoState;
	public int promoStateOn;
	public int promoStatus;
	public int rewardType;
	public int stockState;
	public int originalStockState;
	public int status;
	public int defaultStatus;
	public int lineStatus;
	public int lineStatusAlt;
	public int level;
	public int grouped;
	public int isFocus;
	public int settingFlag;
	public int promotionFlag;
	public String orderType;
	public int orderStatus;
	public String orderTypeName;
	public boolean canPromo;
	public boolean allowChange;
	public boolean debitLine;
	public boolean editable;
	public boolean excluded;
	public boolean freeItem;
	public boolean freeChanged;
	public boolean amountChanged;
	public boolean hasPrice;
	public boolean hasPromoDesc;
	public boolean isActive;
	public boolean isFixed;
	public boolean isPromotional;
	public boolean isSpecialType;
	public boolean isUsing;
	public boolean visible;
	public boolean missingStock;
	public boolean refreshFlag;
	public boolean removeFlag;
	public boolean useLevelAmount;
	public boolean packagePriceEdited;
	public boolean retailPriceEdited;
	public boolean amountReached;
	public boolean maxAmountReached;

	// position in the tables
	public int index;
	public int childIndex;
	public int groupIndex;
	public int indexInList;
	public int position;
	public int rowIndex;
	public int count;
	public int itemCount;

	// keys of the promotion the line takes part in
	public String key;
	public String lineKey;
	public String extraInfo;
	/**
	 * groupId is boxed and may be null, while groupKey and groupCode default to 0.
	 */
	public Long groupId;
	public long groupKey;
	public long groupCode;
	public long promoRefId;
	public String promoCode;
	public String refCode;
	public String promotionName;
	public String lineName;

	// units and quantities
	public String unitCode;
	public int unitType;
	public int unitId;
	public int unitValue;
	/**
	 * buildQuantityText uses detail.convFact, not this field.
	 */
	public int convfact;
	public int decimals;
	public int decimalPlaces;
	public int decimalDigits;
	public int digits;
	public long lineId;
	public long lineOrder;
	public long amount;
	public long amountAlt;
	public long stock;
	public long stockQuantity;
	public long stockLimit;
	public long stockLimitCopy;
	public long availableQuantity;
	public long quantityLimit;
	public long maxLimit;
	public long limit;
	public long packageLimit;
	public long amountLimit;
	public long maxAmount;
	public long maxReceivedQty;
	public long rewardQuantity;
	public long rewardQuantityDone;
	/**
	 * pendingAmount is the only one of these fields that resetAmounts clears; amount, amountAlt
	 * and the double amounts keep their values.
	 */
	public long pendingAmount;
	public double weight;
	public double grossWeight;
	public double unitPrice;
	public double price;
	public double packagePrice;
	public double priceValue;
	public double discountValue;
	public double amountValue;
	public double amountTotal;
	public double allocatedBase;
	public double oldAmount;
	public double originalDiscount;
	public double savedValue;
	public double remainAmount;
	public double rewardAmount;
	public double rewardAmountDone;

	// texts of the row
	public String quantity;
	/**
	 * These texts are not refreshed from detail here; buildQuantityText returns a new text and
	 * stores nothing.
	 */
	public String quantityText;
	public String realOrder;
	public String realOrderInput;
	public String priceText;
	public String packagePriceText;
	public String discountText;
	public String amountText;
	public String formattedPrice;
	public String formattedPackagePrice;
	public String stockText;
	public String stockRetailText;
	public String stockQuantityFormat;
	public String availableQuantityFormat;
	public String displayStock;
	public String displayStockActual;
	public String displayText;
	public String displayMax;
	public String displayTotal;
	public String remainStock;
	public String remainStockActual;
	public String remainStockFormat;
	public String remainStockActualFormat;

	/**
	 * Takes from the order's promotion lines the one this line belongs to: same program code,
	 * product group and group level as the line's detail; none when no line matches.
	 */
	public void attachPromotions(ArrayList<SaleOrderPromotion> promoLines) {
		// Cleared first, so a null list or a list with no match leaves the line with no promotion
		// rather than a stale one.
		promotion = null;
		if (promoLines == null) {
			return;
		}
		// The first match wins; later promotion lines with the same keys are ignored.
		for (SaleOrderPromotion promoLine : promoLines) {
			// The null check is needed because equals is called on the promotion's code. A detail
			// with a null programCode never matches, since String.equals(null) is false. For
			// example, a promotion with code P1, group 5 and level 2 matches a detail with the
			// same three values.
			if (promoLine.promotionProgramCode != null
					&& promoLine.promotionProgramCode.equals(detail.programCode)
					&& promoLine.productGroupId == detail.productGroupId
					&& promoLine.groupLevelId == detail.groupLevelId) {
				promotion = promoLine;
				return;
			}
		}
	}

	/** Key of the line in the order: its product and the program it takes part in. */
	public String buildKey() {
		// Joins with an underscore, and a null program code gives an empty tail: product 42 with
		// no program gives "42_", and with program P1 gives "42_P1".
		return detail.productId + "_" + (detail.programCode == null ? "" : detail.programCode);
	}

	/** The line's quantity as packages/units text (convFact units a package). */
	public String buildQuantityText() {
		// The quantity is cast to long, so any fraction is dropped before formatting.
		return DialogUtils.formatQuantity((long) detail.quantity, detail.convFact);
	}

	/** A copy of the line with its own detail and sub-line list; other members are shared. */
	public OrderLine copy() {
		try {
			// clone gives a shallow copy: every field, list and reference is shared until it is
			// replaced below.
			OrderLine line = (OrderLine) super.clone();
			// detail is copied by writing it to bytes and reading it back, so the copy gets its
			// own OrderDetail and nested objects. OrderDetail and everything it holds must be
			// Serializable, or writeObject throws NotSerializableException, which is an
			// IOException.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(detail);
			out.close();
			line.detail = (OrderDetail) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
			// The copy gets a new list holding the same sub-lines: adding to or removing from it
			// leaves the original's list alone, but the sub-line objects themselves are shared.
			line.subLines = new ArrayList<>(subLines);
			return line;
		} catch (CloneNotSupportedException | IOException | ClassNotFoundException e) {
			// Checked failures are wrapped unchecked, so callers need no try block;
			// CloneNotSupportedException cannot occur, because the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	/** Clears the amounts the line has gathered, so that sums can start again from it. */
	public void resetAmounts() {
		// detail must not be null here; it starts as a new OrderDetail, so it is null only if a
		// caller assigned null.
		pendingAmount = 0;
		detail.setAmount(0);
		detail.setDiscountAmount(0);
	}
}
