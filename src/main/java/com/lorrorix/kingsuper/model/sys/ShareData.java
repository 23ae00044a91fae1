/*
 * Plain public-field holder for a third-party share: the sharer, text, link, image and a callback
 * method name, plus one optional map per kind of shared content, such as a counselor, product or
 * diary.
 */
package com.lorrorix.kingsuper.model.sys;

import java.util.Map;

/**
 * 第三方分享实体
 */

public class ShareData {

    public String userId;
    public String userNickName;
    public String smdId;
    public String title;
    public String description;
    public String url;
    public String imageUrl;
    public String callBackMethod;
    public Map<String,String> counselor;
    public Map<String,String> organ;
    public Map<String,String> sportUser;
    public Map<String,String> treeHole;
    public Map<String,String> dynamic;
    public Map<String,String> diary;
    public Map<String,String> product;
    public Map<String,String> productActivity;
    public Map<String,String> market;
    public Map<String,String> longGraphic;
}
