/*
 * Handles every read and write of the city table. Each public method wraps the context in a
 * DatabaseContext so the file lands in the custom directory, opens it through CityDBHelper, does
 * one operation and closes the connection, so no connection is kept between calls. addCities
 * bulk-loads parsed CityInfo records with a pinyin spelling computed per area, and clearCities
 * empties the table. The query methods rebuild CityInfo objects from the four stored columns.
 */
package zallatia.yixun.weather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.util.Trans2PinYin;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private Context context;

    public DBManager(Context context) {
        this.context = context;
    }

    /**
     * 添加所有城市
     */
    public void addCities(List<CityInfo> cities) {
    	//使用SQLite数据库
    	SQLiteDatabase db = null;
    	// All inserts run in one transaction: if any exception escapes the loop,
    	// setTransactionSuccessful is skipped and endTransaction in finally rolls back every row
    	// of this batch.
    	try {
    		DatabaseContext dc = new DatabaseContext(context);
    		CityDBHelper helper = new CityDBHelper(dc);
    		db = helper.getWritableDatabase();
    		//使用事务将城市数据插入到数据库
    		db.beginTransaction();
    		//遍历解析的数据，对表进行批量插入操作
    		for(CityInfo city : cities) {
    		    ContentValues values = new ContentValues();
    		    values.put(CityDBHelper.COLUMNS_ID, city.getAreaId());			//地点ID
    		    values.put(CityDBHelper.COLUMNS_CITY, city.getCity());			//城市名字
    		    values.put(CityDBHelper.COLUMNS_AREA, city.getArea());			//区域名字
    		    // The stored spelling is computed from the area name, not the city name, at insert
    		    // time rather than taken from the CityInfo's own spell field.
    		    String pinYin = Trans2PinYin.trans2PinYin(city.getArea());
    		    values.put(CityDBHelper.COLUMNS_SPELL, pinYin);				    //拼音
    		    // insert returns -1 instead of throwing when an area id is already present, so a
    		    // duplicate row is skipped while the rest of the batch still commits.
    		    db.insert(CityDBHelper.ALL_CITY, "", values);
    		}
    		
    		//设置事务提交最终成功
    		db.setTransactionSuccessful();
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally {
    		//结束事务
    		if(db != null) {
    			// endTransaction must come before close, and both sit in their own try so a
    			// failure here is only logged.
    			try {
                    db.endTransaction();
                    db.close();
                } 
    			catch (Exception e) {
                    e.printStackTrace();
                }
			}
    	}
    }
    
    /**
     * 删除表中所有的城市信息
     */
    public void clearCities() {
    	DatabaseContext context = new DatabaseContext(this.context);
        CityDBHelper myDbHelper = new CityDBHelper(context);
        SQLiteDatabase db = null;
        db = myDbHelper.getWritableDatabase();
        // A null where clause deletes every row but keeps the table and its schema.
        db.delete(CityDBHelper.ALL_CITY, null, null);
        db.close();
    }

    
    /**
     * 查询数据库所有城市
     */
    public List<CityInfo> queryAllCities() {
    	DatabaseContext context = new DatabaseContext(this.context);
        CityDBHelper myDbHelper = new CityDBHelper(context);
        SQLiteDatabase db = null;
        db = myDbHelper.getWritableDatabase();
        Cursor cursor = db.query(CityDBHelper.ALL_CITY, null, null, null, null, null, null);
        //判断查询结果
        if(cursor.getCount() <= 0) {
        	//返回值为限制0长度的集合
        	return new ArrayList<CityInfo>(0);
        }
        else {
        	//创建以实际数据数量为大小的集合
        	List<CityInfo> cities = new ArrayList<CityInfo>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (cursor.moveToNext()) { 
            	CityInfo cityParse = new CityInfo();
            	cityParse.setAreaId(cursor.getString(cursor.getColumnIndex(CityDBHelper.COLUMNS_ID)));
            	cityParse.setCity(cursor.getString(cursor.getColumnIndex(CityDBHelper.COLUMNS_CITY)));
            	cityParse.setArea(cursor.getString(cursor.getColumnIndex(CityDBHelper.COLUMNS_AREA)));
            	cityParse.setSpell(cursor.getString(cursor.getColumnIndex(CityDBHelper.COLUMNS_SPELL)));
            	
                cities.add(cityParse); 
            }
            
            //关闭游标
            cursor.close();
            //关闭数据库
            db.close();
            return cities;
        }
    }
    
    /**
     * 根据输入的城市名字查询城市的其他信息
     * @param areaName 区域名字
     */
    public CityInfo queryCityByCityName(String areaName) {
    	DatabaseContext context = new DatabaseContext(this.context);
        CityDBHelper myDbHelper = new CityDBHelper(context);
        SQLiteDatabase db = null;
        db = myDbHelper.getWritableDatabase();
        Cursor cursor = db.query(CityDBHelper.ALL_CITY, 
        		null, 
        		CityDBHelper.COLUMNS_AREA+"=?", new String[]{areaName}, 
        		null, null, null);
        
        // When the exact name has no match, the lookup retries with four fixed characters removed.
        // replace drops every occurrence, not only a trailing one, so a name X followed by one of
        // them is retried as plain X.
        if(cursor.getCount() <= 0) {
        	String areaN = areaName.replace("\u7701", "");
        	areaN = areaN.replace("\u533a", "");
        	areaN = areaN.replace("\u5e02", "");
        	areaN = areaN.replace("\u53bf", "");
        	String sql = "SELECT * FROM allCities WHERE "+CityDBHelper.COLUMNS_AREA+" =?";
        	cursor = db.rawQuery(sql, new String[]{areaN});
        }
        
        // Null means neither the exact nor the stripped name is stored.
        if(cursor.getCount() <= 0) {
        	cursor.close();
        	db.close();
        	return null;
        }
        
        // If several rows share the area name, only the first row returned is used.
        cursor.moveToFirst();
        CityInfo cityParse = new CityInfo();
    	cityParse.setAreaId(cursor.getString(cursor.getColumnIndex(CityDBHelper.COLUMNS_ID)));
    	cityParse.setCity(cursor.getString(cursor.getColumnIndex(CityDBHelper.COLUMNS_CITY)));
    	cityParse.setArea(cursor.getString(cursor.getColumnIndex(CityDBHelper.COLUMNS_AREA)));
    	cityParse.setSpell(cursor.getString(cursor.getColumnIndex(CityDBHelper.COLUMNS_SPELL)));
        
        cursor.close();
        db.close();
    	return cityParse;
    }
    
    
    /**
     * 更新城市的拼音
     */
    public void updateSpell(String areaName, String spell) {
    	DatabaseContext context = new DatabaseContext(this.context);
        CityDBHelper myDbHelper = new CityDBHelper(context);
        SQLiteDatabase db = null;
        db = myDbHelper.getWritableDatabase();
    	ContentValues values = new ContentValues();
        values.put(CityDBHelper.COLUMNS_SPELL, spell);
        // Changes the spelling of every row whose area equals areaName exactly; no stripped-name
        // retry is done here.
        db.update(CityDBHelper.ALL_CITY, values, CityDBHelper.COLUMNS_AREA+"=?",
        		new String[]{areaName});
        db.close();
    }	
}
