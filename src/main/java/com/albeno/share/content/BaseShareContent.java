/*
 * Plain holder for everything a share may need. WeixinShareApi reads the fields that match the
 * chosen ShareType, plus the title, detail and thumbnail.
 */
package com.albeno.share.content;

/**
 * 分享的内容: 标题, 描述, 图片, 链接, 视频 (及上传后的链接), 缩略图与图片 md5
 */
public class BaseShareContent {
    public String shareTitle;
    public String shareDetail;
    public String shareImagePath;
    public String shareLinkUrl;
    public String shareVideoPath;
    /**
     * The constructor does not set this field, so it stays null until assigned; video shares send
     * this URL, not shareVideoPath.
     */
    public String shareVideoUrl;
    public String shareThumbPath;
    public String sharePicMD5;

    public BaseShareContent(String title, String detail, String imagePath, String linkUrl, String videoPath,
                            String thumbPath, String picMd5) {
        shareTitle = title;
        shareDetail = detail;
        shareImagePath = imagePath;
        shareLinkUrl = linkUrl;
        shareVideoPath = videoPath;
        shareThumbPath = thumbPath;
        sharePicMD5 = picMd5;
    }
}
