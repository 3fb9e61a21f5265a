package com.jalrolix.dmscore.model.entity;

import com.jalrolix.dmscore.model.BaseEntity;

/** A KPI log row kept in GlobalInfo until the sync sends it (its change is toSqlRequest). */
public class DataEntry extends BaseEntity {
}
