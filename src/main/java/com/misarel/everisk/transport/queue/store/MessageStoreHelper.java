package com.misarel.everisk.transport.queue.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fkp.andjni.JniLib;

/**
 * Opens "data.db" at schema version 1; a single "events" table keyed by text column "a".
 */
public final class MessageStoreHelper extends SQLiteOpenHelper {
    public static final String CREATE_TABLE_SQL = String.format("create table if not exists %s (%s text " +
            "primary key, %s text, %s text, %s text, %s text)", "events",
            "a", "b", "c", "d", "e");
    public static final String DROP_TABLE_SQL = String.format("drop table if exists events");

    private Context context;

    public MessageStoreHelper(Context context) {
        super(context, "data.db", null, 1);
        this.context = context;
    }

    /**
     * Current database size in bytes, which MessageStore compares against its cap.
     */
    final long getSize() {
        return JniLib.cJ(this,191);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        JniLib.cV(this,db,192);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        JniLib.cV(this,db,oldVersion,newVersion,193);
    }

}
