/*
 * Stand-in for Umeng feedback's SyncListener: told on the main thread, after Conversation.sync, which of the
 * user's replies were sent and which developer replies are new.
 */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    void onReceiveDevReply(List<Reply> replies);

    void onSendUserReply(List<Reply> replies);
}
