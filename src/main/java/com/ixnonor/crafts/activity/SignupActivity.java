package com.ixnonor.crafts.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Where a user asks for a new category. Its title comes from the manifest.
 */
public class SignupActivity extends AppCompatActivity {
}
