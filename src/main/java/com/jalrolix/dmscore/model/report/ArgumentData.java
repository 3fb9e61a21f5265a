package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArgumentData implements Serializable {
    public String debit;
    public String customer;
}
