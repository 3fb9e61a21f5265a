/*
 * Serializable carrier of three long amounts and a string id, with public fields only and no
 * behaviour.
 */
package com.jalrolix.dmscore.dto.view.payment;

import java.io.Serializable;

public class PaymentUpdateInfo implements Serializable {
    public long totalPay;
    public long remain;
    public long discount;
    public String debitDetailTempId;
}
