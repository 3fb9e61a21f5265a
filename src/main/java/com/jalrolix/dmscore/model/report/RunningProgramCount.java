/*
 * A serializable holder of a name with two integer values, count and action. The fields are
 * public, so callers may use them directly as well as through the plain getters and setters.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class RunningProgramCount implements Serializable {
    public String name;
    public int count;
    public int action;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getAction() {
        return action;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
