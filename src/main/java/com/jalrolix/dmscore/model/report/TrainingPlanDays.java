/*
 * A serializable holder whose nested DayInfo type declares no fields.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class TrainingPlanDays implements Serializable {

    public static class DayInfo implements Serializable {
    }
}
