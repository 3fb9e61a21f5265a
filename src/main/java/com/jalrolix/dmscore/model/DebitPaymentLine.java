package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class DebitPaymentLine implements Serializable {
}
