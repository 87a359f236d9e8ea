/*
 * Singleton that loads an avatar's equipment context and movie scripts from the server through
 * AvatarHttpClient, turns the JSON into value objects, and keeps the loaded context, the script
 * list and the selected script as shared state. init must run first: it clears that state, stores
 * the Gaia instance and points the HTTP client at an environment-specific base URL. getEquip or
 * getMovieScripts fill the script list and select its first entry, and setCurrentMovieScript
 * changes the selection. saveScript, saveWorkScript and postScript write into the selected script
 * and serialize it, with a local work copy kept in work_script.json under the app path until a
 * successful post removes it.
 */
package jp.ixtanor.android.app10078.avatar;

import android.content.Context;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.exception.AvatarServerException;
import jp.ixtanor.android.app10078.avatar.utils.FileUtil;
import jp.ixtanor.android.app10078.avatar.vo.Avatar3dContextVo;
import jp.ixtanor.android.app10078.avatar.vo.AvatarMaterialVo;
import jp.ixtanor.android.app10078.avatar.vo.Material3dVo;
import jp.ixtanor.android.app10078.avatar.vo.MovieSceneVo;
import jp.ixtanor.android.app10078.avatar.vo.MovieScriptVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アバターを管理するクラス.
 * 装備とスクリプトの取得
 * スクリプト切り替え
 */
public class AvatarContextManager {

	/**
	 * Prefix for every error code this class attaches, e.g. "ACM" + "000" gives "ACM000"; the
	 * constructor also appends it to TAG when logging.
	 */
	private static final String CNUM = "ACM";
	private static final String TAG = AvatarContextManager.class.getName();

	/**
	 * Created eagerly when the class loads, so the constructor's call to
	 * AvatarHttpClient.getInstance() happens then too.
	 */
	private static AvatarContextManager instance = new AvatarContextManager();

	private AvatarHttpClient avatarHttpClient;
	/**
	 * Key of the cached avatarContext; getEquip sets it only after a load fully succeeds, so a
	 * non-null value means the cache is complete.
	 */
	private String userAvatarId;
	private Avatar3dContextVo avatarContext;
	/**
	 * Script list of the current avatar, replaced by both getEquip and getMovieScripts; after
	 * either succeeds it holds at least one entry.
	 */
	private MovieScriptVo[] scripts;
	/**
	 * The script that saveScript and postScript modify and send; it is one of the scripts entries
	 * or, after a new post, the server's reply.
	 */
	private MovieScriptVo currentScript;

	/**
	 * Set by init; saveScript reads the nickname from it, so init must be called before any save
	 * or post.
	 */
	private Gaia gaia;

	public static AvatarContextManager getInstance() {
		return instance;
	}

	private AvatarContextManager() {
		GaiaLogUtil.d(TAG + CNUM);
		this.avatarHttpClient = AvatarHttpClient.getInstance();
	}

	/**
	 * Clears all cached state, so the next getEquip always fetches again, even for the same user
	 * avatar id.
	 */
	public void init(Context context, String appPath, Gaia gaia) {
		this.userAvatarId = null;
		this.avatarContext = null;
		this.scripts = null;
		this.currentScript = null;
		this.gaia = gaia;
		// 環境に応じたURLでHTTPクライアントを初期化
		AvatarHttpClient client = AvatarHttpClient.getInstance();
		// Only the exact environment string "production" selects the production URL; any other
		// value selects the sandbox URL.
		String baseUrl = gaia.getEnvironment().equals("production") ? context.getString(R.string.avatar_context_url_prod) : context.getString(R.string.avatar_context_url_sandbox);
		client.init(baseUrl, appPath, gaia);
	}

	/**
	 * Httpリクエストでコンテキストを取得
	 * @param userAvatarId ユーザアバターId
	 * @param activityId アクティビティID
	 * @return Avatar3dContextVo
	 * @throws AvatarException
	 * @throws AvatarServerException
	 */
	public Avatar3dContextVo getEquip(String userAvatarId, String activityId) throws AvatarException, AvatarServerException {

		// The cache key is the user avatar id alone: a call with the same id but a different
		// activityId still returns the cached context.
		if (avatarContext != null && this.userAvatarId != null && this.userAvatarId.equals(userAvatarId)) {
			// キャッシュの中のアバターをそのまま使う
			return avatarContext;
		}

		String contextJson;
		try {
			contextJson = avatarHttpClient.getEquipJson(userAvatarId, activityId);
		}
		catch (AvatarException e) {
			// The client's exception is rethrown after adding code ACM000 and the resource id of
			// the user-facing message.
			e.putCode(CNUM + "000");
			e.setResourceId(R.string.avatar_get_equip_error);
			throw e;
		}

		// JSONをVoに変換
		// The cached context is replaced from here on, so it has no id until the load completes.
		this.userAvatarId = null;
		// A JSON parse failure becomes ACM001; avatarContext keeps its previous value but
		// userAvatarId is already null, so the next call refetches.
		try {
			avatarContext = convertEquipJson2Vo(contextJson);
		}
		catch (JSONException e) {
			AvatarException ae = new AvatarException();
			ae.putCode(CNUM + "001");
			ae.setResourceId(R.string.avatar_get_equip_error);
			throw ae;
		}

		// An empty avatarMaterials array is reported with the same ACM001 code as a parse failure;
		// avatarContext already holds the new empty context here.
		if (avatarContext.getAvatarMaterials().length <= 0) {
			AvatarException ae = new AvatarException();
			ae.putCode(CNUM + "001");
			ae.setResourceId(R.string.avatar_get_equip_error);
			throw ae;
		}
		// 0番目のアバタのスクリプトを使う
		scripts = avatarContext.getAvatarMaterials()[0].getScripts();
		// The scripts key is optional, so the first avatar may have no script array at all; both
		// that and an empty array get a single placeholder with zero scenes, so currentScript is
		// never null after success.
		if (scripts == null || scripts.length <= 0) {
			// 一つもない場合は空のスクリプトを用意する
			scripts = new MovieScriptVo[1];
			scripts[0] = new MovieScriptVo();
			scripts[0].setScenes(new MovieSceneVo[0]);
		}
		currentScript = scripts[0];

		// Set last, so the cache check at the top only matches after every step above has
		// succeeded.
		this.userAvatarId = userAvatarId;
		return avatarContext;
	}

	/**
	 * ムービースクリプトをサーバから取得する
	 * @throws AvatarServerException
	 */
	public MovieScriptVo[] getMovieScripts(String userAvatarId) throws AvatarException, AvatarServerException {

		// サーバからスクリプトの情報を取得
		String json = null;
		// Unlike getEquip this always goes to the server and neither reads nor updates
		// avatarContext; it only replaces scripts and currentScript.
		try {
			json = this.avatarHttpClient.getScriptJson(userAvatarId);
		}
		catch (AvatarException e) {
			// Network failures are tagged ACM100 and given a message, not a resource id.
			e.putCode(CNUM + "100");
			e.putMessage("サーバから情報を取得できませんでした");
			throw e;
		}
		// JSONをVoに変換
		try {
			// If parsing throws, scripts and currentScript keep their old values and the error is
			// reported as ACM101.
			scripts = convertJSON2MovieScripts(new JSONArray(json));
			if (scripts == null || scripts.length <= 0) {
				// 一つもない場合は空のスクリプトを用意する
				scripts = new MovieScriptVo[1];
				scripts[0] = new MovieScriptVo();
				scripts[0].setScenes(new MovieSceneVo[0]);
			}
			currentScript = scripts[0];
		}
		catch (JSONException e) {
			AvatarException ae = new AvatarException();
			ae.putCode(CNUM + "101");
			ae.putMessage("情報の解析に失敗しました");
			throw ae;
		}

		return scripts;
	}

	/**
	 * 現在のスクリプトを選択する
	 * @param scriptId スクリプトID
	 */
	public void setCurrentMovieScript(int scriptId) {
		// Linear scan over the loaded scripts: if no id matches, the selection is left unchanged;
		// if several share an id, the last one wins.
		for (MovieScriptVo script : scripts) {
			if (scriptId == script.getScriptId()) {
				currentScript = script;
			}
		}
		return;
	}

	/**
	 * 現在選択されているスクリプトを取得
	 * @return MovieScriptVo
	 */
	public MovieScriptVo getCurrentMovieScript() {
		return currentScript;
	}

	/**
	 * 作業中のスクリプトを取得する
	 * @param appPath
	 * @return 作業中のスクリプト。無い場合はnull
	 */
	public MovieScriptVo getWorkScript(String appPath) {

		// appPath is concatenated as-is, so it must already end with a path separator.
		File workFile = new File(appPath + "work_script.json");
		if (!workFile.exists()) {
			return null;
		}

		String workScriptContent = null;
		try {
			// The file is decoded as UTF-8 before parsing.
			byte[] b = FileUtil.readFile(workFile.getAbsolutePath());
			workScriptContent = new String(b, "UTF-8");
		}
		catch (IOException e) {
			GaiaLogUtil.e(TAG, e.getMessage());
			return null;
		}

		// A parse failure is logged and yields null, the same result as a missing file.
		MovieScriptVo movieScript = null;
		try {
			JSONObject jsonObject = new JSONObject(workScriptContent);
			movieScript = convertJSON2MovieScriptVo(jsonObject);
		}
		catch (JSONException e) {
			GaiaLogUtil.e(TAG, e.getMessage());
		}
		return movieScript;
	}

	/**
	 * 作業中のスクリプトを保存する
	 * @param appPath
	 * @param scenes
	 */
	public void saveWorkScript(String appPath, MovieSceneVo[] scenes) {

		String postJSON = null;
		try {
			// saveScript mutates currentScript (member name, title, date, scenes), so saving the
			// work copy also updates the selected script in memory.
			postJSON = saveScript(scenes);
		}
		catch (AvatarException e) {
			GaiaLogUtil.e(TAG, e.getMessage());
		}

		try {
			FileUtil.writeFile(appPath + "work_script.json", postJSON.getBytes());
		}
		catch (IOException e) {
			GaiaLogUtil.e(TAG, e.getMessage());
		}
	}

	/**
	 * The result of delete is ignored, so a missing work file is not an error.
	 */
	public void deleteWorkScript(String appPath) {
		File workFile =new File(appPath + "work_script.json");
		workFile.delete();
	}

	/**
	 * スクリプトの情報をMovieScriptVoに設定し、JSONに変換する
	 * @param scenes
	 * @return JSON文字列
	 * @throws AvatarException
	 */
	public String saveScript(MovieSceneVo[] scenes) throws AvatarException {

		//動画の文字情報を保持
		currentScript.setMemberName(gaia.getNickname());
		// Builds a title such as "nickname 03月05日 作成" for March 5; modifyDate gets the same
		// instant.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 作成");
		Date date = new Date();
		currentScript.setTitle(gaia.getNickname() + " " + sdf.format(date));
		//現在時刻をセット
		currentScript.setModifyDate(date);
		//シーン情報をセット
		currentScript.setScenes(scenes);

		String postJSON = null;
		try {
			// Serialization failures are reported as ACM200.
			postJSON = convertMovieScriptVo2JSON(currentScript);
		}
		catch (JSONException e) {
			AvatarException ae = new AvatarException();
			ae.putCode(CNUM + "200");
			ae.putMessage("情報の解析に失敗しました");
			throw ae;
		}
		return postJSON;
	}

	/**
	 * 動画アップロード
	 * @param userAvatarId ユーザアバターId
	 * @param uploadType アップロードタイプ
	 * @param scenes 書き込むシーン
	 * @return true：保存成功
	 * @throws AvatarServerException
	 */
	public boolean postScript(String userAvatarId, Integer uploadType, String appPath, MovieSceneVo[] scenes) throws AvatarException, AvatarServerException {

		// Updates currentScript with the scenes and new title/date before deciding which API to
		// call.
		String postJSON = saveScript(scenes);

		// 新規と上書でAPIを分ける
		if (currentScript.getScriptId() == null) {
			// A null script id means the script has never been saved; the server's reply replaces
			// currentScript, so it carries the assigned id and a later post takes the update path.
			String jsonString = this.avatarHttpClient.postMovie(userAvatarId, uploadType, postJSON);

			// Voに変換
			try {
				currentScript = convertJSON2MovieScriptVo(new JSONObject(jsonString));
			}
			catch (JSONException e) {
				AvatarException ae = new AvatarException();
				// A reply that cannot be parsed is reported as ACM300 and the work file is kept.
				ae.putCode(CNUM + "300");
				ae.putMessage("情報の解析に失敗しました");
				throw ae;
			}
		}
		else {
			//既存のスクリプトを更新する場合
			boolean result = this.avatarHttpClient.putMovie(userAvatarId, currentScript.getScriptId(), 1, postJSON);
			// A failed update returns false without deleting the work file, so the unsent edits
			// stay on disk.
			if (!result) {
				return false;
			}
		}

		// 成功したら作業スクリプトを削除
		deleteWorkScript(appPath);
		// Reached only when the create reply parsed or the update succeeded, after the work file
		// has been removed.
		return true;
	}

	/**
	 * JSONデータをAvatar3dContextVoに変換する
	 * @param json JSONデータ
	 * @return Avatar3dContextVo
	 * @throws JSONException
	 */
	private static Avatar3dContextVo convertEquipJson2Vo(String json) throws JSONException {

		// downloadUri and avatarMaterials are required; getString/getJSONArray throw if a key is
		// missing, and the error is logged and rethrown.
		try {
			JSONObject contextObject = new JSONObject(json);

			Avatar3dContextVo contextVo = new Avatar3dContextVo();
			contextVo.setDownloadUri(contextObject.getString("downloadUri"));

			JSONArray avaArray = contextObject.getJSONArray("avatarMaterials");
			List<AvatarMaterialVo> avaList = new ArrayList<AvatarMaterialVo>();
			for (int i = 0; i < avaArray.length(); i++) {

				JSONObject avaObject = avaArray.getJSONObject(i);
				AvatarMaterialVo avaVo = new AvatarMaterialVo();

				// Each avatar needs material3ds, memberId, avatarTypeBaseId and animationName; a
				// missing one aborts the whole conversion.
				JSONArray materialArray = avaObject.getJSONArray("material3ds");
				List<Material3dVo> materialList = new ArrayList<Material3dVo>();
				for (int ii = 0; ii < materialArray.length(); ii++) {
					Material3dVo materialVo = convertMaterial2Vo(materialArray.getJSONObject(ii));
					materialList.add(materialVo);
				}
				avaVo.setMaterial3ds(materialList.toArray(new Material3dVo[0]));

				// isNull is true for both a missing key and an explicit JSON null, and in either
				// case scripts stays unset on the avatar.
				if (!avaObject.isNull("scripts")) {
					avaVo.setScripts(convertJSON2MovieScripts(avaObject.getJSONArray("scripts")));
				}

				avaVo.setMemberId(avaObject.getString("memberId"));
				avaVo.setAvatarTypeBaseId(avaObject.getString("avatarTypeBaseId"));
				avaVo.setAnimationName(avaObject.getString("animationName"));

				avaList.add(avaVo);
			}
			contextVo.setAvatarMaterials(avaList.toArray(new AvatarMaterialVo[0]));

			return contextVo;
		}
		catch (JSONException e) {
			GaiaLogUtil.e(TAG, e.getMessage());
			throw e;
		}
	}

	/**
	 * サーバから取得したMovieScriptのJSONを解析する
	 * @param ja 取得した情報
	 * @return MovieScriptVo[] ムービースクリプト
	 * @throws JSONException
	 */
	private static MovieScriptVo[] convertJSON2MovieScripts(JSONArray ja) throws JSONException {

		// Keeps server order; an empty array gives an empty result, which both callers replace
		// with a placeholder.
		List<MovieScriptVo> scriptList = new ArrayList<MovieScriptVo>();

		for (int ii = 0; ii < ja.length(); ii++) {
			JSONObject scriptObject = ja.getJSONObject(ii);
			scriptList.add(convertJSON2MovieScriptVo(scriptObject));
		}

		return scriptList.toArray(new MovieScriptVo[0]);
	}

	/**
	 * Optional fields become null when missing or JSON null; title and scenes are required, and
	 * modifyDate is read as epoch milliseconds.
	 */
	private static MovieScriptVo convertJSON2MovieScriptVo(JSONObject jo) throws JSONException {
		JSONArray sceneArray;
		MovieScriptVo script = new MovieScriptVo();
		try {
			script.setScriptId(jo.isNull("scriptId") ? null : jo.getInt("scriptId"));
			script.setStatusType(jo.isNull("statusType") ? null : jo.getString("statusType"));
			script.setBgmItemId(jo.isNull("bgmItemId") ? null : jo.getString("bgmItemId"));
			script.setBgmMaterialPath(jo.isNull("bgmMaterialPath") ? null : jo.getString("bgmMaterialPath"));
			script.setBehindItemId(jo.isNull("behindItemId") ? null : jo.getString("behindItemId"));
			script.setBehindMaterialPath(jo.isNull("behindMaterialPath") ? null : jo.getString("behindMaterialPath"));
			script.setTitle(jo.getString("title"));
			script.setMovieUrl(jo.isNull("movieUrl") ? null : jo.getString("movieUrl"));
			script.setMovieThumnailUrl(jo.isNull("movieThumnailUrl") ? null : jo.getString("movieThumnailUrl"));
			script.setModifyDate(jo.isNull("modifyDate") ? null : new Date(jo.getLong("modifyDate")));

			sceneArray = jo.getJSONArray("scenes");
		}
		catch (JSONException e) {
			GaiaLogUtil.e(TAG, e.getMessage());
			throw e;
		}

		List<MovieSceneVo> sceneList = new ArrayList<MovieSceneVo>();
		// A bad scene aborts the whole script instead of being skipped.
		for (int i = 0; i < sceneArray.length(); i++) {
			MovieSceneVo scene = new MovieSceneVo();
			try {
				JSONObject sceneObject = sceneArray.getJSONObject(i);
				scene.setMotionItemId(sceneObject.isNull("motionItemId") ? null : sceneObject.getString("motionItemId"));
				scene.setMotionPath(sceneObject.isNull("motionPath") ? null : sceneObject.getString("motionPath"));
				scene.setMotionDisplayPath(sceneObject.isNull("motionDisplayPath") ? null : sceneObject.getString("motionDisplayPath"));
				scene.setMessage(sceneObject.isNull("message") ? null : sceneObject.getString("message"));
				scene.setBehindItemId(sceneObject.isNull("behindItemId") ? null : sceneObject.getString("behindItemId"));
				scene.setBehindMaterialPath(sceneObject.isNull("behindMaterialPath") ? null : sceneObject.getString("behindMaterialPath"));
			}
			catch (JSONException e) {
				GaiaLogUtil.e(TAG, e.getMessage());
				throw e;
			}
			sceneList.add(scene);
		}
		script.setScenes(sceneList.toArray(new MovieSceneVo[0]));

		return script;
	}

	/**
	 * Writes only scriptId, memberName, bgmItemId, behindItemId, title, modifyDate and scenes; the
	 * material paths, status type and movie URLs are not sent.
	 */
	private static String convertMovieScriptVo2JSON(MovieScriptVo script) throws JSONException {

		JSONArray sceneJa = new JSONArray();
		for (MovieSceneVo vo : script.getScenes()) {
			JSONObject sceneJo = new JSONObject();
			try {
				sceneJo.put("motionItemId", vo.getMotionItemId());
				sceneJo.put("motionPath", vo.getMotionPath());
				sceneJo.put("motionDisplayPath", vo.getMotionDisplayPath());
				sceneJo.put("message", vo.getMessage());
				sceneJo.put("behindItemId", vo.getBehindItemId());
				sceneJo.put("behindMaterialPath", vo.getBehindMaterialPath());
			}
			catch (JSONException e) {
				GaiaLogUtil.e(TAG, e.getMessage());
				throw e;
			}
			sceneJa.put(sceneJo);
		}

		JSONObject scriptJo = new JSONObject();
		try {
			// org.json's put with a null value removes the key, so an unsaved script is sent
			// without scriptId and reads back as null through isNull.
			scriptJo.put("scriptId", script.getScriptId());
			scriptJo.put("memberName", script.getMemberName());
			scriptJo.put("bgmItemId", script.getBgmItemId());
			scriptJo.put("behindItemId", script.getBehindItemId());
			scriptJo.put("title", script.getTitle());
			// modifyDate must be set; saveScript always sets it before calling this, and it is
			// sent as epoch milliseconds.
			scriptJo.put("modifyDate", script.getModifyDate().getTime());
			scriptJo.put("scenes", sceneJa);
		}
		catch (JSONException e) {
			GaiaLogUtil.e(TAG, e.getMessage());
			throw e;
		}

		return scriptJo.toString();
	}

	/**
	 * modelTypeName, modelName, textureName, hideFlgs and transparentItem are required; the other
	 * fields are nullable, with textureNo read as an integer and modifyDate as epoch milliseconds.
	 */
	private static Material3dVo convertMaterial2Vo(JSONObject materialObject) throws JSONException {

		try {
			Material3dVo materialVo = new Material3dVo();
			materialVo.setFigureId(materialObject.isNull("figureId") ? null : materialObject.getString("figureId"));
			materialVo.setItemId(materialObject.isNull("itemId") ? null : materialObject.getString("itemId"));
			materialVo.setModelType(materialObject.isNull("modelType") ? null : materialObject.getString("modelType"));
			materialVo.setModelTypeName(materialObject.getString("modelTypeName"));
			materialVo.setModelName(materialObject.getString("modelName"));
			materialVo.setTextureType(materialObject.isNull("textureType") ? null : materialObject.getString("textureType"));
			materialVo.setTextureNo(materialObject.isNull("textureNo") ? null : materialObject.getInt("textureNo"));
			materialVo.setTextureName(materialObject.getString("textureName"));
			materialVo.setJointId(materialObject.isNull("jointId") ? null : materialObject.getString("jointId"));
			materialVo.setMeshType(materialObject.isNull("meshType") ? null : materialObject.getString("meshType"));
			materialVo.setJoint2Id(materialObject.isNull("joint2Id") ? null : materialObject.getString("joint2Id"));
			materialVo.setMesh2Type(materialObject.isNull("mesh2Type") ? null : materialObject.getString("mesh2Type"));
			materialVo.setHideFlgs(materialObject.getString("hideFlgs"));
			materialVo.setModifyDate(materialObject.isNull("modifyDate") ? null : new Date(materialObject.getLong("modifyDate")));
			materialVo.setTransparentItem(materialObject.getBoolean("transparentItem"));

			return materialVo;
		}
		catch (JSONException e) {
			GaiaLogUtil.e(TAG, e.getMessage());
			throw e;
		}
	}
}
