/*
 * Shows the splash layout and starts ReminderWaiting with maxcount; when it calls runTask, the
 * delegate opens MainActivity with a left-slide transition and finishes the splash screen so it is
 * not kept on the back stack.
 */
package com.garleren.music4uplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.utils.reminder.RemindDelegate;
import com.garleren.music4uplayer.utils.reminder.ReminderWaiting;

public class SplashActivity extends AppCompatActivity {
	
	private int maxcount = 3;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		RemindDelegate delegate = new RemindDelegate() {
			
			@Override
			public void runTask() {
				
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
				finish();
				super.runTask();
			}
		};
		
		ReminderWaiting waiting = new ReminderWaiting(delegate);
		waiting.start(maxcount);
	}
}
