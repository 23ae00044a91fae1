/*
 * Push message payload whose type, smdId, url and title are filled through @Bind keys, which name
 * the map entries that BaseModel binds to each field. The map constructors also keep the whole
 * incoming map as params, so entries without a field stay reachable.
 */
package com.lorrorix.kingsuper.model.sys;

import com.wm.lib.annotation.Bind;
import com.wm.lib.common.BaseModel;

import java.util.HashMap;
import java.util.Map;

public class PushModel extends BaseModel {

    @Bind(value = "type")
    private Integer type;
    @Bind(value = "smdId")
    private String smdId;
    @Bind(value = "url")
    private String url;
    @Bind(value = "title")
    private String title;

    /**
     * Starts empty so getParams is non-null after the no-argument constructor. The map
     * constructors replace it with the caller's map object itself, so later changes through either
     * reference are shared.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public PushModel() {
        super();
    }

    public PushModel(Map<String, String> data) {
        super(data);
        params = data;
    }

    public PushModel(Map<String, String> data, boolean enableAnnotation) {
        super(data,  enableAnnotation);
        params = data;
    }

    /**
     * A missing type reads as -1, and that default is stored in the field.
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

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
