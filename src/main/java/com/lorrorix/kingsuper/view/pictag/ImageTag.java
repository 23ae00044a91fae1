/*
 * Data model for one tag placed on an image: its label text, optional id, type code, latitude and
 * longitude, and text direction. Position is kept in three alternative forms (view pixel offsets,
 * percentage rates of the view size, and bitmap pixel coordinates), each defaulting to -1 for
 * unset. ImageTagView fills these forms, and toServerTag copies the tag into an ImgTag for the
 * server.
 */
package com.lorrorix.kingsuper.view.pictag;

import com.lorrorix.kingsuper.activity.dynamic.model.ImgTag;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.wm.lib.common.BaseModel;

import java.util.Map;

public class ImageTag extends BaseModel
{
    public static final int TYPE_TOPICE = 1;
    public static final int TYPE_LABEL = 2;
    public static final int TYPE_AT_FRIEND = 3;
    public static final int TYPE_LOCATION = 4;
    public static final int TYPE_PRODUCT = 5;

    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_LEFT = 2;


    public int icon = 0;
    public String text;
    public String dataId;
    /**
     * A value of -1 means unset; ImageTagView.addPoint tries left/top first, then x/y, then
     * xRate/yRate.
     */
    public int left = -1;
    public int top = -1;
    public int xRate = -1;
    public int yRate = -1;
    public int x = -1;
    public int y = -1;
    public Point point;

    public int type;//消息类型,1:话题，2:标签，3:要@的用户，4:位置，5:商品
    public String lat;//地理位置纬度
    public String lng;

    /**
     * Holds DIRECTION_LEFT or DIRECTION_RIGHT; ImageTagView.getTagList sets it from which text
     * side of the point is visible.
     */
    public int direction;

    public ImageTag()
    {

    }

    public ImageTag(Map<String, String> info)
    {
        super(info);
    }

    public ImageTag(String text)
    {
        this.text = text;
        // Assigns the field to itself, so icon stays 0.
        this.icon = icon;
    }

    public ImageTag(String text, int icon)
    {
        this.text = text;
        this.icon = icon;
    }

    public ImageTag(String text, int icon, int x, int y)
    {
        this.text = text;
        this.icon = icon;
        this.left = x;
        this.top = y;
    }

    /**
     * Null or empty dataId, text, lat and lng are replaced by "" on this object too, not only in
     * the result; x and y go out as decimal strings, so unset ones are sent as "-1".
     */
    public ImgTag toServerTag(String url)
    {
        ImgTag imgTag = new ImgTag();
        if (ToolUtil.stringIsNull(dataId)) dataId = "";
        imgTag.setDataId(dataId);
        if (ToolUtil.stringIsNull(text)) text = "";
        imgTag.setDataName(text);
        imgTag.setImgUrl(ToolUtil.stringIsNull(url) ? "" : url);
        if (ToolUtil.stringIsNull(lat)) lat = "";
        imgTag.setLat(lat);
        if (ToolUtil.stringIsNull(lng)) lng = "";
        imgTag.setLng(lng);
        imgTag.setPx(x + "");
        imgTag.setPy(y + "");
        imgTag.setType(type);
        imgTag.setDirectionFlag(direction);

        return imgTag;
    }
}
