// Stand-in for the game engine's Java layer (its activity); the engine and its native library aren't here.
package com.dorrelio.sacredgrove;

import android.app.Activity;
import android.os.Bundle;

public class KanjiGoogleDownloadActivity extends Activity {
    protected KanjiView view;
    protected KanjiJniBridge jniBridge = new KanjiJniBridge();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new KanjiView(this);
        setContentView(view);
    }
}
