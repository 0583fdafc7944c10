// Stand-in for the publisher's SDK: its receiver of the screen-on and screen-off broadcasts.
package com.bigfishgames.bfglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class bfgScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(bfgManager.TAG, "screen receiver " + intent.getAction());
    }
}
