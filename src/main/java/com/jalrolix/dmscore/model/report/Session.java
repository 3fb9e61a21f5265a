/*
 * Serializable bundle of a user's id, name, token, secret and active flag.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class Session implements Serializable {
    public String userId;
    public String token;
    public String secret;
    public String userName;
    public boolean active;
}
