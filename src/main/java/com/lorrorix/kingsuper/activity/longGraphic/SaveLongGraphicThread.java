/*
 * Autosaves a long-graphic draft in the background about every ten seconds while the activity is
 * open. Each tick asks the activity for its current model; a model with no id is given a new UUID
 * and saved, and one that has an id is updated. After each save the Handler calls onSaved on the
 * Looper of the thread that built this object. onDestory ends the loop, and sendSaveLocal makes
 * the save happen on the next tick.
 */
package com.lorrorix.kingsuper.activity.longGraphic;

import android.os.Handler;
import android.os.Message;

import com.lorrorix.kingsuper.model.LongGraphicLocalModel;
import com.lorrorix.kingsuper.service.LongGraphicLocalModelService;

import java.util.UUID;

/**
 *
 * 保存本地草稿
 */
public class SaveLongGraphicThread extends Thread {

    LongGraphicAddActivity baseActivity;
    private OnSaveListener onSaveListener;

    public interface OnSaveListener {
        void onSaved();
    }

    public SaveLongGraphicThread(LongGraphicAddActivity baseActivity,
                                 SaveLongGraphicThread.OnSaveListener onSaveListener) {
        this.baseActivity = baseActivity;
        this.onSaveListener = onSaveListener;
        this.longGraphicLocalModelService = new LongGraphicLocalModelService(baseActivity);
    }

    /**
     * A Handler made with no arguments uses the constructing thread's Looper, so onSaved runs
     * there and not on this worker.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (onSaveListener != null) {
                onSaveListener.onSaved();
            }
        }
    };

    /**
     * Volatile so that onDestory, called from another thread, is seen by the loop.
     */
    volatile boolean runing = true;
    long preSaveTime = 0;

    LongGraphicLocalModelService longGraphicLocalModelService;

    @Override
    public void run() {
        preSaveTime = System.currentTimeMillis();
        while(runing) {
            try {
                Thread.sleep(50);
                // 十秒存一次
                if (System.currentTimeMillis() - preSaveTime > 10000) {
                    preSaveTime = System.currentTimeMillis();
                    LongGraphicLocalModel model = baseActivity.getLocalModel(null);
                    if (model != null) {
                        // A null id means the draft was never stored; the UUID is set on the model
                        // so that later ticks update the same record.
                        if (model.getLongGraphicLocalModelId() == null) {
                            String localLongGraphicModelId = UUID.randomUUID().toString();
                            model.setLongGraphicLocalModelId(localLongGraphicModelId);
                            longGraphicLocalModelService.save(model);
                        } else {
                            longGraphicLocalModelService.update(model);
                        }
                        // Only sent after a save; a null model skips both the save and the
                        // callback.
                        handler.sendEmptyMessage(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestory() {
        runing = false;
    }

    public void sendSaveLocal() {
        // Zero makes the elapsed-time check pass, so the save runs within about 50 ms.
        preSaveTime = 0;
    }

}
