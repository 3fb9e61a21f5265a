/*
 * Serializable holders for the route supervision report: a supervisor row with its names, counts
 * and visits, plus visit items and a route type constant.
 */
package com.jalrolix.dmscore.model.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TBHVRouteSupervisionDTO implements Serializable {
    /** Route type of a visit, compared with VisitItem.visitType. */
    public static class VisitType {
        public static final int RIGHT_PLAN = 0;
    }

    public static class SupervisorItem implements Serializable {
        public String nppName;
        public String gsnppName;
        public String nvbhName;
        /**
         * Inside SupervisorItem, the name VisitItem means its own nested class, whose visitType is
         * an int. This list therefore holds those, not the outer VisitItem whose visitType is a
         * String. Only the int form compares with RIGHT_PLAN.
         */
        public ArrayList<VisitItem> visitList = new ArrayList<>();
        public String numOrderStore;
        public String numVisitedStore;
        public int numSaleStore;
        public String numRightPlan;
        public int numWrongPlan;

        public static class VisitItem implements Serializable {
            public boolean isTraining;
            public String trainingInfo;
            public int visitType;
        }
    }

    public static class VisitItem implements Serializable {
        public boolean isTraining;
        public String trainingInfo;
        public String visitType;
    }
}
