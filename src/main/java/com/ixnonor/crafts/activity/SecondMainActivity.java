/*
 * Hosts the web page screen. onCreate makes a ConnectivityHelper from the stored language and the
 * app's package, then starts the second navigation graph with the intent's extras as its start
 * arguments. onWebViewShown and onWebViewHidden add and clear the window's keep-screen-on flag, so
 * the screen stays on only between the two calls.
 */
package com.ixnonor.crafts.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.ixnonor.crafts.ConnectivityHelper;

import learn.all.anime.drawing.R;

/**
 * Hosts CookbookWebViewFragment, which gets this activity's intent extras (url, title, params,
 * video, tabbed, cookingmode) as its arguments.
 */
public class SecondMainActivity extends AppCompatActivity {
    public NavController navController;
    public ConnectivityHelper connectivityHelper;
    // Whatever plays for the page; a back press stops it.
    public MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityHelper = new ConnectivityHelper(this, null, null);
        setContentView(R.layout.activity_second_main);
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2)).getNavController();
        // setGraph with the extras passes url, title and the other launch extras to the start
        // destination.
        navController.setGraph(R.xml.second_graph, getIntent().getExtras());
    }

    public void onWebViewShown() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Clearing a flag that was never added does nothing, so a hide without an earlier show changes
     * nothing.
     */
    public void onWebViewHidden() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
