/*
 * Static bridge from Android code into the Unity scene: each method either sends a string message
 * with UnityPlayer.UnitySendMessage to a named game object or forwards to ISARUnityMessageManager.
 * Weather, haze, sound and screen capture messages go to the ISARCamera object, while image, sound
 * stop, reload and recording messages go to ARTheme(Clone). Every message carries one string
 * argument, so booleans travel as "true" or "false". No state is kept between calls.
 */
package com.albeno.ar.unity;

import com.unity3d.player.UnityPlayer;

public class UnityMessageManager {
    public static void initWeather() {
        UnityPlayer.UnitySendMessage("ISARCamera","InitWeather","");
    }

    public static void initWeather(String weather) {
        UnityPlayer.UnitySendMessage("ISARCamera","InitWeather","file://"+weather);
    }

    public static void switchWeather(String weather){
        UnityPlayer.UnitySendMessage("ISARCamera","SwitchWeather",weather);
    }

    public static void showHazeEffect(String effect){
        UnityPlayer.UnitySendMessage("ISARCamera","ShowHazeEffect",effect);
    }

    public static void showWeatherEffect(boolean isShow){
        UnityPlayer.UnitySendMessage("ISARCamera","ShowOrHideWeather",Boolean.toString(isShow));
    }

    public static void destroyWeather(){
        UnityPlayer.UnitySendMessage("ISARCamera","DestroyWeather","");
    }

    public static void makeScreenCapture(){
        UnityPlayer.UnitySendMessage("ISARCamera","MakeScreenCapture","");
    }

    /**
     * Packs both flags into the single string argument joined by '*', e.g. (true, false) sends
     * "true*false".
     */
    public static void openWeatherSound(boolean weatherSound, boolean hazeSound) {
        UnityPlayer.UnitySendMessage("ISARCamera","PlayWeatherSound",Boolean.toString(weatherSound) + "*" + Boolean.toString(hazeSound));
    }

    public static void triggerAction(String data) {
        ISARUnityMessageManager.triggerAction(data);
    }

    /**
     * Forwards to jumpToPage, not to a method of the same name.
     */
    public static void pageSkip(String data) {
        ISARUnityMessageManager.jumpToPage(data);
    }

    public static void changeModelTexture(String data) {
        ISARUnityMessageManager.changeModelTexture(data);
    }

    public static void playModelAnimation(String data) {
        ISARUnityMessageManager.playModelAnimation(data);
    }

    public static void playModelByFloatButton(String data) {
        ISARUnityMessageManager.playModelByFloatButton(data);
    }

    public static void switchCamera(boolean isFront) {
        ISARUnityMessageManager.switchCamera(isFront);
    }

    public static void showCommentImages(String path) {
        UnityPlayer.UnitySendMessage("ARTheme(Clone)","ShowWatchImage", path);
    }

    public static void stopAllAudioRender(String path) {
        UnityPlayer.UnitySendMessage("ARTheme(Clone)","StopAllRenderSound", path);
    }

    public static void retryDownloadAR() {
        UnityPlayer.UnitySendMessage("ARTheme(Clone)","ReloadPageData", "");
    }

    public static void setPlayFullWhenRecording(boolean isOpen) {
        UnityPlayer.UnitySendMessage("ARTheme(Clone)", "EndRecorderAndPlayFullScreenVideo",  String.valueOf(isOpen));
    }
}
