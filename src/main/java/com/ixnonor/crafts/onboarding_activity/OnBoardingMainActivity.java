/*
 * Picks its title from the intent alone. A "changePrefs" extra of any value gives the preferences
 * title, and every other intent gives the premium title.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.all.anime.drawing.R;

/**
 * The premium offer, or the user's preferences when opened with the "changePrefs" extra.
 */
public class OnBoardingMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().hasExtra("changePrefs") ? R.string.preferences_title : R.string.premium_title);
    }
}
