package com.jalrolix.dmscore.model.entity;

import java.io.Serializable;

/**
 * Empty serializable type with no fields or behavior; instances carry no data.
 */
public class OrderViewData implements Serializable {
}
