/*
 * Process-wide mutable state, request type codes stored in requests.type, and non-final name
 * strings.
 */
package com.torlarel.mychat.support;

import com.torlarel.mychat.model.MUser;

public class Global {

    public static MUser mine;
    public static boolean isAppForground;

    /**
     * getAllRequest lists type 2 and getFriends type 3; these values are compiled into MyDao
     * queries, so changing them changes what stored rows mean.
     */
    public static final int REQ_SEND_ME = 1;
    public static final int REQ_SEND_OTHERS = 2;
    public static final int REQ_SEND_ACCEPTED = 3;
    public static final int REQ_SEND_REJECTED = 4;

    public static String NOTIFICATIONS = "Notifications";
    public static String USERS = "Users";
    public static String MESSAGES = "Messages";

}
