/*
 * Shows a preview of the image whose URI is the launching intent's data, with an upload button and
 * a close button. Upload builds an intent for UploadPictureService that copies the original data
 * URI, MIME type and the four string extras (title, private data, image type, file name), starts
 * the service and closes the screen. Close just finishes the activity. The actual upload and its
 * progress notices happen in the service, not here.
 */
package jp.ixtanor.android.app10078;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

/**
 * アップロードする画像のプレビュー画面
 */
public class UploadPicturePreviewActivity extends Activity implements View.OnClickListener {

    /**
     * Used as the log tag; onCreate logs it at debug level.
     */
    private static final String TAG = UploadPicturePreviewActivity.class.getName();

    /**
     * リクエストコード
     */
    final public static int REQUEST_CODE = 2001;

    /**
     * These key strings are the same as the INTENT_ constants in UploadPictureService, which reads
     * the extras under those names.
     */
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_PRI_DATA = "pri_data";
    public static final String INTENT_IMAGE_TYPE = "image_type";
    public static final String INTENT_FILE_NAME = "file_name";

    private ImageButton buttonUpload;
    private ImageButton buttonClose;

    public void onCreate(Bundle savedInstanceState){
        GaiaLogUtil.d(TAG);
        super.onCreate(savedInstanceState);

        // upload_main_preview.xmlを読み込んで画面に追加する
        View view = getLayoutInflater().inflate(R.layout.upload_main_preview, null);

        // The inflated layout is added with wrap_content in both directions instead of being set
        // with setContentView.
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonUpload = (ImageButton) findViewById(R.id.button_upload);
        buttonUpload.setOnClickListener(this);
        buttonClose = (ImageButton) findViewById(R.id.button_close);
        buttonClose.setOnClickListener(this);
        
        // インテントから画像のURIを取得
        Intent intent = getIntent();
        // The same data URI is forwarded unchanged to the service by upload().
        Uri uri = intent.getData();

        // 画像のURIをプレビューに設定
        final ImageView image = (ImageView) findViewById(R.id.image_preview);
        image.setImageURI(uri);
    }
    
    @Override
    public void onClick(View view) {
        // One listener serves both buttons, and the view id selects the action.
        switch (view.getId()) {
        case R.id.button_upload:
            upload();
            break;
        case R.id.button_close:
            finish();
            break;
        }
    }

    private void upload() {
        Intent intent = new Intent(this, UploadPictureService.class);
        // The MIME type is copied together with the URI, because the service uses it as the
        // content type of the uploaded file part.
        intent.setDataAndType(getIntent().getData(), getIntent().getType());
        intent.putExtra(INTENT_TITLE, getIntent().getStringExtra(INTENT_TITLE));
        intent.putExtra(INTENT_PRI_DATA, getIntent().getStringExtra(INTENT_PRI_DATA));
        intent.putExtra(INTENT_IMAGE_TYPE, getIntent().getStringExtra(INTENT_IMAGE_TYPE));
        intent.putExtra(INTENT_FILE_NAME, getIntent().getStringExtra(INTENT_FILE_NAME));
        // The service takes over the upload, so the activity finishes straight away instead of
        // waiting for a result.
        startService(intent);
        
        finish();
    }
}
