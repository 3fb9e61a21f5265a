// Stands in for MPAndroidChart's x axis (obfuscated build: c.c.a.a.d.j_2): an axis with a
// position (y0; nested enum a_2 = the positions).
package c.c.a.a.d;

public class j_2 extends c.c.a.a.d.a_2 {
    public enum a_2 {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private a_2 position = a_2.TOP;

    public void y0(a_2 position) {
        this.position = position;
    }

    public a_2 getPosition() {
        return position;
    }
}
