/*
 * Activity that, on creation, inflates main_activity, runs IMLogin initialize with itself as the
 * context, sets the channel to "Guest" and calls login, in that order, then attaches a click
 * listener to the test_feedback button.
 */
package com.tencent.imsdk.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tencent.imsdk.sns.api.IMLogin;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        IMLogin.initialize(this);
        IMLogin.setChannel("Guest");
        IMLogin.login();

        Button btn = (Button)findViewById(R.id.test_feedback);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
