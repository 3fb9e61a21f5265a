package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoteObject implements Serializable {
    public String feedback;
    public String customer;
}
