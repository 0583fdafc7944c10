// Stand-in for the game engine's bridge to its native library; it logs each call it gets.
package com.dorrelio.sacredgrove;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class KanjiJniBridge {
    public void onCreate(Activity activity) {
        Log.d(KanjiView.TAG, "bridge onCreate " + activity.getClass().getSimpleName());
    }

    public void onStart(View view) {
        Log.d(KanjiView.TAG, "bridge onStart " + (view == null ? "no view" : "view"));
    }

    public void onResume() {
        Log.d(KanjiView.TAG, "bridge onResume");
    }

    public void onPause() {
        Log.d(KanjiView.TAG, "bridge onPause");
    }

    public void onStop() {
        Log.d(KanjiView.TAG, "bridge onStop");
    }

    public void onDestroy() {
        Log.d(KanjiView.TAG, "bridge onDestroy");
    }
}
