/*
 * Declares an empty registration screen on AppCompatActivity, with no behaviour of its own.
 */
package com.rensanix.labeltrace.activity;

import android.support.v7.app.AppCompatActivity;

public class RegisterActivity extends AppCompatActivity {
}
