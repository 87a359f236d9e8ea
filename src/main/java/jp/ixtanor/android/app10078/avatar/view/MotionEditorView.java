/*
 * Manages an editable timeline of motion scenes shown in a Gallery and previews them through the
 * avatar GL listener. The scenes live in a MovieSceneVo adapter seeded from the constructor array.
 * The adapter's current position, set by selecting or tapping, is the scene that playback, copy
 * and edit work on. Adding takes two steps: onAddItem, called as a MotionEditListener, stages an
 * item and shows a pulsing add button, and pressing that button inserts the item after the
 * selected scene. Copy and delete appear only for the owner, and only after the already current
 * scene is tapped. Each insertion is checked against the scene limit.
 */
package jp.ixtanor.android.app10078.avatar.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.adapter.MovieSceneListAdapter;
import jp.ixtanor.android.app10078.avatar.vo.MovieSceneVo;

public class MotionEditorView extends FrameLayout
implements View.OnClickListener , MotionEditListener {

    private static final String TAG = MotionEditorView.class.getName();
    
    private View mViewRoot;
    private TextView mTxtMessage;
    private Gallery mGalleryScenes;
    private ImageButton mBtnSceneAdd;
    private ImageButton mBtnSceneCopy;
    private ImageButton mBtnSceneDelete;
    private ImageButton mBtnSceneEdit;
    private ImageView mImgAddMessage;
    private MovieSceneListAdapter mAdpScenes;
    
    /**
     * isOwner controls the copy and delete buttons, and limit is the maximum scene count. The
     * constructor replaces both defaults.
     */
    private boolean isOwner = false;
    private int limit = 30;

	/**
	 * Item staged by onAddItem and inserted by addScene. Each later onAddItem call replaces it.
	 */
	private String itemId;
	private String material;
    private String thumnailUrl;

    private MovieSceneVo[] scenes;

    /**
     * Receives motion changes for preview. While it is unset, calls to it are caught and logged.
     */
    AvatarGLSurfaceViewListener mLisnrAvatarGLSurfaceView;

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     * @param isOwner true=自分のマイページ false=外部ページ
     * @param limit モーション上限数
     * @param scenes シーンデータ配列
     */
    public MotionEditorView(Context context, boolean isOwner, int limit, MovieSceneVo[] scenes) {
        super(context);
        this.isOwner = isOwner;
        this.limit = limit;
        this.scenes = scenes;
        this.initView();
    }

    /**
     * コンポーネント組み込み
     */
	private void initView() {
        
        mViewRoot = LayoutInflater.from(this.getContext()).
        		inflate(R.layout.avatar_view_motion_editor, null);
        this.addView(mViewRoot);

        mTxtMessage = (TextView)this.findViewById(R.id.text_message);
        mTxtMessage = new TextView(this.getContext());

        mGalleryScenes = (Gallery)this.findViewById(R.id.gallery_choice);
        mAdpScenes = new MovieSceneListAdapter(this.getContext());
        mAdpScenes.setList(this.scenes);
        mGalleryScenes.setAdapter(mAdpScenes);
        mAdpScenes.notifyDataSetChanged();
                
        mGalleryScenes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Scrolling to a scene only makes it current and hides the action buttons. To act on
            // it, the user must tap that same scene.
            public void onItemSelected(AdapterView<?> adapterView, final View view, int position, long id) {
                mAdpScenes.setCurrentPosition(position);
                mAdpScenes.notifyDataSetChanged();
            	mBtnSceneCopy.setVisibility(View.GONE);
            	mBtnSceneDelete.setVisibility(View.GONE);
            	mBtnSceneEdit.setVisibility(View.GONE);
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        mGalleryScenes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// Taps on any scene other than the current one are ignored.
				if(position == mAdpScenes.getCurrentPosition()) {
					mTxtMessage.setVisibility(View.GONE);
		            mBtnSceneAdd.setVisibility(View.GONE);
		            mBtnSceneAdd.setAnimation(null);
		            mImgAddMessage.setVisibility(View.GONE);

					if(isOwner) {
		            mBtnSceneCopy.setVisibility(View.VISIBLE);
					}
					if(isOwner) {
		            mBtnSceneDelete.setVisibility(View.VISIBLE);
					}
					// The tapped scene's motion is previewed with a null item id, while the
					// playback paths pass the scene's own id.
					MovieSceneVo scene = (MovieSceneVo)mAdpScenes.getItem(position);
					try {
						mLisnrAvatarGLSurfaceView
						.onChangeMotionItem(null, scene.getMotionPath());
					} catch (Exception e) {
						GaiaLogUtil.e(TAG, "AvatarGLSurfaceViewListener");
					}
				}
			}
		});

        // The add button starts hidden, and onAddItem shows it.
        mBtnSceneAdd = (ImageButton)this.findViewById(R.id.button_scene_add);
        mBtnSceneAdd.setOnClickListener(this);
        mBtnSceneAdd.setImageResource(R.drawable.avatar_button_down);
        mBtnSceneAdd.setVisibility(View.GONE);

        mImgAddMessage = (ImageView)this.findViewById(R.id.image_add_message);
        mImgAddMessage.setVisibility(View.GONE);

        mBtnSceneCopy = (ImageButton)this.findViewById(R.id.button_scene_copy);
        mBtnSceneCopy.setOnClickListener(this);
        mBtnSceneCopy.setVisibility(View.GONE);

        mBtnSceneDelete = (ImageButton)this.findViewById(R.id.button_scene_delete);
        mBtnSceneDelete.setOnClickListener(this);
        mBtnSceneDelete.setVisibility(View.GONE);

        mBtnSceneEdit = (ImageButton)this.findViewById(R.id.button_scene_edit);
        mBtnSceneEdit.setOnClickListener(this);
        mBtnSceneEdit.setVisibility(View.GONE);
    }

    /**
     * 破棄時処理
     */
    public void onDestroy() {
    	mAdpScenes.clear();
    }
    
    public int getCount() {
    	return mAdpScenes.getCount();
    }

    /**
     * 編集位置を先頭に戻す
     */
    public void rewind() {
    	// Only moves the adapter's current position to the first scene.
    	mAdpScenes.setCurrentPosition(0);
    }

    /**
     * シーンデータの配列を取得する
     * 
     * @return シーンデータ配列
     */
    public MovieSceneVo[] getMovieScenes() {
    	return mAdpScenes.getList();
    }

    /**
     * アバターGLビューに対するリスナ設定
     * 
     */
	public void setAvatarGLSurfaceViewListener(
			AvatarGLSurfaceViewListener lisnr) {
		mLisnrAvatarGLSurfaceView = lisnr;
	}

    /**
     * ボタン押下イベント制御
     */
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_scene_add:
        	addScene();
            break;
        case R.id.button_scene_delete:
        	deleteScene();
            break;
        case R.id.button_scene_edit:
        	editScene();
            break;
        case R.id.button_scene_copy:
        	copyScene();
            break;
        }
    }

    /**
     * タイムラインへ追加する
     * 
     */
    private void addScene() {
        // Inserts after the gallery selection. With nothing selected the position is -1, so the
        // item goes to index 0. The adapter is attached again before the new scene is selected.
        if(checkLimit(mGalleryScenes.getCount())) {
            int position = mGalleryScenes.getSelectedItemPosition();
            mAdpScenes.addItem(position+1, itemId, material, thumnailUrl);
            mGalleryScenes.setAdapter(mAdpScenes);
            mAdpScenes.notifyDataSetChanged();
            mGalleryScenes.setSelection(position+1);
            mBtnSceneAdd.setVisibility(View.GONE);
            mImgAddMessage.setVisibility(View.GONE);
        }
    }

    /**
     * タイムラインへ選択シーンをコピーする
     * 
     */
    private void copyScene() {
        if(checkLimit(mGalleryScenes.getCount())) {
            // Copies the adapter's current scene by passing its own position to addItem, then
            // selects the next position.
            int position = mAdpScenes.getCurrentPosition();
            MovieSceneVo scene = (MovieSceneVo)mAdpScenes.getItem(position);
            mAdpScenes.addItem(position, scene.getMotionItemId(),
            		scene.getMotionPath(), scene.getMotionDisplayPath());
            mGalleryScenes.setAdapter(mAdpScenes);
            mAdpScenes.notifyDataSetChanged();
            mGalleryScenes.setSelection(position + 1);
        }
    }

    /**
     * タイムラインから選択シーンを削除する
     * 
     */
    private void deleteScene() {
        // Deletes at the gallery's selection, not at the adapter's current position. Once the list
        // is empty, the scene buttons are hidden.
        mAdpScenes.deleteItem(mGalleryScenes.getSelectedItemPosition());
        mAdpScenes.notifyDataSetChanged();
		if(0 >= mAdpScenes.getCount()) {
			mBtnSceneCopy.setVisibility(View.GONE);
			mBtnSceneDelete.setVisibility(View.GONE);
			mBtnSceneEdit.setVisibility(View.GONE);
		}
    }

    /**
     * 選択シーンのメッセージを編集する
     * 
     */
    private void editScene() {
    	// The message is saved only when Enter is pressed. The soft keyboard is then hidden, the
    	// text is stored on the current scene and copied to the message view.
    	final EditText editText = new EditText(getContext());
		editText.setOnKeyListener(
				new View.OnKeyListener() {
			// EditTextのEnterCallbackのためにリスナ追加
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean isChanged = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER: {
						InputMethodManager inputMethodManager = 
								(InputMethodManager)getContext().getSystemService(
							      Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
						
			            MovieSceneVo scene = (MovieSceneVo)mAdpScenes.getItem(
			            		mAdpScenes.getCurrentPosition());
			            scene.setMessage(editText.getText().toString());
			            mTxtMessage.setText(editText.getText());
						isChanged = true;
					}
				}
				}
				// Returning true consumes Enter so no newline reaches the field; other keys pass
				// through.
				return isChanged;
			}
		});
    	AlertDialog alert = new AlertDialog.Builder(getContext())
    	.setView(editText)
    	.create();
    	alert.show();
    }

    /**
     * タイムライン個数制限のチェックを行う
     * 
     * @param count リストのアイテム数
     * @return true=指定数未満 false=指定数以上
     */
    private boolean checkLimit(int count) {
        // Compares limit with the gallery's own count. Example: with limit 30, 30 scenes show the
        // limit-over dialog and return false, while 29 scenes return true.
        boolean retval = true;
        if(limit <= mGalleryScenes.getCount()){
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setMessage(R.string.avatar_scene_limit_over);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){}
                    });
                dialog.create();
                dialog.show();
            retval = false;
        }
        return retval;
    }

	/**
	 * At the limit nothing is staged and only the dialog appears.
	 */
	@Override
	/**
	 * モーションアイテムの追加
	 * 
	 * @param itemId アイテムID
	 * @param material アイテム素材
     * @param thumnailUrl サムネイルパス
	 */
	public void onAddItem(String itemId, String material, String thumnailUrl) {
        if(checkLimit(mGalleryScenes.getCount())) {
			this.itemId = itemId;
			this.material = material;
            this.thumnailUrl = thumnailUrl;

            // Pulses the add button between full and 75% size around the pixel point (50, 50), 200
            // ms each way, repeating with no end.
            ScaleAnimation anime = new ScaleAnimation(
                1.0f, 0.75f, 1.0f, 0.75f, 50, 50);
            anime.setDuration(200);
            anime.setFillAfter(true);
            anime.setRepeatMode(Animation.REVERSE);
            anime.setRepeatCount(Animation.INFINITE);
            mBtnSceneAdd.startAnimation(anime);
            mBtnSceneAdd.setVisibility(View.VISIBLE);
            mImgAddMessage.setVisibility(View.VISIBLE);
            mBtnSceneCopy.setVisibility(View.GONE);
            mBtnSceneDelete.setVisibility(View.GONE);
        }
	}

	@Override
	public void onSelectionCurrentItem(int position) {
		// The position is divided by 2000 and clamped to the last scene. Example: with 3 scenes,
		// 4500 gives 2, and 9000 gives 4, clamped to 2. With no scenes the value is left
		// unclamped.
		int p = position / 2000;
        if(mAdpScenes.getCount() <= p && mAdpScenes.getCount() > 0){
        	p = mAdpScenes.getCount() - 1;
        }
		mAdpScenes.setCurrentPosition(p);
		onSelectionCurrentItem();
	}

	@Override
	public void onSelectionNextItem() {
		// Advances only while the adapter has a next scene. At the end nothing is sent.
		if(mAdpScenes.hasNext()) {
			MovieSceneVo scene = mAdpScenes.next();
			try {
				mLisnrAvatarGLSurfaceView
				.onChangeMotionItem(scene.getMotionItemId(), scene.getMotionPath());
			} catch (Exception e) {
				GaiaLogUtil.e(TAG, "AvatarGLSurfaceViewListener");
			}
		}
	}

	@Override
	public void onSelectionCurrentItem() {
		// Previews the current scene, passing its item id and motion path.
		MovieSceneVo scene = (MovieSceneVo)mAdpScenes.getItem(mAdpScenes.getCurrentPosition());
		try {
			mLisnrAvatarGLSurfaceView
			.onChangeMotionItem(scene.getMotionItemId(), scene.getMotionPath());
		} catch (Exception e) {
			GaiaLogUtil.e(TAG, "AvatarGLSurfaceViewListener");
		}
	}

	@Override
	public void onClear() {
		// Empties the list and attaches the adapter again before notifying the Gallery.
		mAdpScenes.clear();
		mGalleryScenes.setAdapter(mAdpScenes);
		mAdpScenes.notifyDataSetChanged();
	}
}
