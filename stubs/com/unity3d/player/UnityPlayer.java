// Stand-in for com.unity3d.player.UnityPlayer (the Unity engine's player view): a plain view the
// host activity shows. UnitySendMessage logs each message and keeps it, in order, in messages (the
// engine's inbox: {game object, method, text}), where a run or a test reads it.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + text + ")");
        messages.add(new String[]{gameObject, method, text});
    }
}
