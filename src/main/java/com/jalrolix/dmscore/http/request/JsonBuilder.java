/*
 * Writes request bodies by hand, using JSONObject.quote only to escape strings. build walks a
 * key/value Vector recursively through appendValue. encodeImage writes a multipart body with the
 * process-wide random boundary, which HttpMessage's multipart content type also reads, so the
 * header and the body use the same boundary.
 */
package com.jalrolix.dmscore.http.request;

import android.graphics.Bitmap;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.Vector;

/**
 * Builds request bodies: the flat JSON object of a key, value, key, value... Vector, and the
 * multipart body of a photo upload (the JSON in part "data", the JPEG in part "uploadedfile").
 */
public class JsonBuilder {

    /**
     * Random for each process, so a reader of the body must take the boundary from the
     * Content-type header.
     */
    private static final String BOUNDARY = "----DmsBoundary" + UUID.randomUUID().toString().replace("-", "");

    /** The multipart boundary, one for the whole process. */
    public static String getBoundary() {
        return BOUNDARY;
    }

    /**
     * Keys and values alternate; a trailing key without a value is left out. A Vector value becomes
     * an array (of objects when its items are Vectors); any other value is written as the JSON
     * string of its toString(), so a ParamList arrives as the exact text its md5Data was made from.
     */
    public static StringBuffer build(Vector<?> inputs) {
        StringBuffer sb = new StringBuffer("{");
        if (inputs != null) {
            // i + 1 < size drops an odd last key: [a, 1, b] gives {"a":"1"}. Keys go through
            // String.valueOf, so a null key is written as "null".
            for (int i = 0; i + 1 < inputs.size(); i += 2) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(JSONObject.quote(String.valueOf(inputs.get(i)))).append(':');
                appendValue(sb, inputs.get(i + 1));
            }
        }
        return sb.append('}');
    }

    private static void appendValue(StringBuffer sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Vector) {
            sb.append('[');
            Vector<?> items = (Vector<?>) value;
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                Object item = items.get(i);
                if (item instanceof Vector) {
                    sb.append(build((Vector<?>) item));
                } else {
                    appendValue(sb, item);
                }
            }
            sb.append(']');
        } else {
            // Numbers and booleans are quoted as well: Integer 5 is written as "5", not 5.
            sb.append(JSONObject.quote(value.toString()));
        }
    }

    /**
     * The whole multipart body of a photo upload: the JSON and the bitmap as JPEG, named after the
     * JSON's fileName. The last three arguments are not sent.
     */
    public static byte[] encodeImage(String json, Bitmap bitmap, String caption, String reason, String sql) {
        String fileName = "photo.jpg";
        try {
            // JSON that fails to parse keeps the default photo.jpg.
            fileName = new JSONObject(json).optString("fileName", fileName);
        } catch (Exception e) {
            // not an object with a file name: keep the default
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String dash = "--" + BOUNDARY + "\r\n";
        write(out, dash + "Content-Disposition: form-data; name=\"data\"\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n\r\n" + json + "\r\n");
        // With no bitmap, only the data part and the closing boundary are written.
        if (bitmap != null) {
            write(out, dash + "Content-Disposition: form-data; name=\"uploadedfile\"; filename=\""
                    + fileName.replace("\"", "") + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
            // The JPEG, at quality 90, is written straight into the same stream, between the part
            // header and its closing CRLF.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            write(out, "\r\n");
        }
        write(out, "--" + BOUNDARY + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
    }
}
