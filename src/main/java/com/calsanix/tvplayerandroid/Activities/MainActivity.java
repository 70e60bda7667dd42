package com.calsanix.tvplayerandroid.Activities;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }
}
