/*
 * An empty serializable class; it declares nothing and is only a type.
 */
package com.jalrolix.dmscore.model.view;

import java.io.Serializable;

public class ProductHistoryItem implements Serializable {
}
