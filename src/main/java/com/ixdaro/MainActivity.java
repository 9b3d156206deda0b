package com.ixdaro;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's Unity activity, started by the launcher. LocalNotification loads it by name as the
 * activity a notification opens.
 */
public class MainActivity extends UnityPlayerActivity {
}
