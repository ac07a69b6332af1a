package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer, the host's only face to this plug-in. It holds the activity
 * that the host sets and keeps each message sent to Unity, printed and listed, so a run can read
 * what Unity would have received. Not shipped: a game gets the real class from Unity.
 */
public class UnityPlayer
{
    public static Activity currentActivity;

    /** Each message as "gameObject.method(message)", in the order sent. */
    public static final List<String> Messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        String line = gameObject + "." + method + "(" + message + ")";

        synchronized (Messages)
        {
            Messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }
}
