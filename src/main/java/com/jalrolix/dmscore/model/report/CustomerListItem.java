package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.Customer;

import java.io.Serializable;

/**
 * A customer as a row of the customer lists: the customer and the list's own columns.
 */
public class CustomerListItem implements Serializable {
    private static final long serialVersionUID = 1L;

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

    public boolean isVisited() {
        return visitStatus == VisitStatus.VISITED_CLOSED || visitStatus == VisitStatus.VISITED_FINISHED;
    }
}
