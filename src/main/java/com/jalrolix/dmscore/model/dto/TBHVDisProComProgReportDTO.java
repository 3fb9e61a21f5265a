/*
 * Serializable container for the display program report: the program choices, the chosen program's
 * levels, the distributor rows and the summed results. Each list starts empty.
 */
package com.jalrolix.dmscore.model.dto;

import com.jalrolix.dmscore.model.report.ReportRowData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The regional head's display program report (request 193): the programs to choose from, the
 * levels of the chosen program, one row per distributor with its results per level, and the sums.
 */
public class TBHVDisProComProgReportDTO implements Serializable {
    public ArrayList<Program> programList = new ArrayList<>();
    public ArrayList<String> levelList = new ArrayList<>();
    /**
     * Holds the rows that were loaded, while totalItem counts rows over all pages, so the two
     * differ whenever the report spans more than one page.
     */
    public ArrayList<TBHVDisProComProgReportItem> itemList = new ArrayList<>();
    /** Achieved and joined customers over all rows. */
    public ReportRowData.LevelResult sumResult = new ReportRowData.LevelResult();
    /** The same sums per level, in levelList order. */
    public ArrayList<ReportRowData.LevelResult> sumLevelResult = new ArrayList<>();
    /** Rows of the report over all pages. */
    public int totalItem;
    public String reportInfo;
    /** The progress the program should have reached by today, in percent. */
    public double percentProgress;

    /** One display program of the spinner. */
    public static class Program implements Serializable {
        /**
         * The program id is held as a String, so comparing it with a numeric id needs a
         * conversion.
         */
        public String displayProgramId;
        public String displayProgramCode;
        public String displayProgramName;
    }
}
