/*
 * Room row in table messages, keyed by the inherited docId; isRead 0 marks unread, and Firestore
 * fills a null time on write.
 */
package com.torlarel.mychat.model;

import android.arch.persistence.room.Entity;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@Entity(tableName = "messages")
public class MMessage extends MDocId {

    public String fromId;
    public String toId;
    public String roomId;
    public String msg;
    public int isRead;

    @ServerTimestamp
    public Date time;
}
