/*
 * Drives the main screen's menus and timed prompts: the settings popup's rate and share items, and
 * the quit dialog. It also covers the repeating reminder alarm with its notification, and the
 * rating prompt shown when a song is picked on the tenth open. Each check reads what the activity
 * started, scheduled or posted through Robolectric shadows.
 */
package com.garleren.music4uplayer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

	@Test
	public void rateShareAndQuit() throws Exception {
		MainActivity main = openMain();
		// The settings button shows the popup. Choosing rate both starts the store page and hides
		// the popup again.
		click(main, R.id.main_layout_content_bottom_btnsetting);
		assertEquals(View.VISIBLE, main.findViewById(R.id.popup_layout).getVisibility());
		click(main, R.id.popup_rate);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.garleren.music4uplayer", store.getDataString());
		assertEquals(View.GONE, main.findViewById(R.id.popup_layout).getVisibility());

		click(main, R.id.main_layout_content_bottom_btnsetting);
		click(main, R.id.popup_share);
		// The started intent wraps the ACTION_SEND intent in its EXTRA_INTENT, as a chooser does,
		// so the share is read from there.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.garleren.music4uplayer"));

		// The more button asks for confirmation, and OK finishes the activity.
		click(main, R.id.main_layout_content_bottom_btnmore);
		answerDialog(R.id.dialog_message_btnOk);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theReminderAlarmPostsItsNotification() throws Exception {
		MainActivity main = openMain();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The reminder repeats every five days, and its first trigger lies more than four days
		// from now.
		assertEquals(5 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 4 * AlarmManager.INTERVAL_DAY);

		// The alarm's PendingIntent is sent by hand, and the always-true wait gives the broadcast
		// a turn before the notifications are read.
		alarm.operation.send();
		waitUntil("the broadcast", () -> true);
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Music4U Player", shadowOf(notification).getContentTitle().toString());
		// Tapping the notification opens MainActivity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theRatingPromptGoesThroughItsStages() throws Exception {
		MainActivity main = openMain();
		// A numOpen of 10 makes the prompt appear as soon as a song is picked.
		BaseActivity.numOpen = 10;
		pickSongs(main, 0);
		View prompt = main.findViewById(R.id.play_mp3_ratinglayout);
		TextView caption = (TextView) main.findViewById(R.id.play_mp3_ratingcaption);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertEquals("Are You Enjoying Music4U Player?", caption.getText().toString());
		// Not Really turns the question into a feedback request and relabels that button. Yes then
		// hides the prompt and starts a view intent.
		click(main, R.id.play_mp3_btnNotReally);
		assertEquals("Would you mind giving us some feedback?", caption.getText().toString());
		assertEquals("No, thanks", ((TextView) main.findViewById(R.id.play_mp3_btnNotReally)).getText().toString());
		click(main, R.id.play_mp3_btnYes);
		assertEquals(View.GONE, prompt.getVisibility());
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

		// eleven opens: no prompt
		click(main, R.id.play_btn_back);
		// With numOpen at 11, the playlist opens but the prompt stays hidden.
		BaseActivity.numOpen = 11;
		click(main, R.id.main_layout_content_btnplaylist);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_playmp3_layout).getVisibility());
		assertEquals(View.GONE, prompt.getVisibility());
	}
}
