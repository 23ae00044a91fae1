/*
 * Carries the same four push fields as PushModel, but url and title bind to the capitalised keys
 * "Url" and "Alert", so it fills from a differently keyed payload. It keeps no raw params map, so
 * unbound entries are not kept here.
 */
package com.lorrorix.kingsuper.model.sys;

import com.wm.lib.annotation.Bind;
import com.wm.lib.common.BaseModel;

import java.util.Map;

public class PushModelForList extends BaseModel {
    @Bind(value = "type")
    private Integer type;
    @Bind(value = "smdId")
    private String smdId;
    @Bind(value = "Url")
    private String url;
    @Bind(value = "Alert")
    private String title;

    public PushModelForList() {
        super();
    }

    public PushModelForList(Map<String, String> data) {
        super(data);
    }

    public PushModelForList(Map<String, String> data, boolean enableAnnotation) {
        super(data, enableAnnotation);
    }

    /**
     * A missing type reads as -1, and that value is written back into the field.
     */
    public Integer getType() {
        if (type == null) {
            type = -1;
        }
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getSmdId() {
        return smdId;
    }

    public void setSmdId(String smdId) {
        this.smdId = smdId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
