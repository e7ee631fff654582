// Stand-in for com.google.android.gms.oss.licenses.OssLicensesMenuActivity of the
// play-services-oss-licenses plugin, which is not served: an activity showing a plain text.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class OssLicensesMenuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setPadding(32, 32, 32, 32);
        // A fixed text, unlike the real activity, which lists the licences its build plugin
        // gathered.
        textView.setText("Open source licences: Android Jetpack (androidx), Material Components, Gson, Apache Commons IO (Apache License 2.0); kXML 2 (MIT); JSON in Java (public domain).");
        setContentView(textView);
    }
}
