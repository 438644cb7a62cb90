/*
 * Stand-in for Umeng feedback's FeedbackAgent. The feedback service is an outside service; the stand-in keeps
 * the one default conversation on the device (see model.Conversation), so it survives a restart.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }
}
