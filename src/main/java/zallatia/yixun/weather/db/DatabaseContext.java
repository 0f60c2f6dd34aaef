/*
 * Redirects where SQLiteOpenHelper stores its database. getDatabasePath picks the SDK root
 * directory when external storage is mounted, or the app cache otherwise, and builds a weatherCity
 * folder under it. It creates that folder and an empty file as needed. Both openOrCreateDatabase
 * overrides open that file directly.
 */
package zallatia.yixun.weather.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.albeno.sdk.util.ISARConstants;

import java.io.File;
import java.io.IOException;

/**
 * 这个类把数据库保存到一个指定的路径下，这里放在ISARSDK的目录下面
 *
 */
public class DatabaseContext extends ContextWrapper {

	public DatabaseContext(Context base) {
		super(base);
	}

	@Override
	public File getDatabasePath(String name) {
		
		String dbdir = ISARConstants.APP_ROOT_DIRETCORY;
		if("mounted".equals(Environment.getExternalStorageState())){
			dbdir = ISARConstants.APP_ROOT_DIRETCORY;
        } else {//如果SDCard不存在，则存放在当前应用的缓存目录
        	dbdir = getCacheDir().getAbsolutePath() + File.separator + "isarsdk";
        }
		
		// The same subfolder is appended in either case, so a database name maps to
		// root/weatherCity/name.
		dbdir += "/weatherCity";
		String dbpath = dbdir + "/" + name;
		File dirPath = new File(dbdir);
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		
		File result = new File(dbpath);
		boolean flag = false;
		if (!result.exists()) {
			try {
				flag = result.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			flag = true;
		}
		// Returns null when the file could not be created; the open methods below then catch the
		// resulting exception and return null.
		return flag ? result : null;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		SQLiteDatabase result = null;
		try {
			// mode, factory and errorHandler are not passed on; the file is opened with the
			// default cursor factory.
			result = SQLiteDatabase.openOrCreateDatabase(
					getDatabasePath(name), null);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		SQLiteDatabase result = null;
		try {
			result = SQLiteDatabase.openOrCreateDatabase(
					getDatabasePath(name), null);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
