/*
 * Receives the alarm broadcasts scheduled by MainActivity.XGLocalNotification and turns their
 * "title" and "content" extras into a system notification that opens MainActivity when tapped.
 * Only one such notification is shown at a time.
 */
package com.nordanix.wefire;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.i("WeFFF", "PushReceiver onReceive  ");
    	
    	String title = intent.getStringExtra("title");
    	String content = intent.getStringExtra("content");
    	int mLocalNotifySeq = intent.getIntExtra("mLocalNotifySeq", -1);

		// Only the title is checked; a null content still produces a notification with empty text.
		if (title == null)
		{
			Log.i("WeFFF", "PushReceiver receive a intent, but title and content is null ");
			return;
		} else {
			Log.i("WeFFF", "title: "+title);
			Log.i("WeFFF", "content: "+content);
			Log.i("WeFFF", "mLocalNotifySeq: "+mLocalNotifySeq);
		}

		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.putExtra("title", title);
		resultIntent.putExtra("msg", content);
		// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
		// PendingIntent, whose extras the latest notification overwrites.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT); 

		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);
		
		nBuilder.setContentIntent(resultPendingIntent);
		nBuilder.setSmallIcon(R.drawable.notification_icon);
		nBuilder.setLargeIcon(BitmapFactory.decodeResource( context.getResources(), R.drawable.app_icon));
		nBuilder.setWhen(0);
		nBuilder.setAutoCancel(true);
		nBuilder.setContentTitle(title);
		nBuilder.setContentText(content);
		nBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
		// The pattern begins with a delay: wait 500 ms, vibrate 500, wait 500, vibrate 500.
		nBuilder.setVibrate(new long[]{500, 500,500,500});
		
		Random random_id = new Random();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE); 
		// Earlier notifications from this app are cleared first; the random id keeps the new one
		// from clashing with any fixed id.
		notificationManager.cancelAll();
		notificationManager.notify(random_id.nextInt(), nBuilder.build());
    }
}
