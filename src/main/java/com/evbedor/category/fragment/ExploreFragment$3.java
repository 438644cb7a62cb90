package com.evbedor.category.fragment;

import android.os.Handler;
import android.os.Message;

import com.evbedor.category.entity.ProgramDetail;

import java.util.ArrayList;

class ExploreFragment$3 implements Handler.Callback {
    final ExploreFragment fragment;

    /**
     * Constructor
     */
    ExploreFragment$3(ExploreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ExploreFragment.MSG_REFRESH:
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
                break;
            case ExploreFragment.MSG_DATA_LOADED:
                // The list is cleared and refilled in place because the adapter holds this same
                // list object.
                ArrayList<ProgramDetail> loadedProgram = (ArrayList<ProgramDetail>) msg.obj;
                synchronized (fragment.programs) {
                    fragment.programs.clear();
                    fragment.programs.addAll(loadedProgram);
                }
                // Unlike MSG_REFRESH, this assumes the adapter exists.
                fragment.adapter.notifyDataSetChanged();
                break;
        }
        return true;
    }
}
