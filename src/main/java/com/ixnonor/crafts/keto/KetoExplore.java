package com.ixnonor.crafts.keto;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The keto recipes page. Its title comes from the manifest.
 */
public class KetoExplore extends AppCompatActivity {
}
