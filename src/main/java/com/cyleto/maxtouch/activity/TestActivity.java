/*
 * Shows the activity_test layout and nothing else: no state, input handling or navigation happens
 * in this screen.
 */
package com.cyleto.maxtouch.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zeroapp.maxtouch.R;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
