package com.DalveFen.Screens.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.DalveFen.Screens.support.SessionManager;

/**
 * The launcher: a signed-in user goes on to the garage, with the data a notification carries;
 * anyone else goes to sign-in.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (SessionManager.getInstance().isOAuthTokenValid()) {
            intent = new Intent(getApplicationContext(), Garage.class);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
        } else {
            intent = new Intent(getApplicationContext(), LoginAndSignUp.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
