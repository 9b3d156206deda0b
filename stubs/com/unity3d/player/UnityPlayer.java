// Stand-in for Unity's UnityPlayer: Unity can't run here. UnitySendMessage writes one log line,
// tag "Unity", holding what the Unity GameObject would have received.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
