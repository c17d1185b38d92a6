/*
 * Stores and reads the chat app's users, requests and messages in SQLite through a RoomDatabase,
 * mapping each row to and from the model classes field by field. Writes go through insertion
 * adapters and one reusable delete statement, all built once in the constructor. Each write opens
 * a transaction, runs, marks success and ends the transaction in finally, so a thrown error ends
 * it without commit. Each read acquires a pooled RoomSQLiteQuery, binds arguments by 1-based
 * index, walks the cursor, and then closes the cursor and releases the query in finally. Dates
 * travel as nullable longs through Converters in both directions, and booleans as 0 or 1.
 */
package com.torlarel.mychat.support;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.torlarel.mychat.model.MMessage;
import com.torlarel.mychat.model.MRecent;
import com.torlarel.mychat.model.MRequest;
import com.torlarel.mychat.model.MUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds one insertion adapter per table and one shared delete statement, all tied to the same
 * database; the read methods build a fresh query on each call instead.
 */
@SuppressWarnings("unchecked")
public class MyDao_Impl implements MyDao {
  /**
   * Database that every adapter, statement and query here runs against; it also supplies the
   * transactions that the write methods open and close.
   */
  private final RoomDatabase db;

  /**
   * Upserts MUser rows into users; the same adapter serves every addUser call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMUser;

  private final EntityInsertionAdapter __insertionAdapterOfMRequest;

  /**
   * Upserts MMessage rows into messages for addMessage.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMMessage;

  /**
   * Delete statement for requests by userId; each use must acquire it and later release it so the
   * next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRequest;

  /**
   * Builds the writers once: createQuery gives the SQL and bind fills its numbered placeholders in
   * column order, so the column list and the bind indices must change together when a field is
   * added.
   */
  public MyDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfMUser = new EntityInsertionAdapter<MUser>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes this an upsert: a new row that conflicts on a primary key or
        // unique constraint replaces the old one, so adding the same user twice leaves a single
        // row holding the latest values.
        return "INSERT OR REPLACE INTO `users`(`docId`,`name`,`email`,`userId`,`status`,`isOnline`,`avatar`,`tokenId`,`lastActivity`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MUser value) {
        // Each nullable string is bound as NULL when absent, because bindString rejects a null
        // value.
        if (value.docId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.docId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.email == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.email);
        }
        if (value.userId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userId);
        }
        if (value.status == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.status);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers turn any
        // non-zero value back into true.
        _tmp = value.isOnline ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.avatar == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.avatar);
        }
        if (value.tokenId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.tokenId);
        }
        final Long _tmp_1;
        // The Date goes through Converters as a Long; if the converter yields null, the column
        // gets NULL, which the readers map back through Converters.fromTimestamp.
        _tmp_1 = Converters.dateToTimestamp(value.lastActivity);
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
      }
    };
    this.__insertionAdapterOfMRequest = new EntityInsertionAdapter<MRequest>(__db) {
      @Override
      public String createQuery() {
        // Same upsert rule as users; each column's position in this list is the index that bind
        // uses for it below.
        return "INSERT OR REPLACE INTO `requests`(`userId`,`docId`,`name`,`type`,`date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MRequest value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.docId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.docId);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        // type is a primitive, so it is always bound as a number and never NULL; getFriends
        // selects rows where it is 3 and getAllRequest rows where it is 2.
        stmt.bindLong(4, value.type);
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.date);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
      }
    };
    this.__insertionAdapterOfMMessage = new EntityInsertionAdapter<MMessage>(__db) {
      @Override
      public String createQuery() {
        // Same upsert rule for messages; docId is bound first, matching its place in the column
        // list.
        return "INSERT OR REPLACE INTO `messages`(`docId`,`fromId`,`toId`,`msg`,`roomId`,`isRead`,`time`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MMessage value) {
        if (value.docId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.docId);
        }
        if (value.fromId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fromId);
        }
        if (value.toId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.toId);
        }
        if (value.msg == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.msg);
        }
        if (value.roomId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.roomId);
        }
        // isRead is an int and is bound unchanged; getUnreadMessages and the unread count in
        // getRecentMessages select rows where it is 0.
        stmt.bindLong(6, value.isRead);
        final Long _tmp;
        // time is converted the same way as lastActivity, and a null result is written as NULL.
        _tmp = Converters.dateToTimestamp(value.time);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteRequest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder, the userId; every requests row with that userId is removed, not just
        // the first.
        final String _query = "delete from requests where userId=?";
        return _query;
      }
    };
  }

  /**
   * Runs the upsert in its own transaction; setTransactionSuccessful is reached only when insert
   * returns normally, so an exception ends the transaction without commit.
   */
  @Override
  public void addUser(final MUser user) {
    db.beginTransaction();
    try {
      __insertionAdapterOfMUser.insert(user);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as addUser, for one MRequest row.
   */
  @Override
  public void addRequest(final MRequest request) {
    db.beginTransaction();
    try {
      __insertionAdapterOfMRequest.insert(request);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as addUser, for one MMessage row.
   */
  @Override
  public void addMessage(final MMessage message) {
    db.beginTransaction();
    try {
      __insertionAdapterOfMMessage.insert(message);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed, e.g. 2 when two requests rows have that userId and 0 when
   * none do. A null userId binds NULL, and userId=NULL is never true, so nothing is deleted and 0
   * comes back.
   */
  @Override
  public int deleteRequest(final String userId) {
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is handed back even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRequest.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      // executeUpdateDelete reports how many rows the DELETE affected, which becomes the return
      // value.
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteRequest.release(_stmt);
    }
  }

  /**
   * Returns every users row with no ORDER BY, so the order is whatever SQLite yields; an empty
   * table gives an empty list, never null.
   */
  @Override
  public List<MUser> getAllUsers() {
    final String _sql = "select * from users";
    // The second argument is the placeholder count, 0 here because this SQL binds nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if the result lacks a column, e.g. when the table no longer has one of these fields.
      final int _cursorIndexOfDocId = _cursor.getColumnIndexOrThrow("docId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("isOnline");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfTokenId = _cursor.getColumnIndexOrThrow("tokenId");
      final int _cursorIndexOfLastActivity = _cursor.getColumnIndexOrThrow("lastActivity");
      // getCount sizes the list to the number of rows before they are read.
      final List<MUser> _result = new ArrayList<MUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MUser _item;
        _item = new MUser();
        _item.docId = _cursor.getString(_cursorIndexOfDocId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.email = _cursor.getString(_cursorIndexOfEmail);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        // Any non-zero stored value reads as true, matching the 1/0 written by the users adapter.
        _item.isOnline = _tmp != 0;
        _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.tokenId = _cursor.getString(_cursorIndexOfTokenId);
        final Date _tmpLastActivity;
        final Long _tmp_1;
        // getLong cannot report NULL, so this check keeps a missing timestamp as a null Long
        // instead of a number before conversion.
        if (_cursor.isNull(_cursorIndexOfLastActivity)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastActivity);
        }
        _tmpLastActivity = Converters.fromTimestamp(_tmp_1);
        _item.lastActivity = _tmpLastActivity;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Hands the pooled query back for reuse; it must not be touched after this.
      _statement.release();
    }
  }

  /**
   * Lists users, sorted by name ascending, who have no row in requests and whose userId differs
   * from myId. E.g. users A, B and C with a requests row for B and myId A give [C]. A null myId
   * makes userId!=NULL unknown for every row, so the list is empty; a NULL userId inside requests
   * likewise makes NOT IN match nothing.
   */
  @Override
  public List<MUser> getUsersToReq(final String myId) {
    final String _sql = "select * from users where userId not in (select r.userId from requests as r) and userId!=? order by name asc";
    // One placeholder, filled with myId for the userId!=? test.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (myId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfDocId = _cursor.getColumnIndexOrThrow("docId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("isOnline");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfTokenId = _cursor.getColumnIndexOrThrow("tokenId");
      final int _cursorIndexOfLastActivity = _cursor.getColumnIndexOrThrow("lastActivity");
      final List<MUser> _result = new ArrayList<MUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MUser _item;
        _item = new MUser();
        _item.docId = _cursor.getString(_cursorIndexOfDocId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.email = _cursor.getString(_cursorIndexOfEmail);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        _item.isOnline = _tmp != 0;
        _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.tokenId = _cursor.getString(_cursorIndexOfTokenId);
        final Date _tmpLastActivity;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastActivity)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastActivity);
        }
        _tmpLastActivity = Converters.fromTimestamp(_tmp_1);
        _item.lastActivity = _tmpLastActivity;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the user whose userId equals the argument, or null when none matches; if several rows
   * share that userId, the query does not fix which one is returned.
   */
  @Override
  public MUser getUser(final String userId) {
    final String _sql = "select * from users where userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfDocId = _cursor.getColumnIndexOrThrow("docId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("isOnline");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfTokenId = _cursor.getColumnIndexOrThrow("tokenId");
      final int _cursorIndexOfLastActivity = _cursor.getColumnIndexOrThrow("lastActivity");
      final MUser _result;
      // moveToFirst is false on an empty cursor, which is how a missing user becomes a null result
      // rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new MUser();
        _result.docId = _cursor.getString(_cursorIndexOfDocId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.email = _cursor.getString(_cursorIndexOfEmail);
        _result.userId = _cursor.getString(_cursorIndexOfUserId);
        _result.status = _cursor.getString(_cursorIndexOfStatus);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        _result.isOnline = _tmp != 0;
        _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _result.tokenId = _cursor.getString(_cursorIndexOfTokenId);
        final Date _tmpLastActivity;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastActivity)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastActivity);
        }
        _tmpLastActivity = Converters.fromTimestamp(_tmp_1);
        _result.lastActivity = _tmpLastActivity;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Joins each user to its requests rows and keeps the pairs with type 3, sorted by name. A user
   * with two such requests rows appears twice in the list, since the join does not remove
   * duplicates.
   */
  @Override
  public List<MUser> getFriends() {
    // The extra type column from the join is selected, but only the users columns below are mapped
    // into MUser.
    final String _sql = "select u.*,r.type as type from users as u inner join requests r on u.userId=r.userId where r.type=3 order by u.name asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfDocId = _cursor.getColumnIndexOrThrow("docId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("isOnline");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfTokenId = _cursor.getColumnIndexOrThrow("tokenId");
      final int _cursorIndexOfLastActivity = _cursor.getColumnIndexOrThrow("lastActivity");
      final List<MUser> _result = new ArrayList<MUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MUser _item;
        _item = new MUser();
        _item.docId = _cursor.getString(_cursorIndexOfDocId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.email = _cursor.getString(_cursorIndexOfEmail);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        _item.isOnline = _tmp != 0;
        _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.tokenId = _cursor.getString(_cursorIndexOfTokenId);
        final Date _tmpLastActivity;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastActivity)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastActivity);
        }
        _tmpLastActivity = Converters.fromTimestamp(_tmp_1);
        _item.lastActivity = _tmpLastActivity;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same join as getFriends but keeps type 2 and has no ORDER BY, so the row order is whatever
   * SQLite yields.
   */
  @Override
  public List<MUser> getAllRequest() {
    final String _sql = "select u.* from users as u inner join requests as r on u.userId=r.userId where r.type=2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfDocId = _cursor.getColumnIndexOrThrow("docId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("isOnline");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfTokenId = _cursor.getColumnIndexOrThrow("tokenId");
      final int _cursorIndexOfLastActivity = _cursor.getColumnIndexOrThrow("lastActivity");
      final List<MUser> _result = new ArrayList<MUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MUser _item;
        _item = new MUser();
        _item.docId = _cursor.getString(_cursorIndexOfDocId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.email = _cursor.getString(_cursorIndexOfEmail);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        _item.isOnline = _tmp != 0;
        _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.tokenId = _cursor.getString(_cursorIndexOfTokenId);
        final Date _tmpLastActivity;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastActivity)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastActivity);
        }
        _tmpLastActivity = Converters.fromTimestamp(_tmp_1);
        _item.lastActivity = _tmpLastActivity;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the messages between two users in both directions, oldest first. The four placeholders
   * take fromId, toId, toId, fromId, so the SQL reads (from=a and to=b) or (from=b and to=a);
   * getMessages("a","b") and getMessages("b","a") therefore return the same list.
   */
  @Override
  public List<MMessage> getMessages(final String fromId, final String toId) {
    final String _sql = "select * from messages where (fromId=? and toId=?) or (fromId=? and toId=?) order by time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (fromId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fromId);
    }
    _argIndex = 2;
    if (toId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, toId);
    }
    // Placeholders 3 and 4 take the same two arguments swapped, matching the reverse direction in
    // the SQL.
    _argIndex = 3;
    if (toId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, toId);
    }
    _argIndex = 4;
    if (fromId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fromId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfDocId = _cursor.getColumnIndexOrThrow("docId");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("fromId");
      final int _cursorIndexOfToId = _cursor.getColumnIndexOrThrow("toId");
      final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
      final int _cursorIndexOfRoomId = _cursor.getColumnIndexOrThrow("roomId");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final List<MMessage> _result = new ArrayList<MMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MMessage _item;
        _item = new MMessage();
        _item.docId = _cursor.getString(_cursorIndexOfDocId);
        _item.fromId = _cursor.getString(_cursorIndexOfFromId);
        _item.toId = _cursor.getString(_cursorIndexOfToId);
        _item.msg = _cursor.getString(_cursorIndexOfMsg);
        _item.roomId = _cursor.getString(_cursorIndexOfRoomId);
        // isRead is kept as the raw int stored, not turned into a boolean.
        _item.isRead = _cursor.getInt(_cursorIndexOfIsRead);
        final Date _tmpTime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTime);
        }
        _tmpTime = Converters.fromTimestamp(_tmp);
        _item.time = _tmpTime;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns messages with isRead 0 whose sender is not myId, in no set order; toId is not tested,
   * so any sender other than myId counts. A null myId makes fromId!=NULL unknown, so the list is
   * empty.
   */
  @Override
  public List<MMessage> getUnreadMessages(final String myId) {
    final String _sql = "select * from messages where isRead=0 and fromId!=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (myId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfDocId = _cursor.getColumnIndexOrThrow("docId");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("fromId");
      final int _cursorIndexOfToId = _cursor.getColumnIndexOrThrow("toId");
      final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
      final int _cursorIndexOfRoomId = _cursor.getColumnIndexOrThrow("roomId");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final List<MMessage> _result = new ArrayList<MMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MMessage _item;
        _item = new MMessage();
        _item.docId = _cursor.getString(_cursorIndexOfDocId);
        _item.fromId = _cursor.getString(_cursorIndexOfFromId);
        _item.toId = _cursor.getString(_cursorIndexOfToId);
        _item.msg = _cursor.getString(_cursorIndexOfMsg);
        _item.roomId = _cursor.getString(_cursorIndexOfRoomId);
        _item.isRead = _cursor.getInt(_cursorIndexOfIsRead);
        final Date _tmpTime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTime);
        }
        _tmpTime = Converters.fromTimestamp(_tmp);
        _item.time = _tmpTime;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds one MRecent per roomId, newest conversation first. Because max(b.time) is in the
   * select, SQLite takes the bare columns fromId, toId, msg and time from the room's newest row.
   * E.g. a room holding a→me unread at 10 and me→a at 20 gives lastMsg and lastTime from the row
   * at 20, isRead 1 and toName a's name.
   */
  @Override
  public List<MRecent> getRecentMessages(final String myId) {
    final String _sql = "select b.fromId,b.toId,b.msg as lastMsg,b.time as lastTime,max(b.time),(select count(m.isRead) from messages m where m.roomId=b.roomId and m.isRead=0 and m.toId=?) as isRead,(select users.name from users where case when b.fromId=? then b.toId else b.fromId end = users.userId) as toName from messages as b group by b.roomId order by b.time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Both placeholders take myId: the first limits the unread count to messages sent to myId, the
    // second picks the other party in the CASE for toName.
    int _argIndex = 1;
    if (myId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myId);
    }
    _argIndex = 2;
    if (myId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      // Only the aliased columns are mapped; the unnamed max(b.time) column is not read.
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("fromId");
      final int _cursorIndexOfToId = _cursor.getColumnIndexOrThrow("toId");
      final int _cursorIndexOfLastMsg = _cursor.getColumnIndexOrThrow("lastMsg");
      final int _cursorIndexOfLastTime = _cursor.getColumnIndexOrThrow("lastTime");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfToName = _cursor.getColumnIndexOrThrow("toName");
      final List<MRecent> _result = new ArrayList<MRecent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MRecent _item;
        _item = new MRecent();
        _item.fromId = _cursor.getString(_cursorIndexOfFromId);
        _item.toId = _cursor.getString(_cursorIndexOfToId);
        _item.lastMsg = _cursor.getString(_cursorIndexOfLastMsg);
        final Date _tmpLastTime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastTime);
        }
        _tmpLastTime = Converters.fromTimestamp(_tmp);
        _item.lastTime = _tmpLastTime;
        // isRead receives the unread count from the subquery, e.g. 3 for three unread messages,
        // not a 0 or 1 flag.
        _item.isRead = _cursor.getInt(_cursorIndexOfIsRead);
        // toName is NULL when no users row matches the other party, so the field stays null.
        _item.toName = _cursor.getString(_cursorIndexOfToName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
