// Stand-in for the game engine's view; it logs the user events that the game would receive.
package com.dorrelio.sacredgrove;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class KanjiView extends View {
    static final String TAG = "Kanji::Engine";

    public KanjiView(Context context) {
        super(context);
    }

    public void onUserEvent(int code) {
        Log.d(TAG, "onUserEvent " + code);
    }
}
