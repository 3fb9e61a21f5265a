/*
 * Works out the rewards one promotion program grants a sales order. calculatePromotions loads the
 * program's product groups and their condition levels through DAOs on the given database and tests
 * the order's lines against each level. For a matching level it consumes the matched quantities or
 * money from the lines, then builds free-product, fixed-money and percent reward lines from the
 * linked reward level. The results go into a sorted map: key 1 holds the lines to show, and other
 * keys hold alternative reward lines grouped under one shown line. The order record is changed in
 * place, with new or incremented promotion entries and the last group's totals. Small private
 * helpers convert units, turn doubles into BigDecimal through formatted text, test whether a line
 * carries an active entry for the program, and fill the fields shared by reward lines.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.kirin.R;

import com.jalrolix.dmscore.model.DecimalCalculator;
import com.jalrolix.dmscore.model.ExtraItem;
import com.jalrolix.dmscore.model.GroupLevelDetail;
import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.model.PromotionProgrammeDetail;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.StringUtils;
import android.util.LongSparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds only static members, and calculatePromotions is its only public method; the private
 * builders fill OrderLine and OrderDetail objects for each reward type in the same way as that
 * method does.
 */
public class PromotionEngine {
    /**
     * Program type codes. The methods below compare promoType against string literals with the
     * same text, so editing a constant here does not change how those methods classify a program.
     */
    public static final String PROMO_CODE_ZV01 = "ZV01";
    public static final String PROMO_CODE_ZV02 = "ZV02";
    public static final String PROMO_CODE_ZV03 = "ZV03";
    public static final String PROMO_CODE_ZV04 = "ZV04";
    public static final String PROMO_CODE_ZV05 = "ZV05";
    public static final String PROMO_CODE_ZV06 = "ZV06";
    public static final String PROMO_CODE_ZV07 = "ZV07";
    public static final String PROMO_CODE_ZV08 = "ZV08";
    public static final String PROMO_CODE_ZV09 = "ZV09";
    public static final String PROMO_CODE_ZV10 = "ZV10";
    public static final String PROMO_CODE_ZV11 = "ZV11";
    public static final String PROMO_CODE_ZV12 = "ZV12";
    public static final String PROMO_CODE_ZV13 = "ZV13";
    public static final String PROMO_CODE_ZV14 = "ZV14";
    public static final String PROMO_CODE_ZV15 = "ZV15";
    public static final String PROMO_CODE_ZV16 = "ZV16";
    public static final String PROMO_CODE_ZV17 = "ZV17";
    public static final String PROMO_CODE_ZV18 = "ZV18";
    public static final String PROMO_CODE_ZV19 = "ZV19";
    public static final String PROMO_CODE_ZV20 = "ZV20";
    public static final String PROMO_CODE_ZV21 = "ZV21";
    public static final String PROMO_CODE_ZV22 = "ZV22";
    public static final String PROMO_CODE_ZV23 = "ZV23";
    public static final String PROMO_CODE_ZV24 = "ZV24";
    public static final String PROMO_CODE_ZV25 = "ZV25";
    public static final String PROMO_CODE_ZV26 = "ZV26";
    public static final String PROMO_CODE_ZV27 = "ZV27";
    public static final String PROMO_CODE_KS = "KS";
    public static final int DECIMAL_PLACES = 2;
    public static final int PERCENT_BASE = 100;
    public static final int BASIS_POINTS = 10000;
    /**
     * Kind numbers returned by toKindCode. They are static but not final, so an assignment to one
     * would change what toKindCode returns from then on.
     */
    private static int PROMO_KIND_0 = 0;
    private static int PROMO_KIND_1 = 1;
    private static int PROMO_KIND_2 = 2;
    private static int PROMO_KIND_3 = 3;
    private static int PROMO_KIND_4 = 4;
    private static int PROMO_KIND_5 = 5;
    private static int PROMO_KIND_6 = 6;

    /**
     * lineMap is keyed by product id, and its lines are the ones tested and consumed;
     * record.orderLines supplies fresh figures before each group. The result maps key 1 to the
     * reward lines to show, and each reward item takes a key above maxPromotionId for its
     * alternatives. When usedMap is non-null it receives, under the program id, the product ids
     * that counted toward a condition plus any cachedPromos keys that list this program.
     * Exceptions thrown by the DAOs propagate to the caller.
     */
    public static SortedMap<Long, List<OrderLine>> calculatePromotions(SalesOrder record, PromotionProgram func, SortedMap<Long, OrderLine> lineMap, Long maxPromotionId, SQLiteDatabase db, int shopId, LongSparseArray<ArrayList<PromotionProgram>> cachedPromos, HashMap<Integer, ArrayList<Long>> usedMap) throws Exception {
        var productGroupDao = new ProductGroupDao(db);
        var promotionLimitDao = new PromotionLimitDao(db);
        var groupLevelDao = new GroupLevelDao(db);
        // Key 1 is reserved for the shown reward lines; mainLines is the list object stored there,
        // so later additions to it update that map entry.
        var groupedLines = new TreeMap<Long, List<OrderLine>>();
        var mainLines = new ArrayList<OrderLine>();
        groupedLines.put(1L, mainLines);
        // Groups are handled in the order the DAO returns them, and that order decides which group
        // sets applied first.
        var productGroups = productGroupDao.getProductGroupsByPromotion(func.getProgramId(), 1, shopId);
        var productPromoIds = new ArrayList<Long>();
        var iterator = productGroups.iterator();
        // maxId grows only locally. Long is immutable, so the caller's maxPromotionId keeps its
        // value, and only the keys in the returned map show the new values.
        var maxId = maxPromotionId;
        // Becomes true once any level of any group finds a reward limit row; after that, only
        // groups with orderNumber 0 are still evaluated.
        var applied = false;
        while (iterator.hasNext()) {
            var productGroup = iterator.next();
            // Example: with groups numbered 0, 1 and 2, if the first yields a reward then 1 and 2
            // are skipped, while any further group numbered 0 is still tested.
            if (productGroup.orderNumber > 0 && applied) continue;
            // Refresh each line from the matching line of the current order
            for (var line : lineMap.values()) {
                // Consumption later in this loop subtracts from these same lineMap fields, and
                // this copy runs before each group's tests.
                var size = record.orderLines.size();
                for (int i = 0; i < size; i++) {
                    var lineSource = record.orderLines.get(i);
                    var lineDest = line.detail;
                    // Lines are matched by productId only, and the break means the first order
                    // line with that product supplies the values.
                    if (lineDest.productId != lineSource.detail.productId) continue;
                    lineDest.quantity = lineSource.detail.quantity;
                    lineDest.quantityPackage = lineSource.detail.quantityPackage;
                    lineDest.quantityRetail = lineSource.detail.quantityRetail;
                    lineDest.price = lineSource.detail.price;
                    lineDest.packagePrice = lineSource.detail.packagePrice;
                    // The amount is copied in its rounded form, through getRoundedAmount.
                    lineDest.setAmount(lineSource.detail.getRoundedAmount());
                    lineDest.unitRatio = lineSource.detail.unitRatio;
                    lineDest.convFact = lineSource.detail.convFact;
                    break;
                }
            }
            // Starts as the whole order's rounded amount; the product-based branch below replaces
            // it with a sum over in-scope lines only.
            double totalAmount = record.orderInfo.getRoundedAmount();
            // conditions holds the group's levels. Its first entry, topLevel, decides how the
            // totals and the per-sub-level condition quantities are gathered.
            var conditions = groupLevelDao.getGroupLevelPairs(productGroup.productGroupId, 1);
            var conditionQuantities = new ArrayList<ExtraItem>();
            if (!conditions.isEmpty()) {
                var topLevel = conditions.get(0);
                double baseAmount;
                double totalPrice;
                // Product-based levels count only the lines named by topLevel's details that also
                // carry an active entry for this program. Each ExtraItem stores volume in amount
                // and money in quantity and quantityTotal, with the money cast to long.
                if (topLevel.hasProduct == 1) {
                    totalAmount = 0.0D;
                    baseAmount = 0.0D;
                    totalPrice = 0.0D;
                    for (var level : topLevel.subLevels) {
                        var conditionQuantity = new ExtraItem();
                        for (var detail : level.groupLevelDetails) {
                            Long groupKey = detail.productId;
                            var orderLine = lineMap.get(groupKey);
                            if (orderLine != null && isInScope(orderLine, func)) {
                                // quantityUnit 2 counts volume in the converted unit through
                                // scaledValue; any other value counts the raw quantity.
                                if (productGroup.quantityUnit == 2) {
                                    totalPrice += scaledValue(orderLine.detail);
                                } else {
                                    // Adding through toBigDecimal keeps the running total on
                                    // formatted decimal values rather than on raw binary doubles.
                                    totalPrice = toBigDecimal(totalPrice).add(toBigDecimal(orderLine.detail.quantity)).doubleValue();
                                }
                                totalAmount += orderLine.detail.getRoundedAmount();
                                baseAmount += orderLine.detail.getRoundedAmount();
                                if (productGroup.quantityUnit == 2) {
                                    conditionQuantity.amount += scaledValue(orderLine.detail);
                                } else {
                                    conditionQuantity.amount = toBigDecimal(conditionQuantity.amount).add(toBigDecimal(orderLine.detail.quantity)).doubleValue();
                                }
                                // The (long) cast applies to the running sum, so any fraction is
                                // dropped at each addition.
                                conditionQuantity.quantity = (long) (conditionQuantity.quantity + orderLine.detail.getRoundedAmount());
                                conditionQuantity.quantityTotal = (long) (conditionQuantity.quantityTotal + orderLine.detail.getRoundedAmount());
                                // A product listed in several sub levels is added once per match,
                                // so this list can hold duplicates.
                                productPromoIds.add(groupKey);
                            }
                        }
                        // There is one ExtraItem per topLevel sub level, in order, even when no
                        // line matched; later code reads them by the sub level's position.
                        conditionQuantities.add(conditionQuantity);
                    }
                } else {
                    // Order-wide levels sum volume over every order line, with no scope check, and
                    // a single ExtraItem holds the whole order's money in quantity and its volume
                    // in amount.
                    totalPrice = 0.0D;
                    for (var orderLine : record.orderLines) {
                        totalPrice += productGroup.quantityUnit == 2 ? scaledValue(orderLine.detail) : orderLine.detail.quantity;
                    }
                    var subtotal = new ExtraItem();
                    // Example: an order amount of 1,250,000.4 becomes 1,250,000 in quantity and
                    // quantityTotal after the cast.
                    subtotal.quantity = (long) (subtotal.quantity + totalAmount);
                    subtotal.quantityTotal = (long) (subtotal.quantityTotal + totalAmount);
                    subtotal.amount += totalPrice;
                    subtotal.amountTotal += totalPrice;
                    conditionQuantities.add(subtotal);
                    // baseAmount is the money that fixed-amount and percent rewards are measured
                    // against; here it is the whole order amount.
                    baseAmount = totalAmount;
                }
                // Group gate: && binds tighter than ||, so the gate passes when volume reaches a
                // positive minQuantity, when money reaches a positive minAmount, or when both
                // minimums are zero. Example: minQuantity 10 with minAmount 0 passes at volume 12
                // but not at 8.
                if (productGroup.minQuantity > 0.0D && totalPrice >= productGroup.minQuantity || productGroup.minAmount > 0 && totalAmount >= productGroup.minAmount || productGroup.minQuantity == 0.0D && productGroup.minAmount == 0) {
                    // percentApplied lets only one percent reward through per group unless the
                    // program is one of the special types. limitApplied records that a level in
                    // this group found a reward limit row.
                    var percentApplied = false;
                    var limitApplied = false;
                    // Every level, topLevel included, is tested in the DAO's order, and each one
                    // works on whatever the earlier levels left on the lines.
                    for (var groupLevel : conditions) {
                        var details = new ArrayList<GroupLevelDetail>();
                        boolean matched;
                        // A level with no sub levels never matches.
                        if (groupLevel.subLevels.isEmpty()) {
                            matched = false;
                        } else {
                            matched = true;
                            for (var subLevel : groupLevel.subLevels) {
                                // The ExtraItem is chosen by this sub level's position within its
                                // own level, so position i reads the totals gathered for
                                // topLevel's sub level i.
                                var conditionQuantity = conditionQuantities.get(groupLevel.subLevels.indexOf(subLevel));
                                double minQuantity = subLevel.minQuantity;
                                // The sub level fails unless volume reaches a positive minQuantity
                                // or money reaches a positive minAmount. One with both minimums
                                // zero always passes. Example: minAmount 200000 with money 150000
                                // and no minQuantity fails.
                                if (!(minQuantity > 0.0D) || !(conditionQuantity.amount >= minQuantity)) {
                                    double minAmount = subLevel.minAmount;
                                    if ((!(minAmount > 0.0D) || !(conditionQuantity.quantity >= minAmount)) && (minQuantity != 0.0D || minAmount != 0.0D)) {
                                        matched = false;
                                        break;
                                    }
                                }
                                if (groupLevel.hasProduct == 1) {
                                    // Every required product of the sub level must be present in sufficient volume
                                    for (var detail : subLevel.groupLevelDetails) {
                                        // A product missing from lineMap counts as zero volume.
                                        var orderLine = lineMap.get(detail.productId);
                                        double amount;
                                        if (orderLine == null) {
                                            amount = 0.0D;
                                        } else {
                                            amount = orderLine.detail.quantity;
                                        }
                                        if (productGroup.quantityUnit == 2 && orderLine != null) {
                                            amount = scaledValue(orderLine.detail);
                                        }
                                        // Each detail is checked in turn. One whose mode is not 1
                                        // and whose value is not positive is skipped. Any other
                                        // detail needs non-zero volume, within a small tolerance,
                                        // and an active entry for this program. It must also reach
                                        // detail.value, measured as volume for valueType 1,
                                        // rounded money for 2, or zero otherwise. A failing detail
                                        // clears matched. isInScope is reached only after the
                                        // non-zero test, so it never receives a missing line.
                                        if ((detail.mode != 1 || !(Math.abs(amount - 0.0D) < 1.0000000116860974e-07))
                                                && (detail.mode != 1 && !(detail.value > 0.0D) || !(Math.abs(amount - 0.0D)
                                                < 1.0000000116860974e-07) && isInScope(orderLine, func))) {
                                            if (detail.mode != 1 && !(detail.value > 0.0D)) {
                                                continue;
                                            }
                                            var valueType = detail.valueType;
                                            if (!((valueType == 1 && orderLine != null ? productGroup.quantityUnit == 2 ? scaledValue(orderLine.detail) : orderLine.detail.quantity
                                                    : valueType == 2 && orderLine != null ? orderLine.detail.getRoundedAmount() : 0.0D) < detail.value)) {
                                                continue;
                                            }
                                        }
                                        matched = false;
                                        break;
                                    }
                                    if (!matched) {
                                        break;
                                    }
                                }
                            }
                        }

                        // For these six codes, fixed amounts are measured against the consumed
                        // value, percent rewards are worked out per consumed detail, and several
                        // percent rewards may apply in one group.
                        var isSpecialType = func.getPromoType().equals("ZV13") || func.getPromoType().equals("ZV14") || func.getPromoType().equals("ZV15") || func.getPromoType().equals("ZV16") || func.getPromoType().equals("ZV17") || func.getPromoType().equals("ZV18");
                        // Ends up as how many whole times the level fits the order; -1 means no
                        // ratio has been taken yet.
                        var minConditionQuantity = -1;
                        if (matched) {
                            // Sum of the money value consumed from lines at this level, used as
                            // the base for fixed amounts in the special types.
                            long discountedAmount = 0L;
                            for (var subLevel : groupLevel.subLevels) {
                                var conditionQuantity = conditionQuantities.get(groupLevel.subLevels.indexOf(subLevel));
                                for (var detail : subLevel.groupLevelDetails) {
                                    var orderLine = lineMap.get(detail.productId);
                                    if (orderLine != null) {
                                        double amount;
                                        if (detail.valueType == 1) {
                                            amount = productGroup.quantityUnit == 2 ? scaledValue(orderLine.detail) : orderLine.detail.quantity;
                                        } else if (detail.valueType == 2) {
                                            amount = orderLine.detail.getRoundedAmount();
                                        } else {
                                            amount = 0.0D;
                                        }
                                        double detailAmount = detail.value;
                                        // Only mode 1 details with a positive value limit the
                                        // multiple. Example: volume 25 against value 10 gives 2.5;
                                        // the comparison uses 2.5, but the stored multiple is
                                        // truncated to 2.
                                        if (detail.mode == 1 && detailAmount > 0.0D) {
                                            double currentDiscount = amount / detailAmount;
                                            if (minConditionQuantity > currentDiscount || minConditionQuantity < 0) {
                                                minConditionQuantity = (int) currentDiscount;
                                            }
                                        }
                                    }
                                }

                                // Next, the sub level's own threshold limits it: volume over
                                // minQuantity if that is positive, otherwise money over minAmount.
                                // Example: money 450000 over minAmount 200000 gives 2.25, stored
                                // as 2. This is a running minimum over the sub levels handled so
                                // far, so an earlier sub level is consumed with the multiple known
                                // at that point.
                                double discount = subLevel.minQuantity;
                                double amount;
                                if (discount > 0.0D) {
                                    amount = conditionQuantity.amount;
                                } else {
                                    discount = subLevel.minAmount;
                                    if (discount > 0.0D) {
                                        amount = conditionQuantity.quantity;
                                    } else {
                                        discount = 0.0D;
                                        amount = 0.0D;
                                    }
                                }
                                if (discount > 0.0D) {
                                    // Taking the minimum keeps the multiple at the scarcest
                                    // condition; ratios below 1 truncate to 0.
                                    double currentDiscount = amount / discount;
                                    if (minConditionQuantity > currentDiscount || minConditionQuantity < 0) {
                                        minConditionQuantity = (int) currentDiscount;
                                    }
                                }

                                // When record.applied is set, the computed multiple is kept in
                                // shopLevel, customerLevel counts each such sub level, and the
                                // level is then applied once.
                                if (record.applied) {
                                    record.shopLevel = minConditionQuantity;
                                    record.customerLevel++;
                                    minConditionQuantity = 1;
                                }

                                // A group with multiple 0 resets the multiple to 1 for each sub
                                // level, so a larger order does not multiply its reward.
                                if (productGroup.multiple == 0) {
                                    minConditionQuantity = 1;
                                }

                                // Consume the matched quantities and amounts from the order lines
                                for (var detail : subLevel.groupLevelDetails) {
                                    var orderLine = lineMap.get(detail.productId);
                                    if (orderLine != null) {
                                        // Details with mode 1 or a positive value are consumed.
                                        // Every detail whose product is in lineMap still joins
                                        // details, which becomes the members of this level's
                                        // reward lines.
                                        if (detail.mode == 1 || detail.value > 0.0D) {
                                            double lineAmount;
                                            if (detail.valueType == 1) {
                                                BigDecimal deducted;
                                                if (productGroup.quantityUnit == 2) {
                                                    // With quantityUnit 2, the multiple times value is
                                                    // in the converted unit, and proportion turns it
                                                    // back into the line's raw quantity before
                                                    // subtracting. Example: value 2, multiple 1,
                                                    // unitRatio 1 and convFact 12 deduct 24.
                                                    double scaled = minConditionQuantity * detail.value;
                                                    deducted = toBigDecimal(proportion(scaled, orderLine.detail.unitRatio, orderLine.detail.convFact));
                                                } else {
                                                    deducted = toBigDecimal(minConditionQuantity * detail.value);
                                                }
                                                // The quantity may end up below zero if the multiple
                                                // times value exceeds what the line held; nothing
                                                // here clamps it.
                                                orderLine.detail.quantity = toBigDecimal(orderLine.detail.quantity).subtract(deducted).doubleValue();
                                                // The consumed value is deducted times price, with
                                                // the fraction dropped by longValue; for
                                                // quantityUnit 2 it is computed again as deducted
                                                // times packagePrice over convFact.
                                                lineAmount = deducted.multiply(new BigDecimal(orderLine.detail.price)).longValue();
                                                if (productGroup.quantityUnit == 2) {
                                                    lineAmount = new DecimalCalculator(deducted.doubleValue())
                                                            .multiply(new BigDecimal(orderLine.detail.packagePrice)).divide(new BigDecimal(orderLine.detail.convFact))
                                                            .toLong();
                                                }
                                                // detail.amount keeps the value consumed at this
                                                // level, and special-type percent rewards later work
                                                // from it.
                                                detail.amount = lineAmount;
                                                conditionQuantity.discount = toBigDecimal(conditionQuantity.discount).add(deducted).doubleValue();
                                            } else if (detail.valueType == 2) {
                                                // valueType 2 consumes money directly: value times
                                                // the multiple, for example 50000 * 2 = 100000,
                                                // taken off the line through reduceAmount.
                                                double multiplier = minConditionQuantity;
                                                lineAmount = detail.value * multiplier;
                                                orderLine.detail.reduceAmount(lineAmount);
                                                detail.amount = lineAmount;
                                                conditionQuantity.discountTotal += multiplier * detail.value;
                                            } else {
                                                lineAmount = 0.0D;
                                            }
                                            // The (long) cast truncates the running sum at each
                                            // addition.
                                            discountedAmount = (long) (discountedAmount + lineAmount);
                                        }
                                        details.add(detail);
                                    }
                                }

                                // After consumption, the sub level's totals are reduced by what
                                // the reward used. By volume: minQuantity 10, multiple 2, volume
                                // 25 and money 500000 give discount 20, discountTotal 20 * 500000
                                // / 25 = 400000, and 5 volume left. These assignments replace the
                                // discount and discountTotal added per detail above.
                                if (subLevel.minQuantity > 0.0D) {
                                    // With a multiple of 0, the calculator is 0, so nothing is
                                    // taken off the totals.
                                    var calculator = toMoneyCalculator(minConditionQuantity * subLevel.minQuantity);
                                    conditionQuantity.discount = calculator.toDouble();
                                    conditionQuantity.discountTotal = calculator.multiply(new BigDecimal(conditionQuantity.quantity)).divide(toBigDecimal(conditionQuantity.amount)).toLong();
                                    totalPrice = toMoneyCalculator(totalPrice).subtract(calculator.getValue()).toDouble();
                                    conditionQuantity.amount = toMoneyCalculator(conditionQuantity.amount).subtract(calculator.getValue()).toDouble();
                                } else {
                                    // The money case mirrors it: minAmount 200000 with multiple 2
                                    // gives discountTotal 400000, discount 400000 * volume /
                                    // money, and takes 400000 off both totalAmount and the sub
                                    // level's money.
                                    double minAmount = subLevel.minAmount;
                                    if (minAmount > 0.0D) {
                                        var calculator = toMoneyCalculator(minConditionQuantity * minAmount);
                                        conditionQuantity.discountTotal = calculator.toLong();
                                        conditionQuantity.discount = calculator.multiply(toBigDecimal(conditionQuantity.amount)).divide(new BigDecimal(conditionQuantity.quantity)).toDouble();
                                        totalAmount = toMoneyCalculator(totalAmount).subtract(calculator.getValue()).toLong();
                                        conditionQuantity.quantity = toMoneyCalculator(conditionQuantity.quantity).subtract(calculator.getValue()).toLong();
                                    }
                                }
                            }

                            // No ratio is taken when every sub level has zero minimums and no mode
                            // 1 detail has a positive value; such a level is applied once.
                            if (minConditionQuantity < 0) {
                                minConditionQuantity = 1;
                            }

                            // The reward comes from a limit row that links this condition level to
                            // a reward level. Without a row whose ids are both positive, the level
                            // yields no reward and does not count as applied, although its
                            // consumption above has already happened.
                            var limit = promotionLimitDao.getPromotionLimit(productGroup.productGroupId, groupLevel.groupLevelId);
                            if (limit != null && limit.productGroupId > 0L && limit.groupLevelId > 0L) {
                                // rewardLevel's sub levels are the reward items: one with
                                // hasProduct 1 gives free products, and any other gives a money or
                                // percent line.
                                var rewardLevel = groupLevelDao.getGroupLevelTree(limit.productGroupId, limit.groupLevelId);
                                var hasMoneyReward = false;
                                var freeQuantity = 0;
                                double rewardAmount = 0.0D;
                                for (var rewardItem : rewardLevel.subLevels) {
                                    // Each reward item takes the next key above maxPromotionId,
                                    // whether or not it produces lines, and that key labels its
                                    // alternatives in the returned map.
                                    maxId = maxId + 1L;
                                    if (rewardItem.hasProduct == 1) {
                                        var mainRewards = new ArrayList<OrderLine>();
                                        var optionalRewards = new ArrayList<OrderLine>();
                                        for (var rewardDetail : rewardItem.groupLevelDetails) {
                                            var rewardLine = new OrderLine();
                                            var rewardOrderDetail = new OrderDetail();
                                            rewardLine.detail = rewardOrderDetail;
                                            if (groupLevel.hasProduct == 0) {
                                                // lineType 3 marks a free product earned by an
                                                // order-wide level; product-based levels leave
                                                // lineType unset.
                                                rewardLine.lineType = 3;
                                            }
                                            rewardOrderDetail.programTypeCode = func.getPromoType();
                                            rewardOrderDetail.isFreeItem = 1;
                                            rewardOrderDetail.programId = func.getProgramId();
                                            rewardOrderDetail.programCode = func.getProgramCode();
                                            rewardOrderDetail.programName = func.getProgramName();
                                            rewardOrderDetail.programType = 0;
                                            rewardOrderDetail.promotionOrderNumber = rewardLevel.orderNumber;
                                            // Only valueType 1 details fill in the free quantity
                                            // and reward fields; other details give a line with
                                            // just the program fields.
                                            if (rewardDetail.valueType == 1) {
                                                rewardOrderDetail.price = 0.0D;
                                                rewardOrderDetail.setDiscountAmount(0.0D);
                                                // The cast applies to value before multiplying, so a
                                                // value of 2.5 with multiplier 3 gives 6. originalQuantity,
                                                // requestedQuantity and maxQuantityFree take the same number.
                                                rewardOrderDetail.originalQuantity = rewardOrderDetail.requestedQuantity = rewardOrderDetail.maxQuantityFree = (int) (rewardOrderDetail.quantity = (int) rewardDetail.value * minConditionQuantity);
                                                rewardOrderDetail.productGroupId = limit.productGroupId;
                                                rewardOrderDetail.groupLevelId = limit.groupLevelId;
                                                // stockLimitCopy starts equal to stockLimit, taken
                                                // from the same program getter.
                                                rewardLine.stockLimit = func.getStockLimit();
                                                rewardLine.stockLimitCopy = func.getStockLimit();
                                                rewardLine.isActive = func.isActive();
                                                rewardLine.promoRefId = rewardDetail.productId;
                                                // Every reward line of this level shares the same
                                                // details list object as members.
                                                rewardLine.members = details;
                                                rewardLine.groupCode = rewardItem.groupLevelId;
                                                rewardLine.rewardType = 1;
                                                rewardLine.lineName = StringUtils.getString(R.string.TEXT_PRODUCT_PROMOTION_NAME);
                                            }
                                            // mode 1 rewards are always granted and count toward
                                            // freeQuantity; other modes are alternatives.
                                            if (rewardDetail.mode == 1) {
                                                mainRewards.add(rewardLine);
                                                freeQuantity = (int) (freeQuantity + rewardLine.detail.quantity);
                                            } else {
                                                optionalRewards.add(rewardLine);
                                            }
                                        }

                                        // Several optional rewards form a group of which only the first is shown
                                        if (optionalRewards.size() > 0) {
                                            // Only the first alternative's quantity is counted,
                                            // because one alternative stands for the group.
                                            // Example: a mode 1 reward of 6 plus alternatives of 4
                                            // and 3 gives freeQuantity 10.
                                            freeQuantity = (int) (freeQuantity + optionalRewards.get(0).detail.quantity);
                                            if (optionalRewards.size() == 1) {
                                                mainRewards.addAll(optionalRewards);
                                                optionalRewards.clear();
                                            } else {
                                                for (var optionalReward : optionalRewards) {
                                                    optionalReward.grouped = 1;
                                                    optionalReward.groupKey = maxId;
                                                }
                                                mainRewards.add(optionalRewards.get(0));
                                            }
                                        }

                                        // For a product-based level the rewards join the shown
                                        // lines directly and the alternatives go under maxId; a
                                        // single alternative has already been moved out, so that
                                        // entry holds an empty list.
                                        if (groupLevel.hasProduct == 1) {
                                            mainLines.addAll(mainRewards);
                                            groupedLines.put(maxId, optionalRewards);
                                        } else if (mainRewards.size() > 0) {
                                            // An order-wide level wraps its rewards in one
                                            // lineType 2 line that carries the program fields and
                                            // holds them as subLines; if mainRewards is empty,
                                            // neither the wrapper nor a maxId entry is added.
                                            var groupLine = new OrderLine();
                                            groupLine.lineType = 2;
                                            var groupDetail = new OrderDetail();
                                            groupLine.detail = groupDetail;
                                            groupDetail.programId = func.getProgramId();
                                            groupDetail.programCode = func.getProgramCode();
                                            groupDetail.programName = func.getProgramName();
                                            groupDetail.programType = 0;
                                            groupDetail.programTypeCode = func.getPromoType();
                                            groupDetail.isFreeItem = 1;
                                            groupDetail.price = 0.0D;
                                            groupDetail.setDiscountAmount(0.0D);
                                            // The three quantity fields copy groupDetail.quantity
                                            // cast to int; this code does not assign that quantity
                                            // first.
                                            groupDetail.originalQuantity = groupDetail.requestedQuantity = groupDetail.maxQuantityFree = (int) groupDetail.quantity;
                                            groupDetail.productGroupId = limit.productGroupId;
                                            groupDetail.groupLevelId = limit.groupLevelId;
                                            groupLine.stockLimit = func.getStockLimit();
                                            groupLine.stockLimitCopy = func.getStockLimit();
                                            groupLine.isActive = func.isActive();
                                            groupLine.rewardType = 1;
                                            groupLine.lineName = StringUtils.getString(R.string.TEXT_PRODUCT_PROMOTION_NAME);
                                            groupLine.subLines = mainRewards;
                                            mainLines.add(groupLine);
                                            groupedLines.put(maxId, optionalRewards);
                                        }
                                    } else {
                                        // Money reward line: productId 0 and price 0 leave it tied
                                        // to no product, and lineType 1 again applies only for an
                                        // order-wide level.
                                        var moneyLine = new OrderLine();
                                        var moneyDetail = new OrderDetail();
                                        moneyLine.detail = moneyDetail;
                                        if (groupLevel.hasProduct == 0) {
                                            moneyLine.lineType = 1;
                                        }
                                        moneyDetail.isFreeItem = 1;
                                        moneyDetail.programId = func.getProgramId();
                                        moneyDetail.programCode = func.getProgramCode();
                                        moneyDetail.programName = func.getProgramName();
                                        moneyDetail.programType = 0;
                                        moneyDetail.promotionOrderNumber = rewardLevel.orderNumber;
                                        moneyDetail.programTypeCode = func.getPromoType();
                                        moneyDetail.productId = 0;
                                        moneyDetail.price = 0.0D;
                                        moneyDetail.productGroupId = limit.productGroupId;
                                        moneyDetail.groupLevelId = limit.groupLevelId;
                                        moneyLine.stockLimit = func.getStockLimit();
                                        moneyLine.stockLimitCopy = func.getStockLimit();
                                        moneyLine.isActive = func.isActive();
                                        moneyLine.promoCode = "";
                                        moneyLine.refCode = "";
                                        moneyLine.promoRefId = 0L;
                                        // itemCount counts the details in the condition level's
                                        // first sub level, whether or not their products were
                                        // ordered.
                                        moneyLine.itemCount = groupLevel.subLevels.get(0).groupLevelDetails.size();
                                        moneyLine.members = details;
                                        moneyLine.isSpecialType = isSpecialType;
                                        // The reward level's maxAmount is a fixed amount per
                                        // application. For example, 50,000 * 2 = 100,000 against a
                                        // base of 1,000,000 gives estimatedCost 0.1 and
                                        // discountPercent 10.
                                        double fixedAmount = rewardItem.maxAmount;
                                        if (fixedAmount > 0.0D) {
                                            // The discount is the fixed amount times the multiple,
                                            // and volume copies its rounded value.
                                            moneyDetail.setDiscountAmount(minConditionQuantity * fixedAmount);
                                            moneyDetail.volume = moneyDetail.getRoundedDiscountAmount();
                                            double base;
                                            // Special types measure the fixed amount against the
                                            // value consumed from lines at this level; the others
                                            // use baseAmount, the in-scope or whole-order money
                                            // gathered before the gate.
                                            if (isSpecialType) {
                                                base = discountedAmount;
                                            } else {
                                                base = baseAmount;
                                            }
                                            // A zero base leaves both ratios at 0 instead of
                                            // dividing by zero.
                                            if (BigDecimal.valueOf(base).compareTo(BigDecimal.ZERO) != 0) {
                                                // estimatedCost is a fraction of the base, while
                                                // discountPercent gives the same ratio scaled by
                                                // 100.
                                                moneyDetail.estimatedCost = moneyDetail.getRoundedDiscountAmount() / base;
                                                moneyDetail.discountPercent = new DecimalCalculator(moneyDetail.getRoundedDiscountAmount())
                                                        .multiply(new BigDecimal(100)).divide(new BigDecimal(base)).toDouble();
                                            } else {
                                                moneyDetail.estimatedCost = 0.0D;
                                                moneyDetail.discountPercent = 0.0D;
                                            }
                                            moneyDetail.quantity = 0.0D;
                                            moneyLine.rewardType = 2;
                                            moneyLine.lineName = StringUtils.getString(R.string.TEXT_MONEY_PROMOTION_NAME);
                                        } else {
                                            // A percent reward is used when maxAmount is not
                                            // positive. If percent is not positive either, the
                                            // line is still added, with no discount or reward type
                                            // set.
                                            double percent = rewardItem.promotionPercent;
                                            if (percent > 0.0D) {
                                                // A percent reward is applied once unless the program type allows several
                                                if (percentApplied && !isSpecialType) {
                                                    // The skipped reward still sets hasMoneyReward, so a
                                                    // newly created promotion entry gets isCumulative
                                                    // true.
                                                    hasMoneyReward = true;
                                                    continue;
                                                }
                                                moneyDetail.discountPercent = percent;
                                                // Example: percent 5 stores discountPercent 5 and
                                                // estimatedCost 0.05.
                                                moneyDetail.estimatedCost = percent / 100.0D;
                                                var calculator = toMoneyCalculator(percent);
                                                double amount;
                                                // Special types add up the percent of each consumed
                                                // detail's value. Example: 10 percent of members
                                                // worth 300000 and 200000 gives 50000.
                                                if (isSpecialType) {
                                                    amount = 0.0D;
                                                    for (var member : details) {
                                                        amount += calculator.multiply(new BigDecimal(member.amount))
                                                                .divide(new BigDecimal(100)).toDouble();
                                                    }
                                                } else {
                                                    double percentBase;
                                                    // Other types use baseAmount, or, when
                                                    // record.applied is set, the sum of discountTotal
                                                    // over the level's sub levels. Example: 5 percent of
                                                    // 2000000 gives 100000. The multiple is then reset
                                                    // to 1, so the promotion entry counts one
                                                    // application.
                                                    if (record.applied) {
                                                        percentBase = 0.0D;
                                                        for (var subLevel : groupLevel.subLevels) {
                                                            percentBase += conditionQuantities.get(groupLevel.subLevels.indexOf(subLevel)).discountTotal;
                                                        }
                                                    } else {
                                                        percentBase = baseAmount;
                                                    }
                                                    amount = calculator.multiply(new BigDecimal(percentBase)).divide(new BigDecimal(100)).toDouble();
                                                    minConditionQuantity = 1;
                                                }
                                                // The discount amount set here is what
                                                // getRoundedDiscountAmount returns for volume and
                                                // rewardAmount.
                                                moneyDetail.setDiscountAmount(amount);
                                                moneyDetail.volume = moneyDetail.getRoundedDiscountAmount();
                                                moneyLine.rewardType = 3;
                                                moneyLine.lineName = "KM %";
                                                percentApplied = true;
                                            }
                                        }
                                        // rewardAmount keeps the rounded discount of the last
                                        // money item handled, and that becomes amountReceived of a
                                        // new promotion entry.
                                        rewardAmount = moneyDetail.getRoundedDiscountAmount();
                                        mainLines.add(moneyLine);
                                        hasMoneyReward = true;
                                    }
                                }

                                // Product-based levels record into promoLines and order-wide
                                // levels into promoLinesExtra; entries are matched on program id
                                // and on the limit's group and level ids.
                                var promotions = groupLevel.hasProduct == 1 ? record.promoLines : record.promoLinesExtra;
                                var found = false;
                                for (var promotion : promotions) {
                                    if (promotion.promotionProgramId == func.getProgramId() && promotion.productGroupId == limit.productGroupId && promotion.groupLevelId == limit.groupLevelId) {
                                        // An existing entry only gains the multiple, so 1 plus 2
                                        // becomes 3, with quantityReceivedMax set to the same
                                        // value; freeQuantity and rewardAmount are not added to
                                        // it.
                                        promotion.quantityReceivedMax = promotion.quantityReceived += minConditionQuantity;
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    // A new entry starts with received values equal to their
                                    // maximums for the multiple, the free product count and the
                                    // money amount.
                                    var saleOrderPromotion = new SaleOrderPromotion();
                                    saleOrderPromotion.promotionProgramId = func.getProgramId();
                                    saleOrderPromotion.promotionProgramCode = func.getProgramCode();
                                    saleOrderPromotion.programName = func.getProgramName();
                                    saleOrderPromotion.setMetadata(func);
                                    saleOrderPromotion.productGroupId = limit.productGroupId;
                                    saleOrderPromotion.groupLevelId = limit.groupLevelId;
                                    saleOrderPromotion.promotionLevel = rewardLevel.orderNumber;
                                    saleOrderPromotion.levelCount = productGroup.orderNumber;
                                    saleOrderPromotion.exceedLimit = rewardLevel.hasProduct;
                                    saleOrderPromotion.isCumulative = hasMoneyReward;
                                    saleOrderPromotion.quantityReceived = minConditionQuantity;
                                    saleOrderPromotion.quantityReceivedMax = minConditionQuantity;
                                    // numReceived is the freeQuantity total for this level,
                                    // counting only the first alternative of each group.
                                    saleOrderPromotion.numReceivedMax = saleOrderPromotion.numReceived = freeQuantity;
                                    saleOrderPromotion.amountReceivedMax = saleOrderPromotion.amountReceived = rewardAmount;
                                    promotions.add(saleOrderPromotion);
                                }
                                // Both flags are set whenever a limit row was found, even if no
                                // reward line was produced.
                                limitApplied = true;
                                applied = true;
                            }
                        }
                        // recursive 0 stops at the first level that found a reward; otherwise
                        // later levels are tested against what earlier levels left on the lines.
                        if (productGroup.recursive == 0 && limitApplied) {
                            break;
                        }
                    }
                }

                // These are overwritten for each group that has conditions, so the order keeps the
                // totals of the last such group, already reduced by consumption.
                record.priceSummary = topLevel;
                record.extraItems = conditionQuantities;
            }
        }

        // Adds each cachedPromos key whose program list contains this program, once for each
        // matching entry in that list.
        if (cachedPromos != null) {
            for (int i = 0; i < cachedPromos.size(); i++) {
                for (var cachedPromo : cachedPromos.valueAt(i)) {
                    if (cachedPromo.getProgramId() == func.getProgramId()) {
                        // keyAt and valueAt share the index i, so the key added is the one whose
                        // list holds the match.
                        productPromoIds.add(cachedPromos.keyAt(i));
                    }
                }
            }
        }

        // The id list is stored even when empty, and it replaces any earlier list stored under
        // this program id.
        if (usedMap != null) {
            usedMap.put(func.getProgramId(), productPromoIds);
        }

        // Key 1 is always present, even when no group qualified and mainLines is empty.
        return groupedLines;
    }

    /**
     * Builds a fixed-money reward line. quantityPaid becomes the discount, and discountPercent
     * gives it as a percentage of maxQuantityFree, rounded to two decimals. customerTypeId is
     * stored as productId through fillCommonFields.
     */
    private static OrderLine createMoneyPromotion(PromotionProgram promotionProgram, PromotionProgrammeDetail promotionDetail, int customerTypeId, long maxQuantityFree, long quantityPaid) {
        OrderLine orderLine = new OrderLine();
        OrderDetail orderDetail = new OrderDetail();
        orderLine.detail = orderDetail;
        fillCommonFields(promotionProgram, orderDetail, customerTypeId);

        orderDetail.setDiscountAmount(quantityPaid);
        orderDetail.volume = orderDetail.getRoundedDiscountAmount();
        // Example: a discount of 15000 against 200000 gives Math.round(750.0) / 100 = 7.5.
        orderDetail.discountPercent = Math.round(orderDetail.getRoundedDiscountAmount() * 10000.0D / maxQuantityFree) / 100.0D;

        orderLine.rewardType = 2;
        orderLine.lineName = StringUtils.getString(R.string.TEXT_MONEY_PROMOTION_NAME);
        return orderLine;
    }

    /**
     * Builds a percent reward line. The long argument becomes the discount amount, while the
     * percentage stored comes from promotionDetail.quantityReceived.
     */
    private static OrderLine createPercentPromotion(PromotionProgram promotionProgram, PromotionProgrammeDetail promotionDetail, int customerTypeId, long discountPercent) {
        OrderLine orderLine = new OrderLine();
        OrderDetail orderDetail = new OrderDetail();
        orderLine.detail = orderDetail;
        fillCommonFields(promotionProgram, orderDetail, customerTypeId);
        // volume then copies the rounded form of that amount, as the other reward builders do.
        orderDetail.setDiscountAmount(discountPercent);
        orderDetail.volume = orderDetail.getRoundedDiscountAmount();
        orderDetail.discountPercent = promotionDetail.quantityReceived;

        orderLine.rewardType = 3;
        orderLine.lineName = "KM %";
        return orderLine;
    }

    /**
     * Builds a free-product reward line. promotionDetail.shopId is what fillCommonFields stores as
     * productId, and the quantity is promotionDetail.status times customerTypeId. promoRefId comes
     * from quantityReceivedTotal.
     */
    private static OrderLine createProductPromotion(PromotionProgram promotionProgram, PromotionProgrammeDetail promotionDetail, int customerTypeId) {
        OrderLine orderLine = new OrderLine();
        OrderDetail orderDetail = new OrderDetail();
        orderLine.detail = orderDetail;
        fillCommonFields(promotionProgram, orderDetail, promotionDetail.shopId);
        orderDetail.quantity = promotionDetail.status * customerTypeId;
        // The three quantity fields take the quantity cast to int, so any fraction is dropped.
        orderDetail.originalQuantity = orderDetail.requestedQuantity = orderDetail.maxQuantityFree = (int) orderDetail.quantity;

        orderLine.promoRefId = promotionDetail.quantityReceivedTotal;
        orderLine.rewardType = 1;
        orderLine.lineName = StringUtils.getString(R.string.TEXT_PRODUCT_PROMOTION_NAME);
        return orderLine;
    }

    /**
     * Maps a program type code to a kind. The four blocks of six codes from ZV01 through ZV24 give
     * kinds 0 to 3, ZV27 gives 4, ZV26 gives 5 and KS gives 6. Any other code, ZV25 included,
     * gives 7. A null promoType throws a NullPointerException at the first equals call.
     */
    private static int toKindCode(String promoType) {
        if (!promoType.equals("ZV01") && !promoType.equals("ZV02") && !promoType.equals("ZV03") && !promoType.equals("ZV04") && !promoType.equals("ZV05") && !promoType.equals("ZV06")) {
            if (!promoType.equals("ZV07") && !promoType.equals("ZV08") && !promoType.equals("ZV09") && !promoType.equals("ZV10") && !promoType.equals("ZV11") && !promoType.equals("ZV12")) {
                if (!promoType.equals("ZV13") && !promoType.equals("ZV14") && !promoType.equals("ZV15") && !promoType.equals("ZV16") && !promoType.equals("ZV17") && !promoType.equals("ZV18")) {
                    if (!promoType.equals("ZV19") && !promoType.equals("ZV20") && !promoType.equals("ZV21") && !promoType.equals("ZV22") && !promoType.equals("ZV23") && !promoType.equals("ZV24")) {
                        if (promoType.equals("ZV26")) {
                            return PROMO_KIND_5;
                        } else {
                            return promoType.equals("ZV27") ? PROMO_KIND_4 : (promoType.equals("KS") ? PROMO_KIND_6 : 7);
                        }
                    } else {
                        return PROMO_KIND_3;
                    }
                } else {
                    return PROMO_KIND_2;
                }
            } else {
                return PROMO_KIND_1;
            }
        } else {
            return PROMO_KIND_0;
        }
    }

    // Converts a quantity expressed in one unit into another: amount * referenceAmount / baseAmount
    private static double proportion(double amount, double baseAmount, double referenceAmount) {
        // Undoes scaledValue when given the same line's unitRatio and convFact: scaled 2 with
        // unitRatio 1 and convFact 12 gives 24. A zero baseAmount gives an infinite or NaN double
        // rather than an exception.
        return amount * referenceAmount / baseAmount;
    }

    /**
     * Converts a line's quantity into the unit used when a group's quantityUnit is 2: quantity 24,
     * unitRatio 1 and convFact 12 give 2. Because this is double arithmetic, a convFact of 0 gives
     * infinity or NaN instead of throwing.
     */
    private static double scaledValue(OrderDetail orderDetail) {
        return orderDetail.quantity * orderDetail.unitRatio / orderDetail.convFact;
    }

    // True when the line has an active promotion entry for the given program
    private static boolean isInScope(OrderLine orderLine, PromotionProgram promotionProgram) {
        // orderLine must not be null; either list may be null and is then skipped. An entry only
        // counts when both its program id matches and it is active.
        if (orderLine.detail.freeItems != null) {
            Iterator iterator = orderLine.detail.freeItems.iterator();

            while (iterator.hasNext()) {
                LinePromotion linePromotion = (LinePromotion) iterator.next();
                if (linePromotion.promotionProgramId == promotionProgram.getProgramId() && linePromotion.isActive) {
                    return true;
                }
            }
        }

        if (orderLine.detail.subItems != null) {
            Iterator subIterator = orderLine.detail.subItems.iterator();

            while (subIterator.hasNext()) {
                LinePromotion linePromotion = (LinePromotion) subIterator.next();
                if (linePromotion.promotionProgramId == promotionProgram.getProgramId() && linePromotion.isActive) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the BigDecimal from the text that StringUtils.formatNumber produces with pattern
     * #.##, not from the double's binary value, so the sums above work on the formatted figures.
     */
    private static BigDecimal toBigDecimal(double value) {
        return new BigDecimal(StringUtils.formatNumber("#.##", value));
    }

    /**
     * Uses the same formatting step as toBigDecimal, wrapped in a DecimalCalculator for chained
     * multiply, divide and subtract steps on money.
     */
    private static DecimalCalculator toMoneyCalculator(double value) {
        return new DecimalCalculator(StringUtils.formatNumber("#.##", value));
    }

    /**
     * Sets the fields every reward line shares: program code, name and type code, programType 0,
     * both prices 0 and the free-item flag. The third argument is stored as productId, and
     * programId is not set here.
     */
    private static void fillCommonFields(PromotionProgram promotionProgram, OrderDetail orderDetail, int customerTypeId) {
        orderDetail.programCode = promotionProgram.getProgramCode();
        orderDetail.programName = promotionProgram.getProgramName();
        orderDetail.programType = 0;
        orderDetail.programTypeCode = promotionProgram.getPromoType();
        orderDetail.productId = customerTypeId;
        orderDetail.price = orderDetail.packagePrice = 0.0D;
        orderDetail.isFreeItem = 1;
    }

    /**
     * Settles a run of alternative lines under currentLineKey in the same way calculatePromotions
     * treats optional rewards. A single pending line joins activeLines; with several, all are
     * marked grouped under currentLineKey and only the line with the first key joins activeLines.
     */
    private static void flushPending(List<OrderLine> result, Long currentLineKey, SortedMap<Long, List<OrderLine>> groupedLines, SortedMap<Long, OrderLine> activeLines, SortedMap<Long, OrderLine> pendingLines) {
        if (pendingLines.size() > 0) {
            if (pendingLines.size() == 1) {
                activeLines.putAll(pendingLines);
                pendingLines.clear();
            } else {
                Iterator<?> iterator = pendingLines.values().iterator();
                while (iterator.hasNext()) {
                    Object groupedLine = iterator.next();
                    OrderLine orderLine = (OrderLine) groupedLine;
                    orderLine.grouped = 1;
                    orderLine.groupKey = currentLineKey;
                }
                // pendingLines is sorted, so firstKey picks the lowest key, and that line stays in
                // pendingLines as well.
                activeLines.put(pendingLines.firstKey(), pendingLines.get(pendingLines.firstKey()));
            }
        }

        // Every line in activeLines, including any that were already there, is appended to result.
        // groupedLines then maps currentLineKey to a copy of what is still pending, which is empty
        // after the single-line case.
        result.addAll(activeLines.values());
        groupedLines.put(currentLineKey, new ArrayList<>(pendingLines.values()));
    }
}
