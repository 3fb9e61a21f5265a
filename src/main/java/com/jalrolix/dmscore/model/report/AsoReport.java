/*
 * Holds what a page of the ASO report needs as public lists that start empty, so callers add to
 * them rather than create them. total keeps its starting value until a count is set, which stays
 * distinct from a real count of 0.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.ShopTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the ASO report: the shops to choose from, the route ids on the page, the rows, the
 * products shown as columns and the total row count for paging (-1 when not asked for).
 */
public class AsoReport implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<ShopTable> shops = new ArrayList<>();
	public ArrayList<String> routeIds = new ArrayList<>();
	public ArrayList<AsoReportItem> items = new ArrayList<>();
	public ArrayList<AsoProduct> products = new ArrayList<>();
	public int total = -1;
}
