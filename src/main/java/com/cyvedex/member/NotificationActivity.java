/*
 * Shows the message passed in the NOTIFICATION_MESSAGE extra, or a fixed fallback when the extra
 * is absent. The OK button gets a NotificationClickListener built with index 0 and this activity.
 */
package com.cyvedex.member;

import app.download.NotificationClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import appcompat.BaseActivity;

public final class NotificationActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        TextView messageTextView = findViewById(R.id.notificationMessage);
        // The OK button reuses the back_button id inside this activity's layout.
        Button okButton = findViewById(R.id.back_button);

        Intent intent = getIntent();
        String message = intent.getStringExtra("NOTIFICATION_MESSAGE");

        if (message != null) {
            messageTextView.setText(message);
        } else {
            messageTextView.setText("No message available");
        }

        okButton.setOnClickListener(
            new NotificationClickListener(0, this)
        );
    }
}
