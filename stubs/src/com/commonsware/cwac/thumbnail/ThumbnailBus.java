// Stands in for CWAC's com.commonsware.cwac.thumbnail.ThumbnailBus: carries "image in" messages
// from a web image cache to the adapters registered on it, on the main thread.
package com.commonsware.cwac.thumbnail;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThumbnailBus {
    public interface Receiver {
        void onReceive(ThumbnailMessage message);
    }

    private final List<Receiver> receivers = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void register(Receiver receiver) {
        receivers.add(receiver);
    }

    public void unregister(Receiver receiver) {
        receivers.remove(receiver);
    }

    public void send(final ThumbnailMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Receiver receiver : receivers) {
                    receiver.onReceive(message);
                }
            }
        });
    }
}
