/*
 * Carries share details exchanged with an H5 page. The share way and type (ints) and the title,
 * URL and picture hash (strings) are read from a JSON object by key; callers set a picture path
 * and title. combineShareImage inflates the share layout and hides the code image and the normal
 * text rows. It shows the H5 text with the share title, fits a stored theme picture, renders the
 * layout to a bitmap, saves it, and stores and returns the file path. equals compares only
 * sharePicPath and sharePicTitle.
 */
package com.albeno.ar.vo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.albeno.yixun.R;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5沟通时需要传递的信息. <br>
 */
public class SharedInfoData implements Serializable {
	private static final String TAG = "SharedInfoData";
	private String sharePicPath;
	private String sharePicTitle;
	private String shareVideoUrl;
	private String shareVideoThumbPath;
	// 分享方式
	private String share_way = "share_way";
	// 分享图片格式
	private String share_type = "share_type";
	/**
	 * The share_* and picture_share_md5 fields hold JSON key names, not values; the parsed values
	 * go into the m-prefixed fields below.
	 */
	private String share_title = "share_title";
	private String share_url = "share_url";
	// 分享大图的MD5
	private String picture_share_md5 = "picture_share_md5";
	private String mShareTitle = "";
	private String mShareUrl = "";
	private String mSharePicMd5 = "";
	/**
	 * mShareWay and mShareType stay 0 when the JSON lacks their keys or the no-argument
	 * constructor is used.
	 */
	private int mShareWay;
	private int mShareType;
	private String mShareVideoUrl = "";
	private String mShareVideoThumbPath = "";

	public SharedInfoData() {
	}

	public SharedInfoData(JSONObject jsonShareObj) {
		// Each key is read only when present. A JSONException stops the reads after it, so those
		// fields keep their defaults (empty string or 0), and it is printed rather than thrown.
		// The video URL and thumbnail fields are never read from JSON here.
		try {
			if (jsonShareObj.has(share_way)) {
				mShareWay = jsonShareObj.getInt(share_way);
			}
			if (jsonShareObj.has(share_type)) {
				mShareType = jsonShareObj.getInt(share_type);
			}
			if (jsonShareObj.has(share_title)) {
				mShareTitle = jsonShareObj.getString(share_title);
			}
			if (jsonShareObj.has(share_url)) {
				mShareUrl = jsonShareObj.getString(share_url);
			}
			if (jsonShareObj.has(picture_share_md5)) {
				mSharePicMd5 = jsonShareObj.getString(picture_share_md5);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSharePicPath() {
		return sharePicPath;
	}

	public void setSharePicPath(String sharePicPath) {
		this.sharePicPath = sharePicPath;
	}

	public String getSharePicTitle() {
		return sharePicTitle;
	}

	public void setSharePicTitle(String sharePicTitle) {
		this.sharePicTitle = sharePicTitle;
	}
	
	public int getShareWay() {
		return mShareWay;
	}

	public int getShareType() {
		return mShareType;
	}

	public String getShareTitle() {
		return mShareTitle;
	}

	public void setShareTitle(String mShareTitle) {
		this.mShareTitle = mShareTitle;
	}

	public void setShareUrl(String mShareUrl) {
		this.mShareUrl = mShareUrl;
	}

	public String getShareUrl() {
		return mShareUrl;
	}

	public String getSharePicMd5() {
		return mSharePicMd5;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SharedInfoData) {
			SharedInfoData questionInfo = (SharedInfoData) o;
			// Null sharePicPath or sharePicTitle values compare equal only to null. hashCode is
			// not overridden to match.
			return TextUtils.equals(sharePicPath, questionInfo.sharePicPath)
					&& TextUtils.equals(sharePicTitle, questionInfo.sharePicTitle);
		} else
			return super.equals(o);
	}

	@Override
	public String toString() {
		// The label reads QuestionInfo and shows only the two fields that equals compares.
		return "QuestionInfo [sharePicPath=" + sharePicPath
				+ ", sharePicTitle=" + sharePicTitle + "]";
	}

	public String combineShareImage(Context context, String themePicPaht) {
		// 获取合并后的layout
		View combineView = LayoutInflater.from(context).inflate(
				R.layout.item_share_fixed, null);
		RelativeLayout rl_shared_list_item = (RelativeLayout) combineView
				.findViewById(R.id.rl_shared_list_item);
		RelativeLayout rl_shared_image_txt = (RelativeLayout) combineView
				.findViewById(R.id.rl_shared_image_txt);
		RoundedImageView iv_share_gallery_icon = (RoundedImageView) combineView
				.findViewById(R.id.iv_share_gallery_icon);
		View iv_shared_dimension_code = combineView
				.findViewById(R.id.iv_shared_dimension_code);
		// The code image and both standard text rows are hidden and the H5 text row is shown, so
		// the rendered picture carries only the share title as text.
		iv_shared_dimension_code.setVisibility(View.GONE);
		View tv_shared_img_txt = combineView
				.findViewById(R.id.tv_shared_img_txt);
		tv_shared_img_txt.setVisibility(View.GONE);
		View tv_shared_img_txt_url = combineView
				.findViewById(R.id.tv_shared_img_txt_url);
		tv_shared_img_txt_url.setVisibility(View.GONE);
		TextView tv_shared_h5_text = (TextView) combineView
				.findViewById(R.id.tv_shared_h5_text);
		tv_shared_h5_text.setVisibility(View.VISIBLE);
		tv_shared_h5_text.setText(getShareTitle());
		// Unlike SharedInfo.combineShareImage, the picture here is loaded from local storage. A
		// null result shows the placeholder and skips all sizing below.
		Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapFromStorage(
				themePicPaht);

		if (bitmap == null) {
			iv_share_gallery_icon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.loading_item));
		} else {
			int bmp_width = bitmap.getWidth();
			int bmp_height = bitmap.getHeight();

			// Measure and layout must run first so that the icon, item and text measurements read
			// below are not zero.
			combineView.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			combineView.layout(0, 0, combineView.getMeasuredWidth(),
					combineView.getMeasuredHeight());

			int imageIconWidth = iv_share_gallery_icon.getMeasuredWidth();
			int maxBitmapHeight = imageIconWidth * 2;
			// The height keeps the bitmap's aspect ratio at the icon width, capped at twice that
			// width. For example, a 300x900 bitmap in a 200-wide icon gives 900*200/300 = 600,
			// which is capped to 400.
			int scaleBitmapHeight = bmp_height * imageIconWidth / bmp_width;

			int imageIconHeight = scaleBitmapHeight > maxBitmapHeight ? maxBitmapHeight
					: scaleBitmapHeight;

			ViewGroup.LayoutParams linearParams = iv_share_gallery_icon.getLayoutParams();
			linearParams.width = imageIconWidth;
			linearParams.height = imageIconHeight;
			iv_share_gallery_icon.setLayoutParams(linearParams);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.toByteArray();
			iv_share_gallery_icon.setImageBitmap(bitmap);

			// 设置分享组件框的尺寸
			int overlapPic = (int) context.getResources().getDimension(
					R.dimen.share_pic_img_margin_30);
			RelativeLayout.LayoutParams rl_linearParams2 = (RelativeLayout.LayoutParams) rl_shared_list_item
					.getLayoutParams();
			rl_linearParams2.width = rl_shared_list_item.getMeasuredWidth();
			// The item height is the icon height plus the text block's measured height, less the
			// overlapPic dimension; for example, 400 + 100 - 30 = 470.
			rl_linearParams2.height = imageIconHeight
					+ rl_shared_image_txt.getMeasuredHeight() - overlapPic;
			rl_shared_list_item.setLayoutParams(rl_linearParams2);
		}

		// 将合并后的View转成图片并存储在本地
		Bitmap bitmap1 = ImageUtil.convertViewToBitmap(combineView);
		// The file name is the current time in milliseconds, inside the combined-picture
		// directory.
		String filePath = FileUtil.saveBitmapToFile(context, bitmap1,
				YxConstants.APP_COMBINED_AR_PIC_DIRECTORY, ""
						+ System.currentTimeMillis());
		// Storing the path in sharePicPath also changes what equals and toString see for this
		// object.
		setSharePicPath(filePath);
		return filePath;
	}
}
