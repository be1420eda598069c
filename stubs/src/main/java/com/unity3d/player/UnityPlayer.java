/*
 * Stand-in for Unity's UnityPlayer (the engine can't be had here): a view holding the SurfaceView
 * the engine would render to. UnitySendMessage logs what the game would receive.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lacks UnityPlayer's lifecycle calls such as resume, pause and quit.
 */
public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        addView(new SurfaceView(context));
    }

    public View getView() {
        return this;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + methodName + ": " + message);
    }
}
