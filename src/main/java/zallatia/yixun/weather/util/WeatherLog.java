/*
 * Gates debug logging behind one global switch plus optional per-tag switches.
 */
package zallatia.yixun.weather.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/*
 * 日志 支持自定义开关类
 * */

public class WeatherLog {

    /**
     * Checked first in d(); while it is false, nothing is logged, whatever the tag map holds.
     */
    private static boolean enabled  = false; // 是否总开关打印
    private static Map<String, Boolean> tagSwitches = new HashMap<>(); // map 保存 tag和其开关的状态

    public static void d(String tag, String msg){
        if(!enabled){
            return;
        }

        // A tag with no entry logs by default; a tag mapped to false is suppressed.
        if(tagSwitches.get(tag) == null){
            // 没有设置这个自定义开关的,默认 true
            Log.d(tag, msg);
        } else if(tagSwitches.get(tag)){
            Log.d(tag, msg);
        }
    }

}
