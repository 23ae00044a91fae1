/*
 * Autosaves a DiaryAddActivity draft into local storage through DiaryLocalModelService, checking
 * every 50 ms and saving once more than 10 s have passed. The first save gives the draft a random
 * UUID and inserts it, and later saves update that record. After each save a message on the
 * handler calls onSaved. The loop ends when onDestory clears the flag or the activity's isUpdate
 * becomes true. sendSaveLocal forces a save on the next check.
 */
package com.lorrorix.kingsuper.activity.daybook.diary;

import android.os.Handler;
import android.os.Message;

import com.lorrorix.kingsuper.model.DiaryLocalModel;
import com.lorrorix.kingsuper.service.DiaryLocalModelService;

import java.util.UUID;

public class SaveDiaryThread extends Thread{
    private OnSaveListener onSaveListener;
    DiaryLocalModelService diaryLocalModelService;
    DiaryAddActivity baseActivity;
    /**
     * Created at field initialisation with no looper argument, so the thread constructing this
     * object must have a looper. onSaved then runs on that thread, not on this worker.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(onSaveListener!=null){
                onSaveListener.onSaved();
            }
        }
    };


    public SaveDiaryThread(DiaryAddActivity activity,OnSaveListener onSaveListener){
        baseActivity=activity;
        this.onSaveListener=onSaveListener;
        diaryLocalModelService=new DiaryLocalModelService(activity);
    }


    /**
     * Both fields are volatile because other threads write them through onDestory and
     * sendSaveLocal while run reads them.
     */
    volatile boolean runing=true;
    volatile long preSaveTime=0;
    @Override
    public void run() {
        preSaveTime= System.currentTimeMillis();
        while (runing){
            // While isUpdate is true the loop exits before any save.
            if(baseActivity.isUpdate){
                runing=false;
                break;
            }
            try {
                sleep(50);
                // Example: after sendSaveLocal sets preSaveTime to 0, the difference is the whole
                // current time, so the save happens within about 50 ms.
                if(System.currentTimeMillis()-preSaveTime>10*1000){
                    preSaveTime=System.currentTimeMillis();
                    // A null model means nothing is saved and no onSaved callback is sent this
                    // round.
                    DiaryLocalModel diaryLocalModel=baseActivity.getLocalModel(null);
                    if(diaryLocalModel!=null){
                        if(diaryLocalModel.getDiaryLocalModelId()==null){
                            diaryLocalModel.setDiaryLocalModelId(UUID.randomUUID().toString());
                            diaryLocalModelService.save(diaryLocalModel);
                        }else {
                            diaryLocalModelService.update(diaryLocalModel);
                        }
                        handler.sendEmptyMessage(0);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onDestory(){
        runing=false;
    }

    public interface OnSaveListener{
        void onSaved();
    }

    public void sendSaveLocal(){
        preSaveTime=0;
    }

}
