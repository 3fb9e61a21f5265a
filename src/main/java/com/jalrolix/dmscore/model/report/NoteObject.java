/*
 * Pairs a feedback with the customer it concerns; both fields start null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class NoteObject implements Serializable {
    public com.jalrolix.dmscore.model.Feedback feedback;
    public com.jalrolix.dmscore.model.Customer customer;
}
