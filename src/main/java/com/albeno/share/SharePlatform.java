/*
 * Share targets; both WeChat values go to WeChat, each with a different scene.
 */
package com.albeno.share;

/**
 * 分享平台: 微信好友, 微信朋友圈, 新浪微博
 */
public enum SharePlatform {
    WEIXIN, WEIXIN_PYQ, SINA_WEIBO
}
