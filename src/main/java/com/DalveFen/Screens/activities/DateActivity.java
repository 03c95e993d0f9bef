/*
 * Shows the activity_date layout only, binding no views and setting no listeners.
 */
package com.DalveFen.Screens.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.DalveFen.Screens.R;

public class DateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date);

    }

}
