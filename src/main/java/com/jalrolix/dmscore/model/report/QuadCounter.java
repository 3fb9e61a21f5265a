/*
 * Four independent int counters, each with a setter and a getter that returns the counter as
 * decimal text.
 */
package com.jalrolix.dmscore.model.report;

public class QuadCounter {
    public int first = 0;
    public int second = 0;
    public int third = 0;
    public int fourth = 0;

    /**
     * Integer.toString gives the plain decimal form: second 12 gives "12", and -3 gives "-3".
     */
    public String getSecondText() {
        return Integer.toString(second);
    }

    public String getFirstText() {
        return Integer.toString(first);
    }

    public String getThirdText() {
        return Integer.toString(third);
    }

    public String getFourthText() {
        return Integer.toString(fourth);
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public void setFourth(int fourth) {
        this.fourth = fourth;
    }
}
