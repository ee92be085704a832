/*
 * Titles itself by whether an extra is present. "privacy" gives the policy title, and any other
 * intent, with "termsofuse" or with nothing, gives the terms title.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The privacy policy, with the "privacy" extra, or the terms of use, with "termsofuse".
 */
public class PrivacyAndTerms extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().hasExtra("privacy") ? "Privacy policy" : "Terms of use");
    }
}
