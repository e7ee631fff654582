/*
 * Lets the user draw or redraw a signature and returns it to the caller as a Base64 string. A
 * caller builds the launch intent with the static getIntent, which puts a title label under "Item"
 * and an optional Base64 signature under "Item2". onCreate reads both lazily and preloads the
 * decoded bitmap into the SignatureView. Save puts the view's encoded string back under "Item"
 * with RESULT_OK, Cancel returns RESULT_CANCELED with no data, and onPause copies the current
 * bitmap into the signature field.
 */
package com.albevia.fibre.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.albevia.common.helpers.ImageProcessingHelper;
import com.albevia.fibre.views.SignatureView;
import com.albevia.shared.R;

public class SignatureActivity extends AppCompatActivity {

    private String label;
    private android.graphics.Bitmap signature;
    private boolean hasLoadedSignature;

    // UI elements
    private SignatureView signatureView;
    private Button saveButton, cancelButton;
    private ImageButton resetButton;

    /**
     * The keys set here must match the ones read by getLabel and getSignature; a null or empty
     * signature opens a blank pad.
     */
    public static Intent getIntent(Context context, String label, String signature) {
        var intent = new Intent(context, SignatureActivity.class);
        intent.putExtra("Item", label);
        intent.putExtra("Item2", signature);
        return intent;
    }

    /**
     * Read from the extras once and cached; a missing or empty label falls back to "Sign below".
     */
    public String getLabel() {
        if (label == null) {
            label = getIntent().getExtras().getString("Item");
            if (TextUtils.isEmpty(label)) {
                label = "Sign below";
            }
        }
        return label;
    }

    /**
     * A separate flag, rather than a null check, caches the outcome even when there is no
     * signature, so the extra is decoded at most once per instance.
     */
    public android.graphics.Bitmap getSignature() {

        if (!hasLoadedSignature) {
            var encodedString = getIntent().getExtras().getString("Item2");

            if (TextUtils.isEmpty(encodedString)) {
                signature = null;
            } else {
                signature = ImageProcessingHelper.decodeBase64StringToBitmap(encodedString);
            }

            hasLoadedSignature = true;
        }

        return signature;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_signature);
        setTitle(getLabel());

        resetButton = (ImageButton) findViewById(R.id.reset);
        resetButton.setOnClickListener(view -> handleReset());

        saveButton = (Button) findViewById(R.id.done);
        saveButton.setText("Save");
        saveButton.setOnClickListener(view -> handleSave());

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(view -> handleCancel());

        signatureView = (SignatureView) findViewById(R.id.signature);
        // The layout must be set and the view found before the bitmap can be loaded into it.
        signatureView.setBitmap(getSignature());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateSignatureFromUI();
    }

    private void handleReset() {
        signatureView.clear();
    }

    private void handleCancel() {
       setResult(Activity.RESULT_CANCELED);
       finish();
    }

    private void updateSignatureFromUI() {
        signature = signatureView.getBitmap();
    }

    /**
     * The result reuses the "Item" key, so the caller reads the new signature under the same key
     * it used to pass the label.
     */
    private void handleSave() {
        updateSignatureFromUI();
        var intent = new Intent();
        intent.putExtra("Item", signatureView.getEncodedBase64String());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
