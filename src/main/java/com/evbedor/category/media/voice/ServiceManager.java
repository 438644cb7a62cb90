/*
 * Gives screens a single object for controlling playback. connectService binds PlayerService,
 * creating it if needed, and when the connection arrives it stores the binder and calls the
 * supplied callback. Every call checks the binder first. When the binder is absent or throws
 * RemoteException, the call returns a fixed value: -1 for play state, null music, an empty id or
 * list, play mode 1, 0 for duration and position, and false for actions. Setters skip the call.
 * disConnectService unbinds only after the binder has arrived.
 */
package com.evbedor.category.media.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evbedor.category.entity.ProgramDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The player as the screens see it: binds to PlayerService and forwards each call to its binder.
 * Until the service is connected a call does nothing and answers as if nothing were loaded.
 */
public class ServiceManager {
    /**
     * The application context keeps the binding independent of whichever activity created this
     * object.
     */
    private final Context context;
    private BinderInterface binder;
    /**
     * Only the callback from the latest connectService call is kept and invoked.
     */
    private IOnServiceConnectComplete connectComplete;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because PlayerService.PlayerBinder implements BinderInterface.
            binder = (BinderInterface) service;
            if (connectComplete != null) {
                connectComplete.onServiceConnectComplete(binder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that calls fall back to their defaults until the service connects again.
            binder = null;
        }
    };

    public ServiceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void connectService(IOnServiceConnectComplete complete) {
        connectComplete = complete;
        // The bind is asynchronous. Calls made right after this get the fallback values until
        // onServiceConnected sets binder.
        context.bindService(new Intent(context, PlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void disConnectService() {
        // If this runs before the connection has arrived, binder is still null and no unbind is
        // made.
        if (binder != null) {
            context.unbindService(connection);
            binder = null;
        }
    }

    public int getPlayState() {
        try {
            // -1 stands for no service. Callers compare against 2 for playing, so -1 reads as not
            // playing.
            return binder == null ? -1 : binder.getPlayState();
        } catch (RemoteException e) {
            return -1;
        }
    }

    public ProgramDetail getCurMusic() {
        try {
            return binder == null ? null : binder.getCurMusic();
        } catch (RemoteException e) {
            return null;
        }
    }

    public String getCurMusicId() {
        try {
            return binder == null ? "" : binder.getCurMusicId();
        } catch (RemoteException e) {
            return "";
        }
    }

    public List<ProgramDetail> getMusicList() {
        // A new list on every call, filled by the binder's addAll. Callers can change it without
        // affecting the player's own list.
        List<ProgramDetail> list = new ArrayList<ProgramDetail>();
        try {
            if (binder != null) {
                binder.getMusicList(list);
            }
        } catch (RemoteException e) {
            // an empty list
        }
        return list;
    }

    public int getPlayMode() {
        try {
            // Fallback play mode 1 is returned both when unbound and on RemoteException.
            return binder == null ? 1 : binder.getPlayMode();
        } catch (RemoteException e) {
            return 1;
        }
    }

    public int duration() {
        try {
            return binder == null ? 0 : binder.duration();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public int position() {
        try {
            return binder == null ? 0 : binder.position();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public void setPlayMode(int playMode) {
        try {
            if (binder != null) {
                binder.setPlayMode(playMode);
            }
        } catch (RemoteException e) {
            // the service is gone
        }
    }

    public boolean pause() {
        try {
            // The && short-circuits, so an absent binder yields false without making a call. The
            // action methods below follow the same pattern.
            return binder != null && binder.pause();
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean stop() {
        try {
            return binder != null && binder.stop();
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean stopAndRelease() {
        try {
            return binder != null && binder.stopAndRelease();
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean rePlay() {
        try {
            return binder != null && binder.rePlay();
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean next() {
        try {
            return binder != null && binder.next();
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean prev() {
        try {
            return binder != null && binder.prev();
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Percentage of the track; seekToByMsec takes milliseconds.
     */
    public boolean seekTo(int percent) {
        try {
            return binder != null && binder.seekTo(percent);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean seekToByMsec(int miliSec) {
        try {
            return binder != null && binder.seekToByMsec(miliSec);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean playById(String id) {
        try {
            return binder != null && binder.playById(id);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean setCurPlayIndexById(String id) {
        try {
            return binder != null && binder.setCurPlayIndexById(id);
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Forwards to the binder's playByUriIndieAndroid.
     */
    public boolean playByUriIndie(String uri) {
        try {
            return binder != null && binder.playByUriIndieAndroid(uri);
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean playBySection(int start, int end, int times) {
        try {
            return binder != null && binder.playBySection(start, end, times);
        } catch (RemoteException e) {
            return false;
        }
    }

    public void setPlaybackSpeed(float speed) {
        try {
            if (binder != null) {
                binder.setPlaybackSpeed(speed);
            }
        } catch (RemoteException e) {
            // the service is gone
        }
    }

    /**
     * Accepts an ArrayList, though the binder's refreshMusicList takes any List.
     */
    public void refreshMusicList(ArrayList<ProgramDetail> list) {
        try {
            if (binder != null) {
                binder.refreshMusicList(list);
            }
        } catch (RemoteException e) {
            // the service is gone
        }
    }
}
