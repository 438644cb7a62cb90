/*
 * Declares the playback control contract that a media player exposes to its callers. It covers
 * preparing and playing by list index, album id or URI, section looping, pause, stop and seek,
 * stepping between tracks, the playlist and current track, play mode, the notification, speed and
 * exit. Every method declares RemoteException, so each call can fail and callers must handle that.
 * Most controls report success as a boolean, while queries return ints or the current
 * ProgramDetail. getMusicList returns nothing and instead takes a list argument.
 */
package com.evbedor.category.media.voice;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.evbedor.category.entity.ProgramDetail;

import java.util.List;

/**
 * Callers get an instance of this through IOnServiceConnectComplete.onServiceConnectComplete.
 */
public interface BinderInterface
{
	//准备好下标为index的媒体到可以播放的状态。
	public boolean prepare (int index)throws RemoteException;
	//根据专辑Id准备音频
	public boolean prepareById (String albumId)throws RemoteException;
	//播放下标为index的媒体
	public boolean play(int index) throws RemoteException;
	//根据专辑ID播放音频
	public boolean playById(String albumId) throws RemoteException;
	//根据网络连接播放音频
	public boolean playByUri(String uri) throws RemoteException;
	//根据网络连接播放音频
	public boolean playByUriIndieAndroid(String uri)throws RemoteException;
	//分段播放：从startTime播放到endTime(毫秒),共times遍(0为不停循环);-2保留原值
	public boolean playBySection(int startTime,int endTime,int times )throws RemoteException;
	//暂停播放
	public boolean pause() throws RemoteException;
	//停止播放
	public boolean stop() throws RemoteException;
	//停止播放，释放播放器
	public boolean stopAndRelease() throws RemoteException;
	//重新开始播放
	public boolean rePlay() throws RemoteException;
	//播放位置跳转(按百分比0-100)
	public boolean seekTo(int percent) throws RemoteException;
	//播放位置跳转(根据传入的时间节点,计算在媒体位置并跳转播放)
	public boolean seekToByMsec(int miliSec) throws RemoteException;
	//下一曲
	public boolean next() throws RemoteException;
	//上一曲
	public boolean prev() throws RemoteException;
	//返回总时长
	public int duration() throws RemoteException;
	//返回当前播放的位置
	public int position() throws RemoteException;
	//获取播放状态
	public int getPlayState() throws RemoteException;
	//刷新播放列表
	public void refreshMusicList(List<ProgramDetail> list)throws RemoteException;
	//获取播放列表
	public void getMusicList(List<ProgramDetail> list)throws RemoteException;
	//根据Id设置当前播放ID
	public boolean setCurPlayIndexById(String pid)throws RemoteException;
	//获取当前音频的ID
	public String getCurMusicId()throws RemoteException;
	//设置播放模式
	public void setPlayMode(int playMode)throws RemoteException;
	//获取播放模式
	public int getPlayMode() throws RemoteException;
	//获取当前正在播放的音频
	public ProgramDetail getCurMusic()throws RemoteException;
	//发送音频播放状态（播放，暂停，继续播放）的广播
	public void sendPlayStateBrodcast()throws RemoteException;
	//更新通知
	public void updateNotification(Bitmap bitmap, String albumTitle,String name ,ProgramDetail programDetail) throws RemoteException;
	//取消通知
	public void cancelNotification() throws RemoteException;
	//退出
	public void exit() throws RemoteException;
	//设置播放速度
	public void setPlaybackSpeed(float speed) throws RemoteException;
}
