/*
 * Turns media-button broadcasts into player commands. onReceive takes the KeyEvent from an
 * ACTION_MEDIA_BUTTON intent and acts only when the key is released. It then posts the key code
 * and how long the key was held to KeyHandler, and aborts the broadcast. KeyHandler runs on the
 * looper of the thread that built the receiver. It fetches the application's ServiceManager
 * afresh, then toggles pause and resume or steps to another track, and does nothing if that
 * manager is null.
 */
package com.evbedor.category.media.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.evbedor.category.KekeApplication;

public class MBReceiver extends BroadcastReceiver {
	/**
	 * Read when the receiver is built, which may be before the application creates it; the
	 * handler reads it again for each key.
	 */
	private ServiceManager serviceManager = KekeApplication.getInstance().serviceManager;
	private KeyHandler handler = new KeyHandler();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null)
				return;
			if (event.getAction() == KeyEvent.ACTION_UP) {
				int keycode = event.getKeyCode();
				// Hold length in milliseconds, the uptime at release minus the uptime at press.
				// For example, a press at 5000 and a release at 7500 gives 2500, which KeyHandler
				// treats as a long press.
				long time = event.getEventTime() - event.getDownTime();
				Message msg = Message.obtain();
				msg.what = 100;
				Bundle bundle = new Bundle();
				bundle.putInt("key_code", keycode);
				bundle.putLong("event_time", time);
				msg.setData(bundle);
				handler.sendMessage(msg);
				// Keeps lower-priority receivers of an ordered broadcast from handling the same
				// key; key-down events are not aborted.
				abortBroadcast();
			}
		}
	}

	private class KeyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			serviceManager = KekeApplication.getInstance().serviceManager;
			if (serviceManager == null)
				return;
			switch (msg.what) {
			case 100:
				Bundle bundle = msg.getData();
				int keycode = bundle.getInt("key_code");
				long time = bundle.getLong("event_time");
				// Only holds strictly over 2000 ms count, and a long press suppresses prev and
				// next but not the play and pause keys.
				boolean longpress = time > 2000;
				switch (keycode) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
					// 播放中(2)则暂停，已暂停(3)则继续播放
					if(serviceManager.getPlayState()==2)
						serviceManager.pause();
					else if(serviceManager.getPlayState()==3)
						serviceManager.rePlay();
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					if(serviceManager.getPlayState()==2)
						serviceManager.pause();
					else if(serviceManager.getPlayState()==3)
						serviceManager.rePlay();
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					if (!longpress) {
						serviceManager.prev();
					}
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					if (!longpress) {
						serviceManager.next();
					}
					break;
				default:
					break;
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
}
