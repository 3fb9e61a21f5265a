// Stands in for the map SDK's com.jalrolix.vtmsdk.annotations.IconFactory: makes marker icons
// from drawables and bitmaps. recreate(id, bitmap) keeps icons by id, so an id given once with a
// bitmap can later be asked for with none (an id not yet cached that is a drawable's resource id
// gives that drawable).
package com.jalrolix.vtmsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public final class IconFactory {
    private static IconFactory instance;
    private static final Map<String, Icon> icons = new HashMap<>();
    private static int nextId;

    private final Context context;

    private IconFactory(Context context) {
        this.context = context;
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public Icon fromResource(int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return recreate(String.valueOf(resourceId), bitmap);
    }

    public Icon fromBitmap(Bitmap bitmap) {
        synchronized (IconFactory.class) {
            return new Icon("bitmap-" + (nextId++), bitmap);
        }
    }

    public static synchronized Icon recreate(String id, Bitmap bitmap) {
        if (bitmap != null) {
            Icon icon = new Icon(id, bitmap);
            icons.put(id, icon);
            return icon;
        }
        Icon icon = icons.get(id);
        if (icon == null && instance != null && id != null && id.matches("\\d+")) {
            // An id that is a drawable's resource id and not cached yet: the drawable itself.
            Bitmap decoded = BitmapFactory.decodeResource(instance.context.getResources(), Integer.parseInt(id));
            icon = new Icon(id, decoded);
            if (decoded != null) {
                icons.put(id, icon);
            }
        }
        return icon != null ? icon : new Icon(id, null);
    }
}
