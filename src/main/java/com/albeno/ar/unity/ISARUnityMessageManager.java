/*
 * Static bridge that forwards commands to Unity through UnitySendMessage, naming the scene object
 * and its method, with the payload always passed as a string. Every theme command targets the
 * object named ARTheme(Clone). Booleans are sent as "true" or "false" through String.valueOf.
 */
package com.albeno.ar.unity;

import com.unity3d.player.UnityPlayer;

/**
 * Commands for the AR theme in the Unity scene. The camera switch also goes to the Java camera,
 * which Unity draws.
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
        // Unity is told first, and then the Java camera reopens on the other side, which also
        // fires ISARCamera's change listener.
        UnityPlayer.UnitySendMessage("ISARCamera", "SwitchCamera", String.valueOf(isFront));
        ISARCamera.getInstance().switchCamera(isFront);
    }

    public static void setARObjectSupportAnchor(boolean support) {
        UnityPlayer.UnitySendMessage("ARTheme(Clone)", "SetSupportAnchor", String.valueOf(support));
    }
}
