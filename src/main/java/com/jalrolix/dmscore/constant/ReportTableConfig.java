/*
 * Supplies the column headers and column widths for several report tables as static constants.
 * Each header string is resolved once, while the class is being initialized, by passing an Android
 * R.string resource id to StringUtils.getString; the widths are plain int literals. Four private
 * header arrays and four width arrays each describe a whole table, and paired static getters hand
 * them out so a caller reads header i together with width i. The remaining label and width fields
 * are public and are read directly by callers, with nothing but the shared name suffix tying a
 * width to its label.
 */
package com.jalrolix.dmscore.constant;

import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

/**
 * Has only static members and no declared constructor, so Java supplies a public no-argument one;
 * nothing needs an instance, and every value is fixed once static initialization has finished.
 */
public class ReportTableConfig {

    /**
     * Every String field below runs its getString call during static initialization, in textual
     * order, so each lookup happens once per class load and, being final, the stored text stays as
     * it was resolved at that moment for as long as the class is loaded.
     */
    public static final String labelStt = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelReportDate = StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_DATE);
    public static final String labelCustomerCode = StringUtils.getString(R.string.TEXT_TB_CUSTOMER_CODE);
    public static final String labelDescription = StringUtils.getString(R.string.TEXT_DESCRIPTION);
    public static final String labelOrderNumber = StringUtils.getString(R.string.TEXT_ORDER_NUMBER);
    public static final String labelBecomeMoney = StringUtils.getString(R.string.TEXT_BECOME_MONEY);
    /**
     * Resolves the same TEXT_DESCRIPTION id as labelDescription; the Second, Third and later
     * variants throughout are separate fields, so one of them can be pointed at another resource
     * id without changing the text of its namesakes.
     */
    public static final String labelDescriptionSecond = StringUtils.getString(R.string.TEXT_DESCRIPTION);
    /**
     * Wraps the resolved TEXT_SEND text in one space on each side, so the label is two characters
     * longer than the resource text; a four-character resource yields a six-character label.
     */
    public static final String labelSendPadded = " " + StringUtils.getString(R.string.TEXT_SEND) + " ";
    public static final String labelOrderCodeShort = StringUtils.getString(R.string.TEXT_ORDER_CODE_SHORT);
    public static final String labelOrderName = StringUtils.getString(R.string.TEXT_ORDER_NAME);
    public static final String labelPrice = StringUtils.getString(R.string.TEXT_COLUM_PRICE);
    public static final String labelPromotion = StringUtils.getString(R.string.TEXT_CTKM);
    public static final String labelRemain = StringUtils.getString(R.string.TEXT_REMAIN);
    public static final String labelRemainHint = StringUtils.getString(R.string.TEXT_REMAIN_HINT);
    public static final String labelAvailableStock = StringUtils.getString(R.string.TEXT_AVAILABLE_STOCK);
    public static final String labelRealStock = StringUtils.getString(R.string.TEXT_REAL_STOCK);
    public static final String labelOrderCode = StringUtils.getString(R.string.TEXT_ORDER_CODE);
    public static final String labelOrderNameSecond = StringUtils.getString(R.string.TEXT_ORDER_NAME);
    public static final String labelPriceSecond = StringUtils.getString(R.string.TEXT_COLUM_PRICE);
    public static final String labelProductSpec = StringUtils.getString(R.string.TEXT_PRODUCT_SPECIFICATION);
    public static final String labelAvailableStockSecond = StringUtils.getString(R.string.TEXT_AVAILABLE_STOCK);
    public static final String labelRealStockSecond = StringUtils.getString(R.string.TEXT_REAL_STOCK);
    public static final String labelPromotionSecond = StringUtils.getString(R.string.TEXT_CTKM);
    public static final String labelQuantity = StringUtils.getString(R.string.TEXT_SL);
    public static final String labelCt = StringUtils.getString(R.string.TEXT_CT);
    /**
     * TEXT_STT is resolved by fourteen fields, labelStt through labelSttFourteenth, and their
     * width constants differ widely where one exists, from pixelWidthStt at 40 to
     * pixelWidthSttSecond at 200.
     */
    public static final String labelSttSecond = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelProgramTypeColon = StringUtils.getString(R.string.TEXT_CTTB_PROGRAME_TYPE_COLON);
    public static final String labelProductCount = StringUtils.getString(R.string.TEXT_NUMBER_PRODUCT);
    public static final String labelSttThird = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelProgramCodeColon = StringUtils.getString(R.string.TEXT_PROGRAME_CODE_SHORT_COLON);
    public static final String labelNameLabel = StringUtils.getString(R.string.TEXT_NAME_LABLE);
    public static final String labelFromDateColon = StringUtils.getString(R.string.TEXT_FROM_DATE_COLON);
    public static final String labelToDate = StringUtils.getString(R.string.TEXT_CTKM_DETAIL_PROMOTION_TO_DATE);
    public static final String labelProgramTypeColonSecond = StringUtils.getString(R.string.TEXT_CTTB_PROGRAME_TYPE_COLON);
    public static final String labelQuantityCttb = StringUtils.getString(R.string.TEXT_CTTB_QUANTITY);
    public static final String labelSttFourth = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelProgramCodeColonSecond = StringUtils.getString(R.string.TEXT_PROGRAME_CODE_SHORT_COLON);
    public static final String labelNameLabelSecond = StringUtils.getString(R.string.TEXT_NAME_LABLE);
    public static final String labelFromDateColonSecond = StringUtils.getString(R.string.TEXT_FROM_DATE_COLON);
    public static final String labelToDateSecond = StringUtils.getString(R.string.TEXT_CTKM_DETAIL_PROMOTION_TO_DATE);
    public static final String labelProgramTypeColonThird = StringUtils.getString(R.string.TEXT_CTTB_PROGRAME_TYPE_COLON);
    public static final String labelSuperDisPromotionQuantity = StringUtils.getString(R.string.TEXT_NAME_SUPER_DIS_PROMOTION_QUANTITY);
    public static final String labelSttFifth = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelProgramCodeColonThird = StringUtils.getString(R.string.TEXT_PROGRAME_CODE_SHORT_COLON);
    public static final String labelPromotionName = StringUtils.getString(R.string.TEXT_CTKM_DETAIL_PROMOTION_NAME);
    public static final String labelFromDateColonThird = StringUtils.getString(R.string.TEXT_FROM_DATE_COLON);
    public static final String labelToDateThird = StringUtils.getString(R.string.TEXT_CTKM_DETAIL_PROMOTION_TO_DATE);
    public static final String labelDepart = StringUtils.getString(R.string.TEXT_CTTB_DEPART);
    public static final String labelSttSixth = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelCustomerCodeSecond = StringUtils.getString(R.string.TEXT_TB_CUSTOMER_CODE);
    public static final String labelCustomerName = StringUtils.getString(R.string.TEXT_TB_CUSTOMER_NAME);
    public static final String labelCustomerLevel = StringUtils.getString(R.string.TEXT_CUSTOMER_LEVEL_LABLE);
    public static final String labelCustomerSalesRemain = StringUtils.getString(R.string.TEXT_TB_CUSTOMER_SALES_REMAIN);
    public static final String labelSttSeventh = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelProductCode = StringUtils.getString(R.string.TEXT_MA_SP);
    public static final String labelProductName = StringUtils.getString(R.string.TEXT_NAME_PRODUCT);
    public static final String labelSttEighth = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelProductCodeSecond = StringUtils.getString(R.string.TEXT_MA_SP);
    public static final String labelProductNameSecond = StringUtils.getString(R.string.TEXT_NAME_PRODUCT);
    public static final String labelPriceThird = StringUtils.getString(R.string.TEXT_COLUM_PRICE);
    public static final String labelProductSpecSecond = StringUtils.getString(R.string.TEXT_PRODUCT_SPECIFICATION);
    public static final String labelInventory = StringUtils.getString(R.string.TEXT_COLUM_INVENTORY);
    public static final String labelProductsTotal = StringUtils.getString(R.string.TEXT_NAME_PRODUCTS_TOTAL);
    public static final String labelOrderCodeShortSecond = StringUtils.getString(R.string.TEXT_ORDER_CODE_SHORT);
    public static final String labelStatisticsProductName = StringUtils.getString(R.string.TEXT_NAME_STATISTICS_PRODUCT_NAME);
    public static final String labelPromotionWord = StringUtils.getString(R.string.TEXT_PROMOTION);
    public static final String labelProductNumber = StringUtils.getString(R.string.TEXT_NUMBER_PRODUCT);
    public static final String labelProductSold = StringUtils.getString(R.string.TEXT_NUMBER_PRODUCT_SOLD);
    public static final String labelTableRemain = StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN);
    public static final String labelOrderCodeSecond = StringUtils.getString(R.string.TEXT_ORDER_CODE);
    public static final String labelOrderNameThird = StringUtils.getString(R.string.TEXT_ORDER_NAME);
    public static final String labelProductNumberSecond = StringUtils.getString(R.string.TEXT_NUMBER_PRODUCT);
    public static final String labelVote = StringUtils.getString(R.string.TEXT_VOTE);
    public static final String labelOrderCodeShortThird = StringUtils.getString(R.string.TEXT_ORDER_CODE_SHORT);
    public static final String labelStatisticsProductNameSecond = StringUtils.getString(R.string.TEXT_NAME_STATISTICS_PRODUCT_NAME);
    public static final String labelBalance = StringUtils.getString(R.string.TEXT_BALANCE);
    public static final String labelStatusColon = StringUtils.getString(R.string.TEXT_STATUS_COLON);
    public static final String labelTime = StringUtils.getString(R.string.TEXT_TIME);
    public static final String labelSttNinth = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelGroup = StringUtils.getString(R.string.TEXT_GROUP_DS);
    public static final String labelCustomerSaleDg = StringUtils.getString(R.string.TEXT_NAME_CUS_SALE_DG);
    public static final String labelCustomerSaleMds = StringUtils.getString(R.string.TEXT_NAME_CUS_SALE_MDS);
    public static final String labelSttTenth = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelOrderNumberSecond = StringUtils.getString(R.string.TEXT_ORDER_NUMBER);
    public static final String labelReportDateSecond = StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_DATE);
    public static final String labelSku = StringUtils.getString(R.string.TEXT_SKU_2DOT);
    public static final String labelBecomeMoneySecond = StringUtils.getString(R.string.TEXT_BECOME_MONEY);
    public static final String labelSttEleventh = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelToolCode = StringUtils.getString(R.string.TEXT_NAME_CUS_TOOL_CODE);
    public static final String labelToolName = StringUtils.getString(R.string.TEXT_NAME_CUS_TOOL_NAME);
    public static final String labelQuota = StringUtils.getString(R.string.QUOTA);
    public static final String labelToolFact = StringUtils.getString(R.string.TEXT_NAME_CUS_TOOL_FACT);
    public static final String labelOrderCodeThird = StringUtils.getString(R.string.TEXT_ORDER_CODE);
    public static final String labelOrderNameFourth = StringUtils.getString(R.string.TEXT_ORDER_NAME);
    public static final String labelInventorySecond = StringUtils.getString(R.string.TEXT_COLUM_INVENTORY);
    public static final String labelProductNumberThird = StringUtils.getString(R.string.TEXT_NUMBER_PRODUCT);
    /**
     * Feeds secondTableHeaders as its first entry; no pixelWidthSttTwelfth exists, and that
     * table's 45 comes only from its own width array.
     */
    public static final String labelSttTwelfth = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelCustomerNameAbbr = StringUtils.getString(R.string.TEXT_CUSTOMER_NAME_ABB);
    public static final String labelCustomerAddress = StringUtils.getString(R.string.TEXT_CUSTOMER_ADDRESS);
    /**
     * labelSalesStaff, labelSalesStaffCode, labelDeviceCount and labelNoOk feed firstTableHeaders,
     * which reads them in a different order, code before name, so these four must stay declared
     * above that array.
     */
    public static final String labelSalesStaff = StringUtils.getString(R.string.TEXT_HEADER_TABLE_NVBH);
    public static final String labelSalesStaffCode = StringUtils.getString(R.string.TEXT_HEADER_TABLE_NVBH_CODE);
    public static final String labelDeviceCount = StringUtils.getString(R.string.TEXT_NUM_DEVICE);
    public static final String labelNoOk = StringUtils.getString(R.string.TEXT_NO_OK);
    public static final String labelLine = StringUtils.getString(R.string.TEXT_LINE);
    public static final String labelVisitTimes = StringUtils.getString(R.string.TEXT_VISIT_TIMES);
    public static final String labelAmountLastMonth = StringUtils.getString(R.string.TEXT_AMOUNT_LAST_MONTH);
    public static final String labelOrderLast = StringUtils.getString(R.string.TEXT_ORDER_LAST);
    public static final String labelProgramCodeColonFourth = StringUtils.getString(R.string.TEXT_PROGRAME_CODE_SHORT_COLON);
    public static final String labelOrderLevel = StringUtils.getString(R.string.TEXT_COLUM_ORDER_LEVEL);
    public static final String labelProgramNameColon = StringUtils.getString(R.string.TEXT_PROGRAME_NAME_SHORT_COLON);
    public static final String labelProgramTypeColonFourth = StringUtils.getString(R.string.TEXT_CTTB_PROGRAME_TYPE_COLON);
    public static final String labelCustomerCodeThird = StringUtils.getString(R.string.TEXT_TB_CUSTOMER_CODE);
    public static final String labelCustomerNameSecond = StringUtils.getString(R.string.TEXT_TB_CUSTOMER_NAME);
    public static final String labelCustomerAddressSecond = StringUtils.getString(R.string.TEXT_CUSTOMER_ADDRESS);
    public static final String labelLimit = StringUtils.getString(R.string.TEXT_HEADER_LIMIT);
    public static final String labelDisplayAmountRemain = StringUtils.getString(R.string.TEXT_DISPLAY_PROGRAME_DETAIL_AMOUNT_REMAIN);
    public static final String labelDisplayAmountPlan = StringUtils.getString(R.string.TEXT_DISPLAY_PROGRAME_DETAIL_AMOUNT_PLAN);
    /**
     * labelOrderCodeFourth, labelOrderNameFifth and labelPriceFourth are the second to fourth
     * headers of secondTableHeaders.
     */
    public static final String labelOrderCodeFourth = StringUtils.getString(R.string.TEXT_ORDER_CODE);
    public static final String labelOrderNameFifth = StringUtils.getString(R.string.TEXT_ORDER_NAME);
    public static final String labelPriceFourth = StringUtils.getString(R.string.TEXT_COLUM_PRICE);
    public static final String labelPromotionThird = StringUtils.getString(R.string.TEXT_CTKM);
    public static final String labelProductCodeHeader = StringUtils.getString(R.string.TEXT_HEADER_PRODUCT_CODE);
    public static final String labelOrderNameSixth = StringUtils.getString(R.string.TEXT_ORDER_NAME);
    public static final String labelProductIndustry = StringUtils.getString(R.string.TEXT_HEADER_PRODUCT_INDUSTRY);
    public static final String labelProductSpecThird = StringUtils.getString(R.string.TEXT_PRODUCT_SPECIFICATION);
    public static final String labelPriceFifth = StringUtils.getString(R.string.TEXT_COLUM_PRICE);
    public static final String labelProductNumberFourth = StringUtils.getString(R.string.TEXT_NUMBER_PRODUCT);
    public static final String labelProductApproved = StringUtils.getString(R.string.TEXT_NUMBER_PRODUCT_APPROVED);
    public static final String labelReturnTotalPay = StringUtils.getString(R.string.TEXT_RETURN_TOTAL_PAY);
    public static final String labelReturnTotalPayApproved = StringUtils.getString(R.string.TEXT_RETURN_TOTAL_PAY_APPROVED);
    public static final String labelFollowProblemCustomer = StringUtils.getString(R.string.TEXT_FOLLOW_PROBLEM_CUSTOMER);
    public static final String labelCustomerAddressThird = StringUtils.getString(R.string.TEXT_CUSTOMER_ADDRESS);
    public static final String labelWatchVideo = StringUtils.getString(R.string.TEXT_WATCH_VIDEO);
    public static final String labelSttThirteenth = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelDocumentCode = StringUtils.getString(R.string.TEXT_DOCUMENT_CODE);
    public static final String labelDocumentName = StringUtils.getString(R.string.TEXT_DOCUMENT_NAME);
    public static final String labelType = StringUtils.getString(R.string.TEXT_TYPE);
    public static final String labelFromDateColonFourth = StringUtils.getString(R.string.TEXT_FROM_DATE_COLON);
    public static final String labelToDateFourth = StringUtils.getString(R.string.TEXT_CTKM_DETAIL_PROMOTION_TO_DATE);
    public static final String labelSttFourteenth = StringUtils.getString(R.string.TEXT_STT);
    public static final String labelProblemType = StringUtils.getString(R.string.TEXT_LABLE_TYPE_PROBLEM);
    public static final String labelProblemContent = StringUtils.getString(R.string.TEXT_LABLE_PROBLEM_CONTENT);
    public static final String labelFollowProblemCustomerSecond = StringUtils.getString(R.string.TEXT_FOLLOW_PROBLEM_CUSTOMER);
    public static final String labelRemindDate = StringUtils.getString(R.string.TEXT_TEXTBOX_REMIND_DATE);
    /**
     * Uses TEXT_PRODUCT_NAME_2, a different resource id from the TEXT_NAME_PRODUCT behind
     * labelProductName and labelProductNameSecond, so this label can carry different text from
     * those two.
     */
    public static final String labelProductName2 = StringUtils.getString(R.string.TEXT_PRODUCT_NAME_2);

    /**
     * Two space characters; spacerTextSecond refers to this same constant, so both always hold
     * identical text, while pixelWidthSpacer and pixelWidthSpacerSecond, both 50, size them
     * separately.
     */
    public static final String spacerText = "  ";
    public static final String emptyText = "";
    /**
     * Written as a literal instead of a resource lookup like the labels above, so it shows the
     * same two letters in every locale.
     */
    public static final String okText = "OK";
    public static final String spacerTextSecond = spacerText;

    // Column widths, each named after the header column it follows
    public static final int pixelWidthPrice = 110;
    /**
     * The widths are declared in an order unrelated to the label order above, so find a column's
     * width by its name, not its position; a label with no matching pixelWidth field, such as
     * labelSttTwelfth, has no public width here.
     */
    public static final int pixelWidthBecomeMoneySecond = 195;
    /**
     * Equals the 130 written into secondTableWidths for labelOrderCodeFourth, just as
     * pixelWidthOrderNameFifth at 420 and pixelWidthPriceFourth at 100 equal that array's other
     * entries, but the array holds its own literals, so editing these constants does not resize
     * that table.
     */
    public static final int pixelWidthOrderCodeFourth = 130;
    public static final int pixelWidthFollowProblemCustomerSecond = 150;
    public static final int pixelWidthSttFourth = 150;
    public static final int pixelWidthInventory = 150;
    public static final int pixelWidthPromotion = 80;
    public static final int pixelWidthSttEleventh = 40;
    public static final int pixelWidthOrderNameFifth = 420;
    public static final int pixelWidthRemindDate = 50;
    public static final int pixelWidthProgramCodeColonSecond = 290;
    public static final int pixelWidthRemain = 120;
    public static final int pixelWidthOrderCodeShortSecond = 150;
    public static final int pixelWidthToolCode = 210;
    public static final int pixelWidthPriceFourth = 100;
    public static final int pixelWidthNameLabelSecond = 125;
    public static final int pixelWidthRemainHint = 120;
    public static final int pixelWidthStatisticsProductName = 255;
    public static final int pixelWidthToolName = 500;
    public static final int pixelWidthPromotionThird = 120;
    public static final int pixelWidthFromDateColonSecond = 125;
    /**
     * No label field carries the AfterPromotionThird suffix, nor any of the other After names
     * below, so these widths cannot be paired with a header by name alone.
     */
    public static final int pixelWidthAfterPromotionThird = 60;
    public static final int pixelWidthEmpty = 50;
    public static final int pixelWidthPromotionWord = 150;
    public static final int pixelWidthQuota = 150;
    public static final int pixelWidthAfterPromotionThirdNext = 100;
    public static final int pixelWidthToDateSecond = 100;
    public static final int pixelWidthProductNumber = 150;
    public static final int pixelWidthToolFact = 150;
    public static final int pixelWidthProductCodeHeader = 210;
    public static final int pixelWidthRealStock = 50;
    public static final int pixelWidthProgramTypeColonThird = 100;
    public static final int pixelWidthAfterToolFact = 160;
    public static final int pixelWidthAfterRealStock = 110;
    public static final int pixelWidthProductSold = 150;
    public static final int pixelWidthOrderNameSixth = 45;
    public static final int pixelWidthSuperDisPromotionQuantity = 50;
    public static final int pixelWidthOrderCodeThird = 270;
    public static final int pixelWidthOrderCode = 240;
    public static final int pixelWidthTableRemain = 150;
    public static final int pixelWidthProductIndustry = 123;
    public static final int pixelWidthSttFifth = 150;
    public static final int pixelWidthOrderNameFourth = 154;
    public static final int pixelWidthOrderNameSecond = 100;
    public static final int pixelWidthOrderCodeSecond = 150;
    public static final int pixelWidthProductSpecThird = 140;
    public static final int pixelWidthProgramCodeColonThird = 365;
    public static final int pixelWidthInventorySecond = 150;
    public static final int pixelWidthPriceSecond = 70;
    public static final int pixelWidthOrderNameThird = 485;
    public static final int pixelWidthPriceFifth = 135;
    public static final int pixelWidthPromotionName = 125;
    public static final int pixelWidthProductSpec = 70;
    public static final int pixelWidthProductNumberSecond = 132;
    public static final int pixelWidthProductNumberFourth = 135;
    public static final int pixelWidthFromDateColonThird = 125;
    public static final int pixelWidthAvailableStockSecond = 70;
    public static final int pixelWidthVote = 132;
    public static final int pixelWidthProductApproved = 140;
    public static final int pixelWidthToDateThird = 125;
    public static final int pixelWidthRealStockSecond = 60;
    public static final int pixelWidthOrderCodeShortThird = 150;
    public static final int pixelWidthReturnTotalPay = 140;
    public static final int pixelWidthDepart = 50;
    public static final int pixelWidthPromotionSecond = 95;
    public static final int pixelWidthStatisticsProductNameSecond = 300;
    public static final int pixelWidthReturnTotalPayApproved = 250;
    public static final int pixelWidthStt = 40;
    public static final int pixelWidthSttSixth = 150;
    public static final int pixelWidthQuantity = 74;
    public static final int pixelWidthBalance = 200;
    public static final int pixelWidthFollowProblemCustomer = 350;
    public static final int pixelWidthReportDate = 120;
    public static final int pixelWidthAfterQuantity = 450;
    public static final int pixelWidthCustomerCodeSecond = 445;
    public static final int pixelWidthStatusColon = 150;
    public static final int pixelWidthOrderLast = 45;
    public static final int pixelWidthCustomerAddressThird = 100;
    public static final int pixelWidthCustomerCode = 170;
    public static final int pixelWidthCt = 50;
    public static final int pixelWidthCustomerName = 150;
    public static final int pixelWidthTime = 150;
    public static final int pixelWidthProgramCodeColonFourth = 150;
    public static final int pixelWidthWatchVideo = 50;
    public static final int pixelWidthDescription = 400;
    public static final int pixelWidthSttSecond = 200;
    public static final int pixelWidthCustomerLevel = 150;
    public static final int pixelWidthSpacerSecond = 50;
    public static final int pixelWidthOrderLevel = 50;
    public static final int pixelWidthSttThirteenth = 150;
    public static final int pixelWidthOrderNumber = 130;
    /**
     * At 695 this is far wider than its siblings pixelWidthProgramTypeColonSecond, Third and
     * Fourth at 100, 100 and 122, so the same header gets very different room depending on which
     * field a table reads.
     */
    public static final int pixelWidthProgramTypeColon = 695;
    public static final int pixelWidthCustomerSalesRemain = 50;
    public static final int pixelWidthSttNinth = 40;
    public static final int pixelWidthProgramNameColon = 300;
    public static final int pixelWidthDocumentCode = 390;
    public static final int pixelWidthBecomeMoney = 130;
    public static final int pixelWidthProductCount = 50;
    public static final int pixelWidthSttSeventh = 100;
    public static final int pixelWidthGroup = 250;
    public static final int pixelWidthProgramTypeColonFourth = 122;
    public static final int pixelWidthDocumentName = 125;
    public static final int pixelWidthDescriptionSecond = 228;
    public static final int pixelWidthSttThird = 150;
    /**
     * At 890 this is the largest width value in the class, more than twenty times pixelWidthStt at
     * 40.
     */
    public static final int pixelWidthProductCode = 890;
    public static final int pixelWidthAfterProgramTypeColonFourth = 100;
    public static final int pixelWidthAfterDocumentName = 100;
    public static final int pixelWidthAfterDescriptionSecond = 176;
    public static final int pixelWidthCustomerSaleDg = 400;
    public static final int pixelWidthProgramCodeColon = 290;
    public static final int pixelWidthCustomerCodeThird = 280;
    public static final int pixelWidthSpacer = 50;
    public static final int pixelWidthSttEighth = 45;
    public static final int pixelWidthCustomerSaleMds = 250;
    public static final int pixelWidthFromDateColonFourth = 125;
    public static final int pixelWidthAfterSpacer = 50;
    public static final int pixelWidthNameLabel = 125;
    public static final int pixelWidthAfterSttEighth = 150;
    public static final int pixelWidthCustomerNameSecond = 220;
    public static final int pixelWidthAfterSpacerNext = 70;
    public static final int pixelWidthSttTenth = 50;
    public static final int pixelWidthFromDateColon = 125;
    public static final int pixelWidthProductCodeSecond = 255;
    public static final int pixelWidthCustomerAddressSecond = 53;
    public static final int pixelWidthSttFourteenth = 45;
    public static final int pixelWidthSendPadded = 90;
    public static final int pixelWidthOrderNumberSecond = 250;
    public static final int pixelWidthAfterSttFourteenth = 200;
    public static final int pixelWidthToDate = 100;
    public static final int pixelWidthProductNameSecond = 150;
    public static final int pixelWidthLimit = 145;
    public static final int pixelWidthOrderCodeShort = 110;
    public static final int pixelWidthReportDateSecond = 250;
    public static final int pixelWidthProblemType = 300;
    public static final int pixelWidthProgramTypeColonSecond = 100;
    public static final int pixelWidthPriceThird = 150;
    public static final int pixelWidthDisplayAmountRemain = 145;
    public static final int pixelWidthOrderName = 305;
    public static final int pixelWidthSku = 195;
    public static final int pixelWidthProblemContent = 195;
    public static final int pixelWidthQuantityCttb = 50;
    /**
     * Last of the public widths; a new column needs a label field above and, if callers look its
     * width up, a field here, since only the shared name connects the two.
     */
    public static final int pixelWidthProductSpecSecond = 150;

    /**
     * Widths and headers are parallel arrays of four entries each, so entry i of one goes with
     * entry i of the other; the widths sum to 150 + 495 + 150 + 150 = 945. Adding a column means
     * adding to both arrays at the same index.
     */
    private static final int[] firstTableWidths = {150, 495, 150, 150};
    /**
     * Reads label fields declared earlier; static fields are initialized in textual order, so this
     * array must stay below the fields it uses.
     */
    private static final String[] firstTableHeaders = {labelSalesStaffCode, labelSalesStaff, labelDeviceCount, labelNoOk};

    /**
     * Four columns summing to 45 + 130 + 420 + 100 = 695; these are literals, not references to
     * the matching pixelWidth constants, so each must be edited here directly.
     */
    private static final int[] secondTableWidths = {45, 130, 420, 100};
    private static final String[] secondTableHeaders = {labelSttTwelfth, labelOrderCodeFourth, labelOrderNameFifth, labelPriceFourth};

    /**
     * Seven widths summing to 60 + 250 + 320 + 50 + 60 + 100 + 100 = 940, matched one for one with
     * the seven entries of thirdTableHeaders.
     */
    private static final int[] thirdTableWidths = {60, 250, 320, 50, 60, 100, 100};
    /**
     * Looks up its headers inline instead of reusing the label fields, so pointing
     * labelCustomerCode or labelCustomerName at another id does not change this table's first two
     * columns.
     */
    private static final String[] thirdTableHeaders = {StringUtils.getString(R.string.TEXT_TB_CUSTOMER_CODE), StringUtils.getString(R.string.TEXT_TB_CUSTOMER_NAME), StringUtils.getString(R.string.TEXT_ADDRESS), StringUtils.getString(R.string.TEXT_HEADER_LIMIT), StringUtils.getString(R.string.TEXT_TYPE), StringUtils.getString(R.string.TEXT_HEADER_TABLE_PLAN), StringUtils.getString(R.string.TEXT_HEADER_TABLE_DONE)};

    /**
     * Seven widths summing to 45 + 220 + 220 + 110 + 130 + 165 + 50 = 940, the same total as the
     * third table.
     */
    private static final int[] fourthTableWidths = {45, 220, 220, 110, 130, 165, 50};
    /**
     * The seventh header is a single-space literal instead of a resource, so the last column, 50
     * wide, has a heading with no visible text.
     */
    private static final String[] fourthTableHeaders = {StringUtils.getString(R.string.TEXT_STT), StringUtils.getString(R.string.TEXT_PROBLEMS_FOUND), StringUtils.getString(R.string.TEXT_NEED_TO_DO), StringUtils.getString(R.string.TEXT_PERSON_TO_DO), StringUtils.getString(R.string.TEXT_FOLLOW_PROBLEM_STATUS), StringUtils.getString(R.string.TEXT_FINISH_DATE), " "};

    /**
     * Returns the private array itself, not a copy, so a caller that writes into it changes the
     * headers every later caller sees; treat it as read-only.
     */
    public static String[] getFirstTableHeaders() {
        return firstTableHeaders;
    }

    /**
     * Pair with getFirstTableHeaders: index i here is the width of header i there, and both arrays
     * have four entries.
     */
    public static int[] getFirstTableWidths() {
        return firstTableWidths;
    }

    /**
     * Like every getter here, hands out the private array itself; its four headers line up by
     * index with getSecondTableWidths.
     */
    public static String[] getSecondTableHeaders() {
        return secondTableHeaders;
    }

    /**
     * Index 2, 420, is the widest column of the second table and belongs to labelOrderNameFifth.
     */
    public static int[] getSecondTableWidths() {
        return secondTableWidths;
    }

    /**
     * Seven headers; the last two come from TEXT_HEADER_TABLE_PLAN and TEXT_HEADER_TABLE_DONE, and
     * each gets 100 in the matching width array.
     */
    public static String[] getThirdTableHeaders() {
        return thirdTableHeaders;
    }

    /**
     * Aligned by index with getThirdTableHeaders; for example index 2, the TEXT_ADDRESS header,
     * gets 320, the widest column of that table.
     */
    public static int[] getThirdTableWidths() {
        return thirdTableWidths;
    }

    /**
     * Seven headers starting with TEXT_STT, which here is resolved inline instead of being taken
     * from any of the labelStt fields.
     */
    public static String[] getFourthTableHeaders() {
        return fourthTableHeaders;
    }

    /**
     * Index 6 of the returned array, 50, sizes the single-space header, and, like the other
     * getters, this returns the private array itself.
     */
    public static int[] getFourthTableWidths() {
        return fourthTableWidths;
    }
}
