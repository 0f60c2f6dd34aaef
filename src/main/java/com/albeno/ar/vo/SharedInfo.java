/*
 * Holds share details for a scan: title, picture hashes, resource and thumbnail paths, an H5 link,
 * game fields and activity settings, mostly through plain getters and setters. The one method with
 * logic, combineShareImage, inflates a share layout, puts the title and a theme picture into it,
 * and sizes the picture. It then renders the whole layout to a bitmap, saves that to a file and
 * records the saved path in mCombinePicPath. The class is Serializable with a fixed
 * serialVersionUID, which must stay unchanged for serialized instances to read back.
 */
package com.albeno.ar.vo;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.ar.gallery.RoundedImageView;
import com.albeno.ar.util.FileUtil;
import com.albeno.ar.util.ImageUtil;
import com.albeno.ar.util.YxConstants;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARStringUtil;
import com.albeno.yixun.R;

import java.io.Serializable;

/**
 * 
 * 内容摘要 : RV扫描时分享信息<br>
 */
public class SharedInfo implements Serializable {
	private static final String TAG = "SharedInfo";
	private static final long serialVersionUID = 339303666767367722L;
	private int mCurrentMode;
	private String mShareTitle;
	private String mThemePicMD5;
	private String mSharePicMD5;
	private String mCombinePicPath;
	private String mResourceItemPath;
	private String mHtml5TargetUrl;
	private String mWXGameImagePath;
	private String mWXGameUrl;
	private String mWXGameMoney;
	private String mActivityResourceId;
	private String mThumbPath;
	private long mActivityARDuratoin;
	/**
	 * Stays false until setmActivityARPushTheme is called.
	 */
	private boolean mActivityARPushTheme = false;
	private String topicId;

	public int getmCurrentMode() {
		return mCurrentMode;
	}

	public String getmShareTitle() {
		return mShareTitle;
	}

	public String getmThemePicMD5() {
		return mThemePicMD5;
	}

	public String getmSharePicMD5() {
		return mSharePicMD5;
	}

	public String getmCombinePicPath() {
		return mCombinePicPath;
	}

	public String getmResourceItemPath() {
		return mResourceItemPath;
	}

	public String getThumbPath() {
		return mThumbPath;
	}

	public String getmHtml5TargetUrl() {
		return mHtml5TargetUrl;
	}

	public String getmWXGameImagePath() {
		return mWXGameImagePath;
	}

	public String getmWXGameUrl() {
		return mWXGameUrl;
	}

	public String getmWXGameMoney() {
		return mWXGameMoney;
	}

	public void setmCurrentMode(int mCurrentMode) {
		this.mCurrentMode = mCurrentMode;
	}

	public void setmShareTitle(String mShareTitle) {
		this.mShareTitle = mShareTitle;
	}

	public void setmThemePicMD5(String mThemePicMD5) {
		this.mThemePicMD5 = mThemePicMD5;
	}

	public void setmSharePicMD5(String mSharePicMD5) {
		this.mSharePicMD5 = mSharePicMD5;
	}

	public void setmCombinePicPath(String mCombinePicPath) {
		this.mCombinePicPath = mCombinePicPath;
	}

	public void setmResourceItemPath(String mResourceItemPath) {
		this.mResourceItemPath = mResourceItemPath;
	}

	public void setThumbPath(String thumbPath) {
		this.mThumbPath = thumbPath;
	}

	public void setmHtml5TargetUrl(String mHtml5TargetUrl) {
		this.mHtml5TargetUrl = mHtml5TargetUrl;
	}

	public void setmWXGameImagePath(String mWXGameImagePath) {
		this.mWXGameImagePath = mWXGameImagePath;
	}

	public void setmWXGameUrl(String mWXGameUrl) {
		this.mWXGameUrl = mWXGameUrl;
	}

	public void setmWXGameMoney(String mWXGameMoney) {
		this.mWXGameMoney = mWXGameMoney;
	}
	public String getmActivityResourceId() {
		return mActivityResourceId;
	}

	public void setmActivityResourceId(String mActivityResourceId) {
		this.mActivityResourceId = mActivityResourceId;
	}

	public long getmActivityARDuratoin() {
		return mActivityARDuratoin;
	}

	public void setmActivityARDuratoin(long mActivityARDuratoin) {
		this.mActivityARDuratoin = mActivityARDuratoin;
	}

	public boolean getmActivityARPushTheme() {
		return mActivityARPushTheme;
	}

	public void setmActivityARPushTheme(boolean mActivityARPushTheme) {
		this.mActivityARPushTheme = mActivityARPushTheme;
	}

	public SharedInfo() {
	}

	/**
	 * 合并主题图和分享图 .<br>
	 */
	public Bitmap combineShareImage(Context context, String themePicPaht) {
		// 获取合并后的layout
		View combineView = LayoutInflater.from(context).inflate(
				R.layout.item_share_fixed, null);
		RelativeLayout rl_shared_list_item = (RelativeLayout) combineView
				.findViewById(R.id.rl_shared_list_item);
		RelativeLayout rl_shared_image_txt = (RelativeLayout) combineView
				.findViewById(R.id.rl_shared_image_txt);
		RoundedImageView iv_share_gallery_icon = (RoundedImageView) combineView
				.findViewById(R.id.iv_share_gallery_icon);
		TextView tv_shared_img_txt = (TextView) combineView
				.findViewById(R.id.tv_shared_img_txt);
		// The title goes through ISARStringUtil.replaceWithSpace before it is shown in the text
		// view.
		String title = ISARStringUtil.replaceWithSpace(getmShareTitle());
		tv_shared_img_txt.setText(title);

		// The theme picture is loaded from the given path without HTTP. If that yields null, a
		// placeholder drawable is shown and no measuring or resizing happens, so the layout is
		// rendered at its default sizes.
		Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(
				themePicPaht);
		if (bitmap == null) {
			iv_share_gallery_icon.setImageDrawable(ContextCompat.getDrawable(
					context, R.drawable.loading_item));
		} else {
			int bmp_width = bitmap.getWidth();
			int bmp_height = bitmap.getHeight();

			// Measuring with UNSPECIFIED lets each view take its natural size, and layout then
			// fixes positions. This makes the measured widths and heights read below meaningful;
			// before measuring they would be zero.
			combineView.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			combineView.layout(0, 0, combineView.getMeasuredWidth(),
					combineView.getMeasuredHeight());

			int imageIconWidth = iv_share_gallery_icon.getMeasuredWidth();
			int maxBitmapHeight = imageIconWidth * 2;
			// The height keeps the bitmap's aspect ratio at the icon's width and is then capped at
			// twice that width. For example, a 400x600 bitmap in a 200-wide icon gives 600*200/400
			// = 300, under the cap of 400. Integer division drops any fraction.
			int scaleBitmapHeight = bmp_height * imageIconWidth / bmp_width;

			int imageIconHeight = scaleBitmapHeight > maxBitmapHeight ? maxBitmapHeight
					: scaleBitmapHeight;

			ViewGroup.LayoutParams linearParams = iv_share_gallery_icon.getLayoutParams();
			linearParams.width = imageIconWidth;
			linearParams.height = imageIconHeight;
			iv_share_gallery_icon.setLayoutParams(linearParams);
			iv_share_gallery_icon.setImageBitmap(bitmap);
			// 设置分享组件框的尺寸
			int overlapPic = (int) context.getResources().getDimension(
					R.dimen.share_pic_img_margin_30);
			// The outer item keeps its measured width. Its height becomes the icon height plus the
			// text block's measured height, less the overlapPic dimension; for example, 300 + 120
			// - 30 = 390.
			RelativeLayout.LayoutParams rl_linearParams2 = (RelativeLayout.LayoutParams) rl_shared_list_item
					.getLayoutParams();
			rl_linearParams2.width = rl_shared_list_item.getMeasuredWidth();
			rl_linearParams2.height = imageIconHeight
					+ rl_shared_image_txt.getMeasuredHeight() - overlapPic;
			rl_shared_list_item.setLayoutParams(rl_linearParams2);
		}

		// 将合并后的View转成图片并存储在本地
		Bitmap bitmap1 = ImageUtil.convertViewToBitmap(combineView);
		String filePath = FileUtil.saveBitmapToFile(context, bitmap1,
				YxConstants.APP_COMBINED_AR_PIC_DIRECTORY, ""
						+ System.currentTimeMillis());
		// The saved path goes into mCombinePicPath, while the caller gets the rendered bitmap
		// rather than the path.
		setmCombinePicPath(filePath);
		return bitmap1;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
}
