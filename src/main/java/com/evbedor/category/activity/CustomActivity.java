/*
 * Runs a feedback chat screen on top of the feedback library's default Conversation. ReplyAdapter
 * reads the conversation's reply list on every call, so that list is the only data source, and a
 * redraw is just notifyDataSetChanged, called directly or through the handler. Sending adds a user
 * reply locally, redraws, then syncs; opening the screen and pull-to-refresh also sync. A received
 * developer reply stops the refresh spinner and posts a redraw. onCreate must create both
 * conversation and adapter before refreshReplies, which uses both.
 */
package com.evbedor.category.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomActivity extends BaseActivity {

    private Context context;

    /**
     * The count must cover every value getItemViewType returns, here 0 and 1, or the ListView
     * cannot recycle rows by type.
     */
    private final int viewTypeCount = 2;
    private final int typeUser = 0;
    private final int typeDev = 1;
    private final String TAG = CustomActivity.class.getName();

    private ListView replyList;

    EditText contentInput;

    SwipeRefreshLayout refreshLayout;

    Conversation conversation;

    ReplyAdapter adapter;

    /**
     * Built during activity construction, so it runs on that thread's looper; sync callbacks post
     * a message here to redraw the list on it. Returning false also lets the Handler's own no-op
     * handleMessage run.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        context = this;
        TextView titleView = (TextView) findViewById(R.id.title_content);
        titleView.setText("意见反馈");
        findViewById(R.id.title_goback).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
        // Assigned after initViews; the send listener only reads it when clicked.
        conversation = new FeedbackAgent(this).getDefaultConversation();
        adapter = new ReplyAdapter();
        replyList.setAdapter(adapter);
        // Needs conversation and adapter already set, since it uses both.
        refreshReplies();
    }


    private void initViews() {
        replyList = (ListView) this.findViewById(R.id.fb_reply_list);
        Button sendBtn = (Button) findViewById(R.id.fb_send_btn);
        contentInput = (EditText) findViewById(R.id.fb_send_content);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentInput.getText().toString();
                // The box is cleared before the check, and only a zero-length string is skipped,
                // so whitespace-only text is still sent.
                contentInput.getEditableText().clear();
                if (!TextUtils.isEmpty(content)) {
                    conversation.addUserReply(content);//发送消息的方法
                    // Redraws at once so the new reply shows before the sync finishes.
                    handler.sendMessage(new Message());
                    refreshReplies();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshReplies();
            }
        });

    }

    final void refreshReplies() {
        // The send callback is left empty; only a received developer reply stops the spinner and
        // triggers a redraw.
        conversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) {

            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                refreshLayout.setRefreshing(false);
                handler.sendMessage(new Message());
            }
        });
        // Redraws the current local list immediately, without waiting for the sync result.
        adapter.notifyDataSetChanged();
    }

    class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversation.getReplyList().size();
        }


        @Override
        public Object getItem(int position) {
            return conversation.getReplyList().get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Any type other than "dev_reply", including null, counts as a user reply; calling
            // equals on the literal keeps null safe.
            String type = ((Reply) conversation.getReplyList().get(position)).type;

            if (!"dev_reply".equals(type)) {
                return typeUser;
            } else {
                return typeDev;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            Reply reply = (Reply) conversation.getReplyList().get(position);

            ViewHolder holder = null;
            // getItemViewType splits rows by the same "dev_reply" test, so a recycled view already
            // has the matching layout and only its holder is reused.
            if (view == null) {

                if ("dev_reply".equals(reply.type)) {// 开发者回复
                    view = LayoutInflater.from(context).inflate(R.layout.custom_fb_dev_reply, viewGroup, false);
                } else {// 用户回复
                    view = LayoutInflater.from(context).inflate(R.layout.custom_fb_user_reply, viewGroup, false);
                }

                holder = new ViewHolder();
                holder.contentView = (TextView) view.findViewById(R.id.fb_reply_content);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.fb_reply_progressBar);
                holder.failedIcon = (ImageView) view.findViewById(R.id.fb_reply_state_failed);
                holder.dateView = (TextView) view.findViewById(R.id.fb_reply_date);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.contentView.setText(reply.content);

            // The failed icon and progress bar are toggled only for user replies; a "not_sent"
            // reply shows the icon and a "sending" one shows the bar.
            if (!"dev_reply".equals(reply.type)) {
                if ("not_sent".equals(reply.status)) {
                    holder.failedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.failedIcon.setVisibility(View.GONE);
                }

                if ("sending".equals(reply.status)) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }


            // A timestamp is set only when the next reply is more than 100 s later: created_at
            // 1,000,000 with the next at 1,150,000 differs by 150,000 ms, so this row shows
            // "yyyy-MM-dd HH:mm:ss". The last reply has no next reply and gets no timestamp here.
            if (position + 1 < conversation.getReplyList().size()) {
                Reply next = (Reply) conversation.getReplyList().get(position + 1);
                if (next.created_at - reply.created_at > 100 * 1000) {  // 100s
                    Date date = new Date(reply.created_at);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    holder.dateView.setText(format.format(date));
                    holder.dateView.setVisibility(View.VISIBLE);
                }
            }


            return view;
        }

        /**
         * Caches the row's child views through setTag so findViewById runs only when a row is
         * inflated.
         */
        class ViewHolder {
            TextView contentView;
            ProgressBar progressBar;
            ImageView failedIcon;
            TextView dateView;
        }
    }
}
