// Stand-in for the Unity engine's UnityPlayer: the game's C# side is not here, so a message sent
// to a GameObject is printed (object, method, message) for the Unity host and the tests to read.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** Every message sent so far, as "object|method|message". */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String obj, String method, String message) {
        sent.add(obj + "|" + method + "|" + message);
        System.out.println("UnitySendMessage " + obj + " " + method + " " + message);
    }
}
