/*
 * Has no layout: onCreate calls finishAffinity right after super. That finishes this activity and
 * the ones below it in the task with the same affinity, so nothing of the app stays on the back
 * stack.
 */
package au.com.pelnovan.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Closes the app. Started with FLAG_ACTIVITY_CLEAR_TOP when a permission the app needs is refused,
 * it finishes every activity of the task, itself included.
 */
public class ClosingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAffinity();
    }
}
