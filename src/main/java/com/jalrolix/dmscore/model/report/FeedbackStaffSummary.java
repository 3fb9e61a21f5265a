/*
 * Declares a serializable type with no fields or methods, so an instance carries no data.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class FeedbackStaffSummary implements Serializable {
}
