/*
 * Tests StringUtils' number, money, quantity, rounding, hashing and search-text helpers with the
 * inputs the report rows and order screens pass them. Each test fixes an exact output for a small
 * input, so a change in rounding, separators or fallbacks shows up as a string mismatch.
 */
package com.jalrolix.dmscore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

/** Number and money formatting as the report rows and the order screens use it. */
public class StringUtilsTest {

    @Test
    public void reportPatternGroupsWithDotsAndMarksDecimalsWithComma() {
        // AccSaleProgRow / SaleProgressMonthRow: 1234.5 shows as "1.234,5"
        assertEquals("1.234,5", StringUtils.formatNumber(1234.5, "#,###.##", '.', ','));
        // The fraction part of the pattern is optional: a whole number prints no decimal separator
        // at all.
        assertEquals("1.234.567", StringUtils.formatNumber(1234567d, "#,###.##", '.', ','));
    }

    @Test
    public void defaultFormatGroupsWithCommas() {
        assertEquals("1,234,567", StringUtils.formatNumber(1234567L));
        // The default format keeps two decimals, so 1234.567 rounds to 1,234.57.
        assertEquals("1,234.57", StringUtils.formatNumber(1234.567));
        assertEquals("-2,500", StringUtils.formatNumber("-2500"));
        // Text that is not a number comes back unchanged instead of throwing.
        assertEquals("abc", StringUtils.formatNumber("abc"));
    }

    @Test
    public void patternFormatGivesTextThatBigDecimalReads() {
        // PromotionEngine: new BigDecimal(formatNumber("#.##", value))
        assertEquals(new BigDecimal("1234.57"), new BigDecimal(StringUtils.formatNumber("#.##", 1234.5678)));
        // "#" keeps no decimals, and 11.5 rounds up to 12.
        assertEquals("12", StringUtils.formatNumber("#", 11.5));
    }

    @Test
    public void formattedFieldIsParsedBackToItsValue() {
        // SaleOrderFragment.clearSearchField: strip, parse, format again
        String shown = StringUtils.formatNumber(9876543L);
        // Stripping the separators and parsing again must return the original value exactly.
        assertEquals(9876543L, StringUtils.parseNumber(StringUtils.stripFormat(shown)));
        // Unparseable text reads as 0.
        assertEquals(0L, StringUtils.parseNumber("x"));
    }

    @Test
    public void quantityInPackagesAndUnits() {
        assertEquals("2/3", StringUtils.formatQuantity(27L, 12));
        assertEquals("27", StringUtils.formatQuantity(27L, 1));
        // -12 units with 12 per package is one whole negative package and 0 units left.
        assertEquals("-1/0", StringUtils.formatQuantity(-12L, 12));
    }

    @Test
    public void roundingFollowsTheSystemSetting() {
        // Third argument picks the mode: 3 rounds half up (2.345 to 2.35), 1 always rounds up
        // (2.341 to 2.35) and 2 always cuts off (2.349 to 2.34).
        assertEquals(2.35, StringUtils.round(2.345, 2, 3), 0);
        assertEquals(2.35, StringUtils.round(2.341, 2, 1), 0);
        assertEquals(2.34, StringUtils.round(2.349, 2, 2), 0);
        assertEquals(1235.0, StringUtils.round(1234.5, 3), 0);
    }

    @Test
    public void percentAndRemainingAgainstThePlan() {
        // 171 / 200 = 85.5 percent; a plan of 0 gives 0 instead of dividing by zero.
        assertEquals(85.5, StringUtils.calculatePercent(200, 171), 0);
        assertEquals(0, StringUtils.calculatePercent(0, 50), 0);
        // 200 - 171 = 29 left to reach the plan; going past the plan gives 0, never a negative
        // number.
        assertEquals(29, StringUtils.calculateRemaining(200, 171), 0);
        assertEquals(0, StringUtils.calculateRemaining(100, 150), 0);
    }

    @Test
    public void passwordHashIsHexSha256OfPasswordAndSalt() {
        assertEquals("2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b",
                StringUtils.hashPassword("secret", ""));
        // Different salts must give different hashes for the same password.
        assertFalse(StringUtils.hashPassword("secret", "a").equals(StringUtils.hashPassword("secret", "b")));
    }

    @Test
    public void searchTextLosesVietnameseMarks() {
        assertEquals("NGUYEN DUC", StringUtils.normalizeText("  Nguyễn   Đức "));
        // % and _ each get a ^ in front of them, so a LIKE search treats them as literal
        // characters.
        assertEquals("50^%^_x", StringUtils.escapeWildcards("50%_x"));
        assertTrue(StringUtils.isBlank("  "));
        // isBlank ignores whitespace; isEmpty does not, so a single space is not empty.
        assertFalse(StringUtils.isEmpty(" "));
    }
}
