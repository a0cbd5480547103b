/*
 * Opens the app's one SQLite database and defines its single message table. On first creation the
 * table is built. On a version bump it is dropped and rebuilt, so stored messages do not survive
 * an upgrade.
 */
package com.pritelor.chinsotalk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "chat_app_db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
     * opened.
     */
    private static final int VERSION = 1;

    public DBHelper(Context c) {
        super(c, DB_NAME, null, VERSION);
    }

    // 데이터 베이스가 없을때 최초 한번만. 만들어야할 테이블 생성.
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }


    // 버전업 시 업그레이드
    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        // The drop must come before createTable, because a plain create table without IF NOT
        // EXISTS fails when the table already exists.
        db.execSQL("DROP TABLE IF EXISTS "+ DBScheme.Message.TABLE_NAME);
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {

        // Every column except _id is stored as text, including read_yn, which DBManager compares
        // with the strings 'Y' and 'N'.
        db.execSQL("create table "+ DBScheme.Message.TABLE_NAME+" ("
                + "_id integer primary key autoincrement, "
                + DBScheme.Message.MESSAGE_KEY +" text, "
                + DBScheme.Message.FILE_NAME +" text, "
                + DBScheme.Message.FROM_USER_ID +" text, "
                + DBScheme.Message.MEMO +" text, "
                + DBScheme.Message.REG_DATE +" text, "
                + DBScheme.Message.TO_USER_ID +" text, "
                + DBScheme.Message.READ_YN +" text" +
                ")");

    }
}
