package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class ArgumentData implements Serializable {
    public String debit;
    public com.jalrolix.dmscore.model.Customer customer;
}
