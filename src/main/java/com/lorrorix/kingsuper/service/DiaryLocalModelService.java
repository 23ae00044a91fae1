/*
 * Writes diary entries to the local SQLite table DiaryLocalModel through DBManager, using the
 * Context held by BaseDBService. save always gives the model a fresh random id before inserting,
 * so a caller must keep the returned model to learn the id that update and delete later match on.
 * save and update catch any exception and report it through their return value; delete does not
 * catch.
 */
package com.lorrorix.kingsuper.service;

import android.content.Context;

import com.lorrorix.kingsuper.model.DiaryLocalModel;
import com.lorrorix.kingsuper.service.common.BaseDBService;
import com.lorrorix.kingsuper.util.db.DBManager;

import java.util.UUID;

public class DiaryLocalModelService extends BaseDBService {


    public DiaryLocalModelService(Context c) {
        super(c);
    }


    public DiaryLocalModel save(DiaryLocalModel model) {

        try {

            // Any id already on the model is overwritten, so saving the same object twice inserts
            // two rows with different ids.
            model.setDiaryLocalModelId(UUID.randomUUID().toString());
            //SQLITE语法
            String sql = "insert into DiaryLocalModel values (?,?,?,?,?,?,?,'','')";
            // Values bind in table column order: seven placeholders plus two literal empty
            // strings, so the table is expected to have nine columns.
            Object[] objs = {
                    model.getDiaryLocalModelId(),
                    model.getTitle(),
                    model.getData(),
                    model.getUserId(),
                    model.getIsPrivate(),
                    model.getUpdateTime(),
                    model.getCreateTime()};

            DBManager.getInstance(context).executeForSql(sql, objs);

            return model;
        } catch (Exception e) {
            e.printStackTrace();
            // null means the insert failed, although the model's id has already been replaced by
            // then.
            return null;
        }
    }

    public void delete(String longGraphicLocalModelId) {
        DBManager.getInstance(context).executeForSql("delete from DiaryLocalModel where diaryLocalModelId=?",
                new Object[]{longGraphicLocalModelId});
    }

    public int update(DiaryLocalModel longGraphicLocalModel) {

        try {

            // userId and updateTime are left untouched, while createTime is rewritten from the
            // model.
            String sql = "update DiaryLocalModel set title=?,data=?,isPrivate=?,createTime=? where diaryLocalModelId=?";
            Object[] objs = {longGraphicLocalModel.getTitle(),
                    longGraphicLocalModel.getData(),
                    longGraphicLocalModel.getIsPrivate(),
                    longGraphicLocalModel.getCreateTime(),
                    longGraphicLocalModel.getDiaryLocalModelId()};
            DBManager.getInstance(context).executeForSql(sql, objs);

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // 1 is returned after any statement that did not throw, even if no row matched the id.
        return 1;

    }


}
