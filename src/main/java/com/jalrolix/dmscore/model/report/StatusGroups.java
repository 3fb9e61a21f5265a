/*
 * Three SpinnerItem lists for pending, done and failed entries; all of them start null.
 */
package com.jalrolix.dmscore.model.report;

import java.util.List;

public class StatusGroups {
    public List<SpinnerItem> pending;
    public List<SpinnerItem> done;
    public List<SpinnerItem> failed;
}
