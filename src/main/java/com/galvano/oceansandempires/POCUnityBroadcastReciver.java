/*
 * Receives broadcasts registered through COFPlugin.registerBroadcastReciver and forwards each
 * one's "JsonData" extra to a fixed Unity object and method.
 */
package com.galvano.oceansandempires;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class POCUnityBroadcastReciver extends BroadcastReceiver
{
    String objName = "";
    String callbackName = "";

    public POCUnityBroadcastReciver(String objName, String callbackName)
    {
        super();

        this.objName = objName;
        this.callbackName = callbackName;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A broadcast without this extra forwards null to Unity.
        String jsonData = intent.getStringExtra("JsonData");
        UnityPlayer.UnitySendMessage(objName, callbackName, jsonData);
    }

 }
