// Stands in for a gallery library's resource class (obfuscated build: c.g.a.b_2, its styleable
// arrays in p): Gallery1 lists the attribute a gallery cell reads, the theme's gallery item
// background.
package c.g.a;

public final class b_2 {
    private b_2() {
    }

    public static final class p {
        public static final int[] Gallery1 = {android.R.attr.galleryItemBackground};

        private p() {
        }
    }
}
