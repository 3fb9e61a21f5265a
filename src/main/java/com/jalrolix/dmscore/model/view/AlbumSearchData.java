/*
 * An empty serializable class; it has no fields, so it serves only as a type.
 */
package com.jalrolix.dmscore.model.view;

import java.io.Serializable;

public class AlbumSearchData implements Serializable {
}
