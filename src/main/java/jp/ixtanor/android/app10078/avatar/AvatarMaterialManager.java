package jp.ixtanor.android.app10078.avatar;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.IOException;

import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.utils.FileUtil;

/**
 * アバタープラグイン画面用クライアント.
 * アバター用ファイルのダウンロードとZip解凍を行う
 *
 */
public class AvatarMaterialManager {

    private static final String TAG = AvatarMaterialManager.class.getName();
    private static final String CNUM = "AMM";
    
    /** ベースパス */
    private static final String DIR_MODEL = "model/";
    private static final String DIR_TEXTURE = "texture/";
    private static final String DIR_MOTION = "motion/";

    private String mAppPath;
    private String mDownloadUri;

    private AvatarHttpClient mAvatarHttpClient;

    // singleton
    private static AvatarMaterialManager instance = new AvatarMaterialManager();

    /**
     * コンストラクタ.
     */
    private AvatarMaterialManager() {
        // This shares the AvatarHttpClient singleton, so that client's init must have run before
        // any download.
        mAvatarHttpClient = AvatarHttpClient.getInstance();
    }
    
    /**
     * インスタンス取得.
     * @return instance
     */
    public static AvatarMaterialManager getInstance() {
        return instance;
    }
    
    /**
     * 初期化.
     * @param appPath  /data/data/pkg/files/mbga_10078/
     * @param downloadUri http://server.../material/hair/debug/
     */
    public void init(final String appPath, final String downloadUri) {
        // Paths and URLs are built by plain concatenation, so appPath and downloadUri both need a
        // trailing slash.
        mAppPath = appPath;
        mDownloadUri = downloadUri;
    }

    /**
     * モーションZIPダウンロード.
     * @param itemId jewelry_00
     * @param material zip file
     * @return filePath
     * @throws AvatarException
     */
    public String downloadMotion(final String itemId, final String material) throws AvatarException {
        return download("self/", DIR_MOTION, itemId, material);
    }
    /**
     * モーションZIP解凍.
     * @param itemId jewelry_00
     * @param material zip file
     * @return filePath
     * @throws AvatarException
     */
    public String unzipMotion(final String itemId, final String material) throws AvatarException {
        return unzip("self/", DIR_MOTION, material);
    }

    /**
     * モデルZIPダウンロード.
     * @param itemId jewelry_00
     * @param material zip file
     * @return filePath
     * @throws AvatarException
     */
    public String downloadModel(final String itemId, final String material) throws AvatarException {
        return download("self/", DIR_MODEL, itemId, material);
    }
    /**
     * モデルZIP解凍.
     * @param itemId jewelry_00
     * @param material zip file
     * @return filePath
     * @throws AvatarException
     */
    public String unzipModel(final String itemId, final String material) throws AvatarException {
        return unzip("self/", DIR_MODEL, material);
    }

    /**
     * テクスチャZIPダウンロード.
     * @param itemId jewelry_00
     * @param material zip file
     * @return filePath
     * @throws AvatarException
     */
    public String downloadTexture(final String itemId, final String material) throws AvatarException {
        return download("self/", DIR_TEXTURE, itemId, material);
    }
    /**
     * テクスチャZIP解凍.
     * @param itemId jewelry_00
     * @param material zip file
     * @return filePath
     * @throws AvatarException
     */
    public String unzipTexture(final String itemId, final String material) throws AvatarException {
        return unzip("self/", DIR_TEXTURE, material);
    }
    
    /**
     * テクスチャZIPダウンロード(背景専用).
     * @param itemId jewelry_00
     * @param material zip file
     * @return filePath
     * @throws AvatarException
     */
    public String downloadBehindImage(final String itemId, final String material) throws AvatarException {
        return download("self/", DIR_TEXTURE, itemId, material);
    }
    /**
     * テクスチャZIP解凍.
     * @param itemId jewelry_00
     * @param material zip file
     * @return filePath
     * @throws AvatarException
     */
    public String unzipBehindImage(final String itemId, final String material) throws AvatarException {
        return unzip("self/", DIR_TEXTURE, material);
    }

    /**
     * BGMダウンロード(BGM).
     * @param itemId jewelry_00
     * @param material zip file
     * @return filePath
     * @throws AvatarException
     */
    public String downloadBgm(final String itemId, final String material) throws AvatarException {
        // An empty material path means BGM files are stored directly under self/.
        return download("self/", "", itemId, material);
    }

    /**
     * 	素材データのダウンロード.
     * 	無ければ、AvatarServerからダウンロードする
     * @param  userPath ユーザーディレクトリ
     * @param  materialPath 素材ディレクトリ
     * @param  itemId アイテムID
     * @param  material ファイル名
     * @return ファイルパス
     * @throws AvatarException
     */
    private String download(final String userPath, final String materialPath, final String itemId, final String material) throws AvatarException {
        // ファイル要求したが、ファイル無い場合、エラーを返却
        String dlPath = mAppPath + userPath + materialPath + material;
        // A file that already exists under materialPath is treated as cached and is not downloaded
        // again. The returned path is that file's.
        if (!FileUtil.exists(mAppPath + userPath + materialPath + material)) {
            GaiaLogUtil.d(TAG, "URL = " + mDownloadUri + material);

            try {
                // Fetches mDownloadUri + material into mAppPath + userPath + materialPath. For
                // example, material a.zip with DIR_MOTION lands at appPath + "self/motion/a.zip".
                mAvatarHttpClient.getAvatarMaterialHttpClient().getMaterial(mDownloadUri, material, mAppPath + userPath + materialPath);
            } catch (AvatarException e) {
                GaiaLogUtil.e(TAG, "material download failed. " + userPath + materialPath + material);
                // The caught exception is rethrown with this code and message added, so the
                // failing material name travels with it.
                e.putCode("AMM000:" + material);
                e.putMessage("サーバから情報を取得できませんでした");
                throw e;
            }

            // ダウンロード後、ファイルが無ければ、エラー
            if (!FileUtil.exists(mAppPath + userPath + materialPath + material)) {
                GaiaLogUtil.e(TAG, "material download failed. " + userPath + materialPath + material);
                AvatarException ae = new AvatarException();
                ae.putCode("AMM001:" + material);
                ae.putMessage("サーバから情報を取得できませんでした");
                throw ae;
            }
        }

        return dlPath;
    }

    /**
     * 	素材データの解凍.
     * 
     * @param  userPath ユーザーディレクトリ
     * @param  materialPath 素材ディレクトリ
     * @param  material ファイル名
     * @return ファイルパス
     * @throws AvatarException
     */
    private String unzip(final String userPath, final String materialPath, final String material) throws AvatarException {
        String dlPath = mAppPath + userPath + material;
        // Extraction is skipped when mAppPath + userPath + material exists. The archive is read
        // from, and extracted into, the materialPath directory.
        if (!FileUtil.exists(mAppPath + userPath + material)) {
            GaiaLogUtil.d(TAG, "ZIP = " + mAppPath + userPath + materialPath + material);
            try {
                FileUtil.decodeZip(mAppPath + userPath + materialPath + material, mAppPath + userPath + materialPath);
            } catch (IOException e) {
                AvatarException ae = new AvatarException();
                ae.putCode("AMM100:" + material);
                ae.putMessage("情報の解析に失敗しました");
                throw ae;
            }
        }
        return dlPath;
    }
}
