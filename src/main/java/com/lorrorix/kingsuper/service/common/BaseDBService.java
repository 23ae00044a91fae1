/*
 * Base for the local database services: keeps the Context that subclasses pass to DBManager and
 * offers generic reads that treat a class's simple name as its table name.
 */
package com.lorrorix.kingsuper.service.common;

import android.content.Context;

import com.lorrorix.kingsuper.util.db.DBManager;

import java.util.List;

public class BaseDBService {


    protected Context context;

    public BaseDBService(Context c) {
        context = c;
    }


    public List findAll(Class clazz) {

        return DBManager.getInstance(context).queryForList("select * from " +
                clazz.getSimpleName(), null);

    }

    public List findAll(Class clazz, String orderBy) {

        // orderBy is appended verbatim, so it must be a valid SQL ordering clause such as
        // "createTime desc".
        return DBManager.getInstance(context).queryForList("select * from " +
                clazz.getSimpleName() + " order by " + orderBy, null);

    }

}
