/*
 * Row for an APK in the downloading list, and at the same time the DownLoadManager listener for
 * that APK's URL. bind fills the row and selects a state through setAppStatus. For waiting and
 * downloading items, setAppStatus registers this view and starts the download. The callbacks then
 * redraw the progress, persist totals and status through DownloadDbAdapter, and switch the row to
 * its finished or failed look. Callers that show a section header or bottom divider must call
 * updateDownloadCount or showDivider after bind, because bind hides both.
 */
package com.evbedor.category.utils.itemview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbedor.category.R;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.evbedor.category.widget.RoundProgressBar;
import com.lidroid.xutils.util.LogUtils;

import java.math.BigDecimal;

/**
 * 下载中APK列表项
 */
public class DownloadingApkItemView extends BaseItemView implements DownLoadManager.MutiDownLoadListener {

    public static final String COLOR_RED_HEX = "\"#44ff0000\"";
    private ProgramDetail itemBean;

    private View rootView;

    private Holder holder;

    /**
     * Set only when startDownload registers this view, so bind knows which listener to remove when
     * the row is reused.
     */
    private String apkUrl;//下载地址

    public DownloadingApkItemView(Context context) {
        super(context);
    }

    public DownloadingApkItemView(Context context, Handler reloadhandler) {
        super(context);
    }

    public DownloadingApkItemView(Context context, Handler handler,
                                  OnClickListener  clickListener) {
        super(context, clickListener);
    }

    @Override
    protected void initViews() {
        rootView = inflater.inflate(R.layout.downapk_layout_itemview, null);
        addView(rootView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder = new Holder();
        // 游戏名
        holder.titleText = (TextView)rootView.findViewById(R.id.app_title);
        // 比例
        holder.rateText = (TextView)rootView.findViewById(R.id.rate_txt);
        holder.speedText = (TextView)rootView.findViewById(R.id.speed_txt);
        holder.downloadText = (TextView)rootView.findViewById(R.id.downLoadtxt);
        holder.topLine = (ImageView)rootView.findViewById(R.id.line_top_img);

        // 进度条
        holder.progressBar = (ProgressBar)rootView.findViewById(R.id.progress_id);
        // 图片指示器
        holder.installProgress = (RoundProgressBar)rootView.findViewById(R.id.install_progress);
        holder.downLayout = (RelativeLayout)rootView.findViewById(R.id.down_layout);
        holder.headLayout = (RelativeLayout)rootView.findViewById(R.id.item_head);

        holder.installCountText = (TextView)rootView.findViewById(R.id.installcounttxt);

        holder.checkBox = (CheckBox)rootView.findViewById(R.id.checkBox);
    }

    @Override
    public void bind(final Object itemBean, boolean isEditMode) {
        this.itemBean = (ProgramDetail)itemBean;
        if (this.itemBean != null) {
            // The listener registered for the previous item is removed first, so a recycled row
            // stops receiving that item's progress; apkUrl is cleared with it, so a later rebind
            // does not remove the listener another row has since put for that URL.
            if(!TextUtils.isEmpty(apkUrl)){
                DownLoadManager.getInstance().removeListener(apkUrl);
                apkUrl = null;
            }

            // 游戏名
            setTextIfNotNull(this.itemBean.mTitle, holder.titleText);
            if (isEditMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The previous item's listener is dropped first, so setting this item's state does
                // not write it into the previous item.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(this.itemBean.isCheck);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // The listener is attached even outside edit mode; it writes into the item passed to
            // this bind call, not into a field, so a later bind replaces it together with its
            // target item.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ProgramDetail bean = (ProgramDetail)itemBean;
                    bean.isCheck = isChecked;
                }
            });
            // Header, top line and bottom line are hidden on every bind; the divider is shown by
            // default until showDivider swaps them.
            holder.headLayout.setVisibility(View.GONE);
            holder.topLine.setVisibility(View.GONE);
            findViewById(R.id.div1).setVisibility(View.VISIBLE);
            findViewById(R.id.line_bottom_img).setVisibility(View.GONE);

            // app状态
            setAppStatus(this.itemBean.getAppStatus());
        }
    }

    private void updateProgressUi() {
        try {
            // BigDecimal gives the float without scientific notation, and cutting at the point
            // keeps whole bytes; for example 1536.5 becomes "1536" before it is formatted as a
            // readable size.
            String progressStr = new BigDecimal(itemBean.getDownloadProgress()).toPlainString();
            int index = progressStr.indexOf(".");
            if (index >= 0) {
                progressStr = progressStr.substring(0, index);
            }

            String downloadStr = Formatter.formatFileSize(context,
                    Long.valueOf(progressStr));
            String totalStr = Formatter.formatFileSize(context,
                    Long.valueOf(itemBean.getTotalBytes()));
            holder.speedText.setText(downloadStr + "/" + totalStr);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Percent is progress over total times 100, truncated; for example 512 of "2048" bytes
        // gives 25.
        int rate = (int)(itemBean.getDownloadProgress() / Float
                .valueOf(itemBean.getTotalBytes()) * 100);
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(rate);

        StringBuffer sb = new StringBuffer();
        // The label reads the bar's own value, which setProgress keeps within 0 to max, so the
        // text never shows more than 100%.
        sb.append(holder.progressBar.getProgress()).append("%");
        holder.rateText.setText(sb.toString());

        holder.installProgress.setProgress(rate);
    }

    /**
     * 执行下载
     *
     * @param mApkUrl
     */
    private void startDownload(String mApkUrl) {
        try {
            // Unlike the catalogue row, there is no database fallback; an empty URL means no
            // listener is registered and nothing starts.
            apkUrl = itemBean.mDownload;
            if (!TextUtils.isEmpty(apkUrl)) {
                itemBean.mDownload = apkUrl;
                // This view becomes the only listener for the URL, so progress from
                // DownLoadManager now updates this row.
                DownLoadManager.getInstance().putListener(apkUrl,
                        this);
                DownLoadManager.getInstance().downloadApk(itemBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAppStatus(int status) {
        // Visibility and text size are reset on every call because the failed state hides the bar
        // and shrinks the text, and recycled rows would otherwise keep that look.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.rateText.setTextSize(15);

        switch (status) {
            case ProgramDetail.DOWNLOADING:
            case ProgramDetail.WAITING:
                updateProgressUi();

                setTextIfNotNull(context.getResources().getString(R.string.wait),
                        holder.downloadText);

                // This replaces the size text just written by updateProgressUi until the first
                // onProgress redraws it.
                holder.speedText.setText("下载中");

                // The ring is set to 0 here, overriding the rate that updateProgressUi just set,
                // until progress arrives.
                holder.installProgress.setProgress(0);
                holder.installProgress.setVisibility(View.VISIBLE);
                holder.installProgress.setBackgroundResource(R.drawable.btn_app_purse_selector);
                holder.installProgress.setCricleProgressColor(context.getResources().getColor(R.color.roundprogress_color2));

                // The shared click listener finds this view, and through it the item and URL, by
                // the tag.
                holder.downLayout.setTag(this);
                holder.downLayout.setOnClickListener(clickListener);

                // The mId argument is not read by startDownload; it uses the item's mDownload URL.
                startDownload(itemBean.mId);

                break;
            case ProgramDetail.REDOWNLOAD:
                updateProgressUi();

                // Paused rows show their stored progress but do not start a download or register a
                // listener.
                holder.speedText.setText("已暂停");

                setTextIfNotNull(context.getResources().getString(R.string.restart),
                        holder.downloadText);
                holder.installProgress.setVisibility(View.VISIBLE);
                holder.installProgress.setBackgroundResource(R.drawable.btn_app_stop_selector);
                holder.installProgress.setCricleProgressColor(context.getResources().getColor(R.color.roundprogress_color1));
                holder.downLayout.setTag(this);
                holder.downLayout.setOnClickListener(clickListener);

                break;
            case ProgramDetail.DOWNLOAD_FAILED:
                // 如果是出错状态
                holder.speedText.setText("");
                // The error text takes the rate label's place, with the bar hidden and smaller
                // text.
                holder.rateText.setText(Html.fromHtml("<font color=#FF0000>网络异常</font>"));
                holder.rateText.setTextSize(11);
                holder.progressBar.setVisibility(View.GONE);
                holder.installProgress.setBackgroundResource(R.drawable.btn_app_stop_selector);
                holder.progressBar.setVisibility(View.GONE);
                // 设置状态为暂停
                itemBean.setAppStatus(ProgramDetail.REDOWNLOAD);
                holder.downLayout.setTag(this);
                holder.downLayout.setOnClickListener(clickListener);
            default:
                break;
        }
    }

    @Override
    public void onTotalBytes(long total, int type) {
        // The total is saved to the model and the database only when the size reported by the
        // download differs from the stored one.
        if (Long.valueOf(itemBean.getTotalBytes()) != total) {
            String totalStr = String.valueOf(total);
            itemBean.setTotalBytes(totalStr);
            DownloadDbAdapter.getInstance(context).updateTotalBytes(itemBean.mId, String.valueOf(total));
        }
    }

    @Override
    public void onProgress(float progress, int type) {
        itemBean.setDownloadProgress(progress);
        updateProgressUi();
        // After the first progress report the action label switches from the wait text to the
        // purse string.
        setTextIfNotNull(context.getResources().getString(R.string.purse), holder.downloadText);
    }

    @Override
    public void onSuccess(String downloadurl, String savedfilepath, int type) {
        setTextIfNotNull(context.getResources().getString(R.string.success), holder.downloadText);
        holder.installProgress.setVisibility(View.VISIBLE);
        holder.installProgress.setProgress(0);
        holder.installProgress.setBackgroundResource(R.drawable.btn_app_install_selector);
        // Taps on the action area are replaced by a listener that does nothing, so a finished
        // download cannot be paused or restarted from this row.
        holder.downLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // When the final progress differs from the stored total, the progress value is stored as
        // the new total in both the model and the database.
        if (Float.valueOf(itemBean.getTotalBytes()) != itemBean.getDownloadProgress()) {
            itemBean.setTotalBytes(String.valueOf(itemBean.getDownloadProgress()));
            DownloadDbAdapter.getInstance(context)
                    .updateTotalBytes(itemBean.mId, String.valueOf(itemBean.getDownloadProgress()));
        }
    }

    @Override
    public void onFailed(String downloadurl, Exception e, int type) {
        // The database keeps DOWNLOAD_FAILED, while the setAppStatus call below leaves the
        // in-memory item as REDOWNLOAD.
        itemBean.setAppStatus(ProgramDetail.DOWNLOAD_FAILED);
        DownloadDbAdapter.getInstance(context).updateAppStatus(itemBean.mId, itemBean.getAppStatus());
        setAppStatus(ProgramDetail.DOWNLOAD_FAILED);
        holder.rateText.setTextSize(11);
        // The generic network error text set by setAppStatus is replaced with the exception's
        // message in red.
        holder.rateText.setText(Html.fromHtml("<font color=#FF0000>"
                + e.getMessage() + "</font>"));
    }

    public void showDivider() {
        // Swaps the default divider for the bottom line; it must run after bind, which restores
        // the default.
        findViewById(R.id.div1).setVisibility(View.GONE);
        findViewById(R.id.line_bottom_img).setVisibility(View.VISIBLE);
    }

    public void updateDownloadCount(int mDownloadCount) {
        // Shows the section header with the count; for example 3 gives "下载中 (3)". Call it after
        // bind, which hides the header.
        holder.headLayout.setVisibility(View.VISIBLE);
        StringBuffer sb = new StringBuffer();
        sb.append("下载中 (").append(mDownloadCount).append(")");

        setTextIfNotNull(sb.toString(), holder.installCountText);
        holder.topLine.setVisibility(View.VISIBLE);
        LogUtils.e("mDownload count:" + mDownloadCount);
    }

    public ProgramDetail getItemBean() {
        return itemBean;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    /**
     * Returns false when there is no connectivity service or no active network; otherwise it
     * reports whether the active network is available.
     */
    public boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager)c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else if (cm.getActiveNetworkInfo() == null) {
            return false;
        } else return cm.getActiveNetworkInfo().isAvailable();
    }

    /**
     * View references looked up once in initViews and reused on every bind and callback.
     */
    private class Holder {
        TextView titleText;
        TextView downloadText;
        TextView rateText;
        TextView speedText;
        public TextView installCountText;

        CheckBox checkBox;

        ImageView topLine;

        RoundProgressBar installProgress;
        RelativeLayout downLayout;
        ProgressBar progressBar;
        public RelativeLayout headLayout;
    }
}
