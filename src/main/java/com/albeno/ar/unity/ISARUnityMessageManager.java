package com.albeno.ar.unity;

import com.unity3d.player.UnityPlayer;

/**
 * AR 内容（"ARTheme(Clone)"）与相机（"ISARCamera"）的 Unity 消息。
 */
public class ISARUnityMessageManager {
    public static void triggerAction(String data) {
        UnityPlayer.UnitySendMessage("ARTheme(Clone)", "TriggerAction", data);
    }

    public static void jumpToPage(String data) {
        UnityPlayer.UnitySendMessage("ARTheme(Clone)", "JumpToPage", data);
    }

    public static void changeModelTexture(String data) {
        UnityPlayer.UnitySendMessage("ARTheme(Clone)", "ChangeModelTexture", data);
    }

    public static void playModelAnimation(String data) {
        UnityPlayer.UnitySendMessage("ARTheme(Clone)", "PlayModelAnimation", data);
    }

    public static void playModelByFloatButton(String floatName) {
        UnityPlayer.UnitySendMessage("ARTheme(Clone)", "PlayModelByFloatButton", floatName);
    }

    public static void switchCamera(boolean isFront) {
        UnityPlayer.UnitySendMessage("ISARCamera", "SwitchCamera", String.valueOf(isFront));
    }

    public static void setARObjectSupportAnchor(boolean support) {
        UnityPlayer.UnitySendMessage("ARTheme(Clone)", "SetSupportAnchor", String.valueOf(support));
    }
}
