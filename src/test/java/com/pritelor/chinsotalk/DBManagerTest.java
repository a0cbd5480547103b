/*
 * Checks the local chat store through DBManager, with the current user set to "me" before each
 * test. msg writes one message with a room key, sender, receiver, timestamp and read flag, and its
 * memo records sender and receiver. Unread counts include messages flagged N, while a null flag is
 * not counted. Read updates, per-room and per-user deletes and the full clear are then checked
 * through getMessageCnt, getMessageAllCnt and each room's rows.
 */
package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;

import com.pritelor.chinsotalk.db.DBManager;
import com.pritelor.chinsotalk.vo.ChatMsgVo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The local chat DB's rules: unread counts per room and overall, read updates, deletes by room and by user. */
public class DBManagerTest extends AppTest {
    private DBManager db;

    @Before
    public void me() {
        // Row type and the counts are judged against this id, so it must be set before any message
        // is read back.
        app.myUserId = "me";
        db = app.mDbManager;
    }

    private void msg(String room, String from, String to, String date, String read) {
        ChatMsgVo v = new ChatMsgVo();
        v.setMessage_key(room);
        v.setFrom_user_id(from);
        v.setTo_user_id(to);
        v.setMemo(from + ">" + to);
        v.setReg_date(date);
        v.setRead_yn(read);
        db.setMessage(v);
    }

    @Test
    public void unreadCountsAndReadUpdates() {
        msg("1", "b", "me", "2024-05-01 10:00:00", "N");
        msg("1", "b", "me", "2024-05-01 10:01:00", "N");
        msg("1", "me", "b", "2024-05-02 09:00:00", "Y");
        msg("2", "c", "me", "2024-05-01 11:00:00", "N");
        msg("2", "me", "c", "2024-05-01 11:01:00", null);   // MessageSendActivity stores its first message with no read_yn
        // Room 1 counts its two N messages, and room 2 counts one because a null flag is not
        // unread. An unknown room and a null key give 0, and the total is 3.
        assertEquals("2", db.getMessageCnt("1"));
        assertEquals("1", db.getMessageCnt("2"));
        assertEquals("0", db.getMessageCnt("3"));
        assertEquals("0", db.getMessageCnt(null));
        assertEquals("3", db.getMessageAllCnt());

        // Marking room 1 read drops its count to 0 and the total from 3 to 1, room 2's message.
        // updateAllMsg then clears that one.
        db.updateMsg("1");
        assertEquals("0", db.getMessageCnt("1"));
        assertEquals("1", db.getMessageAllCnt());
        db.updateAllMsg();
        assertEquals("0", db.getMessageAllCnt());

        // Type is 0 for a message from someone else and 1 for one sent by me. top_day is Y only on
        // the first message of each calendar day, so the third row, the only one on the next day,
        // is Y again.
        List<ChatMsgVo> l = room("1");
        assertEquals(3, l.size());
        assertEquals(0, l.get(0).getType());           // theirs
        assertEquals(1, l.get(2).getType());           // mine
        assertEquals("Y", l.get(0).getTop_day());      // first of 2024-05-01
        assertEquals("N", l.get(1).getTop_day());
        assertEquals("Y", l.get(2).getTop_day());      // first of 2024-05-02
    }

    @Test
    public void deletesByRoomAndByUser() {
        // Room 5 holds messages both ways with b, and room 6 holds a message between two other
        // users.
        msg("1", "b", "me", "2024-05-01 10:00:00", "N");
        msg("1", "me", "b", "2024-05-01 10:01:00", "Y");
        msg("2", "c", "me", "2024-05-01 11:00:00", "N");
        msg("5", "b", "me", "2024-05-01 12:00:00", "N");   // an older room with b
        msg("5", "me", "b", "2024-05-01 12:01:00", "Y");
        msg("6", "b", "c", "2024-05-01 12:02:00", "N");    // not mine at all

        db.deleteMsg("1");
        assertEquals(0, room("1").size());
        assertEquals(2, room("5").size());

        // deleteMsgUser1 removes only b-to-me messages and deleteMsgUser2 only me-to-b. Rooms 2
        // and 6 are untouched, and their two N messages make the total of 2, room 6's included.
        db.deleteMsgUser1("b", "me");                       // b -> me
        assertEquals(1, room("5").size());
        assertEquals("me", room("5").get(0).getFrom_user_id());
        db.deleteMsgUser2("b", "me");                       // me -> b
        assertEquals(0, room("5").size());
        assertEquals(1, room("2").size());
        assertEquals(1, room("6").size());
        assertEquals("2", db.getMessageAllCnt());

        // deleteAllMsg clears every room, including room 6 between other users.
        db.deleteAllMsg();
        assertEquals("0", db.getMessageAllCnt());
        assertEquals(0, room("6").size());
    }
}
