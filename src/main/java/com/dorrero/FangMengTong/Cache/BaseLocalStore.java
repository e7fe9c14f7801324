/*
 * Shared base for local SQLite stores. Subclasses get the database through the singleton helper,
 * run writes with execSql, and read through querySql, which turns each cursor row into a domain
 * object via a DomainConverter given a CursorHelper. doInTransaction groups several of these calls
 * into one transaction.
 */
package com.dorrero.FangMengTong.Cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础本地存储
 */
public class BaseLocalStore {

    public static final int LIST_PAGE_SIZE = 10;

    /**
     * Called once per row with the cursor on that row; moving the cursor inside it would make the
     * loop skip rows.
     */
    public interface DomainConverter<T>{
        T convertAsDomain(CursorHelper cursorHelper);
    }

    public interface SafeActionInTransaction{
        void action();
    }

    public FmtDBHelper getDbHelper(){
        return FmtDBHelper.getInstance();
    }

    /**
     * A transaction is begun only if none is open, and only the one begun here is ended here; a
     * nested call leaves the outer transaction to its owner. The action is marked successful only
     * when it returns normally, so an exception makes endTransaction roll its work back.
     */
    public void doInTransaction(SafeActionInTransaction action){
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if(db.inTransaction()) {
            action.action();
            return;
        }
        db.beginTransaction();
        try{
            action.action();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    protected void execSql(String sql, Object[] args){
        getDbHelper().getWritableDatabase().execSQL(sql, args);
    }

    protected void execSql(String sql){
        getDbHelper().getWritableDatabase().execSQL(sql);
    }

    /**
     * Rows come back in cursor order; no rows give an empty list, never null. The cursor is closed
     * even when the converter throws.
     */
    protected <T> List<T> querySql(String sql, String[] sqlArgs, DomainConverter<T> converter){
        Cursor c = getDbHelper().getReadableDatabase().rawQuery(sql, sqlArgs);
        List<T> resultSet = new ArrayList<T>();
        try {
            while (c.moveToNext()){
                CursorHelper cursorHelper = new CursorHelper(c);
                T domain = converter.convertAsDomain(cursorHelper);
                resultSet.add(domain);
            }
        } finally {
            c.close();
        }
        return resultSet;
    }


    public static class CursorHelper{

        private Cursor cursor;

        public CursorHelper(Cursor cursor){
            this.cursor = cursor;
        }

        public String getString(int columnIndex){
            // Index is 1-based: getString(1) reads cursor column 0.
            return cursor.getString(columnIndex - 1);
        }

        public int getInt(int columnIndex) {
            return cursor.getInt(columnIndex - 1);
        }

        /**
         * Returns null when no column has this name, the same as a stored SQL NULL.
         */
        public String getString(String columnName){
            int columnIndex = cursor.getColumnIndex(columnName);
            if(columnIndex!=-1){
                return cursor.getString(columnIndex);
            }
            return null;
        }

        /**
         * Returns 0 when the column is missing, which a caller cannot tell from a stored 0.
         */
        public int getInt(String columnName) {
            int columnIndex = cursor.getColumnIndex(columnName);
            if(columnIndex!=-1){
                return cursor.getInt(columnIndex);
            }
            return 0;
        }


    }
}
