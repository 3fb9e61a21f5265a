// Stands in for MPAndroidChart's chart description text (the type the chart's W() returns in its
// obfuscated build): shown unless turned off with g(false); the app sets no text, so the plain
// chart draws none.
package c.c.a.a.d;

/**
 * This stub carries no text, unlike MPAndroidChart's Description, whose text defaults to
 * "Description Label".
 */
public class Description extends ComponentBase {
}
