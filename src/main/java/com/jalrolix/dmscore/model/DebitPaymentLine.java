package com.jalrolix.dmscore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DebitPaymentLine implements Serializable {
}
