/*
 * Wraps a BigDecimal and offers add, subtract, multiply, divide and round steps. Each step builds
 * a fresh instance from the text of its result.
 */
package com.jalrolix.dmscore.model;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Exact decimal arithmetic for money and quantities: each step returns a new calculator and leaves
 * this one as it was, so steps chain and a calculator can be used again; division keeps 16
 * significant digits.
 */
public class DecimalCalculator {
    private BigDecimal value;

    public DecimalCalculator(String value) {
        // Text that is not a decimal number throws NumberFormatException.
        this.value = new BigDecimal(value);
    }

    public DecimalCalculator(double value) {
        // valueOf uses the double's shortest text form, so 0.1 stays 0.1 instead of its long
        // binary expansion.
        this.value = BigDecimal.valueOf(value);
    }

    public DecimalCalculator add(BigDecimal other) {
        return new DecimalCalculator(value.add(other).toString());
    }

    public DecimalCalculator subtract(BigDecimal other) {
        return new DecimalCalculator(value.subtract(other).toString());
    }

    public DecimalCalculator multiply(BigDecimal other) {
        return new DecimalCalculator(value.multiply(other).toString());
    }

    public DecimalCalculator divide(BigDecimal other) {
        // Division rounds half-even at that precision, so 1 divided by 3 gives 0.3333333333333333.
        // A zero divisor throws ArithmeticException.
        return new DecimalCalculator(value.divide(other, MathContext.DECIMAL64).toString());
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
        // HALF_UP rounds away from zero, so -2.5 gives -3.
        return new DecimalCalculator(value.setScale(0, java.math.RoundingMode.HALF_UP).toString());
    }
}
