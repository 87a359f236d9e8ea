/*
 * Screen that combines a 3D avatar view with the live camera preview and saves a photo. onCreate
 * either shows an error layout and defers login, or initializes, reads a saved self.json and the
 * launch URI's query, then downloads avatar context in a task whose completion calls initView.
 * initView builds the GL avatar view, the camera layout, an item list and the shutter button. The
 * shutter asks the GL view to render, onCreateCompleted fires the camera, and onPictureTaken saves
 * a JPEG to Pictures, scans it, and then either opens it or returns it to the caller.
 */
package jp.ixtanor.android.app10078.avatar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.exception.AvatarServerException;
import jp.ixtanor.android.app10078.avatar.utils.FileUtil;
import jp.ixtanor.android.app10078.avatar.view.AvatarCameraGLSurfaceView;
import jp.ixtanor.android.app10078.avatar.view.CameraSurfaceView;
import jp.ixtanor.android.app10078.avatar.view.ItemListView;
import jp.ixtanor.android.app10078.avatar.vo.Avatar3dContextVo;

public class AvatarCameraActivity extends AbstractAvatarActivity implements View.OnClickListener, Camera.PictureCallback{
	
	private static final String TAG = AvatarCameraActivity.class.getName();
	
	/** camera SurfaceView */
	private CameraSurfaceView viewCamera;
	/** ItemListView */
	private ItemListView viewItemList;
	/** Button 拍影 */
	private ImageButton buttonPicture;
		
	/**
	 * Created during construction on the UI thread; posting login delays it until after onCreate
	 * returns.
	 */
	private Handler handler = new Handler();
	
	public AvatarCameraActivity() {
		  GaiaLogUtil.d(TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On this path only the error layout is shown; no context is downloaded and initView is
		// not called from here.
		if (!GaiaFactory.getGaia().isLoggedIn()) {
			// ログイン
			View view = this.getLayoutInflater().inflate(R.layout.avatar_main_exception, null);
			this.addContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			handler.post(new Runnable() {
				@Override
				public void run() {
					login();
				}
			});

		} else {
			// 初期化処理
					try{
						init();
					} catch(AvatarException ae) {
						// エラー
						View view = this.getLayoutInflater().inflate(R.layout.avatar_main_exception, null);
						this.addContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
						ae.setResourceId(R.string.apprication_initialize_error);
						alertError(ae);
						return;
	
					}

					// 退避済対象ユーザデータ取得
					if (FileUtil.exists(mAppPath + "self.json"))
				    {
						// The saved file is read before the URI is checked, so when the URI
						// carries targetMemberId its values are assigned last.
						try{
							// 退避済の対象ユーザデータ読込
							loadSelfJson(mAppPath + "self.json");
						} catch(AvatarException ae) {
							// エラー
							View view = this.getLayoutInflater().inflate(R.layout.avatar_main_exception, null);
							this.addContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
							ae.setResourceId(R.string.apprication_initialize_error);
							alertError(ae);
							return;
		
						}
				    }
					// URLスキーマからパラメータを取得
					Intent intent = this.getIntent();
					Uri uri = intent.getData();
					// This block runs only when targetMemberId is present; targetUserAvatarId and
					// sessionId are then taken as-is and are null if missing from the query.
					if ((uri != null) && (uri.getQueryParameter("targetMemberId") != null)) {
						// 対象ユーザパラメータの設定
						mTargetMemberId = uri.getQueryParameter("targetMemberId");
						mTargetUserAvatarId = uri.getQueryParameter("targetUserAvatarId");
						mSessionId = uri.getQueryParameter("sessionId");
						
						// Saving right after assignment pairs with the self.json read above, which
						// a later launch without these query parameters relies on.
						try {
							// ログイン時の対象ユーザデータ保存
							saveSelfJson();
							
						} catch(AvatarException ae) {
							// 保存エラー
							View view = this.getLayoutInflater().inflate(R.layout.avatar_main_exception, null);
							this.addContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
							ae.setResourceId(R.string.apprication_initialize_error);
							alertError(ae);
							return;
						}
						
					 	
					}
					// The avatar id and type "3" match what initView passes to getEquip. Because a
					// cancelled task skips the listener, the views are built only after a normal
					// completion.
					AvatarContextDownloadTask at = new AvatarContextDownloadTask(this, mTargetUserAvatarId, "3", true);
					at.addOnCompleteListener(new onAsyncTaskCompleteListener() {

						@Override
						public void onAsyncTaskComplete() {
								
								// 各Viewの設定
								initView();
						}
						
					});
					at.execute();
		}  
	}
	
	/**
	 * 各Viewの設定
	 */
	@Override
	protected void initView()
	{

		try{
			// 3D描画初期設定
			mGlViewAvatar = new AvatarCameraGLSurfaceView(this);
			mGlViewAvatar.onInitialize();
			Avatar3dContextVo avatarContext = mContextMgr.getEquip(mTargetUserAvatarId, "3");
			// Only the first material of the context is used.
			mGlViewAvatar.init(mAppPath, avatarContext.getAvatarMaterials()[0]);
			// The GL view becomes the base content, and the camera layout below is layered over it
			// with addContentView.
			this.setContentView(mGlViewAvatar);
		} catch (AvatarException ae) {
			View view = this.getLayoutInflater().inflate(R.layout.avatar_main_exception, null);
			this.addContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			ae.setResourceId(R.string.avatar_get_display_error);
			alertError(ae);
			return;
		} catch (AvatarServerException ase) {
			// As with the other error, returning here leaves the camera view and shutter button
			// unset.
			alertServerError(ase);
			return;
		}
		
		// Layout読み込み
		View view = this.getLayoutInflater().inflate(R.layout.avatar_main_camera, null);
		this.addContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Camera SurfaceView
		viewCamera = new CameraSurfaceView();
		viewCamera.Create((SurfaceView)this.findViewById(R.id.surface_camera), this);
		
		// LinearLayout上部
		LinearLayout layoutTop = (LinearLayout)this.findViewById(R.id.layout_top);
		viewItemList = new ItemListView(this);
		// The session id is appended directly, so a null mSessionId becomes the text null in the
		// URL.
		viewItemList.loadUrl(GaiaResourceManager._getInstance()._getString("gaia_top_url") + this.getString(R.string.path_gaia_item_list) + mSessionId);
		layoutTop.addView(viewItemList);
				
		// 拍影ボタン
		buttonPicture = (ImageButton)this.findViewById(R.id.button_picture);
		buttonPicture.setOnClickListener(this);
		
		viewItemList.setAvatarGLSurfaceViewListener(mGlViewAvatar);
	}

	/**
	 * Click
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_picture:
			// The shutter does not fire the camera directly; it asks the GL view to render,
			// passing this activity, and the camera is fired from onCreateCompleted with the
			// rendered file.
			takePictureCamera();
			break;
		
		default:
			break;
		}
	}

	/**
	 *	拍影 
	 */
	private void takePictureCamera(){
		
		// 3DViewのBitmap作成
		mGlViewAvatar.onTakePicture(this);
	}

	/**
	 * BitmapCreateCompleted 
	 */
	@Override
	public void onCreateCompleted(File file)  {
		
		// Passes the rendered avatar file's path as text to the camera view's capture.
		viewCamera.takePicture(file.toString());
   
    }

	/**
	 * PictureTaken 
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		
		// 写真フォルダに保存
		String fileName = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString() + "/" ;
		// Quoted parts are literal, so the name is avatarCamera_ plus fourteen digits of year,
		// month, day, hour, minute and second, then .jpg. Two shots within one second get the same
		// name, and the later one overwrites the earlier.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'avatarCamera'_yyyyMMddHHmmss'.jpg'");
		fileName = fileName +  simpleDateFormat.format( new Date(System.currentTimeMillis()));
		
		BitmapFactory.Options options=new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// If decoding fails the bitmap is null; the exception this causes inside saveBitmapToSd is
		// caught and yields false, so no scan or result follows.
		if (!saveBitmapToSd(bitmap, fileName)) {
			return;
		}
		
		// 写真フォルダ更新
		File file = new File(fileName);
		// After the scan, a launch by VIEW intent opens the photo in a viewer and leaves this
		// screen open. Any other launch returns the photo's content URI as the result and
		// finishes.
		MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
			
			@Override
			public void onScanCompleted(String path, Uri uri) {
				// URL毎の場合
				Intent intent = getIntent();
		        if(Intent.ACTION_VIEW.equals(intent.getAction())){
		            intent = new Intent();
		            intent.setAction(Intent.ACTION_VIEW);
		            intent.setType("image/jpeg");
		            intent.setData(uri);
		            startActivity(intent);
		        }else{
		            // The launching intent itself is reused as the result, so its existing extras
		            // travel back too.
		            intent.setType("image/jpeg");
		            intent.setData(uri);
		            setResult(RESULT_OK, intent);
		            finish();
		        }
			}
		};
		MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/jpeg"}, listener);

	}

	/**
     * 画像をSDカードに保存
     * @param bitmap
     * @return 保存できたらtrue
     */
    public boolean saveBitmapToSd(Bitmap bitmap,String fileName) {

        try {
            FileOutputStream fos = new FileOutputStream(new File(fileName));
            // A false from compress is returned as is, after the stream is closed.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
            return saved;
        } catch (Exception e) {

            // Any failure, such as a null bitmap or an unwritable folder, is logged and reported
            // as false.
            GaiaLogUtil.e("Error", "" + e.toString());
            return false;
        }
    }
    
	/**
	 * These lifecycle overrides add nothing beyond the superclass behaviour.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
      super.onResume();
  }

  @Override
  protected void onDestroy() {
      super.onDestroy();
  }


}
