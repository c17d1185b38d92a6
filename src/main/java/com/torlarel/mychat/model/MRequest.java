/*
 * Room row in table requests keyed by userId, so each user has at most one request; type holds a
 * Global REQ_SEND_* code.
 */
package com.torlarel.mychat.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@Entity(tableName = "requests")
public class MRequest {

    @PrimaryKey
    @NonNull
    public String userId;

    public String name;
    public String docId;

    public int type;

    @ServerTimestamp
    public Date date;
}
