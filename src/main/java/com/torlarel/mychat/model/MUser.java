/*
 * Room row in table users keyed by the inherited docId, while the queries look users up by userId.
 */
package com.torlarel.mychat.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@Entity(tableName = "users")
public class MUser extends MDocId {

    public String userId;
    public String tokenId;

    public String name;
    public String email;
    public String avatar;
    public String status;
    public boolean isOnline;

    @ServerTimestamp
    public Date lastActivity;

    /**
     * Not a users column; getFriends selects the request's type code under this name.
     */
    @Ignore
    public int type;

}
