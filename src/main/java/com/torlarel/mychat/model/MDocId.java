/*
 * Shared non-null Room primary key docId; with() sets it and returns this, cast to the caller's
 * type.
 */
package com.torlarel.mychat.model;

import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

public class MDocId {

    @PrimaryKey
    @NonNull
    public String docId;

    public <T extends MDocId> T with(String docId) {
        this.docId = docId;
        return (T) this;
    }
}
