/*
 * Delays and repeats a promotion launch for a flag passed in the start intent. The first non-empty
 * flag seen is stored in shared preferences, and later starts act only when their flag equals the
 * stored one. While no opt-in date is recorded, each matching start schedules this service again
 * through AlarmManager with startTimes+1 and checkFlag true. Those alarm-driven starts open
 * PromotionActivity. Every start ends with stopSelf.
 */
package jp.ixtanor.android.app10078.promotion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.util.Date;

import jp.co.velmetia.beacon.ApplicationStartLogBeacon;
import jp.ixtanor.android.app10078.SharedPreferencesUtil;

/**
 * プロモーション画面を起動するかのサービスクラス
 *
 */
public class WatchService extends  Service {
	private static final String SERVICEFLAGKEY = "entagServiceFlagData";
	
	/**
	 * Delays indexed by startTimes-1: start 1 waits one hour and start 2 waits 24 hours. Start 3
	 * is past the end, so no further alarm is set.
	 */
	private static long[] INTERVALTIMEARRAY = new long[] {
		1000 * 60 * 60 * 1,	//1時間後
		1000 * 60 * 60 * 24 //24時間後
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		GaiaLogUtil.d("promotion WatchService onCreate");	
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		GaiaLogUtil.d("promotion WatchService onStartCommand");
		String serviceFlag = intent.getStringExtra("entagServiceFlag"); 
		int startTimes = intent.getIntExtra("startTimes",1);
		boolean checkFlag = intent.getBooleanExtra("checkFlag",false);
		if ( serviceFlag != null && !"".equals(serviceFlag) ){
			/* ローカルストレージに既にServiceFlagがあるか確認 */
			String serviceFlagFromLocal = SharedPreferencesUtil.getData(getBaseContext(), SERVICEFLAGKEY);
			GaiaLogUtil.d(serviceFlag+"=>"+startTimes+" "+((serviceFlag.equals(serviceFlagFromLocal))? "true":"false")+" entagServiceFlag="+serviceFlag+" serviceFlagFromLocal="+serviceFlagFromLocal);
			// Only the first flag is stored. A later start with a different flag fails the check
			// below and does nothing.
			if( serviceFlagFromLocal == null || "".equals(serviceFlagFromLocal)  ){
				serviceFlagFromLocal = serviceFlag;//最新のServiceFlagが設定されていなければ 最新のServiceFlagをserviceFlagFromLocalに設定する。それ以外はローカルストレージに設定されてるものをもって来る
				GaiaLogUtil.d(serviceFlag+"=>"+startTimes+" "+"promotion WatchService save serviceFlagFromLocal "+serviceFlagFromLocal);
				SharedPreferencesUtil.saveData(getApplicationContext(), SERVICEFLAGKEY,serviceFlagFromLocal );
			}
			//ローカルストレージと最新のServiceFlagが一致している場合
			if( serviceFlagFromLocal.equals(serviceFlag) ){
			
				ApplicationStartLogBeacon bcon = new ApplicationStartLogBeacon();
				Date optInCheck = bcon.getOptInDate(getApplicationContext());
				// A recorded opt-in date stops both the rescheduling and the promotion.
				if ( optInCheck == null ){
				if ( startTimes <= INTERVALTIMEARRAY.length ){
					long scheduleAt = System.currentTimeMillis()+INTERVALTIMEARRAY[startTimes-1];
					GaiaLogUtil.d(serviceFlag+"=>"+startTimes+" "+" scheduleAt="+scheduleAt);
					/* Intentを生成*/
					Intent service = new Intent(getApplicationContext(),WatchService.class);
					service.putExtra("startTimes", startTimes+1);
					service.putExtra("checkFlag", true);
					service.putExtra( "entagServiceFlag", serviceFlag );
					/* PendingIntentを生成 */
					PendingIntent pendingIntent=PendingIntent.getService(getApplicationContext(), 0, service, PendingIntent.FLAG_UPDATE_CURRENT);

					/* AlarmManagerに登録 */
					((AlarmManager)getSystemService(ALARM_SERVICE)).set(
							AlarmManager.RTC, 
							scheduleAt,
							pendingIntent );
				}
				// True only for alarm-driven starts, so start 3 still opens the promotion even
				// though no alarm is left to set.
				if( checkFlag ){
							GaiaLogUtil.d(serviceFlag+"=>"+startTimes+" "+"startUPactivity start");//Entagのact起動
							Intent i=new Intent();
							i.setClass(this, PromotionActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						
				}
				}
			}
		}
		stopSelf();
		return START_STICKY;
	}
	
}
