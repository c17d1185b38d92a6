/*
 * Room queries over local users, messages and requests; inserts replace rows with equal keys, and
 * user lists come from joining requests on userId.
 */
package com.torlarel.mychat.support;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.torlarel.mychat.model.MMessage;
import com.torlarel.mychat.model.MRecent;
import com.torlarel.mychat.model.MRequest;
import com.torlarel.mychat.model.MUser;

import java.util.List;

import static com.torlarel.mychat.support.Global.REQ_SEND_ACCEPTED;
import static com.torlarel.mychat.support.Global.REQ_SEND_OTHERS;

@Dao
public interface MyDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addUser(MUser mUser);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addMessage(MMessage mMessages);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addRequest(MRequest mRequest);

    @Query("select * from users where userId=:userId")
    MUser getUser(String userId);

    @Query("select * from users")
    List<MUser> getAllUsers();

    /**
     * Users with an incoming request, type 2.
     */
    @Query("select u.* from users as u inner join requests as r on u.userId=r.userId where r.type=" + REQ_SEND_OTHERS)
    List<MUser> getAllRequest();

    /**
     * Accepted requests, type 3, sorted by name; r.type is aliased so it lands in MUser.type.
     */
    @Query("select u.*,r.type as type from users as u inner join requests r on u.userId=r.userId where r.type=" + REQ_SEND_ACCEPTED + " order by u.name asc")
    List<MUser> getFriends();

    /**
     * Users with no request row of any type, excluding myId.
     */
    @Query("select * from users where userId not in (select r.userId from requests as r) and userId!=:myId order by name asc")
    List<MUser> getUsersToReq(String myId);

    /**
     * One row per roomId; SQLite takes bare columns from the max(b.time) row, so lastMsg is the
     * newest message. Example: a room with my 10:00 text and an unread 10:05 text to me gives the
     * 10:05 text, isRead 1, and the other side's name.
     */
    @Query("select b.fromId,b.toId,b.msg as lastMsg,b.time as lastTime,max(b.time),(select count(m.isRead) from messages m where m.roomId=b.roomId and m.isRead=0 and m.toId=:myId) as isRead,(select users.name from users where case when b.fromId=:myId then b.toId else b.fromId end = users.userId) as toName from messages as b group by b.roomId order by b.time desc")
    List<MRecent> getRecentMessages(String myId);

    /**
     * Both directions of one conversation, oldest first.
     */
    @Query("select * from messages where "
            + "(fromId=:fromId and toId=:toId) "
            + "or "
            + "(fromId=:toId and toId=:fromId) order by time ASC")
    List<MMessage> getMessages(String fromId, String toId);

    /**
     * Unread messages sent by anyone but myId, whatever their toId.
     */
    @Query("select * from messages where isRead=0 and fromId!=:myId")
    List<MMessage> getUnreadMessages(String myId);

    /**
     * Returns the rows removed, 0 or 1 since userId is the key.
     */
    @Query("delete from requests where userId=:userId")
    int deleteRequest(String userId);

}
