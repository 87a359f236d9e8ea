/*
 * Wraps one MediaPlayer in a row of transport buttons and a seek bar, so a motion or voice file
 * can be opened, played, stepped through and discarded. open() prepares the file and calls play(),
 * which also starts a repeating SeekRunner on a single background thread the first time it runs
 * after a successful preparation. The bar, the rewind and fast-forward buttons and SeekRunner all
 * share prePosition, the last position handed to the motion list in milliseconds. Seek moves are
 * sent to MotionEditListener, and closing through revert() is sent to ManagePlayerListener. Player
 * callbacks are passed on to an optional PlayerListener.
 */
package jp.ixtanor.android.app10078.avatar.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.ixtanor.android.app10078.R;

/**
 * モーション／ボイス再生プレーヤ.<br>
 *
 */
public class MotionPlayerView extends FrameLayout implements
View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener {

	private static final String TAG = MotionPlayerView.class.getName();

	/** 0:STATUS_PALYER_NO_START=未初期化 */
	public static final int STATUS_PALYER_NO_START = 0;
	/** 1:STATUS_PALYER_PREPARED=初期化OK */
	public static final int STATUS_PALYER_PREPARED = 1;
	/** 2:STATUS_PALYER_PLAYED=再生OK */
	public static final int STATUS_PALYER_PLAYED = 2;
	/** 3:STATUS_PALYER_STOP=再生停止 */
	private static final int STATUS_PALYER_STOP = 3;

	/** 早送り再生 */
	private static final int ACCELERATION_VALUE = 2000;

	/** スレッド稼動間隔 */
	private static final int THREAD_RUNNING_INTERVAL = 1000;

	/** ステータス */
	private AtomicInteger statusPlayer = new AtomicInteger();

	/** root view */
	private View rootView;

	/** 巻き戻しボタン */
	private ImageButton buttonRew;
	/** 再生ボタン */
	private ImageButton buttonPlay;
	/** 早送りボタン */
	private ImageButton buttonFF;
	/** ボリュームボタン */
	private ImageButton buttonVolume;
	/** 取り消しボタン */
	private ImageButton buttonRevert;
	/** 全削除ボタン */
	private ImageButton buttonAllDelete;

	/** シークバー */
	private SeekBar seekbar;
	/** モーション／ボイス再生プレーヤ */
	private MediaPlayer player;

	/** プレーヤリスナー */
	private PlayerListener listener;

	/** ストリームファイル */
	private File streamFile;
	/** ファイルインプットストリーム */
	private FileInputStream fileInputStream;

	/** 再生時間 */
	private int duration;

	/** ExecutorService */
	ScheduledExecutorService scheduledEx;

	/** プレイーヤーの管理リスナー */
	private ManagePlayerListener managePlayerListener;
	/** モーション編集リスナー */
	private MotionEditListener motionEditListener;

	/** Preseekbar.で前回値を保持するための変数 */
	private int prePosition = 0;

	/**
	 * コンストラクタ.<br>
	 * (context)
	 *
	 * @param context
	 *            Context
	 */
	public MotionPlayerView(Context context) {
		// Everything is built here, so the player, buttons, seek bar and executor exist as soon as
		// the view is constructed.
		super(context);
		initView();
	}

	/**
	 * モーション／ボイス再生プレーヤを取得します.<br>
	 *
	 * @return モーション／ボイス再生プレーヤ
	 */
	public MediaPlayer getPlayer() {
		return player;
	}

	/**
	 * シークバーを取得します.<br>
	 *
	 * @return シークバー
	 */
	public SeekBar getSeekbar() {
		return seekbar;
	}

	/**
	 * Viewを初期化します.<br>
	 *
	 */
	private void initView() {
		// 未初期化に設定
		statusPlayer.set(STATUS_PALYER_NO_START);
		// Executorの初期化
		scheduledEx = Executors.newSingleThreadScheduledExecutor();

		// The view registers itself for all four player callbacks, which it then passes on to the
		// optional PlayerListener.
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnBufferingUpdateListener(this);

		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.avatar_view_motion_player, null);
		this.addView(rootView);

		buttonPlay = (ImageButton) rootView.findViewById(R.id.button_play);
		buttonPlay.setOnClickListener(this);
		buttonPlay.setImageResource(R.drawable.avatar_button_play);

		buttonRew = (ImageButton) rootView.findViewById(R.id.button_rew);
		buttonRew.setOnClickListener(this);
		buttonRew.setImageResource(R.drawable.avatar_button_left);

		buttonFF = (ImageButton) rootView.findViewById(R.id.button_ff);
		buttonFF.setOnClickListener(this);
		buttonFF.setImageResource(R.drawable.avatar_button_right);

		buttonVolume = (ImageButton) rootView.findViewById(R.id.button_volume);
		buttonVolume.setOnClickListener(this);
		buttonVolume.setImageResource(R.drawable.avatar_button_mute);

		buttonAllDelete = (ImageButton) rootView
				.findViewById(R.id.button_all_delete);
		buttonAllDelete.setOnClickListener(this);

		// 非表示にする
		buttonAllDelete.setVisibility(View.GONE);

		buttonRevert = (ImageButton) rootView.findViewById(R.id.button_revert);
		buttonRevert.setOnClickListener(this);

		// 非表示にする
		buttonRevert.setVisibility(View.GONE);

		// Found through this view rather than rootView; this works because rootView was added just
		// before. Its max is set to the duration in open(), so its progress values are
		// milliseconds.
		seekbar = (SeekBar) findViewById(R.id.seekbar);

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			/**
			 * 開始の操作通知<br>
			 */
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			/**
			 * プログレス変更の通知<br>
			 */
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// ユーザ操作による変更の場合のみプレイヤーに指示を送る
				if (fromUser) {
					// シーク位置を保持
					prePosition = progress;
					// Progress is in milliseconds because open() set the max to the duration, so
					// it can go straight to seekTo. prePosition is updated too, so SeekRunner
					// measures its next step from here.
					player.seekTo(progress);
				}
			}

			/**
			 * 操作終了を通知.<br>
			 */
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only the last user position is sent, once the drag ends; if no
				// MotionEditListener was set, the resulting exception is caught and logged.
				try {
					// シークバーをクリックで移動したイベントをモーションリストに連携
					motionEditListener.onSelectionCurrentItem(prePosition);
				} catch (Exception e) {
					GaiaLogUtil.e(TAG, "MotionEditListener");
				}
			}
		});
	}

	/**
	 * 破棄時の処理.<br>
	 * シークタスクを止めてプレーヤを解放します.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The seek task is stopped before the player is released so that no further scheduled runs
		// are started against it.
		scheduledEx.shutdownNow();
		player.release();
	}

	/**
	 * プレイーヤーの管理リスナーを登録します.<br>
	 *
	 * @param listener
	 *            プレイーヤーの管理リスナー
	 */
	public void setManagePlayerListener(ManagePlayerListener listener) {
		this.managePlayerListener = listener;
	}

	/**
	 * モーション編集リスナーを設定.<br>
	 *
	 * @param listener
	 *            モーション編集リスナー
	 */
	public void setMotionEditListener(MotionEditListener listener) {
		motionEditListener = listener;
	}

	/**
	 * クリックされた時の処理.<br>
	 *
	 */
	public void onClick(View v) {
		// The delete-all button also has this listener, but its id has no case, so clicks on it do
		// nothing here.
		switch (v.getId()) {
		// 巻き戻しボタン
		case R.id.button_rew:
			rew();
			break;
		// 再生ボタン
		case R.id.button_play:
			play();
			break;
		// 早送りボタン
		case R.id.button_ff:
			ff();
			break;
			// ボリュームボタン
		case R.id.button_volume:
			mute();
			break;
			// 取り消しボタン
		case R.id.button_revert:
			revert();
			break;
		default:
			break;
		}
	}

	/**
	 * 巻き戻しが押された時の処理.<br>
	 *
	 */
	private void rew() {
		// 現在の再生時間を保持
		int current = player.getCurrentPosition();
		// 一区間戻して区間の先頭に揃える
		current = (int) Math.floor((current - ACCELERATION_VALUE)
				/ ACCELERATION_VALUE)
				* ACCELERATION_VALUE;
		// Integer division truncates before Math.floor sees the value, so this snaps to a 2000 ms
		// boundary. For example, 4500 becomes (2500 / 2000) * 2000 = 2000, and anything below 4000
		// becomes 0 or 2000, never a negative number.
		player.seekTo(current);
		prePosition = current;
		try {
			// シークバーをクリックで移動したイベントをモーションリストに連携
			motionEditListener.onSelectionCurrentItem(current);
		} catch (Exception e) {
			GaiaLogUtil.e(TAG, "MotionEditListener");
		}
	}

	/**
	 * 再生ボタンが押された時の処理.<br>
	 *
	 */
	public void play() {
		if (player != null) {
			// Each press toggles the state: a playing player is paused and shows the play icon,
			// otherwise it starts and shows the pause icon.
			if (player.isPlaying()) {
				player.pause();
				buttonPlay.setImageResource(R.drawable.avatar_button_play);
			} else {
				player.start();
				buttonPlay.setImageResource(R.drawable.avatar_button_pause);
			}
		}
		// The status is PREPARED only after a successful open(). Setting it to PLAYED right after
		// scheduling means later presses only toggle and never add a second seek task.
		if (statusPlayer.get() == STATUS_PALYER_PREPARED) {
			// 再生ステータスに変更
			scheduledEx.scheduleAtFixedRate(new SeekRunner("seek task"), 0,
					THREAD_RUNNING_INTERVAL, TimeUnit.MILLISECONDS);
			statusPlayer.set(STATUS_PALYER_PLAYED);
		}
	}

	/**
	 * 早送りが押された時の処理.<br>
	 *
	 */
	private void ff() {
		// 現在の再生時間を保持
		int current = player.getCurrentPosition();
		// 一区間進めて区間の先頭に揃える
		current = (int) Math.floor((current + ACCELERATION_VALUE)
				/ ACCELERATION_VALUE)
				* ACCELERATION_VALUE;
		// Uses the same truncating step as rew(). For example, 4500 becomes (6500 / 2000) * 2000 =
		// 6000, and 0 becomes 2000.
		player.seekTo(current);
		prePosition = current;
		try {
			// シークバーをクリックで移動したイベントをモーションリストに連携
			motionEditListener.onSelectionCurrentItem(current);
		} catch (Exception e) {
			GaiaLogUtil.e(TAG, "MotionEditListener");
		}
	}

	/**
	 * ボリュームボタンが押された時の処理.<br>
	 *
	 */
	private void mute() {
		if (player != null) {
			// A tag of "0" marks the muted state. Any other tag, including none, is treated as
			// sound on, so the first press mutes.
			if ("0".equals(buttonVolume.getTag())) {
				player.setVolume(1, 1);
				buttonVolume.setImageResource(R.drawable.avatar_button_mute);
				buttonVolume.setTag("1");
			} else {
				player.setVolume(0, 0);
				buttonVolume.setImageResource(R.drawable.avatar_button_sound);
				buttonVolume.setTag("0");
			}
		}
	}

	/**
	 * 取り消しが押された時の処理.<br>
	 *
	 */
	public void revert() {
		// 再生中かどうか確認
		if (this.isPlaying()) {
			// play() toggles, so calling it only while playing pauses the player and resets the
			// button icon.
			this.play();
		}
		player.seekTo(0);
		// reset() returns the player to its idle state, so a new file must go through open()
		// before it can play again.
		player.reset();
		prePosition = 0;
		try {
			// A missing ManagePlayerListener throws an exception here, which is caught and logged
			// so the reset still stands.
			managePlayerListener.onPlayerClose();
		} catch (Exception e) {
			GaiaLogUtil.e(TAG, "ManagePlayerListener");
		}
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	public void onPrepared(MediaPlayer mp) {
		// The player listener is optional, so each callback passes on only when one is set.
		if (listener != null) {
			listener.onPrepared();
		}
	}

	public void onCompletion(MediaPlayer mp) {
		if (listener != null) {
			listener.onCompletion();
		}
	}

	/**
	 * The PlayerListener's boolean is ignored. Returning false tells MediaPlayer the error was not
	 * handled, so it goes on to call onCompletion.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (listener != null) {
			listener.onError(what, extra);
		}
		return false;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffering percent is put straight into the secondary progress.
		seekbar.setSecondaryProgress(percent);
		if (listener != null) {
			listener.onBufferingUpdate(percent);
		}
	}

	public void open(File file) {
		streamFile = file;
		try {
			fileInputStream = new FileInputStream(streamFile);
			// The stream is opened only to get a file descriptor for setDataSource.
			player.setDataSource(fileInputStream.getFD());
			// The player keeps its own copy of the descriptor.
			fileInputStream.close();
			// prepare() is synchronous, so the duration read after it is valid and can become the
			// seek bar's max.
			player.prepare();

			// 再生ステータスに変更
			duration = player.getDuration();
			seekbar.setMax(duration);
			statusPlayer.set(STATUS_PALYER_PREPARED);

		} catch (Exception e) {
			GaiaLogUtil.e(TAG, "open" + e);
			return;
		}
		// play() runs only after a successful preparation, so a failed open leaves the player as it
		// was.
		play();
	}

	/**
	 * 再生中かどうか確認.<br>
	 *
	 */
	public boolean isPlaying() {
		// A null player counts as not playing.
		return player == null ? false : player.isPlaying();
	}

	public interface PlayerListener {
		void onPrepared();

		void onCompletion();

		boolean onError(int what, int extra);

		void onBufferingUpdate(int percent);
	}

	class SeekRunner implements Runnable {
		private String name;

		public SeekRunner(String name) {
			this.name = name;
		}

		/**
		 * Runs every 1000 ms on the executor thread and moves the bar to the current position.
		 * When playback is at least 2000 ms past prePosition, the motion list advances one item
		 * and prePosition moves up. For example, with prePosition 2000 and current 4100, the list
		 * advances and prePosition becomes 4100. After a backward seek the difference is negative,
		 * so nothing advances until playback catches up.
		 */
		public void run() {
			// 現在の再生時間を保持
			int current = player.getCurrentPosition();
			seekbar.setProgress(current);
			// 前回の位置から2秒以上経過したらモーションリストの表示を変更
			if (current - prePosition >= ACCELERATION_VALUE) {
				// 今回の再生時間を保持
				prePosition = current;
				try {
					// 次のモーションを再生する場合モーションリストを表示
					motionEditListener.onSelectionNextItem();
				} catch (Exception e) {
					GaiaLogUtil.e(TAG, "MotionEditListener");
				}
			}
		}
	}
}
