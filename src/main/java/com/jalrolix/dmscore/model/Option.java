/*
 * Plain serializable data holder of text fields and integer counters for one option, with three
 * state constants numbered 0 to 2; it declares no constructor or method of its own.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class Option extends BaseEntity implements Serializable {
	public static final long VERSION_ID = 1L;
	public static final int STATE_NEW = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_CLOSED = 2;
	
	public int kind;
	public String code;
	public String text;
	public String label;
	public String description;
	public String tag;
	public int index;
	public int total;
	public int offset;
	public int limit;
	public int level;
	public int sequence;
	public int weight;
	public int flags;
	public int count;
	public int rank;
}
