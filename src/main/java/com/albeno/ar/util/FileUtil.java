/*
 * Utility methods for the app's files on storage: copying and deleting files, locating recorded
 * video files, saving videos and bitmaps to an album folder and registering them with the system
 * media store, reading and writing text files, fetching text over HTTP, and listing directory
 * contents. Most methods are static; getRecordedFilePath and getDiskCacheDir are instance methods,
 * and getRecordedFilePath needs an instance because it builds the inner FileInfo and
 * FileComparator classes. FILE_PATH is static state shared by setVideoFilePath and
 * getVideoFilePath. The static methods that take the class lock (copyFile, deleteRecordedFile,
 * deleteFile, getRecordedFilePath2) run one at a time.
 */
package com.albeno.ar.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.albeno.sdk.util.ISARSdCardUtil;
import com.albeno.yixun.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtil {

	/**
	 * Copies the file; returns false only when the source is missing or the
	 * target already exists.
	 */
	public static synchronized boolean copyFile(String exist, File target){
		File ori = new File(exist);
		InputStream origin = null;
		OutputStream back = null;
		
		// Both checks run before any stream is opened, so an existing target is never overwritten.
		if(!ori.exists()){
			return false;
		}
		if(target.exists()){
			return false;
		}
		try {
			origin = new FileInputStream(ori);
			back = new FileOutputStream(target);
			// Copies in 1 KB chunks, writing only the count that read returned so the last partial
			// chunk adds no stray bytes.
			byte[] buffer = new byte[1024];
			int count;
			while ((count = origin.read(buffer)) != -1) {
				back.write(buffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(back != null){
					back.close();
				}
				if(origin != null){
					origin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Also reached after an IOException is caught and printed, so true means the copy was
		// attempted, not that it completed.
		return true;
	}
	

	/**
	 * 删除该路径下的文件
	 * @param filePath
	 */
	public static synchronized void deleteRecordedFile(File filePath) {
		// Nothing is deleted unless ISARSdCardUtil.checkSdCardExist passes.
		if(ISARSdCardUtil.checkSdCardExist()){
			// Directories are recursed into but never deleted themselves, so the folder tree stays
			// and only its files go.
			if(filePath.isDirectory()){
				File[] files = filePath.listFiles();
				
				for (File file : files) {
					// Skips an entry whose name is exactly ".mp4"; a file such as "a.mp4" does not
					// end with "/.mp4" and is deleted.
					if(!file.getAbsolutePath().endsWith("/.mp4")){
						deleteRecordedFile(file);
					}
				}
			}else{
				filePath.delete();
			}
		}
	}
	
	public static synchronized void deleteFile(File filePath){
		// Directories are ignored here; use deleteRecordedFile to empty a folder.
		if(ISARSdCardUtil.checkSdCardExist() && !filePath.isDirectory()){
			filePath.delete();
		}
	}
	
	/**
	 * 获取视频和声音的url路径
	 * @param parentFile
	 */
	public static final String getRecordAudioVideoPath(File parentFile) {
        // Returns the first non-hidden child in listFiles order, which java.io.File does not
        // guarantee to be sorted.
        for (File childFile : parentFile.listFiles()) {
            if (!childFile.isHidden()) {
                return childFile.getAbsolutePath();
            }
        }
        // Empty string when every child is hidden or the folder is empty.
        return "";
    }

	/**
	 * 获取视频的url路径
	 * @param parentFile
	 */
	public static final String getRecordVideoPath(File parentFile) {
        for (File childFile : parentFile.listFiles()) {
            if (!childFile.isHidden()) {
                String childPath = childFile.getAbsolutePath();
                // Takes the first non-hidden child as a folder and appends "screen-0.mp4" without
                // checking that the file exists; for child "/rec/123" the result is
                // "/rec/123/screen-0.mp4".
                childPath = childPath + File.separator + "screen-0.mp4";
                return childPath;
            }
        }
        return "";
    }

	/**
	 * Unlike getRecordedFilePath, takes the first listed entry with no ".mp4" filter and no
	 * sorting.
	 */
	public static final synchronized  String getRecordedFilePath2( File filePath) {
		if(ISARSdCardUtil.checkSdCardExist()){
			if(!filePath.isDirectory()){
				return filePath.getAbsolutePath();
			}
			
			File[] files = filePath.listFiles();
			
			if(files.length > 0){
				return files[0].getAbsolutePath();
			}
		}
		
		// Null when the SD card check fails or the directory has no entries.
		return null;
	}
	
	/**
	 * 获取该路径下的文件名字
	 * @param filePath
	 */
	public final synchronized String getRecordedFilePath( File filePath) {
		// For a plain file, returns its own path; for a directory, returns the most recently
		// modified ".mp4" file, or null when there is none or the SD card check fails.
		if(ISARSdCardUtil.checkSdCardExist()){
			if(!filePath.isDirectory()){
				return filePath.getAbsolutePath();
			}
			
			File[] files = filePath.listFiles(fileFilter);
			
			List<FileInfo> fileList =  new ArrayList<FileInfo>();
			for (File file : files) {
				
				FileInfo fileInfo = new FileInfo();
				fileInfo.name = file.getName();
				fileInfo.path = file.getPath();
				fileInfo.lastModified = file.lastModified();
				
				fileList.add(fileInfo);
			}
			
			if(fileList.size() > 0){
				// Sorting newest first puts the wanted file at index 0; with a.mp4 modified at 100
				// and b.mp4 at 200, b.mp4 is returned.
				Collections.sort(fileList, new FileComparator());
				return fileList.get(0).path;
			}
		}
		
		return null;
	}
	
	/**
	 * Inner class, so an instance can only be created through an enclosing FileUtil.
	 */
	public class FileInfo {
		public String name;
		public String path;
		public long lastModified;
	}
	
	public class FileComparator implements Comparator<FileInfo>{

		@Override
		public int compare(FileInfo lhs, FileInfo rhs) {
			// Orders by lastModified descending, so larger timestamps come first.
			return lhs.lastModified > rhs.lastModified ? -1 : 1;
		}
		
	}
	
	public static FileFilter fileFilter = new FileFilter() {
		
		@Override
		public boolean accept(File pathname) {
			// Lower-casing first lets names such as "CLIP.MP4" match as well.
			String name = pathname.getName().toLowerCase();
			return name.endsWith(".mp4");
		}
	};
	
	static class StringComparator implements Comparator<String>{

		@Override
		public int compare(String lhs, String rhs) {
			return compareDescending(lhs, rhs);
		}
		
		public int compareDescending(String lhs, String rhs){
			// Reverses the natural string order, so "b.shader" sorts before "a.shader".
			return lhs.compareTo(rhs) > 0 ? -1 : 1;
		}
		
	}
	
	/**file path*/
	public static String FILE_PATH = "";

	public FileUtil() {
	}
	
	/**
	 * Stores the path in the static FILE_PATH, where getVideoFilePath returns it to any caller.
	 */
	public static void setVideoFilePath(String filePath){
		FILE_PATH = filePath;
	}
	
	public static String getVideoFilePath(){
	    return FILE_PATH;
	}
	
	/**Save video file to album*/
	public static void saveVideoFileToAlbum(Context mContext, String orgPath, String dstAlbumPath){
		// mkdir creates only the last folder level, so the parent of dstAlbumPath must already
		// exist.
		File fileFolder = new File(dstAlbumPath);
		if(!fileFolder.exists()){
			fileFolder.mkdir();
		}
		
		// The copy is named after the current millisecond time with a ".3gp" extension, whatever
		// the source format.
		String name = System.currentTimeMillis() + ".3gp";
		File sourceFile = new File(fileFolder, name);
		// The boolean result is not checked; the media-store insert below runs either way.
		copyFile(orgPath, sourceFile);
		
		ContentResolver contentResolver = mContext.getContentResolver();
		// Must come after the copy because getVideoContentValues reads the file length at call
		// time.
		ContentValues contentValues = getVideoContentValues(mContext, sourceFile, System.currentTimeMillis());
		Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
		// Asks the media scanner to process the content URI returned by insert.
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				uri));
		
		Toast.makeText(mContext, R.string.view_share_video_saved_album, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Uses the raw media-store column names; the same paramLong timestamp fills the taken,
	 * modified and added dates.
	 */
	public static ContentValues getVideoContentValues(Context context,  File paramFile,  long paramLong){
		ContentValues values = new ContentValues();
		values.put("title", paramFile.getName());
		values.put("_display_name", paramFile.getName());
		values.put("mime_type", "video/3gp");
		values.put("datetaken", Long.valueOf(paramLong));
		values.put("date_modified", Long.valueOf(paramLong));
		values.put("date_added", Long.valueOf(paramLong));
		values.put("_data", paramFile.getAbsolutePath());
		// Length of the file as it is on disk now; a file that does not exist gives 0.
		values.put("_size", Long.valueOf(paramFile.length()));
		return values;
	}
	
	/**
	 * 将图像保存到本地
	 * 
	 * @param mContext
	 * @param bitmap
	 * @param path
	 * @param fileName
	 * @return 保存文件的绝对路径
	 */
	public static String saveBitmapToFile(Context mContext, Bitmap bitmap, String path, String fileName) {
		// A null bitmap returns null before any folder is created.
		if (bitmap == null) {
			return null;
		}
		File fileFolder = new File(path);
		if(!fileFolder.exists()){
			fileFolder.mkdir();
		}
		String name = fileName + ".png";
		File file = new File(fileFolder, name);
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned after a caught write error too, so a non-null result does not prove
		// the file was written.
		return file.getAbsolutePath();
	}
	/**
	 * Save image file to album
	 * 
	 * @param mContext
	 * @param bitmap
	 * @param dstAlbumPath
	 */
	public static void saveImgFileToAlbum(Context mContext, Bitmap bitmap, String dstAlbumPath){
		File fileFolder = new File(dstAlbumPath);
		if(!fileFolder.exists()){
			fileFolder.mkdir();
		}
		
		// Named by the current millisecond time, so two saves in the same millisecond would share
		// one name.
		String name = System.currentTimeMillis() + ".jpg";

		File file = new File(fileFolder, name);
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(file);
			// JPEG at quality 100, the highest quality setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Toast.makeText(mContext, R.string.view_share_img_saved_album, Toast.LENGTH_SHORT).show();
		/** 其次把文件插入到系统图库 */
		try {
			// Registers the saved file with the system image store under the generated file name.
			MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
					file.getAbsolutePath(), name, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		/** 最后通知图库更新 */
		mContext.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
				+ file.getAbsolutePath())));
	}
	
	public static boolean isFileExist(String fileNameWithPath) {
		// Null and empty paths give false without touching the file system.
		if(!TextUtils.isEmpty(fileNameWithPath)) {
			return new File(fileNameWithPath).exists();
		}
		return false;
	}
	
	public static void saveDataToFile(String dataToBeWritten, String fileNameWithPath) {
		FileOutputStream outputStream;
		try{
		     File file = new File(fileNameWithPath);
		     // Creates any missing parent folders before creating the file itself.
		     if(!file.exists()) {
		    	 new File(file.getParent()).mkdirs();
		    	 file.createNewFile();
		     }
		     // FileOutputStream without append truncates the file, so each call replaces the whole
		     // content; getBytes uses the platform default charset.
		     outputStream = new FileOutputStream(file);
		     outputStream.write(dataToBeWritten.getBytes());
		     outputStream.close();
		   } 
		   catch(FileNotFoundException e){
		     	e.printStackTrace();
		   }
		   catch (IOException e) {
		     	e.printStackTrace();
		   }
	}
	
	//我只是读取保存的文件
	public static String readDataFromFile(String fileNameWithPath) {
		// Returns null when the file is missing or a read error is caught; otherwise the whole
		// content decoded with the platform default charset.
		try {
		    File targetFile = new File(fileNameWithPath);
			if(!targetFile.exists()) {
				return null;
			}
			
		    FileInputStream inStream = new FileInputStream(targetFile);
		    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		    byte[] data = new byte[1024];
		    int count = 0;
		    while((count = inStream.read(data)) != -1) {
		        outStream.write(data, 0, count);
		    }
		    String data1 = outStream.toString();

		    outStream.close();
		    inStream.close();
		    
		    return data1;
		} 
		catch (FileNotFoundException e) {
		    e.printStackTrace();
		} 
		catch (IOException e) {
		    e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 通过URL获取字符串数据
	 * @param url
	 * @return
	 */
	public static String getFileDataFromUrl(String url) {
		// Any MalformedURLException or IOException is printed and turns into an empty string.
		try {
			URL downloadUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
			InputStream inputStream = connection.getInputStream();
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
			
			String line;
			StringBuffer buffer = new StringBuffer();
			// readLine drops line terminators, so lines are joined with nothing between them:
			// "a\nb" becomes "ab".
			while((line = bufReader.readLine()) != null) {
				buffer.append(line);
			}
			return buffer.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 获得某个路径下所有所有以某字符串结尾的文件
	 * @param strPath
	 * @param strEnd 如“.shader”
	 * @return 每个文件的路径
	 */
	public static List<String> getFiles(String strPath, String strEnd) {
		List<String> resultList = new ArrayList<String>();
	    File dir = new File(strPath);
	    File[] fz = dir.listFiles();
	    for (int i = 0; i < fz.length; i++) {
	        if (fz[i].isFile()) {
	            File fe = fz[i];
	            // Compares the last strEnd.length() characters of the path case-sensitively; with
	            // strEnd ".shader", "x/a.shader" is kept and "x/a.SHADER" is not.
	            if (fe.getPath().substring(fe.getPath().length()
	                    - strEnd.length()).equals(strEnd)) {
	            	resultList.add(fe.getPath());
	            }
	        }
	    }
	    // Sorted descending by StringComparator, so paths come out in reverse alphabetical order.
	    Collections.sort(resultList, new StringComparator());
	    return resultList;
	}
	
	/**
	 * 获得某路径下的所有文件
	 * @param strPath
	 * @return 每个文件的路径
	 */
	public static List<String> getChildFiles(String strPath) {
		List<String> resultList = new ArrayList<String>();
		// Empty path, missing path or non-directory all give an empty list, never null.
		if(TextUtils.isEmpty(strPath)) {
			return resultList;
		}
		
	    File dir = new File(strPath);
	    if(!dir.exists() || !dir.isDirectory()) {
	    	return resultList;
	    }
	    File[] fz = dir.listFiles();
	    for (int i = 0; i < fz.length; i++) {
	        // Only regular files are listed; subfolders are skipped and not searched.
	        if (fz[i].isFile()) {
	            File fe = fz[i];
	            resultList.add(fe.getPath());
	        }
	    }
	    Collections.sort(resultList, new StringComparator());
	    return resultList;
	}
	
	/**
	 * Returns the cache folder, not the image: a frame of the video is saved there as
	 * "<millis>.png"; returns null when the path is empty or missing.
	 */
	public static File getVideoThumb(Context ct, String path, String cachePath) {
		if(TextUtils.isEmpty(path)) {
			return null;
		}
		File fl = new File(path);
		if(!fl.exists()) {
			return null;
		}
		// getFrameAtTime with no argument lets the platform choose which frame to return.
		MediaMetadataRetriever media = new MediaMetadataRetriever();
	    media.setDataSource(path);
	    Bitmap bmp = media.getFrameAtTime();
	    File target = new File(cachePath);
	    target.mkdirs();
	    if(bmp != null) {
	    	// When no frame could be decoded, nothing is written but the folder is still returned.
	    	FileUtil.saveBitmapToFile(ct, bmp, target.getAbsolutePath(), System.currentTimeMillis() + "");
	    }
	    
		return target;
	}
	
	public String getDiskCacheDir(Context context) {  
	    String cachePath = null;  
	    // Uses the external cache when external storage is mounted or not removable, and the
	    // internal cache otherwise.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())  
	            || !Environment.isExternalStorageRemovable())   
	    {  
	        cachePath = context.getExternalCacheDir().getPath();  
	    }  
	    else   
	    {  
	        cachePath = context.getCacheDir().getPath();  
	    }  
	    return cachePath;  
	}
	
}
