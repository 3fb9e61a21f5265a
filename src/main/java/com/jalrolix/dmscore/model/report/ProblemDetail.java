/*
 * Describes one problem for a detail view: its type name, content, the customer it concerns,
 * status and highlight type as ints, and its dates and feedback id as text.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.Customer;

import java.io.Serializable;

public class ProblemDetail implements Serializable {
    public String problemTypeName;
    public String content;
    public Customer customer;
    public String remindDate;
    public int status;
    public int highlightType;
    public String type;
    public String createDate;
    public String doneDate;
    public String feedbackId;
}
