package com.jalrolix.dmscore.model.report;

import android.util.LongSparseArray;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.dao.PromoRuleDao;
import com.jalrolix.dmscore.db.dao.PromotionMapDao;
import com.jalrolix.dmscore.db.dao.PromotionStaffMapDao;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.DecimalCalculator;
import com.jalrolix.dmscore.model.AttachmentLine;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.Debit;
import com.jalrolix.dmscore.model.DebitDetailTemp;
import com.jalrolix.dmscore.model.DebitPaymentLine;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.ExtraInfo;
import com.jalrolix.dmscore.model.ExtraItem;
import com.jalrolix.dmscore.model.ExtraLine;
import com.jalrolix.dmscore.model.GroupLevel;
import com.jalrolix.dmscore.model.GroupLevelDetail;
import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.OrderJsonHelper;
import com.jalrolix.dmscore.model.PaymentDetails;
import com.jalrolix.dmscore.model.PaymentRequest;
import com.jalrolix.dmscore.model.PromoAmount;
import com.jalrolix.dmscore.model.PromoFloor;
import com.jalrolix.dmscore.model.PromoRule;
import com.jalrolix.dmscore.model.PromoRuleMatch;
import com.jalrolix.dmscore.model.PromotionMapDelta;
import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.model.SaleOrder;
import com.jalrolix.dmscore.model.SaleOrderLotDetail;
import com.jalrolix.dmscore.model.SaleOrderPromoDetail;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.SalePromoMap;
import com.jalrolix.dmscore.model.StaffCustomer;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SalesOrder implements Serializable {
	private static final long serialVersionUID = 6869413775679487049L;
	/**
	 * Keys of the promoMap that allocateDiscounts reads, also compared with OrderLine.promoType;
	 * buildPromotionResults files productLines under 1, packLines under 2, tierLines under 4,
	 * exchangeLines under 11 and giftLines under 14.
	 */
	public static final int PROMO_TYPE_1 = 1;
	public static final int PROMO_TYPE_2 = 2;
	public static final int PROMO_TYPE_3 = 3;
	public static final int PROMO_TYPE_4 = 4;
	public static final int PROMO_TYPE_5 = 5;
	public static final int PROMO_TYPE_11 = 11;
	public static final int PROMO_TYPE_14 = 14;
	/**
	 * Compared with promoType in allocateDiscounts: a line of type 7 or 11 without level details
	 * has its discount spread by percent over every order line.
	 */
	public static final int PROMO_TYPE_7 = 7;
	/**
	 * toSaveJson compares promoType with LINE_KIND_NONE and LINE_KIND_TWO, and toCreateOrderJson
	 * compares orderMode with LINE_KIND_ONE.
	 */
	public static final int LINE_KIND_NONE = 0;
	public static final int LINE_KIND_ONE = 1;
	public static final int LINE_KIND_TWO = 2;
	public static final int LINE_KIND_THREE = 3;
	/* order info */
	public SaleOrder orderInfo = new SaleOrder();
	public SaleOrder previousOrderInfo = null;
	public Customer headerTotals = new Customer();
	/* order lines */
	public ArrayList<OrderLine> orderLines = new ArrayList<>();
	public ArrayList<OrderLine> productLines = new ArrayList<>();
	public ArrayList<OrderLine> packLines = new ArrayList<>();
	public ArrayList<OrderLine> discountLines = new ArrayList<>();
	public ArrayList<OrderLine> bonusLines = new ArrayList<>();
	public ArrayList<OrderLine> tierLines = new ArrayList<>();
	/**
	 * Lines of one group keyed by group id; distributeLimits reads a subline's group here to pick
	 * other products that can stand in for it.
	 */
	public SortedMap<Long, ArrayList<OrderLine>> linesByGroup = new TreeMap<>();
	public ArrayList<OrderLine> freeLines = new ArrayList<>();
	public ArrayList<OrderLine> exchangeLines = new ArrayList<>();
	public ArrayList<OrderLine> giftLines = new ArrayList<>();
	public ArrayList<DocumentType> limits = new ArrayList<>();
	public long orderId;
	public int orderKind;
	public long customerLevel;
	public boolean autoPromo = true;
	public String zeroPriceNames = "";
	public int lineKind = 1;
	public boolean recalculated = false;
	public String vatCode = "";
	public String currencyCode = "";
	public String taxCode = "";
	public boolean isPaid = true;
	public boolean applied = false;
	public StaffCustomer settings = new StaffCustomer();
	public PaymentDetails paymentDetails = new PaymentDetails();
	/**
	 * Filled by isAllocationComplete with the first line found for each product that has no stock
	 * or whose product total is above its stock.
	 */
	public SortedMap<Long, OrderLine> linesById = new TreeMap<>();
	/**
	 * Filled by isAllocationComplete like linesById, but only from sublines of PROMO_TYPE_5
	 * discount lines.
	 */
	public SortedMap<Long, OrderLine> reservedLinesById = new TreeMap<>();
	public DebitDetailTemp footer = new DebitDetailTemp();
	public Debit footerAmount = new Debit();
	public PaymentRequest taxInfo = new PaymentRequest();
	public DebitPaymentLine discountInfo = new DebitPaymentLine();
	/* amount */
	public double subtotal;
	public double vatAmount;
	public long maxAmount;
	public boolean hasCustomer;
	public long orderStatus;
	public double paidAmount;
	public ArrayList<OrderLine> discountAll = new ArrayList<>();
	/**
	 * One entry per program, level and product group; buildPromotionResults resets and trims their
	 * received values, and allocateDiscounts scales a line's share by quantityReceived over
	 * quantityReceivedMax of the matching entry.
	 */
	public ArrayList<SaleOrderPromotion> promoLines = new ArrayList<>();
	public ArrayList<SaleOrderPromotion> promoLinesExtra = new ArrayList<>();
	/**
	 * Each entry appends its own statements through addInsertStatement in toCreateOrderJson and
	 * toSaveJson; while null nothing is written for it.
	 */
	public Collection<PromotionMapDelta> promoResults;
	public ArrayList<AttachmentLine> attachmentLines = null;
	public ArrayList<ExtraLine> extraLines = new ArrayList<>();
	/**
	 * outputLines, pendingLines and discountDetails are written only by toSaveJson and are skipped
	 * while null.
	 */
	public ArrayList<SaleOrderPromoDetail> outputLines = null;
	public ArrayList<SaleOrderPromotion> pendingLines = null;
	public ArrayList<SalePromoMap> discountDetails = null;
	public boolean hasVat;
	public String remarks;
	public int orderMode;
	public boolean isCancelled = false;
	public ArrayList<OrderLine> items = new ArrayList<>();
	public int pageCount;
	public int shopLevel;
	public ArrayList<ExtraItem> extraItems;
	public GroupLevel priceSummary;
	/**
	 * Set by recalcLines: the sum of rounded discount amounts of the PROMO_TYPE_4 bonus lines it
	 * accepted; it also takes part in the room check for the next bonus line.
	 */
	private double totalAmount;
	/**
	 * Set by recalcLines: the sum of maxAmountFree of the accepted PROMO_TYPE_4 bonus lines.
	 */
	private double totalDiscount;
	public ArrayList<ExtraInfo> promoHistories = new ArrayList<>();
	public long minQuantity;
	/**
	 * recalcLines rebuilds discountLines only while this is true and clears it first, so a second
	 * call without setting it again only refreshes the order discount.
	 */
	public boolean dirty;
	public ArrayList<Long> promoIds = new ArrayList<>();
	public boolean hasLimit = false;
	/**
	 * Programs whose limits forced a cut or left nothing, filled by buildPromotionResults and read
	 * by buildPromotionText; replaced with a new map on each build.
	 */
	public HashMap<Long, PromotionMapDelta> resultsByPromo = new HashMap<>();
	/**
	 * Programs listed per product id; allocateDiscounts adds a mapType 5 SalePromoMap on each
	 * order line for every listed program the line has no map for yet.
	 */
	public LongSparseArray<ArrayList<PromotionProgram>> groupPromos = new LongSparseArray<>();
	/**
	 * One PromotionMapDelta per program id, holding the summed received quantity, number and
	 * amount of its promoLines; rebuilt by buildPromotionResults and reduced by
	 * resetPromoQuantities.
	 */
	public HashMap<Long, PromotionMapDelta> promoResultsById = new HashMap<>();
	public List<SaleOrderLotDetail> extraInfo = null;
	/**
	 * Per-product total lines keyed by product id, built by buildGroupTotals and linkGroupLine;
	 * the groupLine of each counted line points at its product's entry.
	 */
	public SortedMap<Long, OrderLine> linesByProduct = new TreeMap<>();
	/**
	 * Quantity already taken per product, truncated to int; rebuildUsedCounts seeds it from sold
	 * lines and distributeLimits adds what it grants to returned sublines so later sublines see
	 * less stock.
	 */
	SortedMap<Integer, Integer> usedByProduct = new TreeMap<>();
	/* set and read by the order screen */
	public ArrayList<Long> excludedProducts = new ArrayList<>();
	public boolean needLoadProducts;
	public boolean needReload;
	public boolean fromVisit;
	public boolean dataChanged;
	public boolean promotionChanged;
	public boolean isKeyShop;
	public String visitStartTime;
	public double lineDiscount;
	public double discountAmount;
	public ArrayList<Debit> debits = new ArrayList<>();
	/* promotion groups of the calculation reply */
	public ArrayList<OrderLine> promotionLines = new ArrayList<>();
	public ArrayList<OrderLine> levelPromotions = new ArrayList<>();
	public ArrayList<OrderLine> keyShopPromotions = new ArrayList<>();
	public ArrayList<OrderLine> lotPromotions = new ArrayList<>();
	public ArrayList<OrderLine> accumulatedPromotions = new ArrayList<>();
	public ArrayList<OrderLine> invalidPromotions = new ArrayList<>();
	public ArrayList<OrderLine> accumulationLines = new ArrayList<>();
	public ArrayList<OrderLine> choosePromotionLines = new ArrayList<>();
	public SortedMap<Long, ArrayList<OrderLine>> otherPromotions = new TreeMap<>();

	/**
	 * Returns true when line holds an active LinePromotion, in freeItems or subItems, whose
	 * program id equals promoLine's programId; null lists are passed over and no match gives
	 * false.
	 */
	private boolean hasMatchingPromo(OrderLine line, OrderLine promoLine) {
		if (line.detail.freeItems != null) {
			for (LinePromotion linePromotion : line.detail.freeItems) {
				if (linePromotion.promotionProgramId == promoLine.detail.programId && linePromotion.isActive) {
					return true;
				}
			}
		}
		if (line.detail.subItems != null) {
			for (LinePromotion linePromotion : line.detail.subItems) {
				if (linePromotion.promotionProgramId == promoLine.detail.programId && linePromotion.isActive) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clears every order line's discount, promo details and promo maps, then rebuilds them from
	 * the promotion lines in promoMap, so a rerun replaces the previous spread instead of adding
	 * to it. promoMap must hold non-null lists under keys 1, 2, 4, 11 and 14; a missing key makes
	 * the loops below throw NullPointerException. Each spread walks orderLines from last to first,
	 * caps every share at the promotion's total and hands the remainder to the last line it
	 * reaches, so the shares add up to that total.
	 */
	public void allocateDiscounts(SortedMap<Long, List<OrderLine>> promoMap) {
		// Types are handled in the order 1, 4, 11, 14; type 2 lines are handled separately after
		// the temporary maps are added.
		List<List<OrderLine>> promotionTypes = new ArrayList<>();
		promotionTypes.add(promoMap.get((long) PROMO_TYPE_1));
		promotionTypes.add(promoMap.get((long) PROMO_TYPE_4));
		promotionTypes.add(promoMap.get((long) PROMO_TYPE_11));
		promotionTypes.add(promoMap.get((long) PROMO_TYPE_14));

		/* xoa cac dong ck ghi de ra khoi cac dong sp */
		for (OrderLine pol : orderLines) {
			// Resetting is required because addDiscountAmount below adds to the current value;
			// without it each rerun from buildPromotionResults would stack the shares again.
			pol.detail.discountPercent = 0;
			pol.detail.setDiscountAmount(0);
			if (pol.promoDetails == null) {
				pol.promoDetails = new ArrayList<>();
			} else {
				pol.promoDetails.clear();
			}
			if (pol.promoMaps == null) {
				pol.promoMaps = new ArrayList<>();
			} else {
				pol.promoMaps.clear();
			}
		}

		for (List<OrderLine> lines : promotionTypes) {
			for (OrderLine ol : lines) {
				// Lines whose itemKind is neither 2 nor 3 carry no amount to spread: they only tag
				// each order line of a listed product with the program's type and code and a
				// mapType 6 map, then continue.
				if (ol.itemKind != 3 && ol.itemKind != 2) {
					/* danh dau cac dong sp thuoc chuong trinh */
					for (GroupLevelDetail levelDetail : ol.levelDetails) {
						for (OrderLine orderl : orderLines) {
							if (orderl.detail.productId == levelDetail.productId) {
								orderl.detail.isPromotionItem = true;
								orderl.detail.programType = ol.detail.programType;
								orderl.detail.programCode = ol.detail.programCode;
								orderl.detail.programType = ol.detail.programType;

								boolean found = false;
								// A line keeps at most one map per program code, so a product
								// listed in several levels of the same program is mapped once.
								for (SalePromoMap dpm : orderl.promoMaps) {
									if (dpm.programCode.equals(ol.detail.programCode)) {
										found = true;
										break;
									}
								}
								if (!found) {
									SalePromoMap pm = new SalePromoMap();
									pm.setProgramCodeFrom(ol);
									pm.mapType = 6;
									orderl.promoMaps.add(pm);
								}
							}
						}
					}
					continue;
				}
				// oldv is the promotion's whole discount; no share may exceed it, and the running
				// sum assigned never passes it.
				double oldv = ol.detail.getRoundedDiscountAmount();
				/* ds cac dong ap ung */
				if (ol.levelDetails != null && ol.levelDetails.size() > 0) {
					// First pass: olsize counts order lines with an active matching promotion,
					// matchCount those among them whose product is also in levelDetails. The
					// second pass uses matchCount to know when it reaches the last line that will
					// get a share.
					int remainCheck = orderLines.size() - 1;
					int olsize = 0;
					int matchCount = 0;
					while (remainCheck >= 0) {
						OrderLine orderl = orderLines.get(remainCheck);
						if (hasMatchingPromo(orderl, ol)) {
							olsize++;
							for (GroupLevelDetail pol : ol.levelDetails) {
								if (orderl.detail.productId == pol.productId) {
									matchCount++;
									break;
								}
							}
						}
						remainCheck--;
					}
					// Second pass, again from the last order line backwards: only lines whose
					// product is listed and which hold the active promotion get a share.
					int curcount = orderLines.size() - 1;
					int checkCount = 0;
					double assigned = 0;
					while (curcount >= 0) {
						OrderLine orderl = orderLines.get(curcount);
						for (GroupLevelDetail pol : ol.levelDetails) {
							if (orderl.detail.productId == pol.productId && hasMatchingPromo(orderl, ol)) {
								checkCount++;
								/* dong ck nay da duoc tinh chua */
								orderl.detail.isPromotionItem = true;
								orderl.detail.programType = ol.detail.programType;
								orderl.detail.programCode = ol.detail.programCode;
								orderl.detail.programType = ol.detail.programType;

								/* so tien ck cua dong nay */
								double vcount = ol.useLevelAmount ? pol.amount : orderl.detail.getRoundedAmount();
								// vcount is the level's amount when useLevelAmount is set, else
								// the line's rounded amount. With more than one matching line the
								// share is vcount times discountRate rounded to a whole number,
								// e.g. 250000 at 0.05 gives 12500; a single matching line takes
								// the whole oldv.
								double vamt;
								if (olsize > 1) {
									vamt = new DecimalCalculator(
											StringUtils.formatNumber("#", vcount * ol.detail.discountRate)).toDouble();
								} else {
									vamt = oldv;
								}

								// When a promoLines entry matches the program code, level and
								// product group, the share is scaled by what is left of that
								// entry: 12500 with 2 of 4 received gives 6250. Only the first
								// match is used.
								for (SaleOrderPromotion lotPromo : promoLines) {
									String promotionCode = ol.detail.programCode;
									if (promotionCode != null && promotionCode.equals(lotPromo.promotionProgramCode)) {
										if (ol.detail.promotionOrderNumber == lotPromo.promotionLevel && ol.detail.productGroupId == lotPromo.productGroupId) {
											long amountValue = lotPromo.quantityReceived;
											long quantity = lotPromo.quantityReceivedMax;
											vamt = amountValue * vamt / quantity;
											break;
										}
									}
								}

								/* ck khong bao gio vuot qua tong chiet khau */
								if (vamt > oldv) {
									vamt = oldv;
								}
								// If adding this share would overshoot the total, the share is cut
								// to what is left. When the last matching line is reached, it takes
								// the rest exactly. Example: a total of 100 split 33/33/33 gives
								// the last line 34, so the shares add up to oldv.
								if (assigned + vamt > oldv) {
									vamt = oldv - assigned;
								} else if (checkCount == matchCount) {
									/*
									 * truong hop cuoi cung -> lay het
									 * phan con lai
									 */
									vamt = oldv - assigned;
								}
								// assigned tracks what has been handed out for this promotion;
								// addDiscountAmount adds to the line because one line can receive
								// shares from several programs.
								assigned = assigned + vamt;
								orderl.detail.addDiscountAmount(vamt);

								SaleOrderPromoDetail spd = new SaleOrderPromoDetail();
								spd.setFromOrderItem(ol, vamt);
								// isOwner is 1 when the promotion's promoScope is 1 and 0
								// otherwise; the percent spreads below always use 2.
								spd.isOwner = ol.promoScope == 1 ? 1 : 0;
								orderl.promoDetails.add(spd);

								boolean found = false;
								for (SalePromoMap dpm : orderl.promoMaps) {
									if (dpm.programCode.equals(ol.detail.programCode)) {
										found = true;
										break;
									}
								}
								if (!found) {
									SalePromoMap pm = new SalePromoMap();
									pm.setProgramCodeFrom(ol);
									pm.mapType = 6;
									orderl.promoMaps.add(pm);
								}
								// One share per order line: the break stops the search through
								// levelDetails once the line's product is found.
								break;
							}
						}
						curcount--;
					}
				} else {
					/* %ck phan bo theo % */
					if (ol.promoType == PROMO_TYPE_7 || ol.promoType == PROMO_TYPE_11) {
						// Without level details only type 7 and 11 promotions are spread, and over
						// every order line, not only lines holding the promotion. A line with
						// another promoType and no level details gets nothing spread.
						int curcount = orderLines.size() - 1;
						double assigned = 0;
						int checkCount = 0;
						while (curcount >= 0) {
							OrderLine orderl = orderLines.get(curcount);

							checkCount++;
							/* so tien ck cua dong nay */
							DecimalCalculator dc = new DecimalCalculator(StringUtils.formatNumber("#.##", ol.detail.discountPercent))
									.multiply(new BigDecimal(orderl.detail.getRoundedAmount())).divide(new BigDecimal(100));
							// Share is discountPercent, rounded to two decimals, times the line's
							// rounded amount over 100: 5 percent of 200000 gives 10000.
							double vamt = dc.toDouble();

							for (SaleOrderPromotion lotPromo : promoLines) {
								String promotionCode = ol.detail.programCode;
								if (promotionCode != null && promotionCode.equals(lotPromo.promotionProgramCode)) {
									if (ol.detail.promotionOrderNumber == lotPromo.promotionLevel && ol.detail.productGroupId == lotPromo.productGroupId) {
										long amountValue = lotPromo.quantityReceived;
										long quantity = lotPromo.quantityReceivedMax;
										vamt = amountValue * vamt / quantity;
										break;
									}
								}
							}

							/* ck khong bao gio vuot qua tong chiet khau */
							if (vamt > oldv) {
								vamt = oldv;
							}
							// The last order line, or any line whose share would pass the total,
							// takes exactly oldv minus assigned: a total of 100 over three lines
							// of 30 leaves 40 for the last.
							if (assigned + vamt > oldv || checkCount == orderLines.size()) {
								vamt = oldv - assigned;
							}
							assigned = assigned + vamt;
							orderl.detail.addDiscountAmount(vamt);

							SaleOrderPromoDetail spd = new SaleOrderPromoDetail();
							spd.setFromOrderItem(ol, vamt);
							spd.isOwner = 2;
							orderl.promoDetails.add(spd);
							curcount--;
						}
					}
				}
			}
		}
		/* Ds chiet khau tam */
		ArrayList<PromotionProgram> productPromos;
		// Temporary programs from groupPromos are added after the spreads, so a program already
		// mapped above with mapType 6 is not added again with mapType 5.
		for (OrderLine orderl : orderLines) {
			/* Them chiet khau tam sau khi phan bo */
			productPromos = groupPromos.get(orderl.detail.productId);
			if (productPromos != null && productPromos.size() > 0) {
				for (PromotionProgram promotion : productPromos) {
					boolean exists = false;
					for (SalePromoMap spm : orderl.promoMaps) {
						if (spm.programCode.equals(promotion.getProgramCode())) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						SalePromoMap sop = new SalePromoMap();
						sop.saleOrderDetailId = orderl.detail.saleOrderDetailId;
						sop.programCode = promotion.getProgramCode();
						sop.mapType = 5;
						orderl.promoMaps.add(sop);
					}
				}
			}
		}

		// Entries of type 2 with promoType 1 are spread over every order line by discountRate;
		// other type 2 entries are skipped.
		for (OrderLine orderl : promoMap.get((long) PROMO_TYPE_2)) {
			if (orderl.promoType != 1) {
				continue;
			}

			double oldv = orderl.detail.getRoundedDiscountAmount();

			/* phan bo theo % */
			int curcount = orderLines.size() - 1;
			int checkCount = 0;
			double assigned = 0;
			while (curcount >= 0) {
				OrderLine targetLine = orderLines.get(curcount);

				checkCount++;
				/* so tien ck cua dong nay */
				DecimalCalculator dc = new DecimalCalculator(
						StringUtils.formatNumber("#", targetLine.detail.getRoundedAmount() * orderl.detail.discountRate));
				// Share is the line's rounded amount times discountRate, rounded to a whole
				// number: 300000 at 0.1 gives 30000, then scaled by the matching promoLines entry
				// as above.
				double vamt = dc.toDouble();

				for (SaleOrderPromotion lotPromo : promoLines) {
					String promotionCode = orderl.detail.programCode;
					if (promotionCode != null && promotionCode.equals(lotPromo.promotionProgramCode)) {
						if (orderl.detail.promotionOrderNumber == lotPromo.promotionLevel && orderl.detail.productGroupId == lotPromo.productGroupId) {
							long amountValue = lotPromo.quantityReceived;
							long quantity = lotPromo.quantityReceivedMax;
							vamt = amountValue * vamt / quantity;
							break;
						}
					}
				}

				/* ck khong bao gio vuot qua tong chiet khau */
				if (vamt > oldv) {
					vamt = oldv;
				}
				if (assigned + vamt > oldv || checkCount == orderLines.size()) {
					vamt = oldv - assigned;
				}
				assigned = assigned + vamt;
				targetLine.detail.addDiscountAmount(vamt);

				SaleOrderPromoDetail spd = new SaleOrderPromoDetail();
				spd.setFromOrderItem(orderl, vamt);
				spd.isOwner = 2;
				targetLine.promoDetails.add(spd);
				curcount--;
			}
		}

	}

	/**
	 * Recomputes the order discount as the sum of the order lines' rounded discounts. When dirty
	 * is set it also rebuilds discountLines from bonusLines: each PROMO_TYPE_4 line is merged per
	 * program code if the order still has room for its maxAmountFree, or kept as a pending entry
	 * otherwise, and each merged line's discount is then spread over orderLines in proportion to
	 * line amounts. Bonus lines of other types go to discountLines unchanged after the merged
	 * ones.
	 */
	public void recalcLines() {
		/* tinh lai tong tien sp, tong chiet khau */

		this.orderInfo.setDiscount(0);
		// totalAmount and totalDiscount restart at zero because the loop below adds each accepted
		// bonus line to them.
		this.totalAmount = 0;
		this.totalDiscount = 0;

		// dctLines is sorted by program code, so merged lines enter discountLines in code order;
		// temp holds bonus lines of other promo types, added after them.
		SortedMap<String, OrderLine> dctLines = new TreeMap<>();
		ArrayList<OrderLine> temp = new ArrayList<>();
		for (OrderLine orderl : orderLines) {
			double amt = orderl.detail.getRoundedDiscountAmount();
			this.orderInfo.addDiscount(amt);
		}

		/* them cac line discount theo total && bonus */
		if (dirty) {
			// ZV26 details already on the lines are taken off first, lowering both the line's
			// discount and the order discount, so the bonus lines are spread again from a clean
			// state below.
			dirty = false;
			discountLines.clear();
			for (OrderLine orderline : orderLines) {
				ArrayList<SaleOrderPromoDetail> temPromoDetails = new ArrayList<>();
				for (SaleOrderPromoDetail promoDetail : orderline.promoDetails) {
					if (promoDetail.programeTypeCode.equals("ZV26")) {
						orderline.detail.reduceDiscountAmount(promoDetail.discountAmount);
						this.orderInfo.subtractDiscount(promoDetail.discountAmount);
						temPromoDetails.add(promoDetail);
					}
				}
				orderline.promoDetails.removeAll(temPromoDetails);
			}

			// Excluded bonus lines are skipped entirely and never reach discountLines.
			for (OrderLine orderTotal : bonusLines) {
				if (orderTotal.excluded) {
					continue;
				}
				if (orderTotal.promoType != PROMO_TYPE_4) {
					temp.add(orderTotal);
					continue;
				}

				// Room check: the order discount so far, plus totalAmount of the lines accepted
				// before, plus this line's maxAmountFree must not exceed the order amount. With
				// amount 1000000, discount 100000, accepted 50000 and maxAmountFree 200000, the
				// total 350000 fits and the line is accepted.
				if (this.orderInfo.getRoundedDiscount() + totalAmount + orderTotal.detail.maxAmountFree
						<= this.orderInfo.getRoundedAmount()) {
					// The first accepted line of a code starts the merged entry from copy(); later
					// ones add their discount, maxAmountFree, one to lineCount, and their
					// per-product amounts to it.
					String promotionCode = orderTotal.detail.programCode;
					if (dctLines.containsKey(promotionCode)) {
						OrderLine mergedLine = dctLines.get(promotionCode);
						mergedLine.detail.addDiscountAmount(orderTotal.detail.getRoundedDiscountAmount());
						mergedLine.detail.maxAmountFree += orderTotal.detail.maxAmountFree;

						mergedLine.promotion.lineCount += 1;

						mergePromotionLines(mergedLine, orderTotal);
					} else {
						dctLines.put(promotionCode, orderTotal.copy());
					}
					this.totalAmount += orderTotal.detail.getRoundedDiscountAmount();
					this.totalDiscount += orderTotal.detail.maxAmountFree;
				} else {
					// A line that does not fit adds its maxAmountFree to pendingAmount of its
					// code's entry, truncated to long; an entry created here is first passed
					// through resetAmounts.
					String key = orderTotal.detail.programCode;
					if (dctLines.containsKey(key)) {
						OrderLine orderLine = dctLines.get(key);
						orderLine.pendingAmount = (long) (orderLine.pendingAmount + orderTotal.detail.maxAmountFree);
					} else {
						OrderLine ol = orderTotal.copy();
						ol.resetAmounts();
						ol.pendingAmount = (long) (ol.pendingAmount + orderTotal.detail.maxAmountFree);
						dctLines.put(key, ol);
					}
				}
			}
			discountLines.addAll(dctLines.values());
			discountLines.addAll(temp);

			/* xoa toan bo ck ZV26 trong orderline */
			for (OrderLine orderline : orderLines) {
				// Any ZV26 detail left on a line is removed here, so the details added by the
				// spread below are the only ones of that type.
				ArrayList<SaleOrderPromoDetail> temDetails = new ArrayList<>();
				for (SaleOrderPromoDetail promoDetail : orderline.promoDetails) {
					if ("ZV26".equals(promoDetail.programeTypeCode)) {
						temDetails.add(promoDetail);
					}
				}
				orderline.promoDetails.removeAll(temDetails);
			}
			// temp is reused to collect merged lines that end up with nothing to spread.
			temp.clear();

			for (OrderLine orderTotal : discountLines) {
				if (orderTotal.promoType != PROMO_TYPE_4) {
					continue;
				}
				// Only PROMO_TYPE_4 lines with a positive rounded discount are spread; others are
				// collected in temp and removed from discountLines after the loop, since removing
				// while iterating would throw ConcurrentModificationException.
				double oldv = orderTotal.detail.getRoundedDiscountAmount();
				if (oldv > 0) {
					/* tinh lai phan tram thuc te cua chiet khau tren tong */
					DecimalCalculator dc = new DecimalCalculator(oldv).multiply(new BigDecimal(100))
							.divide(new BigDecimal(this.orderInfo.getRoundedAmount()));
					// The line's real percent of the order is oldv times 100 over the order
					// amount; each order line, from last to first, gets that percent of its own
					// amount. E.g. 50000 on an order of 1000000 is 5 percent, so a line of 400000
					// gets 20000, and the last line takes the remainder.
					int remainingCheck = orderLines.size() - 1;
					double assigned = 0;
					int countcheck = 0;
					while (remainingCheck >= 0) {
						OrderLine targetLine = orderLines.get(remainingCheck);
						countcheck++;
						/* so tien ck cua dong nay */
						double vamt = dc.multiply(new BigDecimal(targetLine.detail.getRoundedAmount())).divide(new BigDecimal(100))
								.toDouble();
						/* ck khong bao gio vuot qua tong chiet khau */
						if (vamt > oldv) {
							vamt = oldv;
						}
						if (assigned + vamt > oldv || countcheck == orderLines.size()) {
							vamt = oldv - assigned;
						}
						assigned = assigned + vamt;
						targetLine.detail.addDiscountAmount(vamt);
						SaleOrderPromoDetail spd = new SaleOrderPromoDetail();
						spd.setFromOrderItem(orderTotal, vamt);
						// These details also carry maxAmountFree of the merged line, unlike the
						// details added in allocateDiscounts.
						spd.maxAmountFree = orderTotal.detail.maxAmountFree;
						spd.isOwner = 2;
						targetLine.promoDetails.add(spd);
						remainingCheck--;
					}
				} else {
					temp.add(orderTotal);
				}
			}
			discountLines.removeAll(temp);
		}
	}

	/**
	 * Folds the per-product amounts of orderTotal into mergedLine, matching by productId. Total
	 * quantity and total discount on mergedLine change by the same amounts.
	 */
	private void mergePromotionLines(OrderLine mergedLine, OrderLine orderTotal) {
		// For each per-product amount of orderTotal, a matching productId on mergedLine has its
		// quantity added; how the amount changes depends on calcType.
		for (PromoAmount promoAmount : orderTotal.promotion.promoAmounts) {
			boolean exists = false;
			for (PromoAmount lotPromo : mergedLine.promotion.promoAmounts) {
				if (promoAmount.productId == lotPromo.productId) {
					lotPromo.quantityPromotion += promoAmount.quantityPromotion;
					mergedLine.promotion.totalQuantity += promoAmount.quantityPromotion;
					// calcType 2 with recalculate set: the product's amount is recomputed from its
					// new total quantity as quantity times unitDiscount over convfact, and
					// totalDiscount moves by the difference. E.g. quantity 10, unitDiscount 500,
					// convfact 1 gives 5000; an old amount of 3000 raises the total by 2000. With
					// recalculate unset the amount is left as is.
					if (orderTotal.promotion.calcType == 2) {
						if (lotPromo.recalculate) {
							// Values are formatted with the pattern #.## (the quantity with #) and
							// read back as BigDecimal before the arithmetic.
							BigDecimal bigDis = new BigDecimal(StringUtils.formatNumber("#.##", lotPromo.amountPromotion));
							BigDecimal bigPredis = new DecimalCalculator(StringUtils.formatNumber("#", lotPromo.quantityPromotion))
									.multiply(new BigDecimal(StringUtils.formatNumber("#.##", lotPromo.unitDiscount)))
									.divide(new BigDecimal(lotPromo.convfact))
									.getValue();

							lotPromo.amountPromotion = bigPredis.doubleValue();

							BigDecimal bigTotalDis = new BigDecimal(StringUtils.formatNumber("#.##", mergedLine.promotion.totalDiscount));
							mergedLine.promotion.totalDiscount = bigTotalDis.subtract(bigDis).add(bigPredis).doubleValue();
						}
					} else if (orderTotal.promotion.calcType == 1) {
						// calcType 1: the incoming amount is simply added to both the product's
						// amount and the line's totalDiscount.
						BigDecimal bigDis = new BigDecimal(StringUtils.formatNumber("#.##", lotPromo.amountPromotion));
						BigDecimal bigPreDis = new BigDecimal(StringUtils.formatNumber("#.##", promoAmount.amountPromotion));
						lotPromo.amountPromotion = bigDis.add(bigPreDis).doubleValue();

						BigDecimal bigTotalDis = new BigDecimal(StringUtils.formatNumber("#.##", mergedLine.promotion.totalDiscount));
						mergedLine.promotion.totalDiscount = bigTotalDis.add(bigPreDis).doubleValue();
					}
					exists = true;
					break;
				}
			}
			// A product not yet present is added through clone(), and its amount and quantity
			// raise totalDiscount and totalQuantity.
			if (!exists) {
				PromoAmount promo = promoAmount.clone();
				mergedLine.promotion.promoAmounts.add(promo);

				BigDecimal bigDis = new BigDecimal(StringUtils.formatNumber("#.##", promoAmount.amountPromotion));
				BigDecimal bigPredis = new BigDecimal(StringUtils.formatNumber("#.##", mergedLine.promotion.totalDiscount));
				mergedLine.promotion.totalDiscount = bigPredis.add(bigDis).doubleValue();
				mergedLine.promotion.totalQuantity += promo.quantityPromotion;
			}
		}
	}

	/**
	 * Links item.groupLine to its product's total in linesByProduct. When none exists a new total
	 * is created, seeded with item's quantity, product id and stockQuantity; an existing total is
	 * linked as is, without adding item's quantity.
	 */
	public void linkGroupLine(OrderLine item) {
		OrderLine group = linesByProduct.get((long) item.detail.productId);
		if (group == null) {
			group = new OrderLine();
			linesByProduct.put((long) item.detail.productId, group);
			group.detail = new OrderDetail();
			group.detail.quantity = item.detail.quantity;
			group.detail.productId = item.detail.productId;
			group.stockQuantity = item.stockQuantity;
		}
		/* map cac dong tra ve -> dong tong de check */
		item.groupLine = group;
	}

	/**
	 * For each unlocked promoLines entry with limitFlag 1, looks for a product, pack or tier line
	 * of the same program code, level and priority that still has a positive quantity. If none is
	 * found, the entry's received quantity, number and amount are taken off its program's
	 * PromotionMapDelta in promoResultsById, and its quantity and number received are set to zero.
	 */
	public void resetPromoQuantities() {
		ArrayList<OrderLine> freePromo = new ArrayList<>();
		freePromo.addAll(productLines);
		freePromo.addAll(packLines);
		freePromo.addAll(tierLines);
		for (SaleOrderPromotion saleOrderPromotion : promoLines) {
			if (saleOrderPromotion.limitFlag == 1 && !saleOrderPromotion.locked) {
				boolean existsPromo = false;

				for (OrderLine orderline : freePromo) {
					// promoType 0 lines are checked on their own quantity; a line with the right
					// code and level but another priority is skipped so the search goes on.
					if (orderline.promoType == 0) {
						if (saleOrderPromotion.promotionProgramCode.equals(orderline.detail.programCode)) {
							if (saleOrderPromotion.promotionLevel == orderline.detail.promotionOrderNumber) {
								if (saleOrderPromotion.priority != orderline.detail.priority) {
									continue;
								}
								if (orderline.detail.quantity > 0D) {
									existsPromo = true;
									break;
								}
							}
						}
					} else if (orderline.promoType == 2 || orderline.promoType == 8) {
						/* doi voi truong hop dong mua goi san pham
						 * can check so luong cua tung san pham trong goi
						 */
						for (OrderLine subItem : orderline.subLines) {
							// Pack lines of promoType 2 or 8 are checked through their sublines,
							// since the program is held by each product inside the pack.
							if (saleOrderPromotion.promotionProgramCode.equals(subItem.detail.programCode)) {
								if (saleOrderPromotion.promotionLevel == subItem.detail.promotionOrderNumber) {
									if (saleOrderPromotion.priority != subItem.detail.priority) {
										continue;
									}
									if (subItem.detail.quantity > 0D) {
										existsPromo = true;
										break;
									}
								}
							}
						}
						// A match inside a pack ends the search over the remaining lines.
						if (existsPromo) {
							break;
						}

					}
				}
				if (!existsPromo) {

					PromotionMapDelta mappedProPromotionMap = null;
					// The delta is found by program id among promoResultsById values; when
					// buildPromotionResults has not filled the map, no delta is adjusted but the
					// entry is still zeroed.
					for (PromotionMapDelta promotionMapDelta : promoResultsById.values()) {
						if (promotionMapDelta.getPromotionProgramId() == saleOrderPromotion.promotionProgramId) {
							mappedProPromotionMap = promotionMapDelta;
							break;
						}
					}
					// gan lai phan bo
					if (mappedProPromotionMap != null) {
						mappedProPromotionMap.setQuantityDelta(
								mappedProPromotionMap.getQuantityDelta() - saleOrderPromotion.quantityReceived);
						mappedProPromotionMap.setNumDelta(mappedProPromotionMap.getNumDelta() - saleOrderPromotion.numReceived);
						mappedProPromotionMap.setAmountDelta(mappedProPromotionMap.getAmountDelta() - saleOrderPromotion.amountReceived);
					}
					saleOrderPromotion.quantityReceived = 0;
					saleOrderPromotion.numReceived = 0;
				}
			}
		}
	}

	/**
	 * Recomputes every program's received values against its limits. Each promoLines entry is
	 * first reset to its maximum and summed into one PromotionMapDelta per program; entries are
	 * also grouped per program into levels, sorted from highest promotionLevel down and by
	 * priority within a level. For each program with a shop rule the smallest remaining shop,
	 * staff and customer limits are found; when some limit is finite, an exhausted limit cuts the
	 * whole program to zero, otherwise only the excess is taken off entries level by level. Any
	 * change reruns allocateDiscounts.
	 */
	public void buildPromotionResults() throws Exception {
		PromoRule subrule;
		PromoRuleMatch staffProPromoMap;
		PromoFloor customerProPromoMap;

		// The three DAOs share the database from SqlUtils; lookups are keyed by program id, shop
		// id, staff id and customer id.
		PromoRuleDao promoRuleDao = new PromoRuleDao(SqlUtils.getInstance().getDatabase());
		PromotionStaffMapDao promotionStaffMapDao = new PromotionStaffMapDao(
				SqlUtils.getInstance().getDatabase());
		PromotionMapDao promotionProMapDao = new PromotionMapDao(SqlUtils.getInstance().getDatabase());

		// Lines whose quantities and discounts may be scaled down when a program's received
		// quantity is cut.
		ArrayList<OrderLine> allLines = new ArrayList<>();
		allLines.addAll(productLines);
		allLines.addAll(packLines);
		allLines.addAll(tierLines);
		allLines.addAll(exchangeLines);
		allLines.addAll(giftLines);
		HashMap<Long, ArrayList<ArrayList<SaleOrderPromotion>>> mapSubLines;
		mapSubLines = new HashMap<>();

		// Both maps are replaced, not cleared, so maps handed out before this call keep their old
		// contents.
		promoResultsById = new HashMap<>();
		resultsByPromo = new HashMap<>();

		for (SaleOrderPromotion saleOrderPromotion : promoLines) {
			PromotionMapDelta proMap = promoResultsById.get(saleOrderPromotion.promotionProgramId);
			if (proMap == null) {
				proMap = new PromotionMapDelta(saleOrderPromotion.promotionProgramId, saleOrderPromotion.promotionProgramCode);
				proMap.setCode(saleOrderPromotion.promotionProgramCode);
				proMap.setItemInfo(saleOrderPromotion.getMetadata());
				promoResultsById.put(saleOrderPromotion.promotionProgramId, proMap);
			}

			// Moi lan tinh lai phai reset lo
			saleOrderPromotion.quantityReceived = saleOrderPromotion.quantityReceivedMax;
			saleOrderPromotion.numReceived = saleOrderPromotion.numReceivedMax;
			saleOrderPromotion.amountReceived = saleOrderPromotion.amountReceivedMax;
			// Deltas accumulate per program: two entries received 3 and 2 give a quantityDelta of
			// 5, and receivedQuantity keeps that starting total for buildPromotionText.
			proMap.setQuantityDelta(proMap.getQuantityDelta() + saleOrderPromotion.quantityReceived);
			proMap.setReceivedQuantity(proMap.getQuantityDelta());
			proMap.setNumDelta(proMap.getNumDelta() + saleOrderPromotion.numReceived);
			proMap.setAmountDelta(proMap.getAmountDelta() + saleOrderPromotion.amountReceived);

			/* ghep thanh ds phan cap cho chuong trinh
			 * dang list-list
			 */
			ArrayList<ArrayList<SaleOrderPromotion>> dtl;
			// mapSubLines holds, per program id, a list of levels, each level a list of entries
			// sharing promotionLevel.
			dtl = mapSubLines.get(saleOrderPromotion.promotionProgramId);
			if (dtl == null) {
				dtl = new ArrayList<>();
				mapSubLines.put(saleOrderPromotion.promotionProgramId, dtl);
			}
			/* xep lai theo thu tu bac cap */
			ArrayList<SaleOrderPromotion> level;
			// Looks for the level already holding this entry's promotionLevel; scount ends at its
			// index when found.
			int icount = dtl.size();
			boolean found = false;
			int scount = 0;
			for (; scount < icount; scount++) {
				for (SaleOrderPromotion spm : dtl.get(scount)) {
					if (spm.promotionLevel == saleOrderPromotion.promotionLevel) {
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
			}
			if (found) {
				level = dtl.get(scount);
			} else {
				// A new level goes before the first level with a lower promotionLevel, and level 0
				// always goes first: levels 3, 1 plus a new 2 become 3, 2, 1.
				level = new ArrayList<>();
				int newsize = dtl.size();
				int levelcount = 0;
				for (; levelcount < newsize; levelcount++) {
					ArrayList<SaleOrderPromotion> tempLevel = dtl.get(levelcount);
					SaleOrderPromotion levelFirst = tempLevel.get(0);
					if (saleOrderPromotion.promotionLevel == 0 || saleOrderPromotion.promotionLevel > levelFirst.promotionLevel) {
						break;
					}
				}
				dtl.add(levelcount, level);
			}
			/* xep theo thu tu uu tien trong 1 muc phan cap */
			icount = level.size();
			// Within a level entries run by descending priority, and an equal priority goes after
			// the ones already there: priorities 5, 2 plus a new 3 become 5, 3, 2. Cuts below take
			// from entries in this order.
			scount = 0;
			for (; scount < icount; scount++) {
				SaleOrderPromotion levelLot = level.get(scount);
				if (saleOrderPromotion.priority > levelLot.priority) {
					break;
				}
			}
			level.add(scount, saleOrderPromotion);
		}

		for (PromotionMapDelta proMap : promoResultsById.values()) {
			boolean changeCount = false;
			/* tim cau hinh */
			subrule = promoRuleDao.findMap(proMap.getPromotionProgramId(),
					GlobalInfo.getInstance().getProfile().getUserData().getShopId());
			// values[unit][object][k]: unit 0 is quantity, 1 number, 2 amount; object 0 is the
			// shop rule, 1 staff, 2 customer; k 0 is what was received and k 1 what remains. Cells
			// with no source stay -1.
			double[][][] values = new double[3][3][2];
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					for (int k = 0; k < 2; k++) {
						values[i][j][k] = -1;
					}
				}
			}
			// A program with no rule for the user's shop is left untouched: its entries keep their
			// maximum values and get no levelValues.
			if (subrule == null) {
				continue;
			}

			proMap.setShopMapId(subrule.id);

			staffProPromoMap = promotionStaffMapDao.findStaffMap(orderInfo.staffId,
					orderInfo.shopId,
					subrule.id);
			// Without an active staff map the temporary one is used and the program is marked
			// staff excluded; the customer lookup below does the same.
			if (staffProPromoMap == null) {
				staffProPromoMap = promotionStaffMapDao.findTempStaffMap(orderInfo.staffId,
						orderInfo.shopId,
						subrule.id);
				proMap.setStaffExcluded(true);
			}
			customerProPromoMap = promotionProMapDao.findActiveCustomerMap(orderInfo.customerId,
					orderInfo.shopId,
					subrule.id);
			if (customerProPromoMap == null) {
				customerProPromoMap = promotionProMapDao.findActiveCustomerMapTemp(orderInfo.customerId,
						orderInfo.shopId,
						subrule.id);
				proMap.setCustomerExcluded(true);
			}

			// Integer.MAX_VALUE marks an unlimited quantity or number, kept as is with type -1;
			// otherwise what remains is max minus received with type 1, the shop. E.g. a max of
			// 100 with 30 received leaves 70.
			int quantityCount = subrule.quantityMax;
			int numCount = subrule.numMax;

			/* doi tuong gioi han cua so luong, so suat, so tien */
			int ptype;
			int numType;
			int amountType;
			if (quantityCount == Integer.MAX_VALUE) {
				ptype = -1;
			} else {
				quantityCount -= subrule.quantityReceived;
				ptype = 1;
			}
			if (numCount == Integer.MAX_VALUE) {
				numType = -1;
			} else {
				numCount -= subrule.numReceived;
				numType = 1;
			}

			double amountCount;
			// Amounts use Double.MAX_VALUE as the unlimited mark, compared through BigDecimal;
			// otherwise what remains is amountMax minus amountReceived.
			if (BigDecimal.valueOf(subrule.amountMax).compareTo(BigDecimal.valueOf(Double.MAX_VALUE)) == 0) {
				amountCount = subrule.amountMax;
				amountType = -1;
			} else {
				amountCount = subrule.amountMax - subrule.amountReceived;
				amountType = 1;
			}

			values[0][0][0] = subrule.quantityReceived;
			values[0][0][1] = quantityCount;

			values[1][0][0] = subrule.numReceived;
			values[1][0][1] = numCount;

			values[2][0][0] = subrule.amountReceived;
			values[2][0][1] = amountCount;


			/* check so luong theo nhan vien */
			if (staffProPromoMap != null) {
				// A staff limit tighter than the current one replaces it with type 2: shop 70 and
				// staff 20 remaining leave 20. An unlimited staff value stays at MAX_VALUE and so
				// never wins.
				proMap.setStaffMapId(staffProPromoMap.promotionStaffMapId);

				int staffQuantityCount = staffProPromoMap.quantityMax;
				int staffQuantityUsed = staffProPromoMap.quantityReceived;
				if (staffQuantityCount != Integer.MAX_VALUE) {
					staffQuantityCount -= staffQuantityUsed;
				}

				int staffAmountCount = staffProPromoMap.numMax;
				int staffAmountUsed = staffProPromoMap.numReceived;
				if (staffAmountCount != Integer.MAX_VALUE) {
					staffAmountCount -= staffAmountUsed;
				}

				double staffAmount;
				if (BigDecimal.valueOf(staffProPromoMap.amountMax).compareTo(BigDecimal.valueOf(Double.MAX_VALUE)) == 0) {
					staffAmount = staffProPromoMap.amountMax;
				} else {
					staffAmount = staffProPromoMap.amountMax - staffProPromoMap.amountReceived;
				}

				values[0][1][0] = staffProPromoMap.quantityReceived;
				values[0][1][1] = staffQuantityCount;

				values[1][1][0] = staffProPromoMap.numReceived;
				values[1][1][1] = staffAmountCount;

				values[2][1][0] = staffProPromoMap.amountReceived;
				values[2][1][1] = staffAmount;

				/* check doi tuong bi gioi han khac la nhan vien */
				if (staffQuantityCount < quantityCount) {
					quantityCount = staffQuantityCount;
					ptype = 2;
				}
				if (staffAmountCount < numCount) {
					numCount = staffAmountCount;
					numType = 2;
				}
				if (staffAmount < amountCount) {
					amountCount = staffAmount;
					amountType = 2;
				}
			}


			/* check so luong theo khach hang */
			if (customerProPromoMap != null) {
				// The customer limit is applied the same way with type 3, so the smallest of shop,
				// staff and customer remains in each unit.
				proMap.setCustomerMapId(customerProPromoMap.promotionCustomerMapId);

				int customerQuantity = customerProPromoMap.quantityMax;
				int quantityUsed = customerProPromoMap.quantityReceived;
				if (customerQuantity != Integer.MAX_VALUE) {
					customerQuantity -= quantityUsed;
				}

				int customerAmount = customerProPromoMap.numMax;
				int amountUsed = customerProPromoMap.numReceived;
				if (customerAmount != Integer.MAX_VALUE) {
					customerAmount -= amountUsed;
				}

				double amount;
				if (BigDecimal.valueOf(customerProPromoMap.amountMax).compareTo(BigDecimal.valueOf(Double.MAX_VALUE)) == 0) {
					amount = customerProPromoMap.amountMax;
				} else {
					amount = customerProPromoMap.amountMax - customerProPromoMap.amountReceived;
				}

				values[0][2][0] = customerProPromoMap.quantityReceived;
				values[0][2][1] = customerQuantity;

				values[1][2][0] = customerProPromoMap.numReceived;
				values[1][2][1] = customerAmount;

				values[2][2][0] = customerProPromoMap.amountReceived;
				values[2][2][1] = amount;

				/* check doi tuong bi gioi han khac la khach hang */
				if (customerQuantity < quantityCount) {
					quantityCount = customerQuantity;
					ptype = 3;
				}
				if (customerAmount < numCount) {
					numCount = customerAmount;
					numType = 3;
				}
				if (amount < amountCount) {
					amountCount = amount;
					amountType = 3;
				}
			}

			// limitWarranty stays MAX_VALUE unless the program has an order limit of level 2. For
			// level 1 the rank less the customer's received quantity caps quantityCount with type
			// 4: rank 10 with 4 received gives 6. For level 2 the rank less the customer's
			// received order count becomes limitWarranty.
			int limitWarranty = Integer.MAX_VALUE;

			if (proMap.getItemInfo() != null &&
					proMap.getItemInfo().getOrderLimit() == 1) {
				if (proMap.getItemInfo().getLevel() == 1) {
					int rankQuantity;
					if (customerProPromoMap != null) {
						rankQuantity = proMap.getItemInfo().getRank()
								- customerProPromoMap.quantityReceived;
					} else {
						rankQuantity = proMap.getItemInfo().getRank();
					}
					if (quantityCount > rankQuantity) {
						quantityCount = rankQuantity;
						ptype = 4;
					}
				} else if (proMap.getItemInfo().getLevel() == 2) {
					if (customerProPromoMap != null) {
						limitWarranty = proMap.getItemInfo().getRank()
								- customerProPromoMap.getNumOrderReceived();
					} else {
						limitWarranty = proMap.getItemInfo().getRank();
					}
				}
			}

			// The effective quantity, number and amount limits are stored on the delta;
			// buildPromotionText shows one of them by delta type.
			proMap.setOrderCount(quantityCount);
			proMap.setShopType(numCount);
			proMap.setAmountBase(amountCount);

			// Nothing is changed when every limit is unlimited.
			if (quantityCount != Integer.MAX_VALUE
					|| numCount != Integer.MAX_VALUE
					|| BigDecimal.valueOf(amountCount).compareTo(BigDecimal.valueOf(Double.MAX_VALUE)) != 0
					|| limitWarranty != Integer.MAX_VALUE) {
				// With room left in every unit only the excess is cut; otherwise the else branch
				// zeroes the program.
				if (quantityCount > 0 && numCount > 0 && !(amountCount <= 0) && limitWarranty > 0) {
					int ltype = -1;
					int priority = -1;
					/* xoa dong ban */
					while (proMap.getQuantityDelta() > quantityCount
							|| proMap.getNumDelta() > numCount
							|| proMap.getAmountDelta() > amountCount) {
						// Each round picks the first unit that is over: quantity is cut by its
						// whole excess, number and amount by one quantity unit per round, until
						// all three fit. E.g. quantityDelta 12 against a limit of 10 cuts 2.
						int assignTotalNum;
						if (proMap.getQuantityDelta() > quantityCount) {
							assignTotalNum = proMap.getQuantityDelta() - quantityCount;
							priority = ptype;
							ltype = 1;
						} else if (proMap.getNumDelta() > numCount) {
							priority = numType;
							assignTotalNum = 1;
							ltype = 2;
						} else if (proMap.getAmountDelta() > amountCount) {
							priority = amountType;
							assignTotalNum = 1;
							ltype = 3;
						} else {
							assignTotalNum = 0;
						}
						proMap.setQuantityDelta(proMap.getQuantityDelta() - assignTotalNum);
						// deltaType and priority record the unit and limit owner of the last cut,
						// read by buildPromotionText.
						proMap.setDeltaType(ltype);
						proMap.setPriority(priority);

						ArrayList<ArrayList<SaleOrderPromotion>> dtl;
						dtl = mapSubLines.get(proMap.getPromotionProgramId());
						// The cut is taken from entries in level and priority order, each giving
						// up to its quantityReceived, and number and amount are rescaled to the
						// quantity left. E.g. an entry with 4 of 4 received, numReceivedMax 4 and
						// amountReceivedMax 8000, cut by 2, keeps quantity 2, number 2 and amount
						// 4000, and amountDelta falls by 4000.
						while (assignTotalNum > 0) {
							for (ArrayList<SaleOrderPromotion> subline : dtl) {
								boolean pass = false;

								for (SaleOrderPromotion subl : subline) {
									// Every entry visited is marked with the unit and owner of the
									// limit, even when it gives up nothing.
									subl.exceedUnit = ltype;
									subl.exceedObject = priority;

									int takenNum = subl.quantityReceived;
									takenNum = takenNum < assignTotalNum ? takenNum : assignTotalNum;
									assignTotalNum -= takenNum;
									subl.quantityReceived -= takenNum;
									// The entry's old number is taken off numDelta and its
									// rescaled number added back, so numDelta follows the cut.
									proMap.setNumDelta(proMap.getNumDelta() - subl.numReceived);
									subl.numReceived = subl.numReceivedMax * subl.quantityReceived / subl.quantityReceivedMax;
									subl.amountReceived = subl.quantityReceived * subl.amountReceivedMax / subl.quantityReceivedMax;


									proMap.setNumDelta(proMap.getNumDelta() + subl.numReceived);
									proMap.setAmountDelta(proMap.getAmountDelta()
											- takenNum * subl.amountReceivedMax / subl.quantityReceivedMax);
									/* giam so luong dong mua neu dong mua la bo phan cua chuong trinh */
									for (OrderLine orderl : allLines) {
										// Lines of the same program code, level and product group
										// are scaled to the entry's share: requestedQuantity 10
										// with 2 of 4 received becomes 5; pack lines scale each
										// subline instead. The discount becomes maxAmountFree
										// scaled the same way.
										if (orderl.detail.programCode != null) {
											if (orderl.detail.programCode.equals(
													subl.promotionProgramCode)) {
												if (orderl.detail.promotionOrderNumber == subl.promotionLevel
														&& orderl.detail.productGroupId == subl
														.productGroupId) {
													if (orderl.subLines.isEmpty()) {
														orderl.detail.quantity = subl.quantityReceived * orderl.detail.requestedQuantity / subl.quantityReceivedMax;
													} else {
														for (OrderLine subOrderl : orderl.subLines) {
															subOrderl.detail.quantity = subl.quantityReceived * subOrderl.detail.requestedQuantity / subl.quantityReceivedMax;
														}
													}
													orderl.detail.setDiscountAmount(subl.quantityReceived * orderl.detail.maxAmountFree / subl.quantityReceivedMax);
												}
											}
										}

									}
									// Once the cut is used up the walk stops; otherwise it
									// continues with the next entry and the next level.
									if (assignTotalNum <= 0) {
										pass = true;
										break;
									}
								}
								if (pass) {
									break;
								}
							}
						}
						changeCount = true;
					}
					/* phan bo lai chuong trinh ne~ */
					if (changeCount) {
						// Lines were rescaled, so discounts are spread again, and the program is
						// listed in resultsByPromo for buildPromotionText.
						SortedMap<Long, List<OrderLine>> promoMap = new TreeMap<>();
						promoMap.put((long) PROMO_TYPE_1, productLines);
						promoMap.put((long) PROMO_TYPE_2, packLines);
						promoMap.put((long) PROMO_TYPE_4, tierLines);
						promoMap.put((long) PROMO_TYPE_11, exchangeLines);
						promoMap.put((long) PROMO_TYPE_14, giftLines);
						allocateDiscounts(promoMap);
						resultsByPromo.put(proMap.getPromotionProgramId(), proMap);
					}
				} else {
					// A limit already used up zeroes the program: its deltas, every entry's
					// received values and every matching line's quantities and discount.
					proMap.setQuantityDelta(0);
					proMap.setNumDelta(0);
					proMap.setAmountDelta(0);
					// ltype and priority name the first exhausted limit, checked in the order
					// quantity, number, amount, then order count; order count uses priority 5,
					// which buildPromotionText shows as the customer.
					int ltype;
					int priority = ptype;
					if (quantityCount <= 0) {
						ltype = 1;
					} else if (numCount <= 0) {
						priority = numType;
						ltype = 2;
					} else if (amountCount <= 0) {
						priority = amountType;
						ltype = 3;
					} else if (limitWarranty <= 0) {
						ltype = 4;
						priority = 5;
					} else {
						priority = -1;
						ltype = -1;
					}
					proMap.setDeltaType(ltype);
					proMap.setPriority(priority);
					resultsByPromo.put(proMap.getPromotionProgramId(), proMap);

					ArrayList<ArrayList<SaleOrderPromotion>> sublines = mapSubLines.get(
							proMap.getPromotionProgramId());
					for (ArrayList<SaleOrderPromotion> subline : sublines) {
						for (SaleOrderPromotion subl : subline) {
							subl.quantityReceived = 0;
							subl.numReceived = 0;
							subl.amountReceived = 0;
							subl.exceedUnit = ltype;
							subl.exceedObject = priority;
						}
					}
					for (OrderLine orderl : allLines) {
						// Moi lan tinh lai phai tra lai CK
						int promoKind = orderl.detail.programType;
						// Only lines with these program types are zeroed; others with the same
						// code keep their quantities.
						if (promoKind == 0 || promoKind == 6 || promoKind == 8 || promoKind == 3
								|| promoKind == 1 || promoKind == 5 || promoKind == 4) {
							for (ArrayList<SaleOrderPromotion> subline : sublines) {
								for (SaleOrderPromotion subl : subline) {
									if (orderl.detail.programCode != null && orderl.detail.programCode.equals(
											subl.promotionProgramCode)) {
										if (orderl.detail.promotionOrderNumber == subl.promotionLevel
												&& orderl.detail.productGroupId == subl.productGroupId) {
											orderl.detail.quantity = 0;
											orderl.detail.quantityPackage = 0;
											orderl.detail.quantityRetail = 0;
											orderl.detail.discountPercent = 0;
											orderl.detail.setDiscountAmount(0);

											// Pack sublines are zeroed as well so the pack holds
											// no quantity.
											if (!orderl.subLines.isEmpty()) {
												for (OrderLine subOrderl : orderl.subLines) {
													subOrderl.detail.quantity = 0;
												}
											}
											// The break leaves only the innermost loop, so the
											// other levels are still checked for this line.
											break;
										}
									}
								}
							}
						}
					}
					/* phan bo lai chuong trinh ne~ */
					SortedMap<Long, List<OrderLine>> promoMap = new TreeMap<>();
					// Discounts are spread again after the zeroing, always in this branch.
					promoMap.put((long) PROMO_TYPE_1, productLines);
					promoMap.put((long) PROMO_TYPE_2, packLines);
					promoMap.put((long) PROMO_TYPE_4, tierLines);
					promoMap.put((long) PROMO_TYPE_11, exchangeLines);
					promoMap.put((long) PROMO_TYPE_14, giftLines);
					allocateDiscounts(promoMap);
				}
			}
			/* luu cau hinh gioi han cho tung dong */
			for (ArrayList<SaleOrderPromotion> subline : mapSubLines.get(
					proMap.getPromotionProgramId())) {
				// Every entry of the program gets the same values array object and its formatted
				// text; this runs for every program with a shop rule, cut or not.
				for (SaleOrderPromotion subl : subline) {
					subl.levelValues = values;
					subl.promotionDetail = subl.formatLevels();
				}
			}
		}
	}

	/**
	 * Rebuilds linesByProduct: one total line per product whose quantity sums the product across
	 * PROMO_TYPE_5 discount sublines, all order lines, plain product lines, pack and tier sublines
	 * and free lines, then points each counted line's groupLine at its total. The first line seen
	 * for a product sets the total's stockQuantity. E.g. product 7 on an order line of 5 and a
	 * pack subline of 3 totals 8.
	 */
	public void buildGroupTotals() {
		// Cleared first, so totals from earlier calls do not carry over.
		linesByProduct.clear();
		OrderLine ol;
		// Discount sublines are summed first, so a product first seen here gets a total marked
		// promoType 6 with its stock taken from the subline.
		for (OrderLine orderl : discountLines) {
			if (orderl.promoType == PROMO_TYPE_5) {
				for (OrderLine subl : orderl.subLines) {
					/* Gom tong dong ban tra lai */
					if (subl.itemKind == 1
							&& subl.detail.quantity >= 0) {
						ol = linesByProduct.get((long) subl.detail.productId);
						if (ol != null) {
							ol.detail.quantity += subl.detail.quantity;
						} else {
							ol = new OrderLine();
							ol.detail = new OrderDetail();
							ol.promoType = 6;
							ol.detail.quantity = subl.detail.quantity;
							ol.detail.productId = subl.detail.productId;
							ol.stockQuantity = subl.stockQuantity;
							linesByProduct.put((long) subl.detail.productId, ol);
						}
					}
				}
			}

		}
		// Order lines are summed with no filter on kind or on the sign of the quantity.
		for (OrderLine orderl : orderLines) {
			// Gom tong San pham
			ol = linesByProduct.get((long) orderl.detail.productId);
			if (ol != null) {
				ol.detail.quantity += orderl.detail.quantity;
			} else {
				ol = new OrderLine();
				ol.detail = new OrderDetail();
				ol.detail.quantity = orderl.detail.quantity;
				ol.detail.productId = orderl.detail.productId;
				ol.stockQuantity = orderl.stockQuantity;
				linesByProduct.put((long) orderl.detail.productId, ol);
			}
		}
		// Product lines count only when promoType is 0, itemKind is 1 and quantity is not
		// negative; the same itemKind and sign test applies to the sublines and free lines below.
		for (OrderLine orderl : productLines) {
			if (orderl.promoType == 0
					&& orderl.itemKind == 1
					&& orderl.detail.quantity >= 0) {
				ol = linesByProduct.get((long) orderl.detail.productId);
				if (ol != null) {
					ol.detail.quantity += orderl.detail.quantity;
				} else {
					ol = new OrderLine();
					ol.detail = new OrderDetail();
					ol.detail.quantity = orderl.detail.quantity;
					ol.detail.productId = orderl.detail.productId;
					ol.stockQuantity = orderl.stockQuantity;
					linesByProduct.put((long) orderl.detail.productId, ol);
				}
			}
		}
		// Only promoType 2 pack lines and promoType 8 tier lines contribute, through their
		// sublines; free lines need promoType 10.
		for (OrderLine orderl : packLines) {

			if (orderl.promoType == 2) {
				for (OrderLine subl : orderl.subLines) {
					if (subl.itemKind == 1 && subl.detail.quantity >= 0) {
						ol = linesByProduct.get((long) subl.detail.productId);
						if (ol != null) {
							ol.detail.quantity += subl.detail.quantity;
						} else {
							ol = new OrderLine();
							ol.detail = new OrderDetail();
							ol.detail.quantity = subl.detail.quantity;
							ol.detail.productId = subl.detail.productId;
							ol.stockQuantity = subl.stockQuantity;
							linesByProduct.put((long) subl.detail.productId, ol);
						}
					}
				}
			}
		}
		for (OrderLine orderl : tierLines) {

			if (orderl.promoType == 8) {
				for (OrderLine subl : orderl.subLines) {
					if (subl.itemKind == 1
							&& subl.detail.quantity >= 0) {
						ol = linesByProduct.get((long) subl.detail.productId);
						if (ol != null) {
							ol.detail.quantity += subl.detail.quantity;
						} else {
							ol = new OrderLine();
							ol.detail = new OrderDetail();
							ol.detail.quantity = subl.detail.quantity;
							ol.detail.productId = subl.detail.productId;
							ol.stockQuantity = subl.stockQuantity;
							linesByProduct.put((long) subl.detail.productId, ol);
						}
					}
				}
			}
		}
		for (OrderLine orderl : freeLines) {

			if (orderl.promoType == 10 && orderl.itemKind == 1 && orderl.detail.quantity >= 0) {
				ol = linesByProduct.get((long) orderl.detail.productId);
				if (ol != null) {
					ol.detail.quantity += orderl.detail.quantity;
				} else {
					ol = new OrderLine();
					ol.detail = new OrderDetail();
					ol.detail.quantity = orderl.detail.quantity;
					ol.detail.productId = orderl.detail.productId;
					ol.stockQuantity = orderl.stockQuantity;
					linesByProduct.put((long) orderl.detail.productId, ol);
				}
			}
		}

		// Second phase: link each counted line to its product's total, using the same filters as
		// the sums above.
		for (OrderLine orderl : orderLines) {
			ol = linesByProduct.get((long) orderl.detail.productId);
			if (ol != null) {
				orderl.groupLine = ol;
			}
		}

		for (OrderLine orderl : productLines) {
			if (orderl.promoType == 0
					&& orderl.itemKind == 1
					&& orderl.detail.quantity >= 0) {
				ol = linesByProduct.get((long) orderl.detail.productId);
				if (ol != null) {
					orderl.groupLine = ol;
				}
			}
		}
		for (OrderLine orderl : packLines) {


			if (orderl.promoType == 2) {
				for (OrderLine subl : orderl.subLines) {
					if (subl.itemKind == 1
							&& subl.detail.quantity >= 0) {
						ol = linesByProduct.get((long) subl.detail.productId);
						if (ol != null) {
							subl.groupLine = ol;
						}
					}
				}
			}
		}

		for (OrderLine orderl : discountLines) {
			if (orderl.promoType == PROMO_TYPE_5) {
				for (OrderLine subl : orderl.subLines) {
					if (subl.itemKind == 1
							&& subl.detail.quantity >= 0) {
						ol = linesByProduct.get((long) subl.detail.productId);
						if (ol != null) {
							subl.groupLine = ol;
						}
					}
				}
			}
		}

		for (OrderLine orderl : tierLines) {

			if (orderl.promoType == 8) {
				for (OrderLine subl : orderl.subLines) {
					if (subl.itemKind == 1
							&& subl.detail.quantity >= 0) {
						ol = linesByProduct.get((long) subl.detail.productId);
						if (ol != null) {
							subl.groupLine = ol;
						}
					}
				}
			}
		}

		for (OrderLine orderl : freeLines) {


			if (orderl.promoType == 10
					&& orderl.itemKind == 1
					&& orderl.detail.quantity >= 0) {
				ol = linesByProduct.get((long) orderl.detail.productId);
				if (ol != null) {
					orderl.groupLine = ol;
				}
			}
		}
	}

	/**
	 * Fits the sublines of each PROMO_TYPE_5 discount line to the stock left after usedByProduct,
	 * changing subline quantities, product totals in linesByProduct and missingStock. Every
	 * subline without a group is fitted on its own; the first grouped subline whose group is in
	 * linesByGroup then has its whole group fitted, and no later subline of that line is
	 * processed. It expects buildGroupTotals to have filled linesByProduct.
	 */
	public void distributeLimits() {
		// usedByProduct starts from sold quantities and grows as sublines are granted, so earlier
		// discount lines take stock before later ones.
		rebuildUsedCounts();
		for (OrderLine orderl : discountLines) {
			if (orderl.promoType == PROMO_TYPE_5) {
				boolean nextStep = false;
				for (OrderLine orderSubline : orderl.subLines) {

					// Ungrouped subline: with no stock its whole quantity is taken off the total
					// and it gets 0; if used plus requested reaches stock it gets what is left,
					// never below 0; otherwise its full request. E.g. stock 10, used 7, request 5
					// gives 3 and takes 2 off the total.
					if (orderSubline.groupId == null) {
						OrderLine ol = linesByProduct.get((long) orderSubline.detail.productId);
						if (ol != null) {
							if (!usedByProduct.containsKey(orderSubline.detail.productId)) {
								usedByProduct.put(orderSubline.detail.productId, 0);
							}
							long newLimitNum;
							long freeDeltaNum;
							if (ol.stockQuantity <= 0) {
								freeDeltaNum = (int) orderSubline.detail.quantity;
								newLimitNum = 0;
							} else if (usedByProduct.get(orderSubline.detail.productId)
									+ orderSubline.detail.requestedQuantity >= ol.stockQuantity) {
								/* so luong tra lai lon hon so luong ban can them vao dong tra lai */
								newLimitNum = Math.max(0, ol.stockQuantity - usedByProduct.get(orderSubline.detail.productId));
								freeDeltaNum = orderSubline.detail.requestedQuantity - newLimitNum;
							} else {
								newLimitNum = orderSubline.detail.requestedQuantity;
								freeDeltaNum = 0;
							}
							/* Xoa so luong tra lai */
							ol.detail.quantity -= (double) freeDeltaNum;
							orderSubline.detail.quantity = (int) newLimitNum;
							// The grant is added to usedByProduct; the key is present here because
							// it was seeded just above.
							if (usedByProduct.containsKey(orderSubline.detail.productId)) {
								usedByProduct.put(orderSubline.detail.productId,
										(int) orderSubline.detail.quantity + usedByProduct.get(
												orderSubline.detail.productId));
							}
							// nextStep records that at least one subline got a positive quantity.
							if (newLimitNum > 0) {
								nextStep = true;
							}
						}
						// Ungrouped sublines never end the loop, so every one of them is fitted.
						continue;
					}
					// A subline whose group is unknown is passed over and the next subline is
					// tried.
					if (linesByGroup.get(orderSubline.groupId) == null) {
						continue;
					}
					// Members of a group asking for different quantities are fitted one by one,
					// with other products of the group as replacements.
					if (!allLimitsEqual(linesByGroup.get(orderSubline.groupId))) {

						for (OrderLine groupMember : orderl.subLines) {
							if (orderSubline.groupId.equals(groupMember.groupId) && groupMember.itemKind == 1
									&& groupMember.detail.quantity >= 0) {
								ArrayList<OrderLine> groupLines = linesByGroup.get(orderSubline.groupId);
								OrderLine ol = linesByProduct.get((long) groupMember.detail.productId);
								if (ol != null) {
									if (!usedByProduct.containsKey(groupMember.detail.productId)) {
										usedByProduct.put(groupMember.detail.productId, 0);
									}
									// lnum is what stock allows this member: 0 with no stock or
									// nothing left, what is left when the request would reach
									// stock, else the full request.
									long lnum = 0;
									if (ol.stockQuantity <= 0) {
										lnum = 0;
									} else if (usedByProduct.get(groupMember.detail.productId)
											+ groupMember.detail.requestedQuantity >= ol.stockQuantity) {
										if (usedByProduct.get(groupMember.detail.productId)
												< ol.stockQuantity) {
											/* so luong tra lai lon hon so luong ban can them vao dong tra lai */
											lnum = ol.stockQuantity - usedByProduct.get(
													groupMember.detail.productId);
										}
									} else {
										lnum = groupMember.detail.requestedQuantity;
									}
									// The part not granted is taken off the product total.
									ol.detail.quantity -= (groupMember.detail.requestedQuantity - lnum);
									groupMember.detail.quantity = (int) lnum;
									if (usedByProduct.containsKey(groupMember.detail.productId)) {
										usedByProduct.put(groupMember.detail.productId,
												(int) groupMember.detail.quantity + usedByProduct.get(
														groupMember.detail.productId));
									}

									// Nothing granted: the other products of the group are tried
									// in order. Ones not on this discount line start at 0 and get
									// a total through linkGroupLine; the first with room gets the
									// smaller of its room and its request and takes the member's
									// place in subLines. E.g. stock 20 with 15 in the total gives
									// room 5, so a request of 8 gets 5.
									if (lnum == 0) {
										boolean replaced = false;
										for (OrderLine subOrderLine : groupLines) {
											if (!orderl.subLines.contains(subOrderLine)) {
												subOrderLine.detail.quantity = 0;
											}
											linkGroupLine(subOrderLine);
											OrderLine groupTotal = linesByProduct.get((long) subOrderLine.detail.productId);
											if (groupTotal.stockQuantity <= 0) {
												continue;
											}
											if (groupTotal.detail.quantity < groupTotal.stockQuantity) {
												long addNum = (int) (groupTotal.stockQuantity - groupTotal.detail.quantity);
												addNum = addNum > subOrderLine.detail.requestedQuantity ? subOrderLine.detail.requestedQuantity : addNum;
												groupTotal.detail.quantity += addNum;
												subOrderLine.detail.quantity = addNum;
												if (usedByProduct.containsKey(subOrderLine.detail.productId)) {
													usedByProduct.put(subOrderLine.detail.productId,
															(int) subOrderLine.detail.quantity + usedByProduct.get(
																	subOrderLine.detail.productId));
												}
												orderl.subLines.set(orderl.subLines.indexOf(groupMember), subOrderLine);
												replaced = true;
												break;
											}
										}
										// No replacement found: the member keeps its full request,
										// added back to the total, and the line is marked missing
										// stock.
										if (!replaced) {
											ol.detail.quantity += groupMember.detail.requestedQuantity;
											groupMember.detail.quantity = groupMember.detail.requestedQuantity;
											if (usedByProduct.containsKey(groupMember.detail.productId)) {
												usedByProduct.put(groupMember.detail.productId,
														(int) groupMember.detail.quantity + usedByProduct.get(
																groupMember.detail.productId));
											}
											orderl.missingStock = true;
											continue;
										}
										orderl.missingStock = false;


									} else if (lnum < groupMember.detail.requestedQuantity) {
										// Part granted: a replacement is taken only if it can
										// cover its whole request without reaching stock; then the
										// member's granted quantity is handed back and the member
										// is set to 0.
										boolean replaced = false;
										for (OrderLine subOrderLine : groupLines) {
											if (!orderl.subLines.contains(subOrderLine)) {
												subOrderLine.detail.quantity = 0;
											}
											linkGroupLine(subOrderLine);
											OrderLine groupTotal = linesByProduct.get((long) subOrderLine.detail.productId);
											if (groupTotal.stockQuantity > 0) {
												if (subOrderLine.detail.requestedQuantity + groupTotal.detail.quantity < groupTotal.stockQuantity) {
													double addNum = (long) subOrderLine.detail.requestedQuantity;
													groupTotal.detail.quantity += addNum;
													subOrderLine.detail.quantity = addNum;
													if (usedByProduct.containsKey(subOrderLine.detail.productId)) {
														usedByProduct.put(subOrderLine.detail.productId,
																(int) subOrderLine.detail.quantity + usedByProduct.get(
																		subOrderLine.detail.productId));
													}
													orderl.subLines.set(orderl.subLines.indexOf(groupMember), subOrderLine);
													replaced = true;
													break;
												}
											}
										}
										if (replaced) {
											ol.detail.quantity = ol.detail.quantity - groupMember.detail.quantity;
											if (usedByProduct.containsKey(groupMember.detail.productId)) {
												usedByProduct.put(groupMember.detail.productId,
														usedByProduct.get(groupMember.detail.productId) - (int) groupMember.detail.quantity);
											}
											groupMember.detail.quantity = 0;
										}
										orderl.missingStock = false;
									} else {
										orderl.missingStock = false;
									}
									// Any member that had a product total counts as progress for
									// the line.
									nextStep = true;
								}
							}
						}
					} else {
						/* phan bo so luong ban cho cac dong trong cung nhom */
						ArrayList<OrderLine> lines = linesByGroup.get(orderSubline.groupId);
						OrderLine firstLine = lines.get(0);
						// The whole group shares the first line's request: quantityLeft starts
						// from it and falls as members are granted stock.
						int quantityLeft = firstLine.detail.requestedQuantity;

						/* check neu tong le du so luong thi khong can tra them */
						boolean overStock = false;
						int count = 0;
						for (OrderLine groupMember : orderl.subLines) {
							if (orderSubline.groupId.equals(groupMember.groupId)) {
								linkGroupLine(groupMember);
								OrderLine ol = linesByProduct.get((long) groupMember.detail.productId);
								if (!usedByProduct.containsKey(groupMember.detail.productId)) {
									usedByProduct.put(groupMember.detail.productId, 0);
								}

								// overStock is set when any member's current quantity plus what is
								// used passes its product's stock; count sums the members' current
								// quantities.
								if (usedByProduct.get(groupMember.detail.productId) + (int) groupMember.detail.quantity > ol.stockQuantity) {
									overStock = true;
								}
								count += (int) groupMember.detail.quantity;
							}
						}
						// If stock covers the members and they already sum to the request, nothing
						// is changed.
						if (!overStock && count >= quantityLeft) {
							orderl.missingStock = false;
							nextStep = true;
						} else {
							// First pass over the group: each product gets the smaller of what
							// stock leaves, its current quantity and what is still needed. E.g. 10
							// needed, stock 6, nothing used and a current quantity of 10 gives 6
							// and leaves 4.
							for (OrderLine subOrderl : lines) {
								if (quantityLeft >= 0) {
									if (!orderl.subLines.contains(subOrderl)) {
										subOrderl.detail.quantity = 0;
									}
									linkGroupLine(subOrderl);

									OrderLine ol = linesByProduct.get((long) subOrderl.detail.productId);
									if (!usedByProduct.containsKey(subOrderl.detail.productId)) {
										usedByProduct.put(subOrderl.detail.productId, 0);
									}
									long remainingNum;
									if (ol.stockQuantity <= 0) {
										remainingNum = 0;
									} else if (usedByProduct.get(subOrderl.detail.productId) + subOrderl.detail.quantity >= ol.stockQuantity) {
										if (usedByProduct.get(subOrderl.detail.productId) < ol.stockQuantity) {
											/* so luong tra lai lon hon so luong ban can them vao dong tra lai */
											remainingNum = ol.stockQuantity - usedByProduct.get(subOrderl.detail.productId);
										} else {
											remainingNum = 0;
										}
									} else {
										remainingNum = (int) subOrderl.detail.quantity;
									}
									remainingNum = remainingNum > quantityLeft ? quantityLeft : remainingNum;
									// The total moves by the change in this member's quantity.
									ol.detail.quantity = ol.detail.quantity - subOrderl.detail.quantity + remainingNum;
									subOrderl.detail.quantity = remainingNum;
									quantityLeft = (int) (quantityLeft - remainingNum);
								}
							}
							/* bo sung phan con thieu vao cac dong con ton */
							for (OrderLine subOrderl : lines) {
								// Second pass tops up products that still have free stock until
								// the request is met or every product is tried.
								if (quantityLeft > 0) {
									OrderLine ol = linesByProduct.get((long) subOrderl.detail.productId);
									long remainingNum;
									if (ol.stockQuantity <= 0) {
										remainingNum = 0;
									} else if (usedByProduct.get(subOrderl.detail.productId) + subOrderl.detail.quantity < ol.stockQuantity) {
										remainingNum = (int) (ol.stockQuantity - usedByProduct.get(subOrderl.detail.productId)
												- subOrderl.detail.quantity);
									} else {
										remainingNum = 0;
									}
									remainingNum = remainingNum > quantityLeft ? quantityLeft : remainingNum;
									ol.detail.quantity += remainingNum;
									subOrderl.detail.quantity += remainingNum;
									quantityLeft = (int) (quantityLeft - remainingNum);
								}
							}
							/* khong phan bo duoc gi thi tra lai so luong yeu cau cho dong dau */
							if (quantityLeft == firstLine.detail.requestedQuantity) {
								// When nothing could be granted the first line takes the full
								// request, added to its product total, and the line is marked
								// missing stock.
								firstLine.detail.quantity = firstLine.detail.requestedQuantity;
								linesByProduct.get((long) firstLine.detail.productId).detail.quantity += firstLine.detail.quantity;
								orderl.missingStock = true;
							} else {
								orderl.missingStock = false;
								nextStep = true;
							}

							/* chi giu lai cac dong con so luong */
							ArrayList<OrderLine> keptLines = new ArrayList<>();
							// Only group members with a positive quantity are kept, put back where
							// the earliest group member stood. E.g. subLines A, G1, G2, B with G1
							// at 0 become A, G2, B.
							for (OrderLine memberLine : lines) {
								if (memberLine.detail.quantity > 0) {
									keptLines.add(memberLine);
								}
							}
							if (orderl.subLines.size() > 0) {
								int firstIndex = -1;
								for (OrderLine memberLine : lines) {
									int index = orderl.subLines.indexOf(memberLine);
									if (index >= 0 && index < firstIndex || firstIndex == -1) {
										firstIndex = index;
									}
								}
								orderl.subLines.removeAll(lines);
								orderl.subLines.addAll(firstIndex, keptLines);
							}
						}
						// The group's final quantities are added to usedByProduct so later
						// discount lines see them.
						for (OrderLine groupMember : orderl.subLines) {
							if (orderSubline.groupId.equals(groupMember.groupId)) {
								if (usedByProduct.containsKey(groupMember.detail.productId)) {
									usedByProduct.put(groupMember.detail.productId,
											(int) groupMember.detail.quantity + usedByProduct.get(
													groupMember.detail.productId));
								} else {
									usedByProduct.put(groupMember.detail.productId, (int) groupMember.detail.quantity);
								}
							}
						}
					}
					/* chi xu ly mot nhom trong moi dong */
					break;
				}
				// With no subline granted, the line is marked missing stock and its ungrouped
				// sublines get back their full requests, added to the product totals and to
				// usedByProduct.
				if (!nextStep) {
					orderl.missingStock = true;
					for (OrderLine orderSubline : orderl.subLines) {
						if (orderSubline.groupId == null) {
							OrderLine ol;
							ol = linesByProduct.get((long) orderSubline.detail.productId);
							orderSubline.detail.quantity = orderSubline.detail.requestedQuantity;
							ol.detail.quantity += orderSubline.detail.quantity;
							if (usedByProduct.containsKey(orderSubline.detail.productId)) {
								usedByProduct.put(orderSubline.detail.productId,
										(int) orderSubline.detail.quantity + usedByProduct.get(
												orderSubline.detail.productId));
							}
						}

					}
				} else {
					orderl.missingStock = false;
				}
			}
		}
	}

	/**
	 * Returns true only when every counted line's product has stock and its total in
	 * linesByProduct does not exceed it. Each shortage records the first line found for that
	 * product in linesById, and for PROMO_TYPE_5 discount sublines also in reservedLinesById. Each
	 * counted line's groupLine must already be set, as buildGroupTotals does. E.g. stock 10 with a
	 * total of 12 is a shortage.
	 */
	public boolean isAllocationComplete() {
		linesById.clear();
		reservedLinesById.clear();
		boolean isfull = true;
		for (OrderLine orderl : orderLines) {
			// Order lines are checked whatever their quantity; the other lists are checked only
			// when the line's quantity is not negative and its total is positive.
			if (orderl.stockQuantity <= 0 || orderl.groupLine.detail.quantity > orderl.stockQuantity) {
				if (!linesById.containsKey((long) orderl.detail.productId)) {
					linesById.put((long) orderl.detail.productId, orderl);
					isfull = false;
				}
			}
		}
		for (OrderLine orderl : productLines) {
			if (orderl.itemKind != 1) {
				continue;
			}
			if (orderl.detail.quantity >= 0) {
				if (orderl.groupLine.detail.quantity > 0) {
					if (orderl.stockQuantity <= 0 || orderl.groupLine.detail.quantity > orderl.stockQuantity) {
						if (!linesById.containsKey((long) orderl.detail.productId)) {
							linesById.put((long) orderl.detail.productId, orderl);
							isfull = false;
						}
					}
				}
			}
		}
		for (OrderLine orderl : packLines) {
			if (orderl.promoType == 2) {
				for (OrderLine orderSubl : orderl.subLines) {
					if (orderSubl.itemKind != 1) {
						continue;
					}
					if (orderSubl.detail.quantity >= 0) {
						if (orderSubl.groupLine.detail.quantity > 0) {
							if (orderSubl.stockQuantity <= 0 || orderSubl.groupLine.detail.quantity > orderSubl.stockQuantity) {
								if (!linesById.containsKey((long) orderSubl.detail.productId)) {
									linesById.put((long) orderSubl.detail.productId, orderSubl);
									isfull = false;
								}
							}
						}
					}
				}
			}
		}

		// Discount sublines are also kept in reservedLinesById, apart from the shared linesById.
		for (OrderLine orderl : discountLines) {
			if (orderl.promoType == PROMO_TYPE_5) {
				for (OrderLine orderSubl : orderl.subLines) {
					if (orderSubl.itemKind != 1) {
						continue;
					}
					if (orderSubl.detail.quantity >= 0) {
						if (orderSubl.groupLine.detail.quantity > 0) {
							if (orderSubl.stockQuantity <= 0 || orderSubl.groupLine.detail.quantity > orderSubl.stockQuantity) {
								if (!linesById.containsKey((long) orderSubl.detail.productId)) {
									linesById.put((long) orderSubl.detail.productId, orderSubl);
									isfull = false;
								}
								if (!reservedLinesById.containsKey((long) orderSubl.detail.productId)) {
									reservedLinesById.put((long) orderSubl.detail.productId, orderSubl);
									isfull = false;
								}
							}
						}
					}
				}
			}
		}

		for (OrderLine orderl : tierLines) {
			if (orderl.promoType == 8) {
				for (OrderLine orderSubl : orderl.subLines) {
					if (orderSubl.itemKind != 1) {
						continue;
					}
					if (orderSubl.detail.quantity >= 0) {
						if (orderSubl.groupLine.detail.quantity > 0) {
							if (orderSubl.stockQuantity <= 0 || orderSubl.groupLine.detail.quantity > orderSubl.stockQuantity) {
								if (!linesById.containsKey((long) orderSubl.detail.productId)) {
									linesById.put((long) orderSubl.detail.productId, orderSubl);
									isfull = false;
								}
							}
						}
					}
				}
			}
		}

		for (OrderLine orderl : freeLines) {
			if (orderl.promoType == 10
					&& orderl.itemKind == 1
					&& orderl.detail.quantity >= 0) {
				if (orderl.groupLine.detail.quantity > 0) {
					if (orderl.stockQuantity <= 0 || orderl.groupLine.detail.quantity > orderl.stockQuantity) {
						if (!linesById.containsKey((long) orderl.detail.productId)) {
							linesById.put((long) orderl.detail.productId, orderl);
							isfull = false;
						}
					}
				}
			}
		}
		return isfull;
	}

	/**
	 * Rebuilds usedByProduct from sold quantities only: order lines, plain product lines with
	 * promoType 0 and itemKind 1, and itemKind 1 sublines of promoType 2 packs and promoType 8
	 * tiers, skipping negative quantities outside order lines. Quantities are truncated to int.
	 * Discount sublines and free lines are left out; distributeLimits adds them as it grants
	 * stock.
	 */
	public void rebuildUsedCounts() {
		usedByProduct.clear();
		for (OrderLine orderl : orderLines) {

			if (usedByProduct.containsKey(orderl.detail.productId)) {
				usedByProduct.put(orderl.detail.productId,
						usedByProduct.get(orderl.detail.productId) + (int) orderl.detail.quantity);
			} else {
				usedByProduct.put(orderl.detail.productId, (int) orderl.detail.quantity);
			}
		}
		for (OrderLine orderl : productLines) {
			if (orderl.promoType != 0) {
				continue;
			}
			if (orderl.itemKind != 1) {
				continue;
			}

			if (orderl.detail.quantity >= 0) {
				if (usedByProduct.containsKey(orderl.detail.productId)) {
					usedByProduct.put(orderl.detail.productId,
							usedByProduct.get(orderl.detail.productId) + (int) orderl.detail.quantity);
				} else {
					usedByProduct.put(orderl.detail.productId, (int) orderl.detail.quantity);
				}
			}
		}
		for (OrderLine orderl : packLines) {
			if (orderl.promoType == 2) {
				for (OrderLine subl : orderl.subLines) {
					if (subl.itemKind != 1) {
						continue;
					}

					if (subl.detail.quantity >= 0) {
						if (usedByProduct.containsKey(subl.detail.productId)) {
							usedByProduct.put(subl.detail.productId,
									usedByProduct.get(subl.detail.productId) + (int) subl.detail.quantity);
						} else {
							usedByProduct.put(subl.detail.productId, (int) subl.detail.quantity);
						}
					}
				}
			}
		}

		for (OrderLine orderl : tierLines) {
			if (orderl.promoType == 8) {
				for (OrderLine subl : orderl.subLines) {
					if (subl.itemKind != 1) {
						continue;
					}
					if (subl.detail.quantity >= 0) {
						if (usedByProduct.containsKey(subl.detail.productId)) {
							usedByProduct.put(subl.detail.productId,
									usedByProduct.get(subl.detail.productId) + (int) subl.detail.quantity);
						} else {

							usedByProduct.put(subl.detail.productId, (int) subl.detail.quantity);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the insert requests for a new order in a fixed order: the header; for each item its
	 * detail, lot, promotion details and maps; the merged discount lines and their per-product
	 * amounts; promoLines; attachments; lot details; extra lines; header totals, settings and
	 * payment; debit footers; and promotion results. The shop id is read as text and parsed with
	 * Integer.valueOf, which throws NumberFormatException if it is not numeric.
	 */
	public ParamList toCreateOrderJson() throws SqlException {
		ParamList createOrderParams = new ParamList();
		int staffId = GlobalInfo.getInstance().getProfile().getUserData().getStaffId();
		int shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopId());

		/* them don hang vao kho du lieu */
		createOrderParams.add(this.orderInfo.toSaleOrderInsert());
		OrderJsonHelper jsonHelper;
		for (OrderLine orderLine : items) {
			/* them chi tiet don hang vao ds don hang */
			orderLine.detail.orderDate = this.orderInfo.orderDate;
			// Each item is stamped with the order's dates and the current staff and shop before
			// its insert request is built.
			orderLine.detail.deliveryDate = this.orderInfo.deliveryDate;
			orderLine.detail.shopId = shopId;
			orderLine.detail.staffId = staffId;
			createOrderParams.add(orderLine.detail.toInsertRequest());
			jsonHelper = OrderJsonHelper.forOrder(this, orderLine.detail);
			/* neu la don ban hang thi them thong tin lo */
			if (this.orderInfo.orderType.equals("SO")) {
				// In an SO order every item gets a lot request unless its programTypeCode is ZD.
				if ((orderLine.detail.programTypeCode == null || orderLine.detail.programTypeCode.isEmpty())) {
					createOrderParams.add(jsonHelper.toLotRequest());
				} else if (orderLine.detail.programTypeCode != null && !orderLine.detail.programTypeCode.isEmpty()) {
					if (!orderLine.detail.programTypeCode.equals("ZD")) {
						createOrderParams.add(jsonHelper.toLotRequest());
					}
				}
			}
			// Details with a discount of zero are written too; only negative ones are skipped.
			// Maps are written only when their salePromoMapId is positive.
			if (orderLine.promoDetails != null && !orderLine.promoDetails.isEmpty()) {
				for (SaleOrderPromoDetail pd : orderLine.promoDetails) {
					if (pd.discountAmount >= 0) {
						createOrderParams.add(pd.insertSaleOrderRequest());
					}
				}
			}
			if (orderLine.promoMaps != null && !orderLine.promoMaps.isEmpty()) {
				for (SalePromoMap popm : orderLine.promoMaps) {
					if (popm.salePromoMapId > 0) {
						createOrderParams.add(popm.toSalePromoInsertRequest());
					}
				}
			}
		}
		// An order without items is only logged; the header and the rest are still emitted.
		if (items.isEmpty()) {
			AppLogger2.e("Don hang khong co chi tiet khi gen json createOrder: " + this.orderInfo.saleOrderId, 2);
		}
		for (OrderLine orderLine : discountLines) {
			double vamt = orderLine.detail.getRoundedDiscountAmount();
			if (orderLine.promotion != null) {
				// A discount line is written when its discount is positive, or exactly zero with
				// no pendingAmount; a zero line that only carries a pending amount is left out.
				// Its per-product amounts are written when amount or quantity is positive.
				if (vamt > 0 || BigDecimal.valueOf(vamt).compareTo(BigDecimal.ZERO) == 0 && orderLine.pendingAmount == 0) {
					/* them promo vao kho du lieu */
					createOrderParams.add(orderLine.promotion.buildInsertSaleOrderPromotion());
					for (PromoAmount pam : orderLine.promotion.promoAmounts) {
						if (pam.amountPromotion > 0 || pam.quantityPromotion > 0) {
							createOrderParams.add(pam.toInsertRequest());
						}
					}
				}
			}
		}
		/* them promo detail vao kho du lieu */
		if (this.promoLines != null) {
			for (SaleOrderPromotion lotPromo : promoLines) {
				createOrderParams.add(lotPromo.buildInsertSaleOrderPromotion());
			}
		}
		if (this.attachmentLines != null) {
			for (AttachmentLine att : this.attachmentLines) {
				createOrderParams.add(att.toInsertRequest());
			}
		}
		/* them lo vao kho du lieu */
		if (this.orderInfo.orderType.equals("SO") && extraInfo != null) {
			// Lot details are written only for SO orders, each followed by its stock lot when
			// present.
			for (SaleOrderLotDetail lotMap : extraInfo) {
				createOrderParams.add(lotMap.buildInsertSaleOrderLotQuery());
				if (lotMap.stockTotalLot != null) {
					createOrderParams.add(lotMap.stockTotalLot.toInsertRequest(false));
				}
			}
		}
		if (extraLines != null) {
			for (ExtraLine extraLine : extraLines) {
				createOrderParams.add(extraLine.toSaleOrderPromoLotInsert());


			}
		}
		// Header totals, settings and payment are added only for a positive order amount with
		// orderMode LINE_KIND_ONE.
		if ((this.orderInfo.getRoundedAmount()) > 0 && this.orderMode == SalesOrder.LINE_KIND_ONE) {
			createOrderParams.add(this.headerTotals.toInsertRequest());
			createOrderParams.add(this.settings.toInsertRequest());
			createOrderParams.add(this.paymentDetails.toInsertRequest());
		}
		if (this.orderInfo.orderType.equals("SO")) {
			// footerAmount is written only while orderStatus is 0 or less; footer is always
			// written for SO orders.
			if (this.orderStatus <= 0) {
				createOrderParams.add(this.footerAmount.buildInsertQuery());
			}
			createOrderParams.add(footer.toInsertRequest());
		}
		/* promo results */
		if (this.promoResults != null) {
			for (PromotionMapDelta md : this.promoResults) {
				md.addInsertStatement(createOrderParams);
			}
		}
		return createOrderParams;
	}

	/**
	 * Appends the purchase order version of the order to createPoParams and returns the same list.
	 * Unlike toCreateOrderJson it writes only details with a positive discount, maps with a
	 * positive poCustomerPromoMapId, and lot details for any order type, and writes no discount
	 * lines, totals, footers or promotion results.
	 */
	public ParamList toCreatePoJson(ParamList createPoParams) {
		int staffId = GlobalInfo.getInstance().getProfile().getUserData().getStaffId();
		int shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		/* them don hang vao kho du lieu */
		createPoParams.add(this.orderInfo.toPoCustomerInsert());
		for (OrderLine orderLine : items) {
			/* them chi tiet don hang vao ds don hang */
			orderLine.detail.orderDate = this.orderInfo.orderDate;
			orderLine.detail.deliveryDate = this.orderInfo.deliveryDate;
			orderLine.detail.shopId = shopId;
			orderLine.detail.staffId = staffId;
			createPoParams.add(orderLine.detail.buildPoCustomerInsertRequest());
			if (orderLine.promoDetails != null && !orderLine.promoDetails.isEmpty()) {
				for (SaleOrderPromoDetail pd : orderLine.promoDetails) {
					if (pd.discountAmount > 0) {
						createPoParams.add(pd.insertPoCustomerRequest());
					}
				}
			}
			if (orderLine.promoMaps != null && !orderLine.promoMaps.isEmpty()) {
				for (SalePromoMap popm : orderLine.promoMaps) {
					if (popm.poCustomerPromoMapId > 0) {
						createPoParams.add(popm.toPoCustomerPromoInsertRequest());
					}
				}
			}
		}
		if (items.isEmpty()) {
			AppLogger2.e("Don hang khong co chi tiet khi gen json createPo: " + this.orderInfo.orderNumber, 2);
		}
		/* them promo detail vao kho du lieu */
		if (this.promoLines != null) {
			for (SaleOrderPromotion lotPromo : promoLines) {
				createPoParams.add(lotPromo.buildInsertPoCustomerPromotion());
			}
		}
		if (this.attachmentLines != null) {
			for (AttachmentLine att : this.attachmentLines) {
				createPoParams.add(att.toPoInsertRequest());
			}
		}
		/* them lo vao kho du lieu */
		if (extraInfo != null) {
			for (SaleOrderLotDetail lotMap : extraInfo) {
				createPoParams.add(lotMap.buildInsertPoCustomerLotQuery());
			}
		}
		if (extraLines != null) {
			for (ExtraLine extraLine : extraLines) {
				createPoParams.add(extraLine.toPoCustomerPromoLotInsert());


			}
		}

		return createPoParams;
	}

	/**
	 * Builds one message per program in resultsByPromo, joined with no separator. The limit owner
	 * comes from priority: 2 is staff, 3, 4 and 5 are customer, anything else the shop. A positive
	 * quantityDelta gives the partial message with the quantity still received, the starting
	 * total, the name, owner and limit value with its unit; otherwise the out-of-quantity message
	 * names the limited unit.
	 */
	public String buildPromotionText() {
		StringBuilder strContents = new StringBuilder();
		for (PromotionMapDelta promotionMapDelta : resultsByPromo.values()) {

			String objectType = "";

			switch (promotionMapDelta.getPriority()) {
				case 2:
					objectType = StringUtils.getString(R.string.TEXT_PROMOTION_OBJECT_STAFF);
					break;
				case 3:
				case 4:
				case 5:
					objectType = StringUtils.getString(R.string.TEXT_PROMOTION_OBJECT_CUSTOMER);
					break;
				default:
					objectType = StringUtils.getString(R.string.TEXT_PROMOTION_OBJECT_SHOP);
					break;
			}

			if (promotionMapDelta.getQuantityDelta() > 0) {
				String valueStr = "";
				// For deltaType 1, 2 and 3 the value is the quantity, number or amount limit
				// stored by buildPromotionResults; any other type leaves the value empty.
				int type = promotionMapDelta.getDeltaType();
				String typeStr = "";
				switch (type) {
					case 1:
						typeStr = StringUtils.getString(R.string.TEXT_PROMOTION_UNIT_QUANTITY);
						valueStr = String.valueOf(promotionMapDelta.getOrderCount());
						break;
					case 2:
						typeStr = StringUtils.getString(R.string.TEXT_PROMOTION_UNIT_NUM);
						valueStr = String.valueOf(promotionMapDelta.getShopType());
						break;
					case 3:
						typeStr = GlobalInfo.getInstance().getCurrency();
						valueStr = String.valueOf(promotionMapDelta.getAmountBase());
						break;
					default:
						typeStr = StringUtils.getString(R.string.TEXT_PROMOTION_TYPE_QUANTITY);
						break;
				}
				strContents.append(String.format(StringUtils.getString(
						R.string.TEXT_PROMOTION_GET_ONE_PART_QUANTITY_RECEIVE),
						promotionMapDelta.getQuantityDelta(), promotionMapDelta.getReceivedQuantity(),
						promotionMapDelta.getName(), objectType, valueStr,
						typeStr));
			} else {
				String type = "";
				int typeKind = promotionMapDelta.getDeltaType();
				switch (typeKind) {
					case 2:
						type = StringUtils.getString(R.string.TEXT_PROMOTION_TYPE_NUM);
						break;
					case 3:
						type = StringUtils.getString(R.string.TEXT_PROMOTION_TYPE_AMOUNT);
						break;
					case 4:
						type = StringUtils.getString(R.string.TEXT_PROMOTION_TYPE_ORDER);
						break;
					default:
						type = StringUtils.getString(R.string.TEXT_PROMOTION_TYPE_QUANTITY);
						break;
				}
				strContents.append(String.format(StringUtils.getString(
						R.string.TEXT_PROMOTION_OUT_OF_QUANTITY_RECEIVE),
						promotionMapDelta.getName(), objectType, type));
			}
		}
		return strContents.toString();
	}

	/**
	 * Builds the insert requests that save the order as a draft: the header, order lines with
	 * positive quantity, plain product lines and pack sublines, each with a save request from
	 * OrderJsonHelper, then attachments, lot details, extra lines, promo details, promo maps,
	 * pending promotions, promotion results, promotion histories and the debit footers.
	 */
	public ParamList toSaveJson() throws SqlException {
		ParamList saveParam = new ParamList();
		int staffId = GlobalInfo.getInstance().getProfile().getUserData().getStaffId();
		int shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		/* them don hang vao kho du lieu */
		saveParam.add(this.orderInfo.toSaleOrderInsert());
		/* them chi tiet don hang vao ds don hang */
		for (OrderLine ol : orderLines) {
			// Order lines with zero or negative quantity are not saved.
			if (ol.detail.quantity > 0) {
				saveParam.add(ol.detail.toInsertRequest());
				saveParam.add(OrderJsonHelper.forDetail(ol.detail).toSaveRequest());
			}
		}
		// promoType LINE_KIND_NONE lines are saved when itemKind is not 1 or quantity is not
		// negative; promoType LINE_KIND_TWO lines are saved as their sublines, which are stamped
		// with the order's dates and current staff and shop first. Other promo types are not saved
		// here.
		for (OrderLine ol : productLines) {
			/* them chi tiet don hang vao ds don hang */
			if (ol.promoType == LINE_KIND_NONE && (ol.itemKind != 1
					|| ol.itemKind == 1 && ol.detail.quantity >= 0)) {
				saveParam.add(ol.detail.toInsertRequest());
				saveParam.add(OrderJsonHelper.forDetail(ol.detail).toSaveRequest());
			} else if (ol.promoType == LINE_KIND_TWO) {
				for (OrderLine subLine : ol.subLines) {
					subLine.detail.orderDate = this.orderInfo.orderDate;
					subLine.detail.deliveryDate = this.orderInfo.deliveryDate;
					subLine.detail.shopId = shopId;
					subLine.detail.staffId = staffId;
					saveParam.add(subLine.detail.toInsertRequest());
					saveParam.add(OrderJsonHelper.forDetail(subLine.detail).toSaveRequest());
				}
			}
		}
		if (this.attachmentLines != null) {
			for (AttachmentLine att : this.attachmentLines) {
				saveParam.add(att.toInsertRequest());
			}
		}
		if (this.extraInfo != null) {
			/* them lo vao kho du lieu */
			for (SaleOrderLotDetail lotMap : this.extraInfo) {
				saveParam.add(lotMap.buildInsertSaleOrderLotQuery());
			}
		}
		/* them extra vao kho du lieu */
		if (this.extraLines != null) {
			for (ExtraLine extraLine : this.extraLines) {
				saveParam.add(extraLine.toSaleOrderPromoLotInsert());

			}
		}
		/* promo detail */
		if (this.outputLines != null && !this.outputLines.isEmpty()) {
			for (SaleOrderPromoDetail lotPromo : this.outputLines) {
				saveParam.add(lotPromo.insertSaleOrderRequest());
			}
		}
		/* promo map */
		if (this.discountDetails != null && !this.discountDetails.isEmpty()) {
			// Only maps with a positive salePromoMapId are written.
			for (SalePromoMap spm : this.discountDetails) {
				if (spm.salePromoMapId > 0) {
					saveParam.add(spm.toSalePromoInsertRequest());
				}
			}
		}
		if (this.pendingLines != null) {
			/* them promo detail vao kho du lieu */
			for (SaleOrderPromotion lotPromo : this.pendingLines) {
				saveParam.add(lotPromo.buildInsertSaleOrderPromotion());
			}
		}
		/* promo results */
		if (this.promoResults != null) {
			for (PromotionMapDelta md : this.promoResults) {
				md.addInsertStatement(saveParam);
			}
		}
		// Each history row is followed by its detailPays rows.
		for (ExtraInfo item : this.promoHistories) {
			saveParam.add(item.toInsertRequest());
			for (PromoAmount amount : item.detailPays) {
				saveParam.add(amount.toInsertRequest());
			}
		}
		// footerAmount only while orderStatus is 0 or less; footer always.
		if (orderStatus <= 0) {
			saveParam.add(this.footerAmount.buildInsertQuery());
		}
		saveParam.add(footer.toInsertRequest());

		return saveParam;
	}

	/**
	 * Sum of rounded discounts of the PROMO_TYPE_4 bonus lines accepted by the last recalcLines; a
	 * call with dirty unset leaves it at zero.
	 */
	public double getTotalAmount() {
		return totalAmount;
	}

	/**
	 * Sum of maxAmountFree of those accepted lines, reset the same way.
	 */
	public double getTotalDiscount() {
		return totalDiscount;
	}

	/**
	 * True as soon as a product line has programType 3, 4 or 5; lines without detail are skipped.
	 */
	public boolean hasDiscountLine() {
		if (this.productLines != null) {
			for (OrderLine line : this.productLines) {
				if (line.detail != null) {
					if (line.detail.programType == 4
							|| line.detail.programType == 3
							|| line.detail.programType == 5

							) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Joins the program codes of product lines with programType 1 to 5, once each. A code found
	 * anywhere in the text so far, even inside a longer code, is not added again. The final delete
	 * removes the last comma and keeps the space after it, so A, B, ends as A, B followed by a
	 * space.
	 */
	public String getDiscountNames() {
		StringBuilder builder = new StringBuilder();
		if (this.productLines != null) {
			for (OrderLine line : this.productLines) {
				if (line.detail != null) {
					if ((line.detail.programType == 1
							|| line.detail.programType == 2
							|| line.detail.programType == 4
							|| line.detail.programType == 3
							|| line.detail.programType == 5

					) && !StringUtils.isNullOrEmpty(line.detail.programCode)
							&& builder.indexOf(line.detail.programCode) < 0) {
						builder.append(line.detail.programCode);
						builder.append(", ");
					}
				}
			}
		}
		if (builder.length() > 0) {
			builder.delete(builder.length() - 2, builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * Lists product names whose quantity differs from requestedQuantity: plain product lines with
	 * programType 0 and every subline of discount, tier and pack lines. Names are deduplicated and
	 * trimmed like getDiscountNames.
	 */
	public String getChangedItemNames() {
		StringBuilder builder = new StringBuilder();
		for (OrderLine orderl : productLines) {
			if (orderl.detail.programType == 0) {
				if (orderl.detail.quantity != orderl.detail.requestedQuantity
						&& builder.indexOf(orderl.productName) < 0) {
					builder.append(orderl.productName);
					builder.append(", ");
				}
			}
		}
		for (OrderLine orderTotal : discountLines) {
			for (OrderLine subl : orderTotal.subLines) {
				if (subl.detail.quantity != subl.detail.requestedQuantity
						&& builder.indexOf(subl.productName) < 0) {
					builder.append(subl.productName);
					builder.append(", ");
				}
			}
		}
		for (OrderLine orderl : tierLines) {
			for (OrderLine subl : orderl.subLines) {
				if (subl.detail.quantity != subl.detail.requestedQuantity
						&& builder.indexOf(subl.productName) < 0) {
					builder.append(subl.productName);
					builder.append(", ");
				}
			}
		}
		for (OrderLine orderl : packLines) {
			for (OrderLine subl : orderl.subLines) {
				if (subl.detail.quantity != subl.detail.requestedQuantity
						&& builder.indexOf(subl.productName) < 0) {
					builder.append(subl.productName);
					builder.append(", ");
				}
			}
		}
		if (builder.length() > 0) {
			builder.delete(builder.length() - 2, builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * Lay ra danh sach san pham loai ZT chua co gia, ghi vao zeroPriceNames
	 *
	 * @return co san pham nhu vay hay khong
	 */
	public boolean collectZeroPriceItems() {
		boolean valid = false;
		StringBuilder textBuilder = new StringBuilder();
		zeroPriceNames = "";
		for (int i = 0; i < productLines.size(); i++) {
			OrderLine line = productLines.get(i);
			if (!line.hasPrice
					&& "ZT".equals(line.detail.programTypeCode)) {
				textBuilder.append(line.productName);
				textBuilder.append(", ");
				valid = true;
			}
		}
		// Here the whole trailing separator is cut: A, B, becomes A, B.
		if (!textBuilder.toString().isEmpty()) {
			zeroPriceNames = textBuilder.substring(0, textBuilder.length() - 2);
		}
		return valid;
	}

	/**
	 * True when every line asks for the same requestedQuantity; an empty or single-line list is
	 * true.
	 */
	boolean allLimitsEqual(ArrayList<OrderLine> lines) {
		for (int i = 1; i < lines.size(); i++) {
			if (lines.get(i).detail.requestedQuantity != lines.get(i - 1).detail.requestedQuantity) {
				return false;
			}
		}
		return true;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setTotalDiscount(double totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

	/**
	 * Puts every product line with a non-zero programType at the front of temp, which reverses
	 * their order, and adds a SaleOrderPromotion filled from each one of type 1, 3, 4 or 5 to
	 * promoLines. productLines is then replaced by temp, so lines of programType 0 remain only if
	 * temp already held them. E.g. an empty temp with lines P of type 0, X of type 1 and Y of type
	 * 3 leaves productLines as Y, X.
	 */
	public void moveLinesFront(ArrayList<OrderLine> temp) {
		for (OrderLine line : productLines) {
			if (line.detail.programType != 0) {
				temp.add(0, line);
				if (line.detail.programType == 1
						|| line.detail.programType == 4
						|| line.detail.programType == 3
						|| line.detail.programType == 5
				) {
					SaleOrderPromotion detailPromotion = new SaleOrderPromotion();
					detailPromotion.fillFromOrderDetail(line);
					promoLines.add(detailPromotion);
				}
			}
		}
		productLines.clear();
		productLines.addAll(temp);
	}

	// state of the order promotion screen (OrderPromotionFragment)
	public boolean isLocked;
	public boolean isLoaded;
	public String beginDate;
	// sum of the promotion lines' values
	public double totalDetail;
	public double extraDiscount;
	public double promotionAmount;
	// lines chosen in the promotion product popup, by item id
	public SortedMap<Long, OrderLine> selectedLines = new TreeMap<>();
	public ArrayList<SaleOrderPromotion> importPromotions = new ArrayList<>();

	public double getPromotionAmount() {
		return promotionAmount;
	}

	public void setPromotionAmount(double promotionAmount) {
		this.promotionAmount = promotionAmount;
	}

	/** Clears the totals the order screen adds up again from the lines. */
	public void reset() {
		maxAmount = 0;
		vatAmount = 0;
		totalDetail = 0;
	}

	/** Program codes of the promotion lines whose amount was typed by hand, comma separated. */
	public String getManualPromotionText() {
		StringBuilder text = new StringBuilder();
		for (OrderLine line : productLines) {
			if (line.detail.isManual && line.detail.programCode != null) {
				if (text.length() > 0) {
					text.append(", ");
				}
				text.append(line.detail.programCode);
			}
		}
		return text.toString();
	}
}
