/*
 * Defines a single mapping from any list entry to an OperationResult, which a spinner calls once
 * per entry.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.util.OperationResult;

/** Turns one entry of a list into the choice a selectable spinner shows. */
public interface ItemMapper {
    OperationResult map(Object item);
}
