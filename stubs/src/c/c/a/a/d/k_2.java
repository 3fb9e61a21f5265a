// Stands in for MPAndroidChart's y axis (obfuscated build: c.c.a.a.d.k_2): a value axis on one
// side of the chart (nested enum a_2 = the sides).
package c.c.a.a.d;

public class k_2 extends c.c.a.a.d.a_2 {
    public enum a_2 {
        LEFT, RIGHT
    }

    private final a_2 side;

    public k_2(a_2 side) {
        this.side = side;
    }

    public a_2 getAxisDependency() {
        return side;
    }
}
