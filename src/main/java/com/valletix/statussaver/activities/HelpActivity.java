/*
 * Shows a help screen whose only control, a back button, closes the activity; any exception during
 * setup or on closing is shown as a toast through Helper instead of being thrown.
 */
package com.valletix.statussaver.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.valletix.statussaver.R;
import com.valletix.statussaver.utils.Helper;

public class HelpActivity extends AppCompatActivity {
    private ImageView ibBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout or button lookup throws, the user sees an error toast and the screen may
        // stay open with no working back button.
        try {
            setContentView(R.layout.activity_help);
            this.ibBack = findViewById(R.id.ib_back);
            this.ibBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        HelpActivity.this.finish();
                    } catch (Exception e) {
                        Helper.getInstance().makeErrorToast(e);
                    }
                }
            });
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
    }
}
