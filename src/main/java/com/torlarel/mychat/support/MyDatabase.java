/*
 * Declares the chat app's Room database over the users, messages and requests tables at version 1,
 * registers Converters for type conversion, and hands out one shared instance through getInstance.
 */
package com.torlarel.mychat.support;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

import com.torlarel.mychat.model.MMessage;
import com.torlarel.mychat.model.MRequest;
import com.torlarel.mychat.model.MUser;

@Database(entities = {MUser.class, MMessage.class, MRequest.class}, version = 1)
@TypeConverters(Converters.class)
public abstract class MyDatabase extends RoomDatabase {
    public abstract MyDao myDao();
    static MyDatabase instance;

    // Builds the database stored as myChat on the first call and returns that instance afterwards;
    // allowMainThreadQueries lifts Room's check that otherwise throws when a query runs on the
    // main thread.
    public static MyDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context, MyDatabase.class, "myChat")
                    .allowMainThreadQueries().build();
        }
        return instance;
    }

}
