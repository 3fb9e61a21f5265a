/*
 * Serializable holder of one feedback text in its single public content field.
 */
package com.jalrolix.dmscore.model.entity;

import java.io.Serializable;

public class FeedbackItem implements Serializable {
    public String content;
}
