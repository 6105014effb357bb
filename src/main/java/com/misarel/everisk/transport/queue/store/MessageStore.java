/*
 * Keeps check messages in the SQLite table events so they last until delivered, and caps the used
 * size at 49 MiB by dropping the rows with the lowest ids. All database work runs under this
 * instance's lock, and isReady() comes first to open the helper lazily from Agent's context and
 * load the cached row count. saveMessages writes a batch in one transaction, loadMessages reads up
 * to ten rows and deletes malformed ones, and deleteMessage removes one row by id; each keeps
 * count in step with the table.
 */
package com.misarel.everisk.transport.queue.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MessageStore {
    private static MessageStore instance = null;
    /**
     * 49 * 1024 * 1024 = 51,380,224 bytes, compared against the used pages reported by
     * MessageStoreHelper.getSize().
     */
    private static long maxSize = 49 * 1024 * 1024;

    /**
     * Cached number of rows in events; null until first counted or after a count fails, which
     * makes isReady() report false.
     */
    private Integer count = null;
    private MessageStoreHelper helper = null;

    private MessageStore() {
    }

    public final synchronized List<CheckerMsg> loadMessages() {
        if (!isReady()) {
            return null;
        }
        // count is non-null here because isReady() returned true.
        if (count <= 0) {
            return null;
        }
        List<CheckerMsg> invalid = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = helper.getReadableDatabase();
            // Rows ordered by column a ascending, at most ten per call.
            cursor = database.query("events", null, null, null, null, null, "a", "10");
            new StringBuilder("loadCheckerMsg load ").append(cursor.getCount())
                    .append(" message from db, db have ").append(count).append(" messages");
            if (cursor.getCount() <= 0) {
                return null;
            }
            List<CheckerMsg> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("a"));
                String name = cursor.getString(cursor.getColumnIndex("b"));
                String tag = cursor.getString(cursor.getColumnIndex("c"));
                String body = cursor.getString(cursor.getColumnIndex("d"));
                String extra = cursor.getString(cursor.getColumnIndex("e"));
                CheckerMsg msg = new StoredMessage(id, name, tag, body, extra).toMessage();
                msg.setStored(true);
                // A row whose decoded name, tag, body or extra is null or empty is not returned
                // but deleted in the finally block.
                if (msg.tag != null && msg.tag.length() != 0 && msg.name != null && msg.name.length() != 0
                        && msg.body != null && msg.body.length() != 0 && msg.extra != null
                        && msg.extra.length() != 0) {
                    list.add(msg);
                    continue;
                }
                invalid.add(msg);
            }
            return list;
        } catch (Exception e) {
            new StringBuilder("db loadCheckerMsg error ").append(e);
            return null;
        } finally {
            if (database != null) {
                database.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            // Runs after the read database is closed; deleteMessage takes this instance's lock
            // again, which Java allows for the thread already holding it.
            if (invalid.size() > 0) {
                for (CheckerMsg msg : invalid) {
                    new StringBuilder("found invalid checker msg in db, try to delete it from db : ")
                            .append(msg.toString());
                    deleteMessage(msg);
                }
            }
        }
    }

    public final synchronized boolean saveMessages(Iterable<CheckerMsg> messages) {
        if (!isReady()) {
            return false;
        }
        int willAdd = 0;
        for (CheckerMsg msg : messages) {
            // Size estimate in characters of body plus extra only; id, name and tag are not
            // counted.
            willAdd += msg.body.length() + msg.extra.length();
        }
        if (!ensureCapacity(willAdd)) {
            return false;
        }
        SQLiteDatabase database = null;
        try {
            database = helper.getReadableDatabase();
            database.beginTransaction();
            Iterator<CheckerMsg> iterator = messages.iterator();
            int written = 0;
            while (iterator.hasNext()) {
                CheckerMsg msg = iterator.next();
                written++;
                StoredMessage stored = new StoredMessage(msg);
                ContentValues values = new ContentValues();
                values.put("a", stored.id);
                values.put("c", stored.encodedTag);
                values.put("b", stored.encodedName);
                values.put("d", stored.encodedBody);
                values.put("e", stored.encodedExtra);
                // A duplicate id makes insertOrThrow throw, so setTransactionSuccessful is
                // skipped, endTransaction rolls back the whole batch, and false is returned with
                // count unchanged.
                database.insertOrThrow("events", null, values);
            }
            count = count + written;
            database.setTransactionSuccessful();
            new StringBuilder("addCheckerMsg write ").append(written).append(" msg to db. currently we have ")
                    .append(count).append(" msg in db");
        } catch (Exception e) {
            new StringBuilder("add checker msg exception : ").append(e);
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
        return true;
    }

    // Drops the oldest rows, ten at a time, until the new data fits under maxSize.
    private synchronized boolean ensureCapacity(int willAdd) {
        // Example: used size 51,380,000 plus willAdd 500 exceeds 51,380,224, so ten rows go and
        // the size is measured again; freed pages move to the freelist, which getSize subtracts.
        while (helper.getSize() + willAdd > maxSize) {
            boolean deleted = executeSql(String.format("delete from %s where %s in (select %s from %s order by %s LIMIT %s);",
                    "events", "a", "a", "events", "a", "10"));
            // Recounts rather than subtracting ten, since fewer rows may have matched.
            refreshCount();
            if (!deleted) {
                return false;
            }
            new StringBuilder("after delete 10 items, db size : ").append(helper.getSize()).append(" db items : ").append(count);
        }
        return true;
    }

    public static MessageStore getInstance() {
        synchronized (MessageStore.class) {
            if (instance == null) {
                instance = new MessageStore();
            }
            return instance;
        }
    }

    /**
     * Errors are swallowed and reported as false, which ends ensureCapacity's loop.
     */
    private boolean executeSql(String sql) {
        try {
            helper.getWritableDatabase().execSQL(sql);
            return true;
        } catch (Exception e) {
            new StringBuilder("execute sql error ").append(e);
            return false;
        }
    }

    /**
     * Returns false without a context; the helper is created once and then reused.
     */
    private boolean isReady() {
        if (helper == null) {
            Context context = Agent.getContext();
            if (context == null) {
                return false;
            }
            helper = new MessageStoreHelper(context);
        }
        if (count == null) {
            refreshCount();
        }
        return count != null;
    }

    private void refreshCount() {
        try {
            count = (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "events");
        } catch (Exception e) {
            new StringBuilder("db count error ").append(e);
            count = null;
        }
    }

    public final boolean deleteMessage(CheckerMsg msg) {
        synchronized (this) {
            if (!isReady()) {
                return false;
            }
            try {
                int deleted = helper.getWritableDatabase().delete("events", "a = ?", new String[]{msg.id});
                if (deleted > 0) {
                    // Adjusting the cache by the deleted count keeps it equal to the table size
                    // without another query.
                    count = count - deleted;
                }
                return deleted > 0;
            } catch (Exception e) {
                new StringBuilder("delete checker msg exception : ").append(e);
                return false;
            }
        }
    }
}
