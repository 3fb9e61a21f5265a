/*
 * An empty serializable type with no fields or behaviour of its own.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class DecimalValue implements Serializable {
}
