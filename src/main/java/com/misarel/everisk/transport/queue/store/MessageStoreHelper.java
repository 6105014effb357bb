/*
 * Opens the database file data.db at schema version 1 and defines its single table events, with
 * text column a as primary key and text columns b to e; MessageStore reads and writes it and uses
 * getSize() for its size limit.
 */
package com.misarel.everisk.transport.queue.store;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MessageStoreHelper extends SQLiteOpenHelper {
    public static final String CREATE_TABLE_SQL = String.format("create table if not exists %s (%s text " +
            "primary key, %s text, %s text, %s text, %s text)", "events",
            "a", "b", "c", "d", "e");
    public static final String DROP_TABLE_SQL = "drop table if exists events";

    private Context context;

    public MessageStoreHelper(Context context) {
        super(context, "data.db", null, 1);
        this.context = context;
    }

    final long getSize() {
        // Pages in use, not the file's length: deleted rows leave free pages in the file.
        SQLiteDatabase db = getReadableDatabase();
        // Example: 1000 pages with 200 free at 4096 bytes each gives 800 * 4096 = 3,276,800 bytes.
        return (DatabaseUtils.longForQuery(db, "PRAGMA page_count", null)
                - DatabaseUtils.longForQuery(db, "PRAGMA freelist_count", null))
                * DatabaseUtils.longForQuery(db, "PRAGMA page_size", null);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing every stored message.
        db.execSQL(DROP_TABLE_SQL);
        onCreate(db);
    }

}
