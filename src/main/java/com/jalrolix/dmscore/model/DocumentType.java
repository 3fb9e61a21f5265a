/*
 * Describes one document type through public fields and matching getters. Only name, id and code
 * also have setters.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class DocumentType implements Serializable {
    public long id;
    public String displayName;
    public String value;
    public String name;
    public String code;
    public String documentCode;
    public long documentId;
    public String type;
    public long priority;
    public String typeCode;
    public String kind;
    public String displayValue;

    /**
     * The getters return the public fields unchanged, so reading a field directly gives the same
     * value.
     */
    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDocumentCode() {
        return documentCode;
    }

    public long getDocumentId() {
        return documentId;
    }

    public String getType() {
        return type;
    }

    public long getPriority() {
        return priority;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getKind() {
        return kind;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    /**
     * The remaining fields have no setter and are assigned directly, since they are public.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
