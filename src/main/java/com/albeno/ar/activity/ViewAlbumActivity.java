/*
 * Opens the system image picker once on first creation, turns the picked item into a file path,
 * hands that path to HomeActivity and closes itself. onActivityResult resolves the returned Uri in
 * one of three ways: a media-provider document through its id, any other content Uri by querying
 * the Uri itself, and a file Uri by stripping the scheme. A cancelled pick also returns to
 * HomeActivity, flagged as canceled. User actions are logged when the picker opens and when the
 * activity is destroyed.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.albeno.sdk.util.ISARUserLog;

import java.util.List;

/**
 * 浏览相册
 *
 */
public class ViewAlbumActivity extends BaseActivity {

	/**
	 * The picker is launched once, when this activity is first created; 2001 must match the
	 * request code checked in onActivityResult.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated while the picker from the first
        // run is still pending, so launching again would stack a second picker.
        if (savedInstanceState != null) return;
        // 取相册的过程
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            PackageManager pm = getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // The picker is launched only when some activity can handle the pick intent, since
            // startActivityForResult throws ActivityNotFoundException otherwise.
            if(list.size() != 0) {
                startActivityForResult(intent, 2001);
                ISARUserLog.INSTANCE.saveAction("10,0,8,0");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ISARUserLog.INSTANCE.saveAction("10,0,8,1");
    }

    @SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including cancel, takes the else branch; an OK result with another
        // request code does nothing here.
        if(resultCode == RESULT_OK) {
			if(requestCode == 2001) {  // 取相册
				Uri originUri = data.getData();
				// The path stays empty when no branch yields one, and it is sent on to
				// HomeActivity that way.
				String picturePath = "";
				Cursor cursor = null;
				try {
		            if (originUri != null && "com.android.providers.media.documents".equalsIgnoreCase(originUri.getAuthority())) {
		                String id = DocumentsContract.getDocumentId(originUri);
		                // A document id has the form type:number, so "image:42" gives type "image"
		                // and the row id "42" that is matched against _ID below.
		                String[] divideID = id.split(":");
		                String type = divideID[0];
		                // The lookup goes through the collection the document type names.
		                Uri contentUri = "image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		                String selection = MediaStore.Images.Media._ID + "=?";
		                String[] seletionArgs = {
		                    divideID[1]
		                };
		                String[] proj = {
		                    MediaStore.Images.Media.DATA
		                };
		                cursor = getContentResolver().query(contentUri, proj, selection, seletionArgs, null);
		                if(cursor != null && cursor.moveToFirst()) {
		                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		                    picturePath = cursor.getString(columnIndex);
		                }
		            }
		            else if(originUri != null && "content".equalsIgnoreCase(originUri.getScheme())) {
		            	String[] proj = {
		                    MediaStore.Images.Media.DATA
		                };
		                // Other content Uris are queried directly for the same DATA column,
		                // without a selection.
		                cursor = getContentResolver().query(originUri, proj, null, null, null);
		                if(cursor != null && cursor.moveToFirst()) {
		                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		                    picturePath = cursor.getString(column_index);
		                }
		            }
		            else if(originUri != null) {  // 文件系统获取Uri的方式
		            	String str = originUri.toString();
		            	if(str.substring(0, 7).equals("file://")) {
		            		picturePath = str.substring(7);
		            	}
		            }
		            
		            Intent intent = new Intent(this, HomeActivity.class);
					intent.putExtra("album_pic_path", picturePath);
					intent.putExtra("album_is_album", true);
					intent.putExtra("album_app_state", 2001);
					intent.putExtra("album_canceled", false);
					startActivity(intent);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				finally {
					// An exception in any branch skips the launch above, but the cursor from
					// either query is still closed and the activity still finishes.
					if (cursor != null) {
						cursor.close();
					}
					finish();
				}
			}
		}
		else {
			// This path sends no picture path, only the album flag and canceled set to true.
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("album_is_album", true);
			intent.putExtra("album_canceled", true);
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
