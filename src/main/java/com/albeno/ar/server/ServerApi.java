package com.albeno.ar.server;

import android.content.Context;

import com.albeno.ar.vo.CommentPackage;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.LocalCommentInfo;
import com.albeno.ar.vo.UserInfo;
import com.albeno.sdk.model.ISAREditorInfo;
import com.albeno.sdk.model.ISARTipImageInfo;

import java.io.IOException;
import java.util.List;

/**
 * Server api
 */
public interface ServerApi {

    /**
      * 获取H5静态url 地址
      * @param  type 
      * @param  language
      * @return 静态url
     */
    public String getH5StaticUrlForARTheme(String type,String language);

    /**
     * 获取H5静态url：帮助
     */
    public String getH5StaticUrlForHelp();

    /**
      * Regist user with account
      * @param  type regist type
      * @param  account the regist account
      * @param  password
      * @return user info
     */
    public UserInfo postUserRegist(int type,String account,String password);

    /**
      * 登录
      * @param  account 账号
      * @param  password 密码
      * @return user info
     */
    public ISAREditorInfo doLogin(String account,String password);

    /**
      * 登出
      * @return 是否登出成功
     */
    public boolean doLogout();

    /**
      * 获取注册验证码
      *
      * @param countryCode 国家标识
      * @param phone 手机号
      */
    public boolean getPhoneRegistAuthCode(int countryCode, String phone);
    /**
     * 手机号注册
     * @param phone  Mobile
     * @param password
     * @param authCode 注册验证码
     * @param countryCode 国家标识
     * @return 用户信息
     */
    public UserInfo postUserRegist(String phone,String password,String authCode,int countryCode);

    /**
     * Updates the current user's nickname, signature and head image, and returns the resulting
     * user info.
     */
    public UserInfo postModifyUserInfo(String nickname,String sign,String headImage);

    /**
      * 主题ar 或 视频 的浏览次数 +1
     * @param  arThemeId 主题 id
     * @param  videoKey 视频 key 
     */
    public void postThemeLookTimes(String arThemeId,String videoKey);

    /**
      * Feed back
      * @param  feedContent 
      * @param  userContact 联系手机
      * @return feedback result
     */
    public boolean doFeedBack(String feedContent,String userContact);

    /**
      * Get start up image
      * @return Start up image
     */
    public List<ISARTipImageInfo> doGetStartupImages() throws IOException;

    /**
     * Uploads a video together with its thumbnail under the given keys. Progress and the outcome
     * are reported through listener.
     */
    public void doUploadVideo(Context context
      , String videoKey
      , String videoPath
      , String thumbKey
      , String thumbPath
      , UploadProgressListener listener);


    /**
     *  取消上传
     * @param autoDeleteCloudFile
     */
    public void cancelUploadVideo(boolean autoDeleteCloudFile);


    /**
      * 上传结果
      * @param  videoKey
     */
    public String postUploadResultCode(String videoKey);

    /**
      * 分享Ar主题
      * @param  videoKey
      * @param  shareType 分享类型
     */
    public String postShareInfo(String videoKey, String shareType);

    /**
      * Post comment
      * @param  localCommentInfo comment info
      * @return Comment id
     */
    public String postComment(LocalCommentInfo localCommentInfo);

    /**
       * Get comment package
       * @param  queryInfo comment query info
       * @return comment package
     */
    public CommentPackage getCommentPackage(CommentQueryInfo queryInfo);

    /**
     * Likes a topic. Returns whether the server accepted it.
     */
    public boolean doPraiseTopic(String topicId);

    /**
     * Removes a like from a topic. Returns whether the server accepted it.
     */
    public boolean doCancelPraiseTopic(String topicId);

}
