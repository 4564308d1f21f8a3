// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which is not rebuilt here:
// an empty view where the game would render, and UnitySendMessage printing what the game receives.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("unity> " + gameObject + "." + method + " " + message);
    }
}
