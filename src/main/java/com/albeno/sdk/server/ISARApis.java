package com.albeno.sdk.server;

import android.content.Context;

import com.albeno.sdk.model.ISARAnimDownloadRespInfo;
import com.albeno.sdk.model.ISARAppInitInfo;
import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.model.ISARScanDetail;
import com.albeno.sdk.model.ISARScanResponse;

import java.util.List;

/**
 * <p>
 * 功能描述 :
 *      网络接口定义
 */

public interface ISARApis {

  //region *** app init ***

  /**
   * 检查密钥信息
   *
   * @param version 版本信息
   * @param appId   APP ID
   * @param appKey  APP KEY
   * @return 网络请求响应结果
   */
  ISARHttpResponseInfo checkAppKey(String version, String appId, String appKey);

  /**
   * app初始化，获得资源请求
   *
   * @return 请求结果
   */
  ISARAppInitInfo initResourceUrls();

  //endregion

  //region *** home ***

  /**
   * 获得推荐图像信息
   *
   * @return 请求结果
   */
  List<ISARScanDetail> getRandomInfoList(int baseRectData, int isSupportAction, boolean externalDir, String... ids);

  /**
   * 首页获取账号下的图片
   *
   * @return 请求响应结果
   */
  List<ISARRandomInfo> getAccountResourceList(int baseRectData, int isSupportAction, boolean externalDir);

  /**
   * 获得扫描信息
   *
   * @return 请求响应结果
   */
  ISARScanResponse scanImage(String baseRectData, String md5, String isSupportAction, String externalDir);

  /**
   * 获取动画
   *
   * @param mContext             Context
   * @return 请求结果
   */
  ISARAnimDownloadRespInfo getOnlineAnimationString(Context mContext, String resourceMd5, String resourceScreenOri);

  /**
   * 获取模板文件
   *
   * @return 请求结果
   */
  ISARHttpResponseInfo getTemplateFilePath(String context, String zipUrl, String zipMd5);
  // endregion

  //region *** find ***

  /**
   * 获得点赞主题列表
   *
   * @return 请求结果
   */
  List<ISARRandomInfo> getPraiseTopics(int baseRectData, int isSupportAction, String externalDir, String mContext, boolean from);

  /**
   * 获取个人信息列表
   *
   * @return 请求结果
   */
  List<Object> getPersonalInfoList(int baseRectData, int isSupportAction, String externalDir, String mContext, boolean listener);

  /**
   * 加载动画图标
   *
   * @param context     Context
   * @return ISARRandomInfo 数据实体
   */
  ISARRandomInfo loadAnimationIcons(Context context, ISARRandomInfo isRetina);

  //endregion
}
