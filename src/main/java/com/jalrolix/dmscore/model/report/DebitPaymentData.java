/*
 * Bundles a customer's Debit header, its detail rows and one PaymentRequest, all created at
 * construction so none starts null. The noneSelected flag starts true because no row is selected
 * when the bundle is made.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.Debit;
import com.jalrolix.dmscore.model.PaymentRequest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A customer's debit (DEBIT header totals), its detail rows and the payment being made on them.
 */
public class DebitPaymentData implements Serializable {
    private static final long serialVersionUID = 1L;

    public Debit debit = new Debit();
    public ArrayList<DebitDetailItem> items = new ArrayList<DebitDetailItem>();
    public PaymentRequest paymentRequest = new PaymentRequest();
    // true while no row is ticked: the amount typed is spread over the rows in order
    public boolean noneSelected = true;
}
