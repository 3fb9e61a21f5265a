// Stands in for MPAndroidChart's chart legend (the type the chart's g0() returns in its obfuscated
// build): shown under the chart unless turned off with g(false).
package c.c.a.a.d;

public class Legend extends ComponentBase {
}
