// Stands in for MPAndroidChart's chart component base (its obfuscated build's package c.c.a.a.d):
// a part of a chart that can be shown or hidden; g(boolean) sets whether it is shown.
package c.c.a.a.d;

public class ComponentBase {
    protected boolean enabled = true;

    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
