package com.jalrolix.dmscore.model;

/** A staff position row kept in GlobalInfo until the sync sends it (its change is toSqlRequest). */
public class CustomerItem extends BaseEntity {
}
