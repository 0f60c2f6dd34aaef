package com.albeno.share;

/**
 * 分享失败
 */
public class ShareError {
}
