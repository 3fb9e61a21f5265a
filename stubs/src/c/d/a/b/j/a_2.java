// Stands in for Google Play services' security provider installer (obfuscated build:
// c.d.a.b.j.a_2): b(activity, listener) makes sure the device's security provider is current and
// then calls the listener: a() when it is, b(errorCode, recoveryIntent) when it failed. This
// device stand-in has no provider to update, so it reports success (on the main thread, later).
package c.d.a.b.j;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class a_2 {
    public interface a_3 {
        void b(int errorCode, Intent recoveryIntent);

        void a();
    }

    private a_2() {
    }

    /**
     * The context is ignored here and the listener's b is never called, unlike the Play services
     * installer, which can report a failure through it.
     */
    public static void b(Context context, final a_3 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }
}
