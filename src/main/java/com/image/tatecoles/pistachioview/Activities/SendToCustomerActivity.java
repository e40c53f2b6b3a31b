/*
 * Reads a PassableObject and a tryAgain flag from the launching intent, fills two text views from
 * the object's customer and lead, and wires back to finish and Send to onUpload. Every resume,
 * including the first, starts a CheckForApiError request before the superclass resume runs.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.image.tatecoles.pistachioview.Interfaces.OnUpload;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;

/**
 * Shows the chosen customer and lead. Send hands the same passableObject, and the "tryAgain" this
 * screen was given, to ConfirmSendActivity.
 */
public class SendToCustomerActivity extends AppCompatActivity implements OnUpload {
    ImageView backButton;
    TextView name, leadTitle;
    Button sendButton;
    PassableObject passableObject;
    Boolean tryAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_to_customer);

        passableObject = getIntent().getParcelableExtra("passableObject");
        // With no such extra on the intent, tryAgain is false, so a first visit forwards false to
        // the confirmation screen.
        tryAgain = getIntent().getBooleanExtra("tryAgain", false);

        backButton = findViewById(R.id.back_button);
        name = findViewById(R.id.name);
        leadTitle = findViewById(R.id.lead_title);
        sendButton = findViewById(R.id.send_button);

        // The launching intent must carry passableObject with a customer and a lead, because both
        // are read here without a check.
        name.setText(passableObject.customer.name);
        leadTitle.setText(passableObject.lead.title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpload();
            }
        });
    }

    @Override
    public void onUpload() {
        // This screen is not finished, so Back from the confirmation screen returns here with the
        // same object.
        startActivity(new Intent(this, ConfirmSendActivity.class).putExtra("passableObject", passableObject).putExtra("tryAgain", tryAgain));
    }

    @Override
    public void onResume() {
        new CheckForApiError(this, this).sendRequest();
        super.onResume();
    }
}
