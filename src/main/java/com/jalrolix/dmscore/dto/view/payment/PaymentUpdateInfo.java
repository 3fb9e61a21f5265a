package com.jalrolix.dmscore.dto.view.payment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentUpdateInfo implements Serializable {
    public long totalPay;
    public long remain;
    public long discount;
    public String debitDetailTempId;
}
