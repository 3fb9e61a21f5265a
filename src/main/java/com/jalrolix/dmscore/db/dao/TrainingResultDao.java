/*
 * Reads training report data for a supervisor: a trainee's customer list for one day, the
 * sale-detail rows linked to a training plan detail, and one customer's result together with that
 * customer's earliest action log of the day. Each public method builds a SQL string and a matching
 * set of bound values, runs it through the inherited rawQuery and maps the cursor into a report
 * object. It then reads a score from TRAINING_PLAN_DETAIL or a distance from SHOP in separate
 * queries. Failures are logged and swallowed, so callers get a partly filled, empty or null result
 * rather than an exception.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.OrderLookup;
import com.jalrolix.dmscore.model.report.StaffTrainResult;
import com.jalrolix.dmscore.model.report.StaffTrainResult.StaffTrainRow;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.constant.AppConstants;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Report queries for staff training results on the SQLCipher database. The count and sum overrides
 * here always return 0.
 */
public class TrainingResultDao extends BaseDao {

	/**
	 * Works on the database passed in; nothing in this class closes it.
	 */
	public TrainingResultDao(SQLiteDatabase mDB) {
		// Sets no table name or column list; every method here runs its own SQL through rawQuery.
		this.database = mDB;
	}


	 /**
     * Lay ket qua ngay
     * @param trainingPlanDetailId
     * @param shopId
     * @param staffId
     * @param selectedDate
     */
    public StaffTrainResult getDayReport(long trainingPlanDetailId, int shopId, int staffId, String selectedDate) {

        // Always returned, even when a query fails; rows, trainingScore and distanceTraining hold
        // only what was read before the failure.
        StaffTrainResult result = new StaffTrainResult();
        
        // Turns the dd/MM/yyyy input into yyyy-MM-dd HH:mm:ss. Then substr(?, 1, 10) yields the
        // date part, and comparing it as a string against stored dates in the same form orders
        // them as dates.
        String currentDateFormat = DateUtils.formatDate(DateUtils.parseDate(selectedDate, "dd/MM/yyyy"), "yyyy-MM-dd HH:mm:ss");
        
        // curWeekday has two jobs: it is matched against the AppConstants names to pick dayInSeq,
        // and it is wrapped in % signs for the LIKE tests against CUS_PLAN, whose tokens run from
        // T2 to T7 and CN.
        String  curWeekday = DateUtils.getWeekdayName(selectedDate, "dd/MM/yyyy"); //t2,t3
        // so thu tu cot SEQ2..SEQ8 trong ROUTING_CUSTOMER ung voi thu trong tuan
        String dayInSeq = "";
        // Weekday names, in getWeekdayNamesWithSuffix() order, map to the SEQ2..SEQ8 columns:
        // index 0 gives SEQ2 and index 6 gives SEQ8. A name matching none of them leaves dayInSeq
        // empty.
        if(!StringUtils.isEmpty(curWeekday) ){
        	// Each branch calls getWeekdayNamesWithSuffix again and compares with equals, so the
        	// match here is exact and case-sensitive, unlike the UPPER-based LIKE tests in the
        	// SQL.
        	if(curWeekday.equals(AppConstants.getWeekdayNamesWithSuffix()[0]) ){
        		dayInSeq = "2";
        	}else if(curWeekday.equals(AppConstants.getWeekdayNamesWithSuffix()[1]) ){
        		dayInSeq = "3";
        	}else if(curWeekday.equals(AppConstants.getWeekdayNamesWithSuffix()[2]) ){
        		dayInSeq = "4";
        	}else if(curWeekday.equals(AppConstants.getWeekdayNamesWithSuffix()[3]) ){
        		dayInSeq = "5";
        	}else if(curWeekday.equals(AppConstants.getWeekdayNamesWithSuffix()[4]) ){
        		dayInSeq = "6";
        	}else if(curWeekday.equals(AppConstants.getWeekdayNamesWithSuffix()[5]) ){
        		dayInSeq = "7";
        	}else if(curWeekday.equals(AppConstants.getWeekdayNamesWithSuffix()[6]) ){
        		dayInSeq = "8";
        	}
        }

        StringBuffer sql = new StringBuffer();
        // Parameters are bound by position, so each listParam.add must follow the '?' it fills, in
        // the order the fragments are appended. Moving a fragment without its add shifts every
        // later value. Each of the four week blocks adds three values.
        ArrayList<String> listParam = new ArrayList<String>();
        // Each fragment is padded with tabs so the pieces stay separated once joined. Dropping the
        // padding can glue keywords and names together.
        sql.append("\tSELECT\t");
        // Besides the CUS_LIST columns, the outer query adds the selected day's quantity, amount
        // and planned amount from RPT_STAFF_SALE_DETAIL, and the day's training score and record
        // id from TRAINING_CUSTOMER, one set per customer.
        sql.append("\t    CUS_LIST.*,\t");
        sql.append("\t    RSSD.DAY_QUANTITY DAY_QUANTITY,\t");
        sql.append("\t    RSSD.DAY_AMOUNT DAY_AMOUNT,\t");
        sql.append("\t    RSSD.DAY_AMOUNT_PLAN DAY_AMOUNT_PLAN,\t");
        sql.append("\t    TC.SCORE SCORE,\t");
        sql.append("\t    TC.TRAINING_CUSTOMER_ID TRAINING_CUSTOMER_ID\t");
        sql.append("\tFROM\t");
        {
        	// CUS_LIST is CUSTOMER left-joined to the route plan valid on the date (VPLAN) and to
        	// this staff's orders of that day (SO), then filtered by the weekday rules in its
        	// WHERE.
        	sql.append("\t    (SELECT\t");
            sql.append("\t        VPLAN.CUS_PLAN,\t");
            sql.append("\t        VPLAN.DAY_SEQ,\t");
            sql.append("\t        CUSTOMER.CUSTOMER_CODE,\t");
            sql.append("\t        CUSTOMER.SHORT_CODE,\t");
            sql.append("\t        CUSTOMER.CUSTOMER_ID,\t");
            sql.append("\t        CUSTOMER.CUSTOMER_NAME,\t");
            // A null house number becomes an empty string, so this column is never null.
            sql.append("\t        ifnull(CUSTOMER.HOUSENUMBER,\t");
            sql.append("\t        '') HOUSENUMBER,\t");
            // ADDRESS falls back to house number and street joined by one space. Example: ADDRESS
            // null, housenumber '12' and street null give '12 '; when both parts are null the
            // result is a single space.
            sql.append("\t        ( CASE\t");
            sql.append("\t            WHEN CUSTOMER.ADDRESS IS NOT NULL THEN CUSTOMER.ADDRESS\t");
            sql.append("\t            ELSE ( ifnull(CUSTOMER.housenumber,\t");
            sql.append("\t            '') ||' '|| ifnull(CUSTOMER.street,\t");
            sql.append("\t            ''))\t");
            sql.append("\t        END ) AS ADDRESS,\t");
            sql.append("\t        CUSTOMER.LAT,\t");
            sql.append("\t        CUSTOMER.LNG,\t");
            sql.append("\t        ifnull(CUSTOMER.STREET,\t");
            sql.append("\t        '') STREET,\t");
            sql.append("\t        CUSTOMER.CHANNEL_TYPE_ID,\t");
            sql.append("\t        CUSTOMER.STATUS,\t");
            // SALE_ORDER_ID is carried out so that both WHERE clauses can keep off-plan customers
            // that have an order.
            sql.append("\t        SO.SALE_ORDER_ID\t");
            sql.append("\t    FROM\t");
            sql.append("\t        CUSTOMER\t");
            sql.append("\tLEFT JOIN\t");
            sql.append("\t(SELECT\t");
            sql.append("\t    RTC.customer_id,\t");
            sql.append("\t    ( CASE\t");
            // Builds a comma list of the visit days; for example MONDAY=1 and WEDNESDAY=1 give
            // "T2,T4". The weekday filters below match this text with LIKE, ignoring case through
            // UPPER.
            sql.append("\t        WHEN RTC.MONDAY = 1 THEN 'T2'\t");
            sql.append("\t        ELSE ''\t");
            // Only Monday's token lacks a leading comma, so a plan without Monday starts with one.
            // Example: TUESDAY=1 and FRIDAY=1 give ',T3,T6'. No days set gives an empty string,
            // which no non-empty weekday pattern matches.
            sql.append("\t    END                  || CASE\t");
            sql.append("\t        WHEN RTC.TUESDAY = 1 THEN ',T3'\t");
            sql.append("\t        ELSE ''\t");
            sql.append("\t    END                  || CASE\t");
            sql.append("\t        WHEN RTC.WEDNESDAY = 1 THEN ',T4'\t");
            sql.append("\t        ELSE ''\t");
            sql.append("\t    END                  || CASE\t");
            sql.append("\t        WHEN RTC.THURSDAY = 1 THEN ',T5'\t");
            sql.append("\t        ELSE ''\t");
            sql.append("\t    END                  || CASE\t");
            sql.append("\t        WHEN RTC.FRIDAY = 1 THEN ',T6'\t");
            sql.append("\t        ELSE ''\t");
            sql.append("\t    END                  || CASE\t");
            sql.append("\t        WHEN RTC.SATURDAY = 1 THEN ',T7'\t");
            sql.append("\t        ELSE ''\t");
            sql.append("\t    END                  || CASE\t");
            sql.append("\t        WHEN RTC.SUNDAY = 1 THEN ',CN'\t");
            sql.append("\t        ELSE ''\t");
            sql.append("\t    END )              AS CUS_PLAN\t");
            // DAY_SEQ is added only when the weekday was recognised. It drives the visit-order
            // sort at the end.
            if(!StringUtils.isEmpty(dayInSeq)){
            	// Example: a date whose weekday equals the fifth name gives dayInSeq '6', so
            	// RTC.SEQ6 is selected as DAY_SEQ.
            	sql.append("  \t\t\t, RTC.SEQ"+ dayInSeq + " as DAY_SEQ");
            }
            
            sql.append("\tFROM\t");
            // These are comma joins: VISIT_PLAN, ROUTING and the filtered ROUTING_CUSTOMER rows
            // are tied together by ROUTING_ID in the WHERE below.
            sql.append("\t    VISIT_PLAN VP,\t");
            sql.append("\t    ROUTING RT,\t");
            // RTC keeps routing customers whose date range covers the selected day and whose week
            // pattern includes that day's cycle week.
            sql.append("\t    (SELECT\t");
            sql.append("\t        ROUTING_CUSTOMER_ID,\t");
            sql.append("\t        ROUTING_ID,\t");
            sql.append("\t        CUSTOMER_ID,\t");
            sql.append("\t        STATUS,\t");
            sql.append("\t        WEEK1,\t");
            sql.append("\t        WEEK2,\t");
            sql.append("\t        WEEK3,\t");
            sql.append("\t        WEEK4,\t");
            sql.append("\t        MONDAY,\t");
            sql.append("\t        TUESDAY,\t");
            sql.append("\t        WEDNESDAY,\t");
            sql.append("\t        THURSDAY,\t");
            sql.append("\t        FRIDAY,\t");
            sql.append("\t        SATURDAY,\t");
            sql.append("\t        SUNDAY,\t");
            sql.append("\t        SEQ2,\t");
            sql.append("\t        SEQ3,\t");
            sql.append("\t        SEQ4,\t");
            sql.append("\t        SEQ5,\t");
            sql.append("\t        SEQ6,\t");
            sql.append("\t        SEQ7,\t");
            sql.append("\t        SEQ8\t");
            sql.append("\t    FROM\t");
            sql.append("\t        ROUTING_CUSTOMER\t");
            sql.append("\t    WHERE\t");
            sql.append("\t        (\t");
            // Only the first ten characters are compared, so the time of day is ignored. END_DATE
            // is inclusive, and a null END_DATE leaves the routing open-ended.
            sql.append("\t            substr(END_DATE, 1, 10) >= substr(?, 1, 10)\t");
            listParam.add(currentDateFormat);
            sql.append("\t            OR END_DATE IS NULL\t");
            sql.append("\t        )\t");
            // START_DATE is inclusive. A null START_DATE makes this comparison null, so such a row
            // is never kept.
            sql.append("\t        AND substr(START_DATE, 1, 10) <= substr(?, 1, 10)\t");
            listParam.add(currentDateFormat);
            sql.append("\t        AND (\t");
            sql.append("\t            (\t");
            // A routing row with all four WEEK flags null applies every week. Otherwise it applies
            // only when the cycle week computed below has its WEEKn flag set to 1.
            sql.append("\t                WEEK1 IS NULL\t");
            sql.append("\t                AND WEEK2 IS NULL\t");
            sql.append("\t                AND WEEK3 IS NULL\t");
            sql.append("\t                AND WEEK4 IS NULL\t");
            sql.append("\t            )\t");
            sql.append("\t            OR (\t");
            sql.append("\t                (\t");
            sql.append("\t                    (\t");
            // Works out which week of a four-week cycle the date falls in, counted from
            // START_DATE, with weeks running Monday to Sunday (strftime '%w' gives 0 for Sunday,
            // which is turned into 7). It takes the whole weeks elapsed, adds 1 when the date's
            // weekday comes before START_DATE's, then applies % 4 + 1. Example: START_DATE is a
            // Wednesday. The Monday 5 days later gives 0 + 1 = 1, so week 2. Twelve days later
            // gives 1 + 1 = 2, so week 3. Twenty-eight days later gives 4 % 4 + 1, so week 1
            // again.
            sql.append("\t                        cast((julianday(?) - julianday(START_DATE)) / 7  as integer) +     (\t");
            listParam.add(currentDateFormat); //DATECALENDER
            sql.append("\t                            case\t");
            // WHEN 1 AND (...) is true exactly when the bracketed comparison is, since 1 counts as
            // true. The CASE therefore yields 1 when the day's weekday number is lower than
            // START_DATE's.
            sql.append("\t                                WHEN 1\t");
            sql.append("\t                                AND (\t");
            sql.append("\t                                    cast((case\t");
            sql.append("\t                                        WHEN strftime('%w', ?) = '0'            then 7\t");
            listParam.add(currentDateFormat); //DATECALENDER
            sql.append("\t                                        ELSE strftime('%w', ?)\t");
            listParam.add(currentDateFormat); //DATECALENDER
            // Both sides are cast to integer because strftime returns text, so the comparison is
            // numeric; for example 3 < 5 holds.
            sql.append("\t                                    END ) as integer) <    cast((case\t");
            sql.append("\t                                        WHEN strftime('%w', START_DATE) = '0'             then 7\t");
            sql.append("\t                                        ELSE strftime('%w', START_DATE)\t");
            sql.append("\t                                    END ) as integer)\t");
            sql.append("\t                                )    then 1\t");
            sql.append("\t                                ELSE 0\t");
            sql.append("\t                            END\t");
            sql.append("\t                        )\t");
            // % 4 + 1 maps elapsed weeks 0, 1, 2, 3 and 4 to cycle weeks 1, 2, 3, 4 and 1.
            sql.append("\t                    ) % 4 + 1\t");
            sql.append("\t                )=1\t");
            sql.append("\t                AND week1=1\t");
            sql.append("\t            )\t");
            sql.append("\t            OR (\t");
            // This block uses the same week formula as the week-1 block, compared with 2 and
            // paired with week2. Any change to the formula has to be made in all four blocks.
            sql.append("\t                (\t");
            sql.append("\t                    (\t");
            sql.append("\t                        cast((julianday((?)) - julianday(START_DATE)) / 7  as integer) +     (\t");
            listParam.add(currentDateFormat); //DATECALENDER
            sql.append("\t                            case\t");
            sql.append("\t                                WHEN 1\t");
            sql.append("\t                                AND (\t");
            sql.append("\t                                    cast((case\t");
            sql.append("\t                                        WHEN strftime('%w', ?) = '0'            then 7\t");
            listParam.add(currentDateFormat); //DATECALENDER
            sql.append("\t                                        ELSE strftime('%w', ?)\t");
            listParam.add(currentDateFormat); //DATECALENDER
            sql.append("\t                                    END ) as integer) <    cast((case\t");
            sql.append("\t                                        WHEN strftime('%w', START_DATE) = '0'             then 7\t");
            sql.append("\t                                        ELSE strftime('%w', START_DATE)\t");
            sql.append("\t                                    END ) as integer)\t");
            sql.append("\t                                )    then 1\t");
            sql.append("\t                                ELSE 0\t");
            sql.append("\t                            END\t");
            sql.append("\t                        )\t");
            sql.append("\t                    ) % 4 + 1\t");
            sql.append("\t                )=2\t");
            sql.append("\t                AND week2=1\t");
            sql.append("\t            )\t");
            sql.append("\t            OR (\t");
            // Week-3 block: same formula, target 3, flag week3.
            sql.append("\t                (\t");
            sql.append("\t                    (\t");
            sql.append("\t                        cast((julianday(?) - julianday(START_DATE)) / 7  as integer) +     (\t");
            listParam.add(currentDateFormat); //DATECALENDER
            sql.append("\t                            case\t");
            sql.append("\t                                WHEN 1\t");
            sql.append("\t                                AND (\t");
            sql.append("\t                                    cast((case\t");
            sql.append("\t                                        WHEN strftime('%w', ?) = '0'            then 7\t");
            listParam.add(currentDateFormat); //DATECALENDER
            sql.append("\t                                        ELSE strftime('%w', ?)\t");
            listParam.add(currentDateFormat); //DATECALENDER
            sql.append("\t                                    END ) as integer) <    cast((case\t");
            sql.append("\t                                        WHEN strftime('%w', START_DATE) = '0'             then 7\t");
            sql.append("\t                                        ELSE strftime('%w', START_DATE)\t");
            sql.append("\t                                    END ) as integer)\t");
            sql.append("\t                                )    then 1\t");
            sql.append("\t                                ELSE 0\t");
            sql.append("\t                            END\t");
            sql.append("\t                        )\t");
            sql.append("\t                    ) % 4 + 1\t");
            sql.append("\t                )=3\t");
            sql.append("\t                AND week3=1\t");
            sql.append("\t            )\t");
            sql.append("\t            OR (\t");
            // Week-4 block: same formula, target 4, flag week4.
            sql.append("\t                (\t");
            sql.append("\t                    (\t");
            sql.append("\t                        cast((julianday(?) - julianday(START_DATE)) / 7  as integer) +     (\t");
            listParam.add(currentDateFormat); //DATECALENDER
            sql.append("\t                            case\t");
            sql.append("\t                                WHEN 1\t");
            sql.append("\t                                AND (\t");
            sql.append("\t                                    cast((case\t");
            sql.append("\t                                        WHEN strftime('%w', ?) = '0'            then 7\t");
            listParam.add(currentDateFormat); //DATECALENDER
            sql.append("\t                                        ELSE strftime('%w', ?)\t");
            listParam.add(currentDateFormat); //DATECALENDER
            sql.append("\t                                    END ) as integer) <    cast((case\t");
            sql.append("\t                                        WHEN strftime('%w', START_DATE) = '0'             then 7\t");
            sql.append("\t                                        ELSE strftime('%w', START_DATE)\t");
            sql.append("\t                                    END ) as integer)\t");
            sql.append("\t                                )    then 1\t");
            sql.append("\t                                ELSE 0\t");
            sql.append("\t                            END\t");
            sql.append("\t                        )\t");
            sql.append("\t                    ) % 4 + 1\t");
            sql.append("\t                )=4\t");
            sql.append("\t                AND week4=1\t");
            sql.append("\t            )\t");
            // The first bracket closes the AND group opened after the START_DATE test; the second
            // closes the ROUTING_CUSTOMER subquery named RTC.
            sql.append("\t        )                ) RTC\t");
            sql.append("\tWHERE\t");
            // VP and RTC are linked only through ROUTING, so a visit plan brings in every routing
            // customer of its route.
            sql.append("\t    VP.ROUTING_ID = RT.ROUTING_ID\t");
            sql.append("\t    AND RTC.ROUTING_ID = RT.ROUTING_ID\t");
            //VP
            sql.append("\t    AND DATE(VP.FROM_DATE) <= DATE(?)\t");
            listParam.add(currentDateFormat); //DATECALENDER
            sql.append("\t    AND (\t");
            sql.append("\t        DATE(VP.TO_DATE) >= DATE(?)\t");
            listParam.add(currentDateFormat); //DATECALENDER
            // DATE(NULL) is null, so this branch keeps visit plans that have no end date.
            sql.append("\t        OR DATE(VP.TO_DATE) IS NULL\t");
            sql.append("\t    )\t");
            // Visit plans are taken for the trainee staffId in shopId; both values are bound as
            // text.
            sql.append("\t    AND VP.STAFF_ID = ?\t");
            listParam.add(String.valueOf(staffId));
            sql.append("\t    AND VP.STATUS in (\t");
            sql.append("\t        0, 1\t");
            sql.append("\t    )\t");
            sql.append("\t    AND VP.SHOP_ID = ?\t");
            listParam.add(String.valueOf(shopId));
            //RT
            sql.append("\t    AND RT.STATUS = 1\t");
            //RTC
            sql.append("\t    AND RTC.STATUS in (\t");
            sql.append("\t        0, 1\t");
            sql.append("\t    )) VPLAN\t");
            // The join is on customer id only, so a customer on several routes valid on the date
            // gets one row per route.
            sql.append("\t\tON CUSTOMER.CUSTOMER_ID = VPLAN.CUSTOMER_ID\t");
            
            // Only orders by the same staff on the selected day are joined. A customer with no
            // such order gets a null SALE_ORDER_ID.
            sql.append("\t\t\tLEFT JOIN SALE_ORDER SO\t");
            {
            	sql.append("\t\t\t\tON CUSTOMER.CUSTOMER_ID = SO.CUSTOMER_ID\t");
            	
            	// These tests sit in ON rather than in WHERE, which is what lets customers without
            	// an order through. Moved to WHERE, they would drop every customer that lacks an
            	// order.
            	sql.append("\t\t\t\t\tAND SO.STAFF_ID = ?\t");
            	listParam.add(String.valueOf(staffId));
            	
            	sql.append("\t\t\t\t\tAND SUBSTR(SO.ORDER_DATE, 1, 10) =  SUBSTR(?,1,10)\t");
            	listParam.add(currentDateFormat);
            }
            
            sql.append("\t    WHERE\t");
            // Keeps active customers whose route plan includes the weekday. Active customers off
            // the plan stay only if this staff has an order for them on that day. A customer with
            // no matching route row has a null CUS_PLAN, so neither LIKE nor NOT LIKE holds and
            // the customer is left out.
            sql.append("\t        (CUSTOMER.STATUS = 1 AND UPPER(VPLAN.CUS_PLAN) LIKE UPPER(?))\t");
            // If curWeekday is empty, the pattern is '%%', which matches every non-null CUS_PLAN,
            // so every active customer with a route row passes.
            listParam.add("%" + curWeekday + "%");
            sql.append("\t        OR (CUSTOMER.STATUS = 1\tAND UPPER(VPLAN.CUS_PLAN) NOT LIKE UPPER(?) AND SO.SALE_ORDER_ID IS NOT NULL)");
            listParam.add("%" + curWeekday + "%");
            
            sql.append("\t        ) CUS_LIST\t");

        }
        // Joins sale figures whose OBJECT_ID is this staff under OBJECT_TYPE 1, for the selected
        // sale date. The columns are null when no such row exists.
        sql.append("\tLEFT JOIN RPT_STAFF_SALE_DETAIL RSSD\t");
        sql.append("\t\tON CUS_LIST.CUSTOMER_ID = RSSD.CUSTOMER_ID\t");
        sql.append("\t\t\tAND RSSD.OBJECT_TYPE = 1\t");
        sql.append("\t\t\tAND RSSD.OBJECT_ID = ?\t");
        listParam.add(String.valueOf(staffId));
        // The sale date is compared on its first ten characters, so the stored time of day does
        // not matter.
        sql.append("\t        AND SUBSTR(RSSD.SALE_DATE, 1, 10) = SUBSTR(?, 1, 10)\t");
        listParam.add(currentDateFormat);


        // Joins the training record for this plan detail created on the selected day.
        // TRAINING_CUSTOMER_ID and SCORE are null when there is none.
        sql.append("\tLEFT JOIN TRAINING_CUSTOMER TC\t");
        // The record must belong to this trainingPlanDetailId and must have been created on the
        // selected day; records from other days of the same detail are not joined.
        sql.append("\t\tON CUS_LIST.CUSTOMER_ID = TC.CUSTOMER_ID\t");
		sql.append("\t\t\tAND TC.TRAINING_PLAN_DETAIL_ID = ?\t");
		listParam.add(String.valueOf(trainingPlanDetailId));
        sql.append("\t        AND SUBSTR(TC.CREATE_DATE, 1, 10) = SUBSTR(?, 1, 10)\t");
        listParam.add(currentDateFormat);
        
        sql.append("\t    WHERE\t");
		// Repeats the weekday test at the outer level. Here an off-plan customer also stays when a
		// training record exists for the plan detail on that day.
		sql.append("\t        UPPER(CUS_LIST.CUS_PLAN) LIKE UPPER(?)\t");
		// Same text as curWeekday, computed again from selectedDate.
		listParam.add("%" + DateUtils.getWeekdayName(selectedDate, "dd/MM/yyyy") + "%");
		
		sql.append("\t        OR (UPPER(CUS_LIST.CUS_PLAN) NOT LIKE UPPER(?) ");
		listParam.add("%" + DateUtils.getWeekdayName(selectedDate, "dd/MM/yyyy") + "%");
		sql.append("\t\t\t\tAND (CUS_LIST.SALE_ORDER_ID IS NOT NULL\t");
		sql.append("\t\t\t\t\tOR TC.TRAINING_PLAN_DETAIL_ID IS NOT NULL))\t");	


        // A customer can come back as several rows, from the left joins to SALE_ORDER,
        // RPT_STAFF_SALE_DETAIL and TRAINING_CUSTOMER, or from several matching routes. Grouping
        // keeps one row per customer, and SQLite takes the other columns from any one row of the
        // group.
        sql.append("\tGROUP BY\t");
        sql.append("\t    CUS_LIST.CUSTOMER_ID\t");
        // CAST makes the sequence sort as a number, so 10 comes after 9 rather than after 1. A
        // null DAY_SEQ sorts before any number in SQLite.
        sql.append("\tORDER  BY CAST(DAY_SEQ AS INTEGER) asc, CUSTOMER_CODE asc, CUSTOMER_NAME asc ");

        // The cursor is declared outside the try so that finally can close it whether mapping
        // finished or threw.
        Cursor c = null;
        try {
            String rawQuery = sql.toString();
            // listParam ends up with 28 values, one for each '?' in the assembled string.
            c = this.rawQuery(rawQuery, listParam);
            int i = 0;
            if (c != null && c.moveToFirst()) {
                do {
                	i++;
                    StaffTrainRow row = result.newRow();
                    // i is the 1-based position of the row in the sorted result.
                    row.mapCursorWithDate(c, result, i, selectedDate);
                } while(c.moveToNext());
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the score and distance queries below
            // still run.
            DebugLog.errorWithThrowable("getGsnppTrainingResultDayReport", "fail", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // trainingScore keeps its default when the plan detail row is missing or the query fails.
        StringBuffer scoreSql = new StringBuffer();
        scoreSql.append("  SELECT SCORE FROM TRAINING_PLAN_DETAIL WHERE TRAINING_PLAN_DETAIL_ID = ? ");
        Cursor scoreCursor = null;
        try {
        	scoreCursor = rawQuery(scoreSql.toString(), new String[] { String.valueOf(trainingPlanDetailId) });
        	if (scoreCursor != null && scoreCursor.moveToFirst()) {
        		// CursorUtils reads SCORE by column name from the single matching detail row.
        		result.trainingScore = CursorUtils.getDouble(scoreCursor, "SCORE");
        	}
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        } finally {
            if (scoreCursor != null) {
            	scoreCursor.close();
            }
        }

        Cursor shopCursor = null;
        try {
        	// distanceTraining is read from column 0, the only column selected. It keeps its
        	// default when the shop is not found.
        	shopCursor = rawQuery(" select DISTANCE_TRAINING from SHOP where SHOP_ID = ?", new String[] { String.valueOf(shopId) });
        	if (shopCursor != null && shopCursor.moveToFirst()) {
        		result.distanceTraining = shopCursor.getDouble(0);
        	}
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        } finally {
            if (shopCursor != null) {
            	shopCursor.close();
            }
        }
        return result;
    }

 

    /**
     * The entity argument is not read and no query runs.
     */
    protected long countRecords(BaseEntity entity) {
        return 0;
    }

    protected long countPending(BaseEntity entity) {
        return 0;
    }

    protected long sumAmount(BaseEntity entity) {
        return 0;
    }
    
    /**
     * Lay chi tiet ket qua huan luyen theo chi tiet ke hoach
     * 
     * @param trainingPlanDetailId
     * @param dayOrder
     */
    public OrderLookup loadTrainingDetail(int trainingPlanDetailId,int dayOrder) {
    	// Returns RPT_STAFF_SALE_DETAIL rows linked to the plan detail. These are inner joins, so
    	// a row appears only when the plan has STATUS 1, the detail has STATUS 0 or 1 and the
    	// customer has STATUS 1. The result is empty, not null, when nothing matches or the query
    	// fails.
    	OrderLookup res = new OrderLookup();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT RPT_STAFF_SALE_DETAIL.*, ");
		sql.append("       CUSTOMER.CUSTOMER_CODE, ");
		// Example: customer code 'ABC1234' gives CUSCODE 'ABC'. SUBSTR on a code shorter than
		// three characters returns the whole code.
		sql.append("       SUBSTR(CUSTOMER.CUSTOMER_CODE, 1, 3) AS CUSCODE, ");
		sql.append("       CUSTOMER.CUSTOMER_ID, ");
		sql.append("       CUSTOMER.CUSTOMER_NAME, ");
		sql.append("       CUSTOMER.HOUSENUMBER, ");
		sql.append("       CUSTOMER.LAT, ");
		sql.append("       CUSTOMER.LNG, ");
		sql.append("       CUSTOMER.STREET, ");
		// Uses the same address fallback as getDayReport: the stored ADDRESS, or else house number
		// and street joined by a space.
		sql.append("       ( CASE WHEN CUSTOMER.ADDRESS IS NOT NULL THEN CUSTOMER.ADDRESS ");
		sql.append("              ELSE ( ifnull(CUSTOMER.housenumber,'') ||' '|| ifnull(CUSTOMER.street,'')) ");
		sql.append("        END ) AS ADDRESS ");
		// This is a four-way comma join; every link is in the WHERE below, keyed on the one bound
		// plan detail id.
		sql.append("FROM   RPT_STAFF_SALE_DETAIL, ");
		sql.append("       CUSTOMER, ");
		sql.append("       TRAINING_PLAN, ");
		sql.append("       TRAINING_PLAN_DETAIL ");
		sql.append("WHERE  TRAINING_PLAN_DETAIL.TRAINING_PLAN_DETAIL_ID = ? ");
		sql.append("       AND TRAINING_PLAN_DETAIL.TRAINING_PLAN_ID = ");
		sql.append("           TRAINING_PLAN.TRAINING_PLAN_ID ");
		sql.append("       AND TRAINING_PLAN.STATUS = 1 ");
		sql.append("       AND TRAINING_PLAN_DETAIL.STATUS IN ( 0,1 ) ");
		sql.append("       AND RPT_STAFF_SALE_DETAIL.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
		sql.append("       AND RPT_STAFF_SALE_DETAIL.TRAINING_PLAN_DETAIL_ID = ");
		sql.append("           TRAINING_PLAN_DETAIL.TRAINING_PLAN_DETAIL_ID ");
		sql.append("       AND CUSTOMER.STATUS = 1 ");
		// Only the first three characters of the code are sorted on, so the order among customers
		// sharing a prefix is left to SQLite.
		sql.append("ORDER  BY CUSCODE ASC ");

		Cursor c = null;
		try {
			// The only bound value is the plan detail id, passed as text.
			c = rawQuery(sql.toString(), new String[] { String.valueOf(trainingPlanDetailId)});
			int i = 0;
			if (c != null && c.moveToFirst()) {
				do {
					i++;
					// i is the 1-based position of the row.
					res.getRowMapper().mapRow(c, res, i);
				} while (c.moveToNext());
			}
	} catch (Exception e) {
		// A failing query is logged, and the method still goes on to read the score.
		DebugLog.errorStackTrace("", e);
	} finally {
		if (c != null) {
			c.close();
		}
	}
	  StringBuffer scoreSql = new StringBuffer();
      // SELECT * is used, but only SCORE is read from the first row.
      scoreSql.append("  SELECT * FROM TRAINING_PLAN_DETAIL WHERE TRAINING_PLAN_DETAIL_ID = ? ");

     

      try {
          // c is reused here; the first cursor was already closed in the finally block above.
          // res.score keeps its default when no row is found.
          c = rawQuery(scoreSql.toString(), new String[] { String.valueOf(trainingPlanDetailId) });
          if (c != null && c.moveToFirst()) {
              res.score =  CursorUtils.getDouble(c, "SCORE");
          }
      } catch (Exception e) {
          DebugLog.errorStackTrace("", e);
      } finally {
          if (c != null) {
              c.close();
          }
      }
		return res;
    }

    /**
     * Lay ket qua huan luyen cua mot khach hang
     * 
     * @param data
     */
    public CustomerListItem loadCustomerResult(Bundle data) {
    	// Reads "staffTrainId", "shopId" and "cusID" from the bundle as strings. Returns one
    	// customer's training row, joined with that customer's earliest action log of the current
    	// day.
    	String curDate = DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");
    	DateUtils.getDateWithDayOffset("yyyy-MM-dd", 0); 
		GlobalInfo.getInstance().getProfile().getUser().refresh();

    	// All bundle values are read with getString, so a value stored in the bundle under another
    	// type is read as null.
    	String staffTrainId = data.getString("staffTrainId");
    	String shopId = data.getString("shopId");
    	data.getString("staffId");
    	String cusID = data.getString("cusID");
    	    	
     	StringBuffer sql = new StringBuffer();
		ArrayList<String> listParams = new ArrayList<String>();
		sql.append("SELECT ");
		sql.append("\tCUS_LIST.*, ");
		sql.append("AL.* ");
		// CUS_LIST holds the sale-detail rows for the plan detail, shop and customer, with
		// customer fields and both scores. TRAINING_PLAN_DETAIL is joined only to check its STATUS
		// and to fetch TPD_SCORE.
		sql.append("FROM   (SELECT rssd.*, ");
		sql.append("               CUSTOMER.CUSTOMER_CODE, ");
		sql.append("               CUSTOMER.CUSTOMER_ID, ");
		sql.append("               CUSTOMER.CUSTOMER_NAME, ");
		sql.append("               ifnull(CUSTOMER.HOUSENUMBER,'') HOUSENUMBER, ");
		sql.append("        \t\t( CASE WHEN CUSTOMER.ADDRESS IS NOT NULL THEN CUSTOMER.ADDRESS ");
		sql.append("               \tELSE ( ifnull(CUSTOMER.housenumber,'') ||' '|| ifnull(CUSTOMER.street,'')) ");
		sql.append("          \t\t\tEND ) AS ADDRESS, ");
		sql.append("               CUSTOMER.LAT, ");
		sql.append("               CUSTOMER.LNG, ");
		sql.append("               ifnull(CUSTOMER.STREET,'') STREET, ");
		sql.append("               CUSTOMER.CHANNEL_TYPE_ID, ");
		// The sale-detail score and the plan detail's score come back under separate aliases,
		// SCORE and TPD_SCORE, so neither hides the other.
		sql.append("               rssd.SCORE AS SCORE, ");
		sql.append("               TRAINING_PLAN_DETAIL.SCORE  AS TPD_SCORE");
		sql.append("        FROM   RPT_STAFF_SALE_DETAIL rssd, ");
		sql.append("               CUSTOMER, ");
		sql.append("               TRAINING_PLAN_DETAIL ");
		sql.append("        WHERE  rssd.TRAINING_PLAN_DETAIL_ID = ? ");
		// String.valueOf on a missing bundle value gives the text 'null', which matches no numeric
		// plan detail id.
		listParams.add(String.valueOf(staffTrainId));
		sql.append("               AND rssd.SHOP_ID = ? ");
		// shopId is bound twice: here for the sale-detail rows, and again below for the action
		// logs.
		listParams.add(shopId);
		sql.append("               AND CUSTOMER.CUSTOMER_ID = ? ");
		listParams.add(cusID);
		sql.append("               AND rssd.TRAINING_PLAN_DETAIL_ID = TRAINING_PLAN_DETAIL.TRAINING_PLAN_DETAIL_ID ");
		sql.append("               AND TRAINING_PLAN_DETAIL.STATUS IN ( 0,1 ) ");
		sql.append("               AND rssd.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
		sql.append("               AND CUSTOMER.STATUS = 1) CUS_LIST ");
		// AL gives, per customer, one action log of the current day in the shop. Its columns are
		// prefixed AL_ so they do not clash with CUS_LIST columns.
		sql.append("       LEFT JOIN (SELECT ACTION_LOG.ACTION_LOG_ID   AS AL_ID, ");
		sql.append("                         ACTION_LOG.STAFF_ID        AS AL_STAFF_ID, ");
		sql.append("                         ACTION_LOG.CUSTOMER_ID     AS AL_CUSTOMER_ID_1, ");
		sql.append("                         ACTION_LOG.LAT             AS AL_LAT, ");
		sql.append("                         ACTION_LOG.LNG             AS AL_LNG, ");
		// When a group has a single MIN(), SQLite takes the bare columns (AL_LAT, AL_LNG,
		// AL_END_TIME and the rest) from the row holding the minimum. They therefore describe the
		// customer's earliest logged start of the day.
		sql.append("                         MIN(ACTION_LOG.START_TIME) AS AL_START_TIME, ");
		sql.append("                         ACTION_LOG.END_TIME        AS AL_END_TIME ");
		sql.append("                  FROM   ACTION_LOG, ");
		sql.append("                         STAFF, ");
		sql.append("                         CHANNEL_TYPE ");
		sql.append("                  WHERE  ACTION_LOG.STAFF_ID = STAFF.STAFF_ID ");
		// Only logs by staff with STATUS 1, whose STAFF_TYPE_ID names a CHANNEL_TYPE with
		// OBJECT_TYPE 5 and TYPE 2, are considered.
		sql.append("                         AND STAFF.STAFF_TYPE_ID = CHANNEL_TYPE.CHANNEL_TYPE_ID ");
		sql.append("                         AND CHANNEL_TYPE.OBJECT_TYPE = 5 ");
		sql.append("                         AND CHANNEL_TYPE.TYPE = 2 ");
		sql.append("                         AND STAFF.STATUS = 1 ");
		sql.append("                         AND ACTION_LOG.SHOP_ID = ? ");
		listParams.add(shopId);
		// Only action logs started on the current device date count, whatever day the training row
		// belongs to.
		sql.append("                         AND DATE(?) = DATE(ACTION_LOG.START_TIME) ");
		listParams.add(curDate);
		// Grouping on the customer alone means that when several such staff logged the same
		// customer, the earliest start among all of them is picked.
		sql.append("                  GROUP  BY CUSTOMER_ID) AL ");
		// The LEFT JOIN keeps the customer when no log exists; all AL_ columns are then null.
		sql.append("              ON CUS_LIST.CUSTOMER_ID = AL.AL_CUSTOMER_ID_1 ");
		// The customer id is fixed by the filter, so this grouping leaves at most one row.
		sql.append("\tgroup by CUS_LIST.CUSTOMER_ID ");
		sql.append("\tORDER  BY AMOUNT_PLAN DESC, ");
		sql.append("          AMOUNT DESC ");
		
        Cursor c = null;
        StaffTrainRow row = null;
        try {
            String rawQuery = sql.toString();
            // listParams holds five values, in the order of the five '?' marks in the string.
            c = this.rawQuery(rawQuery, listParams);
            
            // Only the first row is mapped. Given the sort by AMOUNT_PLAN and then AMOUNT, both
            // descending, this is the row with the largest planned amount.
            if (c != null && c.moveToFirst()) {
                // A fresh StaffTrainResult is created only so the row can be mapped; it is not
                // kept after this method returns.
                StaffTrainResult result = new StaffTrainResult();
                row = result.newRow();
                 row.mapCursor(c, result, 0);
              
            }
        } catch (Exception e) {
            // On failure the exception is logged and row stays null, so the method returns null.
            DebugLog.errorWithThrowable("getGsnppTrainingResultDayReport", "fail", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Stays null when no row matched or the query failed, so callers must handle null.
        CustomerListItem item = null;
        if (row != null) {
			item = new CustomerListItem();
			// Only these fields are copied from the row; the item's other fields keep whatever
			// defaults CustomerListItem gives them.
			item.customer.customerId = row.customerId;
			item.customer.customerName = row.customerName;
			item.customer.customerCode = row.customerCode;
			item.customer.lat = row.lat;
			item.customer.lng = row.lng;

			item.address = row.address;
			item.province = row.province;
			item.contactName = row.contactName;
			item.channelLevel = row.channelLevel;
			item.areaLevel = row.areaLevel;
			item.createUser = row.createUser;
			item.channelTypeId= row.channelTypeId;
        }
        return item;
    }
    
   
	 
}
