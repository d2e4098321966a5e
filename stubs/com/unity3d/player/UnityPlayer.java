/*
 * Stand-in for Unity's player (the Unity engine is not rebuilt here): only UnitySendMessage. Each
 * message is logged under the tag "Unity" as "object.method message", so that a run shows it and a
 * test can read it.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String obj, String method, String message) {
		Log.i("Unity", obj + "." + method + " " + message);
	}
}
