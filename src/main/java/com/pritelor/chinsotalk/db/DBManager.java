/*
 * Reads and writes chat messages in the chat_msg table for the rest of the app. Each method gets
 * the writable database through DBHelper, builds its SQL with a StringBuilder, binds caller values
 * as ? arguments where it takes any, and runs it. The handle is stored in mSqLiteDatabase, but
 * every method fetches it again before use. The read methods turn rows into ChatMsgVo objects or
 * return counts as decimal strings. The write methods insert a message, mark messages read, or
 * delete messages by conversation key, by sender and receiver pair, or all at once.
 */
package com.pritelor.chinsotalk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.vo.ChatMsgVo;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager {
    private Context mContext;
    private DBHelper mDbHelper;
    private SQLiteDatabase mSqLiteDatabase;

    private SuperApplication superApp;

    /**
     * The application context must be a SuperApplication or this cast throws ClassCastException;
     * it is kept for myUserId, which getMessageList compares with each sender.
     */
    public DBManager(Context context) {
        mContext = context.getApplicationContext();
        superApp = (SuperApplication)context.getApplicationContext();
        init();
    }

    /**
     * The helper does not open the database here; the file is created or upgraded on the first
     * getWritableDatabase call.
     */
    public void init() {
        mDbHelper = new DBHelper(mContext);
    }

    /**
     * SQLiteOpenHelper keeps the database it opened, so repeated calls return the same open handle
     * rather than reopening the file.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return mDbHelper.getWritableDatabase();
    }

    /**
     * 메시지 저장.
     *
     * @param chatMsgVo
     */
    public void setMessage(ChatMsgVo chatMsgVo) {

        mSqLiteDatabase = getSQLiteDatabase();

        // Insert 처리
        ContentValues values = new ContentValues();
        values.put(DBScheme.Message.MESSAGE_KEY, chatMsgVo.getMessage_key());
        values.put(DBScheme.Message.FILE_NAME, chatMsgVo.getFile_name());
        values.put(DBScheme.Message.FROM_USER_ID, chatMsgVo.getFrom_user_id());
        values.put(DBScheme.Message.MEMO, chatMsgVo.getMemo());
        values.put(DBScheme.Message.REG_DATE, chatMsgVo.getReg_date());
        values.put(DBScheme.Message.TO_USER_ID, chatMsgVo.getTo_user_id());
        values.put(DBScheme.Message.READ_YN, chatMsgVo.getRead_yn());
        // No column has a unique constraint, so saving the same message twice stores two rows,
        // each with its own _id.
        mSqLiteDatabase.insert(DBScheme.Message.TABLE_NAME, null, values);

    }


    /**
     * 해당 메시지 키의 모든 메시지를 가져옴.
     *
     * @param hashMap
     * @return
     */
    public ArrayList<ChatMsgVo> getMessageList(HashMap hashMap) {

        ArrayList<ChatMsgVo> resultList = new ArrayList<ChatMsgVo>();

        String whereCond = " WHERE "+ DBScheme.Message.MESSAGE_KEY + " = ?";
        // The map must hold a String under the message_key column name; a value of another type
        // fails this cast with ClassCastException.
        String[] whereArgs = {(String)hashMap.get(DBScheme.Message.MESSAGE_KEY)};

        mSqLiteDatabase = getSQLiteDatabase();
        // There is no ORDER BY, so rows arrive in the order SQLite returns them, and the
        // day-header logic below compares each row with the one before it in that order.
        StringBuilder sb = new StringBuilder()
                .append("SELECT * FROM ")
                .append(DBScheme.Message.TABLE_NAME)
                .append(whereCond)
                .append(";");

        Cursor cursor = null;
        cursor = mSqLiteDatabase.rawQuery(sb.toString(), whereArgs);
        if (cursor != null) {

            // Starts empty, and a ten-character prefix never equals it, so the first row is always
            // marked as the start of a new day.
            String checkDate = "";

            while (cursor.moveToNext()) {

                ChatMsgVo resultVo = new ChatMsgVo();

                String file_name = cursor.getString(cursor.getColumnIndex(DBScheme.Message.FILE_NAME));
                String from_user_id = cursor.getString(cursor.getColumnIndex(DBScheme.Message.FROM_USER_ID));
                String memo = cursor.getString(cursor.getColumnIndex(DBScheme.Message.MEMO));
                String readYn = cursor.getString(cursor.getColumnIndex(DBScheme.Message.READ_YN));
                String reg_date = cursor.getString(cursor.getColumnIndex(DBScheme.Message.REG_DATE));
                String to_user_id = cursor.getString(cursor.getColumnIndex(DBScheme.Message.TO_USER_ID));

                // Only the first ten characters of reg_date are compared, so reg_date must be at
                // least ten characters long or substring throws.
                String searchDate = reg_date.substring(0, 10);

                // top_day is Y when this row's prefix differs from the previous row's; for
                // prefixes A, A, B the three rows get Y, N, Y.
                if(checkDate.equals(searchDate)) {
                    resultVo.setTop_day("N");
                } else {
                    resultVo.setTop_day("Y");
                }

                // Type 1 marks a message sent by this user and type 0 one received from someone
                // else; from_user_id must not be null or equals throws NullPointerException.
                if (from_user_id.equals(superApp.myUserId)) {
                    resultVo.setType((byte) 1);
                } else {
                    resultVo.setType((byte) 0);
                }
                // The message_key and _id columns are not copied onto the result objects.
                resultVo.setFile_name(file_name);
                resultVo.setFrom_user_id(from_user_id);
                resultVo.setMemo(memo);
                resultVo.setReg_date(reg_date);
                resultVo.setTo_user_id(to_user_id);
                resultVo.setRead_yn(readYn);

                resultList.add(resultVo);

                // Updated after the comparison so that the next row is compared with this one.
                checkDate = searchDate;
            }
        }
        cursor.close();
        return resultList;
    }

    /**
     * 읽지 않은 모든 메시지 카운트
     *
     * @return
     */
    public String getMessageAllCnt()
    {

        // COUNT(*) always yields exactly one row, so the result is that number as a string, for
        // example "3" when three rows have read_yn 'N'.
        String result = "0";

        StringBuilder sb = new StringBuilder()
                .append("SELECT COUNT(*) AS cnt FROM ")
                .append("chat_msg")
                .append(" WHERE ")
                .append(DBScheme.Message.READ_YN)
                .append(" = 'N'")
                .append(";");

        mSqLiteDatabase = getSQLiteDatabase();
        Cursor cursor = mSqLiteDatabase.rawQuery(sb.toString(), null);

        if (cursor != null) {

            cursor.moveToFirst(); //커서의 처음 위치로 이동

            result = cursor.getInt(0)+"";

            cursor.close();
        }

        return result;
    }

    /**
     * 읽지 않은 해당 메시지 키의 메시지 카운트
     *
     * @param msgKey
     * @return
     */
    public String getMessageCnt(String msgKey) {

        String result = "0";

        // NULL 키는 어떤 행과도 일치하지 않음
        if (msgKey == null) {
            return result;
        }

        // Counts only rows that match both the conversation key and the unread flag, so a
        // conversation whose messages are all read yields "0".
        StringBuilder sb = new StringBuilder()
                .append("SELECT COUNT(*) AS cnt FROM ")
                .append("chat_msg")
                .append(" WHERE ")
                .append(DBScheme.Message.MESSAGE_KEY)
                .append(" = ?")
                .append(" AND ")
                .append(DBScheme.Message.READ_YN)
                .append(" = 'N'")
                .append(";");

        mSqLiteDatabase = getSQLiteDatabase();
        Cursor cursor = mSqLiteDatabase.rawQuery(sb.toString(), new String[]{msgKey});

        if (cursor != null) {

            cursor.moveToFirst(); //커서의 처음 위치로 이동

            result = cursor.getInt(0)+"";

            cursor.close();
        }

        return result;
    }


    /**
     * read_yn 값을 'Y'로 변경
     *
     * @param msgKey
     */
    public void updateMsg(String msgKey) {

        // Marks every message with the given key as read in one statement; a key with no rows
        // changes nothing.
        StringBuilder sb = new StringBuilder()
                .append("UPDATE ")
                .append(DBScheme.Message.TABLE_NAME)
                .append(" SET ")
                .append(DBScheme.Message.READ_YN)
                .append(" = 'Y' WHERE ")
                .append(DBScheme.Message.MESSAGE_KEY)
                .append(" = ?");

        mSqLiteDatabase = getSQLiteDatabase();
        mSqLiteDatabase.execSQL(sb.toString(), new Object[]{msgKey});
    }


    /**
     * 해당 메시지 키의 모든 메시지 삭제
     *
     * @param msgKey
     */
    public void deleteMsg(String msgKey) {

        // Removes the whole conversation, read or unread, and leaves rows with other keys
        // untouched.
        StringBuilder sb = new StringBuilder()
                .append("DELETE FROM ")
                .append(DBScheme.Message.TABLE_NAME)
                .append(" WHERE ")
                .append(DBScheme.Message.MESSAGE_KEY)
                .append(" = ?");

        mSqLiteDatabase = getSQLiteDatabase();
        mSqLiteDatabase.execSQL(sb.toString(), new Object[]{msgKey});
    }

    /**
     * 해당 유저와의 모든 메시지 삭제
     *
     * @param user_id1
     * @param user_id2
     */
    public void deleteMsgUser1(String user_id1, String user_id2) {

        // Matches only messages sent by user_id1 to user_id2; deleteMsgUser2 binds the same two
        // ids in reverse, so both must run to clear the exchange in both directions.
        StringBuilder sb = new StringBuilder()
                .append("DELETE FROM ")
                .append(DBScheme.Message.TABLE_NAME)
                .append(" WHERE ")
                .append(DBScheme.Message.FROM_USER_ID)
                .append(" = ?")
                .append(" AND ")
                .append(DBScheme.Message.TO_USER_ID)
                .append(" = ?");

        mSqLiteDatabase = getSQLiteDatabase();
        mSqLiteDatabase.execSQL(sb.toString(), new Object[]{user_id1, user_id2});
    }

    public void deleteMsgUser2(String user_id1, String user_id2) {

        StringBuilder sb = new StringBuilder()
                .append("DELETE FROM ")
                .append(DBScheme.Message.TABLE_NAME)
                .append(" WHERE ")
                .append(DBScheme.Message.FROM_USER_ID)
                .append(" = ?")
                .append(" AND ")
                .append(DBScheme.Message.TO_USER_ID)
                .append(" = ?");

        mSqLiteDatabase = getSQLiteDatabase();
        // Same statement as deleteMsgUser1 with the arguments swapped, so it deletes the messages
        // sent from user_id2 to user_id1.
        mSqLiteDatabase.execSQL(sb.toString(), new Object[]{user_id2, user_id1});
    }

    /**
     * 모든 메시지 삭제
     */
    public void deleteAllMsg() {

        // With no WHERE clause every row is deleted, but the table itself remains, so later
        // inserts still work.
        StringBuilder sb = new StringBuilder()
                .append("DELETE FROM ")
                .append("chat_msg");

        mSqLiteDatabase = getSQLiteDatabase();
        mSqLiteDatabase.execSQL(sb.toString());
    }

    /**
     * 읽지 않은 메시지를 모두 읽음 처리
     */
    public void updateAllMsg() {

        // With no WHERE clause every row is set to 'Y', including rows already read, so
        // getMessageAllCnt returns "0" afterwards.
        StringBuilder sb = new StringBuilder()
                .append("UPDATE ")
                .append(DBScheme.Message.TABLE_NAME)
                .append(" SET ")
                .append(DBScheme.Message.READ_YN)
                .append(" = 'Y' ");

        mSqLiteDatabase = getSQLiteDatabase();
        mSqLiteDatabase.execSQL(sb.toString());
    }


}
