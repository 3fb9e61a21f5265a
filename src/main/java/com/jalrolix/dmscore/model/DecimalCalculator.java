package com.jalrolix.dmscore.model;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Exact decimal arithmetic for money and quantities: each step works on the running value and
 * returns the calculator, so steps chain; division keeps 16 significant digits.
 */
public class DecimalCalculator {
    private BigDecimal value;

    public DecimalCalculator(String value) {
        this.value = new BigDecimal(value);
    }

    public DecimalCalculator(double value) {
        this.value = BigDecimal.valueOf(value);
    }

    public DecimalCalculator add(BigDecimal other) {
        value = value.add(other);
        return this;
    }

    public DecimalCalculator subtract(BigDecimal other) {
        value = value.subtract(other);
        return this;
    }

    public DecimalCalculator multiply(BigDecimal other) {
        value = value.multiply(other);
        return this;
    }

    public DecimalCalculator divide(BigDecimal other) {
        value = value.divide(other, MathContext.DECIMAL64);
        return this;
    }

    /** Ends a chain of steps. */
    public DecimalCalculator compute() {
        return this;
    }

    public BigDecimal getValue() {
        return value;
    }

    public double toDouble() {
        return value.doubleValue();
    }

    /** The whole part (the fraction is dropped). */
    public long toLong() {
        return value.longValue();
    }

    public double result() {
        return value.doubleValue();
    }

    /** Rounds to a whole unit, half up (1234.5 gives 1235). */
    public DecimalCalculator round() {
        value = value.setScale(0, java.math.RoundingMode.HALF_UP);
        return this;
    }
}
