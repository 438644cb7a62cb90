/*
 * Stand-in for Umeng feedback's Reply: one message of the conversation. type is "user_reply" or "dev_reply",
 * status is "not_sent", "sending" or "sent", created_at is in milliseconds.
 */
package com.umeng.fb.model;

public class Reply {
    public String content;
    public String type;
    public long created_at;
    public String status;

    Reply(String content, String type, long created_at, String status) {
        this.content = content;
        this.type = type;
        this.created_at = created_at;
        this.status = status;
    }
}
