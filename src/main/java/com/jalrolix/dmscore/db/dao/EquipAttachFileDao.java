/*
 * Turns an attachment object into an EQUIP_ATTACH_FILE row. An id is drawn from the per-table
 * sequence and the file name is cut from the path. When the insert succeeds, the id is written
 * back into the object so later steps can refer to it.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;

import com.jalrolix.dmscore.model.AttachFileDto;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * EQUIP_ATTACH_FILE: the photos attached to equipment records, kept on the device under the id
 * that the upload sends as equipAttachFileID.
 */
public class EquipAttachFileDao extends BaseDao {
    public static final String TABLE = "EQUIP_ATTACH_FILE";

    public EquipAttachFileDao(SQLiteDatabase database) {
        this.tableName = TABLE;
        this.columns = new String[] { "EQUIP_ATTACH_FILE_ID", "OBJECT_TYPE", "OBJECT_ID", "FILE_NAME", "URL",
                "CREATE_DATE", "CREATE_USER", "LAT", "LNG", "SYN_STATE" };
        this.database = database;
    }

    /** Stores the attachment under a new id, set as its attachId; the id, or -1 when it failed. */
    public long insertAttachFile(AttachFileDto file) {
        // The id is taken from SequenceDao for this table before the row is built, since it fills
        // both the key column and, on success, file.attachId.
        long id = new SequenceDao(database).getNextId(TABLE);
        // the lost record's files carry their path as filePath, the screens' photos as url
        String url = file.filePath != null ? file.filePath : file.url;
        // FILE_NAME is the text after the last slash: for a url of a/b/photo.jpg the split gives
        // [a, b, photo.jpg] and path[2] is photo.jpg; a url with no slash is kept whole.
        String[] path = url.split("/");
        ContentValues values = new ContentValues();
        values.put("EQUIP_ATTACH_FILE_ID", id);
        values.put("OBJECT_TYPE", file.objectType);
        values.put("OBJECT_ID", file.objectId);
        values.put("FILE_NAME", path[path.length - 1]);
        values.put("URL", url);
        values.put("CREATE_DATE", file.createDate);
        values.put("CREATE_USER", file.createUser);
        values.put("LAT", file.lat);
        values.put("LNG", file.lng);
        if (insert(null, values) < 0) {
            return -1;
        }
        // attachId is set only after the insert succeeded, so on -1 the object keeps whatever
        // attachId it had.
        file.attachId = id;
        return id;
    }
}
