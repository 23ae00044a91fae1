/*
 * Sends a share request to Weibo through the Weibo SDK and reports the outcome to a listener set
 * by start. start stores the listener in a static field and passes the title, url and description
 * as Intent extras. onCreate chooses client mode when the Weibo app is installed and all-in-one
 * mode otherwise, registers the app and sends a webpage-only message. sendMessage routes to the
 * multi- or single-message request based on mode and the client's supported API level. The SDK
 * delivers the reply to onResponse through handleWeiboResponse (in onCreate on recreation, or in
 * onNewIntent); onResponse notifies on success, shows the result and finishes.
 */
package com.lorrorix.kingsuper.activity.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.share.AccessTokenKeeper;
import com.lorrorix.kingsuper.view.share.OnWBShareListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WBShareActivity extends Activity implements IWeiboHandler.Response {

  private static final String TAG = "WBShareActivity";

  /**
   * Share modes: SHARE_CLIENT sends through the installed Weibo app; SHARE_ALL_IN_ONE sends with
   * an auth info and stored token.
   */
  public static final int SHARE_CLIENT = 1;
  public static final int SHARE_ALL_IN_ONE = 2;
  public static final String KEY_SHARE_TYPE = "key_share_type";
  private IWeiboShareAPI mWeiboShareAPI = null;

  private Button mSharedBtn;
  private TextView mTitleView;
  private ImageView mImageView;

  private int mShareType = SHARE_CLIENT;

  /**
   * Static so start can hand the listener over before the activity exists; it is kept until start
   * is called again and is called only on a success response.
   */
  static OnWBShareListener onShareListener;
  /**
   * The imageUrl extra is stored here but not read by any method in this class; title, url and
   * description feed getWebpageObj.
   */
  public static void start(Activity activity,ShareData shareData,OnWBShareListener onWBShareListener){
    onShareListener = onWBShareListener;
    Intent intent = new Intent(activity,WBShareActivity.class);
    intent.putExtra(KEY_SHARE_TYPE, SHARE_CLIENT);
    intent.putExtra("title",shareData.title);
    intent.putExtra("url",shareData.url);
    intent.putExtra("description",shareData.description);
    intent.putExtra("imageUrl",shareData.imageUrl);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.wb_share);

    // The extra is read first, but the install check just below always replaces it.
    mShareType = getIntent().getIntExtra(KEY_SHARE_TYPE, SHARE_CLIENT);

    if(ToolUtil.isInstallApp(this,"com.sina.weibo")){
      mShareType = SHARE_CLIENT;
    }else{
      mShareType = SHARE_ALL_IN_ONE;
    }

    // 创建微博 SDK 接口实例
    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

    // 注册应用
    mWeiboShareAPI.registerApp();

    // A saved state means the activity was recreated, so the pending Weibo reply in the Intent is
    // handled here.
    if (savedInstanceState != null) {
      mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }
    // Only the webpage flag is set, so the request carries a single WebpageObject built from the
    // Intent extras.
    sendMessage(false,false,true,false);
  }

  /**
   * Writes the message text into the txtDesc view on the thread this Handler is bound to.
   */
  Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      TextView textView = (TextView)WBShareActivity.this.findViewById(R.id.txtDesc);
      textView.setText(msg.obj.toString());
    }
  };
  /**
   * Posts the text through the handler instead of setting the view directly.
   */
  private void setShareResult(String txt){
    Message message = handler.obtainMessage();
    message.obj = txt;
    handler.sendMessage(message);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Weibo returns its reply as a new Intent to this activity, which the SDK parses and passes to
    // onResponse.
    mWeiboShareAPI.handleWeiboResponse(intent, this);
  }


  @Override
  public void onResponse(BaseResponse baseResp) {
    if (baseResp != null) {
      // errCode 0 is success, 1 is cancel, 2 is failure with errMsg; any other code only reaches
      // finish.
      switch (baseResp.errCode) {
        case 0:
          // The listener is null-checked because start may not have set one.
          if(onShareListener != null){
            onShareListener.onComplete();
          }
          setShareResult("分享成功");
          Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
          break;
        case 1:
          setShareResult("分享取消");
          Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
          break;
        case 2:
          setShareResult("分享失败，Error Message: " + baseResp.errMsg);
          Toast.makeText(this, "分享失败，Error Message: " + baseResp.errMsg,
            Toast.LENGTH_LONG).show();
          break;
      }
    }

    // Finishes for every response, including a null one, so the activity never outlives the reply.
    finish();
  }


  /**
   * 客户端分享时，微博支持的 API >= 10351 则调用 {@link #sendMultiMessage}，
   * 否则调用 {@link #sendSingleMessage}；非客户端分享时调用 {@link #sendMultiMessage}。
   */
  private void sendMessage(boolean hasText, boolean hasImage,
                           boolean hasWebpage, boolean hasVideo) {

    // With SHARE_CLIENT and no supported Weibo app only a toast is shown; no request is sent and
    // the activity stays open.
    if (mShareType == SHARE_CLIENT) {
      if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
        int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
        // Clients at API level 10351 or above take the multi-message request; older ones get a
        // single-message request that holds one object.
        if (supportApi >= 10351) {
          sendMultiMessage(hasText, hasImage, hasWebpage, hasVideo);
        } else {
          sendSingleMessage(hasText, hasImage, hasWebpage, hasVideo);
        }
      } else {
        Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
      }
    } else if (mShareType == SHARE_ALL_IN_ONE) {
      sendMultiMessage(hasText, hasImage, hasWebpage, hasVideo);
    }

  }

  /**
   * 第三方应用发送请求消息到微博，唤起微博分享界面。
   * 可同时分享文本、图片以及一种媒体资源（网页或视频）。
   */
  private void sendMultiMessage(boolean hasText, boolean hasImage,
                                boolean hasWebpage, boolean hasVideo) {

    // 1. 初始化微博的分享消息
    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    if (hasText) {
      weiboMessage.textObject = getTextObj();
    }

    if (hasImage) {
      weiboMessage.imageObject = getImageObj();
    }

    // Webpage and video both go into mediaObject, so if both flags are true the video, assigned
    // later, is sent.
    if (hasWebpage) {
      weiboMessage.mediaObject = getWebpageObj();
    }
    if (hasVideo) {
      weiboMessage.mediaObject = getVideoObj();
    }

    // 2. 初始化从第三方到微博的消息请求
    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
    // 用transaction唯一标识一个请求
    request.transaction = String.valueOf(System.currentTimeMillis());
    // The transaction is the current time in milliseconds, so two requests in the same millisecond
    // would share an id.
    request.multiMessage = weiboMessage;


    // 3. 发送请求消息到微博，唤起微博分享界面
    if (mShareType == SHARE_CLIENT) {
      mWeiboShareAPI.sendRequest(this, request);
    } else if (mShareType == SHARE_ALL_IN_ONE) {
      // All-in-one mode sends with an auth info and the stored token; onComplete saves a newly
      // issued token for later shares.
      AuthInfo authInfo = new AuthInfo(this,"YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
              "email,direct_messages_read,direct_messages_write,"
                      + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                      + "follow_app_official_microblog,invitation_write");
      Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
      // An empty token is passed when none has been stored yet.
      String token = "";
      if (accessToken != null) {
        token = accessToken.getToken();
      }
      mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

        @Override
        public void onWeiboException(WeiboException arg0) {
        }

        @Override
        public void onComplete(Bundle bundle) {
          Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
          // The new token replaces the stored one so the next all-in-one share can reuse it.
          AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
          Toast.makeText(getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
      });
    }
  }

  /**
   * 第三方应用发送请求消息到微博，唤起微博分享界面。
   * @see {@link #sendMultiMessage} 或者 {@link #sendSingleMessage}
   */
  private void sendSingleMessage(boolean hasText, boolean hasImage,
                                boolean hasWebpage, boolean hasVideo) {

    // 1. 初始化微博的分享消息
    // 只分享文本、图片、网页、视频中的一种
    WeiboMessage weiboMessage = new WeiboMessage();
    // Each true flag overwrites mediaObject, so only the last true flag in text, image, webpage,
    // video order is sent; text plus webpage sends only the webpage.
    if (hasText) {
      weiboMessage.mediaObject = getTextObj();
    }
    if (hasImage) {
      weiboMessage.mediaObject = getImageObj();
    }
    if (hasWebpage) {
      weiboMessage.mediaObject = getWebpageObj();
    }
    if (hasVideo) {
      weiboMessage.mediaObject = getVideoObj();
    }
    // 2. 初始化从第三方到微博的消息请求
    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
    // 用transaction唯一标识一个请求
    request.transaction = String.valueOf(System.currentTimeMillis());
    request.message = weiboMessage;

    // 3. 发送请求消息到微博，唤起微博分享界面
    mWeiboShareAPI.sendRequest(this, request);
  }

  /**
   * 创建文本消息对象。
   */
  private TextObject getTextObj() {
    TextObject textObject = new TextObject();
    textObject.text = "这是测试分享的文本";
    return textObject;
  }

  /**
   * Takes a View so it can serve as a click handler; it just closes the activity.
   */
  public void finish(View view) {
    finish();
  }

  /**
   * 创建图片消息对象。
   */
  private ImageObject getImageObj() {
    ImageObject imageObject = new ImageObject();
    BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView.getDrawable();
    imageObject.setImageObject(BitmapFactory.decodeResource(getResources(), R.drawable.uz_icon));
    return imageObject;
  }

  /**
   * 创建多媒体（网页）消息对象。
   *
   * @return 多媒体（网页）消息对象。
   */
  private WebpageObject getWebpageObj() {
    WebpageObject mediaObject = new WebpageObject();

    // Each webpage object gets a fresh GUID as its identify value.
    mediaObject.identify = Utility.generateGUID();
    mediaObject.title = getIntent().getStringExtra("title");
    mediaObject.description = getIntent().getStringExtra("description");

    // 设置缩略图。
    if(ShareView.imageBitmap != null){
      // Thumbnails wider than 100 pixels are scaled to exactly 100 by 100, ignoring aspect ratio:
      // a 640 by 480 bitmap becomes 100 by 100.
      if( ShareView.imageBitmap.getWidth() > 100 ){
        mediaObject.setThumbImage(Bitmap.createScaledBitmap(ShareView.imageBitmap, 100, 100, true));
      }else{
        mediaObject.setThumbImage(ShareView.imageBitmap);
      }
    }else{
      // Without a shared bitmap the app icon resource is used as the thumbnail.
      mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.uz_icon));
    }

    // The action URL and default text come from the url and description extras set by start.
    mediaObject.actionUrl = getIntent().getStringExtra("url");
    mediaObject.defaultText = getIntent().getStringExtra("description");
    return mediaObject;
  }

  /**
   * 创建视频消息对象。
   *
   * @return 视频消息对象。
   */
  private VideoObject getVideoObj() {
    VideoObject videoObject = new VideoObject();

    videoObject.identify = Utility.generateGUID();
    videoObject.title = "这是测试分享的标题";
    videoObject.description = "这是测试分享的描述";

    // 设置缩略图。
    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_image_01);
    ByteArrayOutputStream output = null;
    try {
      output = new ByteArrayOutputStream();
      // JPEG at quality 85 into an in-memory stream; the byte count is printed, while the
      // thumbnail set below is the bitmap itself.
      bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
      System.out.println("kkkkkkk    size  " + output.toByteArray().length);
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.e("Weibo.BaseMediaObject", "put thumb failed");
    } finally {
      try {
        // The stream is closed in finally whether or not compression succeeded.
        if (null != output) {
          output.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    videoObject.setThumbImage(bmp);
    videoObject.actionUrl = "http://www.baidu.com/";
    videoObject.dataUrl = "www.weibo.com";
    videoObject.dataHdUrl = "www.weibo.com";
    videoObject.duration = 10;
    videoObject.defaultText = "Vedio 默认文案";
    return videoObject;
  }

}
