/*
 * Binds one button to accept and starts a CheckForApiError request on every resume, before the
 * superclass resume.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;

/**
 * Shown after login. Accepting the terms opens the camera screen and closes this one.
 */
public class TermsActivity extends AppCompatActivity {
    Button acceptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        acceptButton = findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });
    }

    public void accept() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing after starting MainActivity drops this screen from the back stack, so Back
        // from the camera screen does not show the terms again.
        finish();
    }

    @Override
    public void onResume() {
        new CheckForApiError(this, this).sendRequest();
        super.onResume();
    }
}
