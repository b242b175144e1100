/*
 * Base for single-table access over the writable database from AppManager. Subclasses supply the
 * table name and the where clause that identifies an existing row, and the base uses them to
 * insert, upsert in a transaction, and count rows. Each operation first checks that the database
 * handle is non-null and open, and returns -1 when it is not.
 */
package com.zalrovan.warfacewidget.data.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.core.LogManager;

//базовая таблица
public abstract class BasicTable {
    public static final String className = BasicTable.class.getCanonicalName();

    /**
     * Builds the where clause and arguments that pick the row matching cv; updateOrInsert uses it
     * to choose between update and insert.
     */
    protected abstract WhereWrapper getUpdateWhere(ContentValues cv);

    protected abstract String getTableName();

    //вставляем новое значение
    public long insert(ContentValues cv) {
        // Stays -1 when the database is unavailable; SQLiteDatabase.insert also gives -1 on
        // failure, otherwise the new row id.
        long result = -1;
        SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
        if (sqlDB != null && sqlDB.isOpen()) {
            result = AppManager.getDatabase().getWritableDatabase().insert(getTableName(), null, cv);
        }
        return result;
    }

    //обновляем или вставляем новое значение
    public long updateOrInsert(ContentValues cv) {
        long result = -1;
        SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
        if (sqlDB != null && sqlDB.isOpen()) {
            // The result is 0 when the update changed rows, the new row id after an insert, and -1
            // on error; an update matching 2 rows returns 0, not 2.
            result = 0;
            // The update and the fallback insert share one transaction, so both commit together or
            // neither does.
            sqlDB.beginTransaction();
            try {
                WhereWrapper where = getUpdateWhere(cv);
                int c = sqlDB.update(getTableName(), cv, where.getWhere(), where.getValues());
                // No row matched the where clause, so the values go in as a new row.
                if (c == 0) {
                    result = sqlDB.insert(getTableName(), null, cv);
                }
                sqlDB.setTransactionSuccessful();
            } catch (SQLException e) {
                LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
                e.printStackTrace();
                result = -1;
            } finally {
                // Runs on every path; if setTransactionSuccessful was not reached, the transaction
                // is rolled back.
                sqlDB.endTransaction();
            }
        }
        return result;
    }

    //считаем количество строк
    public int getCount() {
        SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
        if (sqlDB != null && sqlDB.isOpen()) {
            Cursor dataCount = sqlDB.rawQuery("select count(*) from " + getTableName(), null);
            dataCount.moveToFirst();
            if (dataCount != null) {
                int count = dataCount.getInt(0);
                dataCount.close();
                return count;
            }
        }
        return -1;
    }

    //считаем количество строк по условию
    public int getCount(String selection) throws SQLException {
        SQLiteDatabase sqlDB = AppManager.getDatabase().getWritableDatabase();
        if (sqlDB != null && sqlDB.isOpen()) {
            String query = "select count(*) from %s" + (selection != null ? " where " + selection : "");
            Cursor cur = sqlDB.rawQuery(String.format(query, getTableName()), null);
            cur.moveToFirst();
            if (cur != null) {
                int count = cur.getInt(0);
                cur.close();
                return count;
            }
        }
        return -1;
    }

}
