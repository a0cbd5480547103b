/*
 * Mutable bean for one chat message with no validation: each setter stores its value as given and
 * each getter returns it. The fields start as null, and type starts at 0, so a message whose type
 * is never set counts as coming from the other user.
 */
package com.pritelor.chinsotalk.vo;

/**
 * 1:1 대화 메세지 (DB 저장, 채팅 목록).
 * type: 0 상대방, 1 나. top_day: "Y" 그날의 첫 메세지. read_yn: Y/N.
 */
public class ChatMsgVo {

    private String message_key;
    private String file_name;
    private String from_user_id;
    private String memo;
    private String reg_date;
    private String to_user_id;
    /**
     * read_yn and top_day hold text rather than booleans, so checks must compare against the
     * strings "Y" and "N".
     */
    private String read_yn;
    private String top_day;
    /**
     * setType takes a byte, so an int such as 1 needs a cast at the call site.
     */
    private byte type;

    public String getMessage_key() {
        return message_key;
    }

    public void setMessage_key(String message_key) {
        this.message_key = message_key;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public String getRead_yn() {
        return read_yn;
    }

    public void setRead_yn(String read_yn) {
        this.read_yn = read_yn;
    }

    public String getTop_day() {
        return top_day;
    }

    public void setTop_day(String top_day) {
        this.top_day = top_day;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
