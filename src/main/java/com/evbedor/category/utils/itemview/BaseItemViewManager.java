/*
 * Drives the download button of a catalogue row. bind fills the row's views from a ProgramDetail,
 * then maps its app status to the button's text and background. For the waiting and downloading
 * states it resolves a download URL, registers itself with DownLoadManager as that URL's listener
 * and starts the download. The listener callbacks then update the same ProgramDetail, the download
 * database and the button. Each later bind first drops the listener for the URL the previous item
 * used.
 */
package com.evbedor.category.utils.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbedor.category.R;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.LogUtil;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class BaseItemViewManager implements DownLoadManager.MutiDownLoadListener {
    protected ProgramDetail  programDetail;
    protected Holder     holder;
    protected Context    context;
    /**
     * Remembered so the next bind can remove this manager's listener for the previous item's URL;
     * it is null until a download starts.
     */
    protected String downloadUrl;//下载地址

    protected View.OnClickListener clickListener;

    public BaseItemViewManager() {
    }

    public BaseItemViewManager(Context context, View itemView) {
        this(context, itemView, null);
    }

    public BaseItemViewManager(Context context, View itemView, View.OnClickListener clickListener) {
        this.context = context;
        holder = new Holder();
        holder.icon = (ImageView)itemView.findViewById(R.id.lw_game_icon);
        holder.name = (TextView)itemView.findViewById(R.id.lw_game_name);
        holder.count = (TextView)itemView.findViewById(R.id.lw_game_count);
        holder.size = (TextView)itemView.findViewById(R.id.lw_game_size);
        holder.description = (TextView)itemView.findViewById(R.id.lw_game_disc);
        holder.downloadButton = (Button)itemView.findViewById(R.id.downloadButton);
        // The shared click listener gets this manager back through the button's tag and can reach
        // the bound ProgramDetail through it.
        holder.downloadButton.setOnClickListener(clickListener);
        holder.downloadButton.setTag(this);
        this.clickListener = clickListener;
    }

    /**
     * 执行下载
     * @param mApkUrl
     */
    public void downloadApk(String mApkUrl){
        try {
            // The mApkUrl argument is not read; the URL comes from the bound item, falling back to
            // the value stored in the database under the item's id.
            downloadUrl = programDetail.mDownload;
            //如果下载原始连接是空，从数据库中查找
            if(TextUtils.isEmpty(downloadUrl)){
                downloadUrl = DownloadDbAdapter.getInstance(context).getDownloadUrl(programDetail.mId);
            }
            if(!TextUtils.isEmpty(downloadUrl)){
                // The resolved URL is written back into the item, so a later call finds it without
                // the database lookup.
                programDetail.mDownload = downloadUrl;
                Log.e("TAG","mApkUrl="+downloadUrl);
                // Registering before the download starts means the first progress callbacks
                // already reach this row.
                DownLoadManager.getInstance().putListener(downloadUrl, this);
                String mp3Path = DownLoadManager.getInstance().getSavePath();
                if(TextUtils.isEmpty(mp3Path)){
                    Toast.makeText(context, "无可用存储空间，请检查您的存储卡", Toast.LENGTH_LONG).show();
                }else{
                    // Every "mp3" in the save path is replaced; for example "/sdcard/data/mp3"
                    // becomes "/sdcard/data/app", and with package name "com.foo" the APK is saved
                    // as "/sdcard/data/app/com.foo.apk".
                    String path = mp3Path.replace("mp3", "app");
                    String apkFilePath = path+File.separator+programDetail.getPackageName()+".apk";
                    programDetail.setSavedFilePath(apkFilePath);
                    DownLoadManager.getInstance().downloadApk(programDetail);
                }
            }
        } catch (Exception e) {
            // Any failure while resolving the URL or starting the download is only printed, so the
            // button keeps whatever state bind gave it.
            e.printStackTrace();
        }
    }

    public void bind(Object itemBean) {
        programDetail = (ProgramDetail)itemBean;
        if (programDetail != null) {
            // A recycled row still holds the listener registration for the previous item; it is
            // removed before this item's state can register a new one.
            if (!TextUtils.isEmpty(downloadUrl)) {
                DownLoadManager.getInstance().removeListener(downloadUrl);
                downloadUrl = null;
            }
            
            holder.count.setText("下载次数："+programDetail.mHit);
            holder.name.setText(programDetail.mTitle);
            holder.size.setText("大小："+programDetail.mMp3size+"M");
            holder.description.setText(programDetail.description);
            ImageLoader.getInstance().displayImage(programDetail.mThumb, holder.icon);
            // For the waiting and downloading states this call also starts or resumes the
            // download.
            updateButtonState(programDetail.getAppStatus());
        }
    }
                                            
    public void updateButtonState(int status) {
        switch (status) {
            case ProgramDetail.WAITING:
                LogUtil.e("System.out", "WAITING");
                String waitText = context.getResources().getString(R.string.wait);
                holder.downloadButton.setText(waitText);
                downloadApk(programDetail.mId);
                holder.downloadButton.setBackgroundResource(R.drawable.slt_rect_stroke_download);
                break;
            case ProgramDetail.DOWNLOADING:
                LogUtil.e("System.out", "DOWNLOADING");
                float progress = programDetail.getDownloadProgress();
                // Percent is downloaded bytes times 100 over the total bytes, truncated; for
                // example 2500000 of "10000000" shows "25%".
                String text = String.valueOf((int)(progress * 100 / Float.valueOf(programDetail.getTotalBytes()))) + "%";
                holder.downloadButton.setText(text);
                holder.downloadButton.setBackgroundResource(R.drawable.slt_rect_stroke_download);
                // Rebinding a row that is already downloading calls downloadApk again, which puts
                // this manager back as the URL's listener.
                downloadApk(programDetail.mId);
                break;
            case ProgramDetail.DOWNLOAD:
                String initText = context.getResources().getString(R.string.download);
                holder.downloadButton.setText(initText);
                holder.downloadButton.setBackgroundResource(R.drawable.slt_rect_stroke_download);
                break;
            case ProgramDetail.REDOWNLOAD:
                String restartText = context.getResources().getString(R.string.restart);
                holder.downloadButton.setBackgroundResource(R.drawable.slt_rect_stroke_download);
                holder.downloadButton.setText(restartText);
                break;
            case ProgramDetail.SUCCESS:
                String successText = context.getResources().getString(R.string.success);
                holder.downloadButton.setText(successText);
                holder.downloadButton.setBackgroundResource(R.drawable.slt_rect_stroke_download);
                break;
            case ProgramDetail.OPENAPP:
                String openText = context.getResources().getString(R.string.openapp);
                holder.downloadButton.setText(openText);
                holder.downloadButton.setBackgroundResource(R.drawable.slt_rect_stroke_open);
                break;
            case ProgramDetail.DOWNLOAD_FAILED:
                holder.downloadButton.setText("下载");
                // The shared listener is set again so a tap can restart the download.
                holder.downloadButton.setOnClickListener(clickListener);
                holder.downloadButton.setBackgroundResource(R.drawable.slt_rect_stroke_download);
            default:
                break;
        }
    }

    /**
     * Holds the views looked up once in the constructor, so bind does not search the row again.
     */
    public class Holder {
        ImageView icon;

        TextView name;
        TextView count;
        TextView size;

        Button downloadButton;
        TextView description;

    }

    public ProgramDetail getProgramDetail() {
        return programDetail;
    }

    public void setProgramDetail(ProgramDetail programDetail) {
        this.programDetail = programDetail;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String mApkUrl) {
        this.downloadUrl = mApkUrl;
    }

    @Override
    public void onTotalBytes(long total, int index) {
        // The total is stored as a string; it is saved to the model and the database only when the
        // size reported by the download differs from it.
        if (Long.valueOf(programDetail.getTotalBytes()) != total) {
            String totalStr = String.valueOf(total);
            programDetail.setTotalBytes(totalStr);
            DownloadDbAdapter.getInstance(context).updateTotalBytes(programDetail.mId, totalStr);
        }
    }

    @Override
    public void onProgress(float progress, int index) {
        programDetail.setDownloadProgress(progress);
        // Uses the same truncated percent as updateButtonState, so the text stays consistent
        // whether it is set by a rebind or by a callback.
        String text = String.valueOf((int)(programDetail.getDownloadProgress() * 100 / Float.valueOf(programDetail.getTotalBytes()))) + "%";
        holder.downloadButton.setText(text);
    }

    @Override
    public void onSuccess(String downloadurl, String savedfilepath, int index) {
        // Progress is set equal to the total, so the item reads as fully downloaded before the
        // button shows the success text.
        programDetail.setDownloadProgress(Float.valueOf(programDetail.getTotalBytes()));
        String successText = context.getResources().getString(R.string.success);
        holder.downloadButton.setText(successText);
        if (Float.valueOf(programDetail.getTotalBytes()) != programDetail.getDownloadProgress()) {
            programDetail.setTotalBytes(String.valueOf(programDetail.getDownloadProgress()));
            DownloadDbAdapter.getInstance(context)
                    .updateTotalBytes(programDetail.mId, String.valueOf(programDetail.getDownloadProgress()));
        }
    }

    @Override
    public void onFailed(String downloadurl, Exception e, int index) {
        LogUtil.e(downloadurl + "  " + e.toString());
        // A failure is persisted as REDOWNLOAD, so the button shows the restart text now and again
        // after any later bind from stored data.
        programDetail.setAppStatus(ProgramDetail.REDOWNLOAD);
        DownloadDbAdapter.getInstance(context).updateAppStatus(programDetail.mId, programDetail.getAppStatus());
        updateButtonState(programDetail.getAppStatus());
    }
}
