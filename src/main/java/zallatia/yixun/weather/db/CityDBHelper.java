/*
 * Defines the SQLite schema for the city lookup table. onCreate builds one table keyed by area id,
 * with city, area and pinyin text columns. onUpgrade drops that table and rebuilds it empty
 * whenever the version number changes.
 */
package zallatia.yixun.weather.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 该类负责创建数据库的表
 *
 */
public class CityDBHelper extends SQLiteOpenHelper {
	
	//城市的ID
	public static final String COLUMNS_ID     = "id";
	//城市的名字
	public static final String COLUMNS_CITY   = "city";
	//城市区域的名字
	public static final String COLUMNS_AREA   = "area";
	//城市和区域名字的拼音
	public static final String COLUMNS_SPELL  = "spell";
	//存储所有城市信息的表
	public static final String ALL_CITY       = "allCities";
	
	//删除已有的表，在创建新表之前调用。
	public final static String SQL_DROP_ALL_CITY 
		= "DROP TABLE IF EXISTS " + ALL_CITY;
	
    public CityDBHelper(Context context) {
        // Opens weatherCities.db at schema version 7; raising this number makes SQLiteOpenHelper
        // call onUpgrade, which deletes all stored cities.
        super(context, "weatherCities.db", null, 7);
    }

    /**
     * 创建一个新表，用来存放所有城市的信息
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not exists " + ALL_CITY + "("
                + COLUMNS_ID + " VARCHAR(100) PRIMARY KEY,"
                + COLUMNS_CITY + " VARCHAR(100),"
                + COLUMNS_AREA + " VARCHAR(100),"
                + COLUMNS_SPELL + " VARCHAR(100));");
    }

    /**
     * 删除已有表再创建新表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// The drop runs first so the create statement's if-not-exists clause cannot keep the old
    	// table.
    	db.execSQL(SQL_DROP_ALL_CITY);
        onCreate(db);
    }



}
