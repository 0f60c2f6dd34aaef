/*
 * Reads a loose value as a boolean: a Number is true only if its intValue equals value, and a
 * Boolean passes through.
 */
package com.albeno.sdk.util;

public class TypeUtil {

    public static boolean getBoolean(Object objBool, int value) {
        boolean result = false;
        if(objBool instanceof Number) {
            result = (((Number) objBool).intValue() == value);
        } else if(objBool instanceof Boolean){
            return (Boolean)objBool;
        }
        return result;
    }
}
