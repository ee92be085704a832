package com.ixnonor.crafts.fragment.lanugage;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Where a user picks the app's language. Its title comes from the manifest.
 */
public class LanguageActivity extends AppCompatActivity {
}
