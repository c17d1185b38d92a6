/*
 * Per-room chat summary built by getRecentMessages and not stored; isRead holds an unread count,
 * not a flag.
 */
package com.torlarel.mychat.model;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class MRecent {

    public String toId;
    public String lastMsg;
    public String fromId;
    public String toName;
    public String fromName;
    public int isRead;

    @ServerTimestamp
    public Date lastTime;
}
