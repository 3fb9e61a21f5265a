package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class NoteObject implements Serializable {
    public String feedback;
    public String customer;
}
