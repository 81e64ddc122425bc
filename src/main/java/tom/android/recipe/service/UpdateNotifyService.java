/*
 * A background service that checks for new recipe packs on a timer and downloads them, then posts
 * a notification if any downloaded zip is still not applied. The timer's thread runs both steps,
 * first at 20 seconds after creation and then every 12 hours. The notification opens
 * WelcomeActivity with the extra "update" set to true. It is posted while holding InitDataTask's
 * shared lock, so it waits for any database init or update task that holds that lock.
 */
package tom.android.recipe.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import tom.android.recipe.R;
import tom.android.recipe.WelcomeActivity;
import tom.android.recipe.data.OnlineFileOper;
import tom.android.recipe.data.UpdateFilesOper;
import tom.android.recipe.tasks.InitDataTask;

public class UpdateNotifyService extends Service{

	/**
	 * Created and scheduled in onCreate and cancelled in onDestroy; a java.util.Timer runs its
	 * tasks on one background thread.
	 */
	private Timer timer;
	/**
	 * Set to the same fixed value on every post, so a new update notification replaces an earlier
	 * one still showing.
	 */
	public static int NOTIFICATION_ID;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		timer = new Timer();
	    timer.schedule(new TimerTask() {
	    	@Override
	    	public void run() {
	    		// Fetching runs before the message check so packs downloaded in this run are
	    		// counted.
	    		checkForUpdate();
	    		showUpdateMsg();
	    	}
	    }, 20000,12*3600*1000);
	}
	
	@Override
	public void onDestroy(){
		// A restart runs onCreate again, which schedules a new timer.
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// Asks the system to recreate the service after killing it, which runs onCreate and
		// schedules a new timer.
		return START_STICKY;
	}
	
	private void showUpdateMsg(){
		Context ctx = getApplicationContext();
		if(UpdateFilesOper.foundNotUpdatedZips(ctx)){
			showMessage(ctx, "发现新的食谱，请更新！");
		}
	}
	
	private void checkForUpdate(){
		Context ctx = getApplicationContext();
		boolean update = UpdateFilesOper.checkForUpdate(ctx);
		if(update){
			// Each pack name returned is fetched in turn, only when checkForUpdate reported an
			// update.
			for(String pack:UpdateFilesOper.getNewPacks(ctx)){
				OnlineFileOper.fetchAndStore(ctx,pack);
			}
		}
	}
	
	private void showMessage(Context ctx,CharSequence tickerText){
		String ns = Context.NOTIFICATION_SERVICE; 
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns); 
		int icon = R.drawable.recipe_class_icon;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon,tickerText, when); 
		// Tapping the notification also removes it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL; 
		Context context = getApplicationContext();
		CharSequence contentTitle = ctx.getString(R.string.app_short_name);
		CharSequence contentText = tickerText;
		Intent notificationIntent = new Intent(this,WelcomeActivity.class); 
		notificationIntent.putExtra("update", true);
		// Request code 0 and flags 0.
		PendingIntent contentIntent = PendingIntent.getActivity(this,0,notificationIntent,0); 
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent); 
		NOTIFICATION_ID = 0x1234;
		// Blocks until no init or update task holds the shared lock.
		synchronized(InitDataTask.getInitLock()){
			mNotificationManager.notify(NOTIFICATION_ID, notification); 
		}
	}
}
