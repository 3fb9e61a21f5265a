// Stands in for MPAndroidChart's axis value formatter (obfuscated build: c.c.a.a.f.e_2): a(value,
// axis) gives an axis label's text, b() its number of decimal digits.
package c.c.a.a.f;

public interface e_2 {
    String a(float value, c.c.a.a.d.a_2 axis);

    int b();
}
