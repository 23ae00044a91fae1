/*
 * Stores long-graphic records in the local SQLite table LongGraphicLocalModel through DBManager,
 * using the Context from BaseDBService. save fills in a random id only when the model lacks one
 * and returns the same model, or null on failure; update rewrites the editable columns by id and
 * returns 1 or -1. delete runs its statement without catching, so DBManager errors reach the
 * caller.
 */
package com.lorrorix.kingsuper.service;

import android.content.Context;

import com.lorrorix.kingsuper.model.LongGraphicLocalModel;
import com.lorrorix.kingsuper.service.common.BaseDBService;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.db.DBManager;

import java.util.UUID;

public class LongGraphicLocalModelService extends BaseDBService {


    public LongGraphicLocalModelService(Context c) {
        super(c);
    }


    public LongGraphicLocalModel save(LongGraphicLocalModel longGraphicLocalModel) {

        try {

            // An id already set on the model is kept, so a caller can save under an id it chose; a
            // UUID is generated only when ToolUtil.stringIsNull rejects the current id. Saving
            // twice with the same id inserts the same key again.
            if (ToolUtil.stringIsNull(longGraphicLocalModel.getLongGraphicLocalModelId()))
                longGraphicLocalModel.setLongGraphicLocalModelId(UUID.randomUUID().toString());
            //SQLITE语法
            String sql = "insert into LongGraphicLocalModel values (?,?,?,?,?,?,?,?,'','')";
            // Eight bound values in column order followed by two literal empty strings, so the
            // table is expected to have ten columns.
            Object[] objs = {
                    longGraphicLocalModel.getLongGraphicLocalModelId(),
                    longGraphicLocalModel.getTitle(),
                    longGraphicLocalModel.getBanner(),
                    longGraphicLocalModel.getData(),
                    longGraphicLocalModel.getUserId(),
                    longGraphicLocalModel.getIsPrivate(),
                    longGraphicLocalModel.getUpdateTime(),
                    longGraphicLocalModel.getCreateTime()};

            DBManager.getInstance(context).executeForSql(sql, objs);

            return longGraphicLocalModel;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void delete(String longGraphicLocalModelId) {
        DBManager.getInstance(context).executeForSql("delete from LongGraphicLocalModel where longGraphicLocalModelId=?",
                new Object[]{longGraphicLocalModelId});
    }

    public int update(LongGraphicLocalModel longGraphicLocalModel) {

        try {

            // userId and updateTime are not written; createTime is overwritten with the model's
            // value.
            String sql = "update LongGraphicLocalModel set title=?,banner=?,data=?,isPrivate=?,createTime=? where longGraphicLocalModelId=?";
            Object[] objs = {longGraphicLocalModel.getTitle(),
                    longGraphicLocalModel.getBanner(),
                    longGraphicLocalModel.getData(),
                    longGraphicLocalModel.getIsPrivate(),
                    longGraphicLocalModel.getCreateTime(),
                    longGraphicLocalModel.getLongGraphicLocalModelId()};
            DBManager.getInstance(context).executeForSql(sql, objs);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields -1 and is only printed, so callers must check the result to
            // detect failure.
            return -1;
        }

        return 1;

    }


}
