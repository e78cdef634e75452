/*
 * Common base for the app's activities that applies the chosen theme on creation and reports each
 * pause and resume to CallerInfoApplication through its static activityPaused and activityResumed
 * calls.
 */
package com.taltato.tools.mobilenumberlocator.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.taltato.tools.mobilenumberlocator.CallerInfoApplication;
import com.taltato.tools.mobilenumberlocator.colorpicker.ThemeHelper;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so that views inflated later pick it
        // up.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        CallerInfoApplication.activityPaused();
        super.onPause();
    }

    @Override
    protected void onResume(){
        CallerInfoApplication.activityResumed();
        super.onResume();
    }

}
