/*
 * Wraps a Customer with the columns and visit state the customer lists show. Visit state is held
 * as the VisitStatus enum, which updateStatus sets from a numeric code and several boolean methods
 * read. The distance check runs through setVisitValue, which sets isTooFar and canVisit from
 * distance and a maximum; most other fields are flags and text that callers set directly.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.StaffDTO;
import com.jalrolix.dmscore.model.media.album.AlbumImage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A customer as a row of the customer lists: the customer and the list's own columns.
 */
public class CustomerListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * customer, staff, displayInfo, albumImages and duplicates all start as new objects and are
     * non-null on a fresh item; displayProgramIds starts null.
     */
    public Customer customer = new Customer();
    public String address;
    public String province;
    public String contactName;
    public int channelLevel;
    public int areaLevel;
    public String createUser;
    public int channelTypeId;

    /** Where the visit to this customer stands today. */
    public enum VisitStatus { NONE_VISIT, VISITING, VISITED_CLOSED, VISITED_FINISHED }

    /**
     * Starts at NONE_VISIT; updateStatus maps codes by enum position, so reordering the constants
     * changes what each code means.
     */
    public VisitStatus visitStatus = VisitStatus.NONE_VISIT;
    /** 1 for a customer visited out of route, 0 on the route. */
    public int isOr;
    public long actionLogId;
    public long routingId;
    public String startTime;
    public String endTime;
    public String visitStartTime;
    public String visitEndTime;
    public String lastVisitDate;
    public String orderId;
    /** Distance to the customer in metres; negative when unknown. */
    public double distance = -1;
    public boolean isTooFar;
    public boolean hasOrder;
    public boolean hasPendingOrder;
    public boolean hasPendingVisit;
    public boolean hasPendingCheck;
    public boolean isOpenedOrder;
    public boolean isBlocked;
    public boolean needsCheck;
    public boolean needsCustomerPage;
    public boolean needsOrder;
    public boolean needsEdit;
    public boolean needVoteDisplay;
    public boolean needTakePhoto;
    public boolean needCheckStock;
    public boolean remainSaved;
    public boolean hasAttachment;
    public String markerTitle;
    public String visitName;
    public String visitText;
    public String path;
    public int routeType;
    public String visitOrder;

    public boolean isVisiting() {
        return visitStatus == VisitStatus.VISITING;
    }

    /**
     * Both visited states count; VISITING does not.
     */
    public boolean isVisited() {
        return visitStatus == VisitStatus.VISITED_CLOSED || visitStatus == VisitStatus.VISITED_FINISHED;
    }

    /** Object type of the visit log written for this customer ("0" a visit on the route). */
    public String objectType = "0";
    /** Route order value copied from the list before a visit is checked. */
    public double sortOrder;
    /** Customers whose visit has no step bar. */
    public boolean withoutSteps;
    /** 0 when the distance to the customer is checked; any other value skips the check. */
    public int distanceCheckType;
    /**
     * Starts true and is rewritten in this class only by setVisitValue.
     */
    public boolean canVisit = true;
    /** Reason given for acting on the customer although it is too far. */
    public String reason;
    public String lastInventoryDate;
    /** Staff of the row (sales person, creator). */
    public StaffDTO staff = new StaffDTO();
    public long staffCustomerId;
    public String orderDate;
    public int orderCount;
    public int numUpdate;
    public String updateDate;
    public DisplayInfo displayInfo = new DisplayInfo();
    public ArrayList<AlbumImage> albumImages = new ArrayList<AlbumImage>();
    /** Other customers that look like this one (same name, phone or place). */
    public ArrayList<CustomerListItem> duplicates = new ArrayList<CustomerListItem>();
    public boolean checked;
    public int statusFlag;
    /** Visit state code: 0 none, 1 visiting, 2 visited and closed, 3 visited and finished. */
    public int statusCode;
    public String visitTimeText;
    public boolean rightPosition;
    public String routeSeq;
    public boolean isSummaryView;
    public boolean isDetailView;
    public boolean isNewCustomer;

    /** Two lines shown for the customer: the main text and the one under it. */
    public static class DisplayInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String primaryText;
        public String secondaryText;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setSortOrder(double sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * isVisitDone, isCompleted and isDone are aliases of isVisited and always agree with it.
     */
    public boolean isVisitDone() {
        return isVisited();
    }

    public boolean isCompleted() {
        return isVisited();
    }

    public boolean isDone() {
        return isVisited();
    }

    public boolean isPendingVisit() {
        return hasPendingVisit;
    }

    public boolean isWithoutSteps() {
        return withoutSteps;
    }

    /**
     * isSkipDistanceCheck is an alias of this. Neither calculateDistanceState nor setVisitValue
     * reads distanceCheckType, so callers must test it themselves.
     */
    public boolean ignoreDistanceCheck() {
        return distanceCheckType != 0;
    }

    public boolean isSkipDistanceCheck() {
        return ignoreDistanceCheck();
    }

    /** Marks the customer too far when its known distance is over the allowed one. */
    public void calculateDistanceState(double maxDistance) {
        // Needs both a positive maximum and a distance above it: with a maximum of 300, a distance
        // of 450 marks the customer too far and 300 does not. An unknown distance of -1, or a
        // maximum of 0 or below, never marks it.
        isTooFar = maxDistance > 0 && distance > maxDistance;
    }

    /**
     * canVisit follows isTooFar only through this method; calculateDistanceState alone leaves
     * canVisit unchanged.
     */
    public void setVisitValue(double maxDistance) {
        calculateDistanceState(maxDistance);
        canVisit = !isTooFar;
    }

    /**
     * isOr 0 counts as planned, and any other value, not only 1, counts as out of route.
     */
    public boolean isPlanned() {
        return isOr == 0;
    }

    /**
     * Codes outside 0..3, such as 4 or -1, are ignored and keep the current status; code 2 gives
     * VISITED_CLOSED. statusCode is not touched here, so the two can differ.
     */
    public void updateStatus(int code) {
        if (code >= 0 && code < VisitStatus.values().length) {
            visitStatus = VisitStatus.values()[code];
        }
    }

    public int getOrderCount() {
        return orderCount;
    }

    /**
     * Returns the live list, so adding to it changes this item.
     */
    public ArrayList<CustomerListItem> getDuplicates() {
        return duplicates;
    }

    public int getStatusFlag() {
        return statusFlag;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Value saved with the visit log (VALUE_1) of the staff training visit. */
    public String value;

    /** Display program ids of photos taken offline at this customer, not yet sent. */
    public ArrayList<String> displayProgramIds;

    /** The key shop vote is the next step of the visit. */
    public boolean startOrder;

    /** Weekdays of the customer's route (names as DateUtils gives them, e.g. "T2,T5"). */
    public String routeDays;
}
