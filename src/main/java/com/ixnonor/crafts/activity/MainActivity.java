/*
 * Launcher activity that applies the stored night mode and then hands its screens to a navigation
 * host. navController stays null until onCreate has set the content view.
 */
package com.ixnonor.crafts.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import learn.all.anime.drawing.R;

/**
 * The launcher activity. Its navigation graph starts at the settings screen.
 */
public class MainActivity extends AppCompatActivity {
    public NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme chosen on the settings screen, applied before the activity shows.
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("themeOfApp", -1));
        // A missing "themeOfApp" gives -1, AppCompat's follow-system mode, which the settings
        // screen labels Auto.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The lookup needs the layout set just above. If the layout has no nav_host_fragment, the
        // cast gives null and getNavController throws.
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
    }
}
