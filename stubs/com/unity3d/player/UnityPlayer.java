/*
 * Stand-in for the Unity engine's player, which is not rebuilt here. currentActivity is the game's
 * activity, set by UnityPlayerActivity.onCreate as the engine's player does; UnitySendMessage logs
 * each message under the tag "Unity" where the engine would hand it to the game object's script.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
