/*
 * Wraps the outcome of a server call as a success flag, a message, and either a list of row maps
 * or a single map, plus an optional BaseModel built from that map. The static parse methods read
 * the "success" and "result" entries of a JSON response through ToolUtil to fill an instance.
 * getModel(Class) then lazily builds a model from mapList and caches it. A parse failure never
 * reaches the caller as an exception; it yields a failed result with a fixed message.
 */
package com.lorrorix.kingsuper.model.sys;

import com.lorrorix.kingsuper.util.ToolUtil;
import com.wm.lib.common.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionResult {

    private boolean success = false;
    private String message = null;
    private int total = 0;
    private List<Map<String, String>> resultList = null;
    private Map<String, String> mapList = null;
    private BaseModel model = null;

    /**
     * Both collections start empty rather than null, so a failed parse still returns iterable
     * results; the setters can put null back.
     */
    public ActionResult() {
        super();
        resultList = new ArrayList<Map<String, String>>();
        mapList = new HashMap<String, String>();
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * A null message is read as "" and stored, so the field is non-null once this has run.
     */
    public String getMessage() {
        if (message == null) {
            message = "";
        }
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Map<String, String>> getResultList() {
        return this.resultList;
    }

    public void setResultList(List<Map<String, String>> resultList) {
        this.resultList = resultList;
    }

    public Map<String, String> getMapList() {
        return this.mapList;
    }

    public void setMapList(Map<String, String> mapList) {
        this.mapList = mapList;
    }

    /**
     * Builds the model only on the first call: it creates c through its no-argument constructor
     * and then copies every mapList entry into it. Later calls return the cached model whatever
     * class is passed. If creating the instance throws, the exception is swallowed, null is
     * returned, and the next call tries again.
     */
    public <T> T getModel(Class c) {
        if (model == null) {
            try {
                model = (BaseModel) c.newInstance();
                model.putAll(mapList);
            } catch (Exception he) {
            }
        }
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) model;
    }

    /**
     * Returns only what setModel or an earlier getModel(Class) stored; it never builds a model
     * from mapList.
     */
    public <T> T getModel() {
        return (T) model;
    }

    public void setModel(BaseModel model) {
        this.model = model;
    }

    /**
     * Success requires the "success" entry to be exactly "true", so a missing entry or "TRUE"
     * counts as failure. Both branches copy the raw "result" entry into the message; for example
     * {"success":"true","result":"ok"} gives success true and message "ok".
     */
    public static ActionResult parseResult(String jsonString) {
        ActionResult ar = new ActionResult();
        try {
            Map<String, String> data = ToolUtil.jsonToMap(jsonString);
            if (data.get("success") != null && data.get("success").equals("true")) {
                ar.setSuccess(true);
                ar.setMessage(data.get("result"));
            } else {
                ar.setSuccess(false);
                ar.setMessage(data.get("result"));
            }
        } catch (Exception ex) {
            // Any exception in the block, including one from a null map, logs a stack trace and
            // replaces the message with "操作失败" (operation failed).
            ex.printStackTrace();
            ar.setSuccess(false);
            ar.setMessage("操作失败");
        }
        return ar;
    }


    /**
     * Like parseResult, but on success it also decodes the "result" text as a JSON list into
     * resultList, while the message keeps the raw text. success is set to true before the
     * decoding, so if decoding throws, the catch turns it back to false.
     */
    public static ActionResult parseResultForList(String jsonString) {
        ActionResult ar = new ActionResult();
        try {
            Map<String, String> data = ToolUtil.jsonToMap(jsonString);
            if (data.get("success") != null && data.get("success").equals("true")) {
                ar.setSuccess(true);
                ar.setResultList(ToolUtil.jsonToList(data.get("result")));
                ar.setMessage(data.get("result"));
            } else {
                ar.setSuccess(false);
                ar.setMessage(data.get("result"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ar.setSuccess(false);
            ar.setMessage("操作失败");
        }
        return ar;
    }

    /**
     * On success it decodes "result" as a JSON object into mapList, which getModel(Class) later
     * copies into a model. Because the model is cached, getModel should come after this parse.
     */
    public static ActionResult parseResultForMap(String jsonString) {
        ActionResult ar = new ActionResult();
        try {
            Map<String, String> data = ToolUtil.jsonToMap(jsonString);
            if (data.get("success") != null && data.get("success").equals("true")) {
                ar.setSuccess(true);
                Map<String, String> mu = ToolUtil.jsonToMap(data.get("result"));
                ar.setMessage(data.get("result"));
                ar.setMapList(mu);
            } else {
                ar.setSuccess(false);
                ar.setMessage(data.get("result"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ar.setSuccess(false);
            ar.setMessage("操作失败");
        }
        return ar;
    }

    /**
     * Returns a fresh, unsuccessful result with empty collections and never reads jsonString.
     */
    public static ActionResult parseResultForPage(String jsonString) {
        ActionResult ar = new ActionResult();
        return ar;
    }

}
