package com.tellelio.gaia.android.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.exception.GaiaSdkException;
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.KeyManager;
import com.tellelio.gaia.android.sdk.restful.core.activity.ActivityAPI;
import com.tellelio.gaia.android.sdk.restful.core.appdata.AppdataAPI;
import com.tellelio.gaia.android.sdk.restful.core.appdata.AppdataRequestData;
import com.tellelio.gaia.android.sdk.restful.core.message.MessageAPI;
import com.tellelio.gaia.android.sdk.restful.core.message.MessageDataEntry;
import com.tellelio.gaia.android.sdk.restful.core.people.PeopleAPI;
import com.tellelio.gaia.android.sdk.restful.core.people.PeopleData;
import com.tellelio.gaia.android.sdk.restful.core.people.PeopleDataEntry;
import com.tellelio.gaia.android.sdk.restful.core.sso.SsoAPI;
import com.tellelio.gaia.android.sdk.restful.extension.appreject.AppRejectAPI;
import com.tellelio.gaia.android.sdk.restful.extension.freeword.FreewordAPI;
import com.tellelio.gaia.android.sdk.restful.extension.jco.JibeCheckOutData;
import com.tellelio.gaia.android.sdk.restful.extension.payment.PaymentAPI;
import com.tellelio.gaia.android.sdk.restful.extension.payment.PaymentData;
import com.tellelio.gaia.android.sdk.restful.extension.rejectlist.RejectListAPI;
import com.tellelio.gaia.android.sdk.restful.extension.wallet.WalletAPI;
import com.tellelio.gaia.android.sdk.restful.game.achievement.AchievementAPI;
import com.tellelio.gaia.android.sdk.restful.game.achievement.AchievementTask;
import com.tellelio.gaia.android.sdk.restful.game.leaderboard.LeaderBoardAPI;
import com.tellelio.gaia.android.sdk.restful.game.matching.MatchingAPI;
import com.tellelio.gaia.android.sdk.restful.game.score.ScoreAPI;
import com.tellelio.gaia.android.sdk.service.invitation.InviteFriend;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaDialogViewer;
import com.tellelio.gaia.android.sdk.util.GaiaHex;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaModeUtil;
import com.tellelio.gaia.android.sdk.util.GaiaRandomString;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * GAIAの実装クラス
 * 実際はここを拡張したServiceやfragment等でGaia Platformは使用される
 * 
 *
 */
public abstract class Gaia {

	/** アプリケーションVersionCode */
	protected String AppVersionCode;
	/** アプリケーションVersionName */
	protected String AppVersionName;
	/** 通信時に使用するクライアントオブジェクト */
	protected DefaultHttpClient httpClient;
	/** 通信時に設定するUserAgent */
	protected String userAgent;
	/** プロバイダインスタンス */
	protected CommonsHttpOAuthProvider mOAuthProvider;
	/** コンシューマインスタンス */
	protected CommonsHttpOAuthConsumer mOAuthConsumer;
	/** 認証用Consumer Key */
	protected String consumerKey;
	/** 認証用Consumer Secret */
	protected String consumerSecret;
	/** Request Token発行エンドポイントURL */
	protected String requestTokenEndpointUrl;
	/** Access Token発行エンドポイントURL */
	protected String accessTokenEndpointUrl;
	/** Web認証サイトURL */
	protected String authorizationWebsiteUrl;

	/** 登録済みのアプリID */
	protected String mApplicationId;
	/** ユーザが使用しているアプリの名前 */
	protected String mApplicationFullName;
	/** ユーザが使用しているアプリのpackage名 */
	protected String mApplicationPackageName;
	/** コールバックURLから取得したVerifierコード */
	protected String mVerifier;

	/** フレームワークリソース */
	protected Resources reSources;
	protected DialogInterface mDialogWebViewer = null;
	/** 不正接続時にインテントを返却するかどうか */
	protected boolean isNotAuthorizedReturnIntent = false;
	/** ユーザの個人情報 */
	protected PeopleDataEntry mPeopleData;
	protected boolean gotAccessToken = false;
	/** 環境情報 */
	protected String environment;
	/** ダウンロードマーケット指定 */
	protected String dlMarket = "default";

	/** <Google課金プラットフォーム>
	 * false：非サポート
	 * true：サポート
	*/
	protected Boolean inAppBillingSupport;

	/**
	 * APKのバージョンコードを取得する
	 * @return AppVersionCode APKのバージョンコード
	 */
	public String getAppVersionCode() {
		return AppVersionCode;
	}

	/**
	 * APKのバージョンコードを設定する
	 * @param appVersionCode APKのバージョンコード
	 */
	public void setAppVersionCode(String appVersionCode) {
		AppVersionCode = appVersionCode;
	}

	/**
	 * APKのバージョン名を取得する
	 * @return AppVersionName APKのバージョン名
	 */
	public String getAppVersionName() {
		return AppVersionName;
	}

	/**
	 * APKのバージョン名を設定する
	 * @param appVersionName APKのバージョン名
	 */
	public void setAppVersionName(String appVersionName) {
		AppVersionName = appVersionName;
	}

	/**
	 * ダウンロードマーケット指定
	 * @return ダウンロードマーケット
	 */
	public String getDlMarket() {
		return dlMarket;
	}

	/**
	 * ダウンロードマーケット設定
	 * @param dlMarket ダウンロードマーケット
	 */
	public void setDlMarket( String dlMarket ){
		this.dlMarket = dlMarket;
	}

    /**
     * Google課金プラットフォーム
     * @return false：非サポート　true：サポート
     */
    public Boolean isInAppBillingSupport() {
    	return inAppBillingSupport;
    }

    /**
     *
     * @param value false：非サポート　true：サポート
     */
    public void setInAppBillingSupport(Boolean value){
    	inAppBillingSupport = value;
    }

	/**
	 * Consumer Keyを取得する
	 * @return Consumer Key
	 */
	public String getConsumerKey() {
		return consumerKey;
	}

	/**
	 * Consumer Secretを取得する
	 * @return Consumer Secret
	 */
	public String getConsumerSecret() {
		return consumerSecret;
	}

	/**
	 * Consumer Key,Secretを設定する
	 * @param consumer_key Consumer Key
	 * @param consumer_secret Consumer Secret
	 */
	public void setConsumer(String consumer_key, String consumer_secret) {
		this.consumerKey = consumer_key;
		this.consumerSecret = consumer_secret;
		setProvider();
	}


	/**
	 * 内部HTTP通信のタイムアウト時間を取得する
	 * @return 内部HTTP通信のタイムアウト時間
	 */
	public static int getTimeoutForInternalHTTPConnection() {
		return GaiaConstants.TIMEOUT_FOR_INTERNAL_HTTP_CONNECTION;
	}

	/**
	 * アプリケーションIdを設定する
	 * @param applicationId アプリケーションId
	 */
	public void setApplicationId(String applicationId) {
		mApplicationId = applicationId;
	}

	/**
	 * アプリケーションIdを取得する
	 * @return アプリケーションId
	 */
	public String getApplicationId() {
		return mApplicationId;
	}

	/**
	 * ユーザが使用しているアプリの名前を設定する
	 * @param applicationFullName アプリの名前
	 */
	public void setApplicationFullName(String applicationFullName) {
		mApplicationFullName = applicationFullName;
	}

	/**
	 * ユーザが使用しているアプリの名前を取得する
	 * @return アプリの名前
	 */
	public String getApplicationFullName(){
		return mApplicationFullName;
	}

	/**
	 * ユーザが使用しているアプリのpackage名を取得する
	 * @return package名
	 */
	public String getmApplicationPackageName() {
		return mApplicationPackageName;
	}

	/**
	 *  ユーザが使用しているアプリのpackage名を設定する
	 * @param applicationPackageName package名
	 */
	public void setmApplicationPackageName(String applicationPackageName) {
		mApplicationPackageName = applicationPackageName;
	}

	/**
	 * Access Tokenを取得する
	 * @return OAuthToken
	 */
	public String getAccessToken() {
		return (mOAuthConsumer == null) ? null : mOAuthConsumer.getToken();
	}

	/**
	 * Access Tokenに含まれるSecretを取得する
	 * @return OAuthTokenSecret
	 */
	public String getTokenSecret() {
		return (mOAuthConsumer == null) ? null : mOAuthConsumer.getTokenSecret();
	}

	/**
	 * プロバイダを設定する
	 */
	private void setProvider() {
		GaiaResourceManager manager = GaiaResourceManager._getInstance();
		requestTokenEndpointUrl = manager._getString("request_token");
		accessTokenEndpointUrl = manager._getString("access_token");
		authorizationWebsiteUrl = manager._getString("verifyrequest_token");
	}

	/**
	 * HTTP通信に使用するUserAgentを取得する
	 * @return UserAgent
	 */
	public String getUserAgent() {
		String add_param = GaiaResourceManager._getInstance()._getString("user_agent_add");
		if(GaiaModeUtil._isDebugMode()){
			return userAgent.replace("sdk", "HTCX06HT") + " " + add_param;
		} else {
			return userAgent + " " + add_param;
		}
	}

	/**
	 *   HTTP通信に使用するUserAgentを設定する
	 * @param user_agent UserAgent
	 */
	public void setUserAgent(String user_agent) {
		this.userAgent = user_agent;
	}

	/**
	 * HttpClientオブジェクトをセットする
	 * @param http_client HttpClientオブジェクト
	 */
	public void setHttpClient(DefaultHttpClient http_client) {
		this.httpClient = http_client;
	}

	/**
	 *  Consumerオブジェクトを取得する
	 * @return Consumerオブジェクト
	 */
	public CommonsHttpOAuthConsumer getmOAuthConsumer() {
		return mOAuthConsumer;
	}

	/**
	 *  Providerオブジェクトを取得する
	 * @return Providerオブジェクト
	 */
	public CommonsHttpOAuthProvider getmOAuthProvider() {
		return mOAuthProvider;
	}

	/**
	 * リソースデータを設定する
	 * @param r リソールデータ
	 */
	public void setResources(Resources r) {
		this.reSources = r;
	}

	/**
	 * リソールデータを取得する
	 * @return リソールデータ
	 */
	public Resources getResources() {
		return this.reSources;
	}

	/**
	 * リソースの文字列を取得する
	 * @param id リソースID
	 * @return リソース文字列
	 */
	public String getResourcesString(int id) {
		return this.reSources.getString(id);
	}

	/**
	 * 不正接続時にインテントを返却する設定を取得する
	 * @return 不正接続時にインテントを返却する設定
	 */
	public boolean getIsNotAuthorizedReturnIntent() {
		return isNotAuthorizedReturnIntent;
	}

	/**
	 * 不正接続時にインテントを返却する設定を行う
	 * @param isNotAuthorizedReturnIntent 不正接続時にインテントを返却する設定
	 */
	public void setIsNotAuthorizedReturnIntent(boolean isNotAuthorizedReturnIntent) {
		this.isNotAuthorizedReturnIntent = isNotAuthorizedReturnIntent;
	}

	/**
	 * WebViewのダイアログを取得する
	 * @return ダイアログ
	 */
	public GaiaDialogViewer _getDialogViewer() { return this.viewer; }
	/** WebViewのダイアログ */
	private GaiaDialogViewer viewer;

	/**
	 * ユーザ認証を行うWebサイトのURLを取得する
	 * 取得してそのURLをActivityからIntent.ACTION_VIEW等で呼び出す
	 * @return URL文字列
	 * @throws GaiaSdkException
	 */
	public String getAuthorizedUrl()  throws GaiaSdkException {
		mOAuthConsumer = new CommonsHttpOAuthConsumer(this.consumerKey, this.consumerSecret);
		mOAuthProvider = new CommonsHttpOAuthProvider(requestTokenEndpointUrl, accessTokenEndpointUrl, authorizationWebsiteUrl);
		mOAuthProvider.setHttpClient(this.httpClient);
		String authorize_url = null;
		String callback_url;
		try {
		    GaiaResourceManager manager = GaiaResourceManager._getInstance();
			callback_url = manager._getString("oauth_callback_url") ;
			mOAuthProvider.setRequestHeader("User-Agent", getUserAgent());
			authorize_url = mOAuthProvider.retrieveRequestToken(mOAuthConsumer, callback_url);
			GaiaLogUtil.d(authorize_url);
		} catch (OAuthMessageSignerException e) {
			throw new GaiaSdkException("E", 0, 0, 101, e);
		} catch (OAuthNotAuthorizedException e) {
			throw new GaiaSdkException("E", 0, 0, 104, e);
		} catch (OAuthExpectationFailedException e) {
			throw new GaiaSdkException("E", 0, 0, 102, e);
		} catch (OAuthCommunicationException e) {
			throw new GaiaSdkException("E", 0, 0, 103, e);
		}
		return authorize_url;
	}

	/**
	 * Jibe からのコールバックURLからAccess Tokenを取得する
	 * @param callback_url Jibe からのコールバックURL
	 * @throws OAuthMessageSignerException
	 * @throws OAuthNotAuthorizedException
	 * @throws OAuthExpectationFailedException
	 * @throws OAuthCommunicationException
	 */
	public void retrieveAccessToken(String callback_url)
			throws OAuthMessageSignerException, OAuthNotAuthorizedException,
			OAuthExpectationFailedException, OAuthCommunicationException {
		mVerifier = Uri.parse(callback_url).getQueryParameter("oauth_verifier");
		mOAuthProvider.retrieveAccessToken(mOAuthConsumer, mVerifier);
	}

	/**
	 * Access Tokenを設定する
	 * @param token AccessToken 文字列
	 * @param tokenSecret AccessTokenのSecret 文字列
	 */
	public void setTokenWithSecret(String token, String tokenSecret){
		mOAuthConsumer.setTokenWithSecret(token, tokenSecret);
	}

	/**
	 * ユーザ情報を取得する
	 * ログインしてAccess Tokenを取得後に内部的に呼び出すことでこのクラスのmPeopleDataには
	 * PeopleDataEntryクラスのデータが入るようになる
	 * @see com.tellelio.gaia.android.sdk.restful.core.people.PeopleDataEntry
	 *
	 */
	public void getPeopleData() {
		Handler mHandler = new Handler() {
		    @Override public void handleMessage(Message msg) {
		        switch(msg.what) {
		        	case GaiaAsyncRequest.STATUS_SUCCEED:
		        		String[] response;
		        		response = (String[])msg.obj;
		        		if(response[0].equals("200")) {
		        			PeopleData people = new PeopleData();
		        			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		        			people = gson.fromJson(response[1], PeopleData.class);
		        			if(people.getItemsPerPage() > 0) {
		        				mPeopleData = people.getEntry()[0];
		        			}
		        		}
		        		break;
		        }
		    }
		};
		getUserBasicInfoSelfAsync(mHandler);
	}

	/**
	 * ユーザ情報を取得する
	 * ログインしてAccess Tokenを取得後に内部的に呼び出すことでこのクラスのmPeopleDataには
	 * PeopleDataEntryクラスのデータが入るようになる
	 *
	 * @throws GaiaSdkException
	 * @see com.tellelio.gaia.android.sdk.restful.core.people.PeopleDataEntry
	 *
	 */
	public void getPeopleDataDirect() throws GaiaSdkException {
		PeopleAPI people = new PeopleAPI();
		people.setGuid("@me");
		people.setSelector("@self");
		people.setFields("id,nickname,displayName,aboutMe,profileUrl,thumbnailUrl,thumbnailUrlSmall,thumbnailUrlLarge,thumbnailUrlHuge,hasApp");
		PeopleData peopleData = people.getPeopleDirect();

		if(peopleData.getItemsPerPage() > 0) {
			mPeopleData = peopleData.getEntry()[0];
		}
	}

	/**
	 * ユーザのニックネームを取得する
	 * 事前にユーザ情報を取得しておく必要あり
	 *
	 * @see com.tellelio.gaia.android.sdk.restful.core.people.PeopleDataEntry
	 *
	 */
	public String getNickname() {
		return mPeopleData != null ? mPeopleData.getNickname() : null;
	}

	/**
	 * ユーザのIDを取得する
	 * 事前にユーザ情報を取得しておく必要あり
	 *
	 * @return ユーザのID
	 * @see com.tellelio.gaia.android.sdk.restful.core.people.PeopleDataEntry
	 *
	 */
	public String getMemberId() {
		return mPeopleData != null ? mPeopleData.getId() : null;
	}


	public String getAvatarThumbnailURL() {
		return mPeopleData != null ? mPeopleData.getThumbnailUrl() : null;
	}

	public String getAvatarThumbnailUrlSmall() {
		return mPeopleData != null ? mPeopleData.getThumbnailUrlSmall() : null;
	}

	public String getAvatarThumbnailUrlLarge() {
		return mPeopleData != null ? mPeopleData.getThumbnailUrlLarge() : null;
	}

	public String getAvatarThumbnailUrlHuge() {
		return mPeopleData != null ? mPeopleData.getThumbnailUrlHuge() : null;
	}

	/**
	 * 何もせずに常にtrueを返す
	 *
	 * @return 常にTRUE
	 */
	public boolean requestActionAsync(Handler mHandler) {
		return true;
	}

	/**
	 * 友達リストを取得する
	 * @param count 表示数
	 * @param start_index 開始数
	 * @param has_app true:対象データを持っている友達のみ
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getFriendListAsync(int count, int start_index, boolean has_app, Handler mHandler) {
		PeopleAPI people = new PeopleAPI();
		people.setGuid("@me");
		people.setSelector("@friends");
		people.setCount(String.valueOf(count));
		people.setStartIndex(String.valueOf(start_index));

		if(has_app) {
			people.setFilterBy("hasApp");
			people.setFilterOp("equals");
			people.setFilterValue("true");
		}
		boolean result = people.getPeople(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 自分の基本情報を取得する
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getUserBasicInfoSelfAsync(Handler mHandler) {
		PeopleAPI people = new PeopleAPI();
		people.setGuid("@me");
		people.setSelector("@self");
		people.setFields("id,nickname,displayName,aboutMe,profileUrl,thumbnailUrl,thumbnailUrlSmall,thumbnailUrlLarge,thumbnailUrlHuge,hasApp");
		boolean result = people.getPeople(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 友達の基本情報を取得する
	 * @param people_id ピープルID
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getUserBasicInfoFriendAsync(String people_id, Handler mHandler) {
		PeopleAPI people = new PeopleAPI();
		people.setGuid("@me");
		people.setSelector("@friends");
		people.setPid(people_id);
		people.setFields("id,nickname,displayName,aboutMe,profileUrl,thumbnailUrl,thumbnailUrlSmall,thumbnailUrlLarge,thumbnailUrlHuge,hasApp");
		boolean result = people.getPeople(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 自分のプロファイル情報を取得する
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getUserProfileSelfAsync(Handler mHandler) {
		PeopleAPI people = new PeopleAPI();
		people.setGuid("@me");
		people.setSelector("@self");
		people.setFields("id,birthday,interests,gender,jobType,bloodType");
		boolean result = people.getPeople(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 友達のプロファイル情報を取得する
	 * @param people_id ピープルID
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getUserProfileFriendAsync(String people_id, Handler mHandler) {
		PeopleAPI people = new PeopleAPI();
		people.setGuid("@me");
		people.setSelector("@friends");
		people.setPid(people_id);
		people.setFields("id,birthday,interests,gender,jobType,bloodType");
		boolean result = people.getPeople(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 友達のサムネイルを取得する
	 * @param people_id ピープルID
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getUserThumbnailUrlFriendAsync(String people_id, Handler mHandler) {
		PeopleAPI people = new PeopleAPI();
		people.setGuid("@me");
		people.setSelector("@friends");
		people.setPid(people_id);
		people.setFields("thumbnailUrl");
		boolean result = people.getPeople(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 指定ユーザーの基本情報を取得する
	 * @param people_id ピープルID
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getDesignatedUserBasicInfoAsync(String people_id, Handler mHandler) {
		PeopleAPI people = new PeopleAPI();
		people.setGuid(people_id);
		people.setSelector("@self");
		people.setFields("id,nickname,displayName,aboutMe,profileUrl,hasApp,thumbnailUrl,thumbnailUrlSmall,thumbnailUrlLarge,thumbnailUrlHuge");
		boolean result = people.getPeople(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 指定ユーザーのプロフィールを取得する
	 * @param people_id ピープルID
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getDesignatedUserProfileAsync(String people_id, Handler mHandler) {
		PeopleAPI people = new PeopleAPI();
		people.setGuid(people_id);
		people.setSelector("@self");
		people.setFields("id,birthday,interests,gender,jobType,bloodType");
		boolean result = people.getPeople(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 複数フレンドの基本情報を取得する
	 * @param count 表示数
	 * @param start_index 開始数
	 * @param has_app true:対象データを持っている友達のみ
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getUserBasicInfoFriendsAsync(int count, int start_index, boolean has_app,Handler mHandler) {
		PeopleAPI people = new PeopleAPI();
		people.setGuid("@me");
		people.setSelector("@friends");
		people.setFields("id,nickname,displayName,aboutMe,profileUrl,hasApp,thumbnailUrl,thumbnailUrlSmall,thumbnailUrlLarge,thumbnailUrlHuge");
		people.setCount(String.valueOf(count));
		people.setStartIndex(String.valueOf(start_index));

		if(has_app) {
			people.setFilterBy("hasApp");
			people.setFilterOp("equals");
			people.setFilterValue("true");
		}

		boolean result = people.getPeople(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 複数フレンドのプロフィールを取得する
	 * @param count 表示数
	 * @param start_index 開始数
	 * @param has_app true:対象データを持っている友達のみ
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getUserProfileFriendsAsync(int count, int start_index, boolean has_app, Handler mHandler) {
		PeopleAPI people = new PeopleAPI();
		people.setGuid("@me");
		people.setSelector("@friends");
		people.setFields("id,birthday,interests,gender,jobType,bloodType");
		people.setCount(String.valueOf(count));
		people.setStartIndex(String.valueOf(start_index));

		if(has_app) {
			people.setFilterBy("hasApp");
			people.setFilterOp("equals");
			people.setFilterValue("true");
		}

		boolean result = people.getPeople(mHandler);
		if(result){
			return true;
		}
		return false;
	}





	/**
	 * アクティビティを設定する
	 * @param title アクティビティタイトル
	 * @param url URL
	 * @param feature_url フィーチャーURL
	 * @param web_url WebURL
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean setActivity(String title, String url, String feature_url, String web_url, Handler mHandler) {
		ActivityAPI activity = new ActivityAPI();
		Map<String, String> act_map = new HashMap<String, String>();
		act_map.put("title", title);
		act_map.put("url", url);
		act_map.put("featureUrl", feature_url);
		act_map.put("webUrl", web_url);
		activity.setGuid("@me");
		activity.setSelector("@self");
		activity.setPid("@app");
		boolean result = activity.createActivity(act_map, mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * メッセージを送信する
	 * @param message_data メッセージデータ
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean setMessage(MessageDataEntry message_data, Handler mHandler) {
		MessageAPI message = new MessageAPI();
		message.setGuid("@me");
		message.setSelector("@outbox");
		boolean result = message.createMessage(message_data, mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * アプリデータを保存する
	 * @param fields キーID
	 * @param value 値
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean setAppdata(String fields, String value ,Handler mHandler) {
		AppdataAPI appdata = new AppdataAPI();
		AppdataRequestData app_map = new AppdataRequestData();
		Map<String, String> map = new HashMap<String, String>();
		map.put(fields, value);
		app_map.setEntry(new Map[]{ map });
		appdata.setGuid("@me");
		appdata.setSelector("@self");
		appdata.setPid("@app");
		boolean result = appdata.updateAppdata(app_map, mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * アプリデータを取得する
	 * @param key キー指定
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getAppdata(String key ,Handler mHandler) {
		AppdataAPI appdata = new AppdataAPI();
		appdata.setGuid("@me");
		appdata.setSelector("@self");
		appdata.setPid("@app");
		appdata.setFields(key);
		boolean result = appdata.getAppdata(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * アプリデータを削除する
	 * @param key キー指定
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean deleteAppdata(String key ,Handler mHandler) {
		AppdataAPI appdata = new AppdataAPI();
		appdata.setGuid("@me");
		appdata.setSelector("@self");
		appdata.setPid("@app");
		appdata.setFields(key);
		boolean result = appdata.deleteAppdata(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 決済支払いリクエストを送信する
	 * @param payment_data 支払い情報
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getPaymentIdAsync(PaymentData payment_data, Handler mHandler) {
		PaymentAPI payment = new PaymentAPI();
		payment.setGuid("@me");
		payment.setSelector("@self");
		payment.setPid("@app");
		boolean result = payment.createPayment(payment_data, mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 特定のフリーワードを呼び出す
	 * @param group_id グループID
	 * @param count 表示数
	 * @param start_index 開始数
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getFreeWordByGroupAsync(String group_id, int count, int start_index, Handler mHandler) {
		FreewordAPI freeword = new FreewordAPI();
		freeword.setGuid("@app");
		freeword.setSelector(group_id);
		freeword.setPid("@all");
		freeword.setCount(String.valueOf(count));
		freeword.setStartIndex(String.valueOf(start_index));

		boolean result = freeword.getFreeword(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * グループ内にある特定のフリーワードを取得
	 * @param group_id グループID
	 * @param fid フリーワードID
	 * @param count 表示数
	 * @param start_index 開始数
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getFreeWordByGroupIdAsync(String group_id, String fid, int count, int start_index, Handler mHandler) {
		FreewordAPI freeword = new FreewordAPI();
		freeword.setGuid("@app");
		freeword.setSelector(group_id);
		freeword.setPid("@all");
		freeword.setFid(fid);
		freeword.setCount(String.valueOf(count));
		freeword.setStartIndex(String.valueOf(start_index));

		boolean result = freeword.getFreeword(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * フリーワードをセットする
	 * @param group_id グループID
	 * @param data 登録データ
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean setFreeWordAsync(String group_id, String data, Handler mHandler) {
		FreewordAPI freeword = new FreewordAPI();
		Map<String, String> act_map = new HashMap<String, String>();
		act_map.put("data", data);
		freeword.setGuid("@app");
		freeword.setSelector(group_id);
		freeword.setPid("@all");
		boolean result = freeword.updateFreeword(act_map, mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * グループ内にある特定のフリーワードを削除
	 * @param group_id グループID
	 * @param fid フリーワードID
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean deleteFreeWordAsync(String group_id, String fid, Handler mHandler) {
		FreewordAPI freeword = new FreewordAPI();
		freeword.setGuid("@app");
		freeword.setSelector(group_id);
		freeword.setPid("@all");
		freeword.setFid(fid);
		boolean result = freeword.deleteFreeword(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 決済リクエストステータスを取得
	 * @param paymentid 決済ID
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getPaymentStatusAsync(String paymentid, Handler mHandler) {
		PaymentAPI freeword = new PaymentAPI();
		freeword.setGuid("@me");
		freeword.setSelector("@self");
		freeword.setPid("@app");
		freeword.setFid(paymentid);
		boolean result = freeword.getPayment(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * コイン残高情報を取得する
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getCoin(Handler mHandler) {
		WalletAPI wallet = new WalletAPI();
		wallet.setGuid("@me");
		wallet.setSelector("@self");
		wallet.setPid("@app");
		boolean result = wallet.getWallet(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * バーチャルコインを使う
	 * @param act_map 内部マップ
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean doVirtualCurrency(Map<String, String> act_map, Handler mHandler) {
		WalletAPI wallet = new WalletAPI();
		wallet.setGuid("@me");
		wallet.setSelector("@self");
		wallet.setPid("@app");
		wallet.setFid(act_map.get("payment_id"));
		boolean result = wallet.payWallet(act_map, mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 自分が他ユーザーをReject(無視ユーザに)しているリストを取得
	 * @param count 表示数
	 * @param start_index 開始数
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getSelfRejectListAsync(int count, int start_index, Handler mHandler) {
		RejectListAPI rejectlist = new RejectListAPI();
		rejectlist.setGuid("@me");
		rejectlist.setSelector("@all");
		rejectlist.setCount(String.valueOf(count));
		rejectlist.setStartIndex(String.valueOf(start_index));

		boolean result = rejectlist.getRejectList(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 指定ユーザが他ユーザをReject(無視ユーザに)しているリストを取得する
	 * @param people_id 指定ユーザーID
	 * @param count 表示数
	 * @param start_index 開始数
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getPersonRejectListAsync(String people_id, int count, int start_index, Handler mHandler) {
		RejectListAPI rejectlist = new RejectListAPI();
		rejectlist.setGuid(people_id);
		rejectlist.setSelector("@all");
		rejectlist.setCount(String.valueOf(count));
		rejectlist.setStartIndex(String.valueOf(start_index));
		boolean result = rejectlist.getRejectList(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	public boolean isSelfRejectedByAppAsync(Handler mHandler) {
		return isSelfRejectedByAppAsync(getMemberId(), 1, 1, mHandler);
	}

	/**
	 * 指定ユーザーがアプリをRejectしているかを取得
	 * @param people_id 指定ユーザーID
	 * @param count 表示数
	 * @param start_index 開始数
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	@Deprecated
	public boolean isSelfRejectedByAppAsync(String people_id, int count, int start_index, Handler mHandler) {
		AppRejectAPI appreject = new AppRejectAPI();
		appreject.setGuid("@app");
		appreject.setSelector("@all");
		appreject.setPid(people_id);
		appreject.setCount(String.valueOf(count));
		appreject.setStartIndex(String.valueOf(start_index));
		boolean result = appreject.getAppReject(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * アプリをRejectしているユーザを取得
	 * @param count 表示数
	 * @param start_index 開始数
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getAppRejectInfoAsync(int count, int start_index, Handler mHandler) {
		AppRejectAPI appreject = new AppRejectAPI();
		appreject.setGuid("@app");
		appreject.setSelector("@all");
		appreject.setCount(String.valueOf(count));
		appreject.setStartIndex(String.valueOf(start_index));
		boolean result = appreject.getAppReject(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 他のプレイヤーの実績を取得
	 * @param memberId 他プレーヤーのID
	 * @param achievementId 1件取得したい時など実績IDを指定
	 * @param isAll 他アプリの実績情報も取得するかどうか
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getAchievementTaskAsyncOther(String memberId, String achievementId, boolean isAll, Handler mHandler) {
		AchievementAPI achievement = new AchievementAPI();
		achievement.setGuid(memberId);
		achievement.setSelector("@self");
		achievement.setPid("@app");

		if(isAll) {
			achievement.setPid("@all");
		} else {
			achievement.setPid("@app");
		}

		return getAchievementTaskAsync(achievement, achievementId, mHandler);
	}

	/**
	 * サードアプリが登録した自分の友達の実績を取得
	 * @param achievementId 1件取得したい時など実績IDを指定
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getAchievementTaskAsyncFriend(String achievementId, Handler mHandler) {
		AchievementAPI achievement = new AchievementAPI();
		achievement.setGuid("@me");
		achievement.setSelector("@friends");
		achievement.setPid("@app");
		return getAchievementTaskAsync(achievement, achievementId, mHandler);
	}

	/**
	 * 自分の登録した実績、サードアプリの実績を取得する
	 * @param achievementId 1件取得したい時など実績IDを指定
	 * @param isAll 他アプリの実績情報も取得するかどうか
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getAchievementTaskAsyncOwn(String achievementId, boolean isAll, Handler mHandler) {
		AchievementAPI achievement = new AchievementAPI();
		achievement.setGuid("@me");
		achievement.setSelector("@self");
		if(isAll) {
			achievement.setPid("@all");
		} else {
			achievement.setPid("@app");
		}
		return getAchievementTaskAsync(achievement, achievementId, mHandler);
	}

	/**
	 * 実績を取得する
	 * @param achievement API クラス
	 * @param achievementId 1件取得したい時など実績IDを指定
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	private boolean getAchievementTaskAsync(AchievementAPI achievement, String achievementId, Handler mHandler) {
		if(achievementId != null && !achievementId.equals("")) {
			achievement.setAchievementId(achievementId);
		}
		boolean result = achievement.getAchievementTask(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * 実績IDと達成したクリアタスクの番号を登録する
	 * @param achievementId 実績ID
	 * @param clearTaskNo クリアタスクの番号
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean setAchievementTaskAsync(String achievementId, String clearTaskNo, Handler mHandler) {
		AchievementAPI achievement = new AchievementAPI();
		AchievementTask achievementTask = new AchievementTask();
		achievement.setGuid("@me");
		achievement.setSelector("@self");
		achievement.setPid("@app");
		achievementTask.setId(achievementId);
		achievementTask.setClearTaskNo(clearTaskNo);
		boolean result = achievement.putCreateAchievementTask(achievementTask, mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 *  Settlement本番環境URLを取得する
	 * @return Settlement本番環境URL
	 */
	public String getSettlementRealUrl() {
		GaiaResourceManager manager = GaiaResourceManager._getInstance();
		return manager._getString("service_url_settlement") ;
	}

	/**
	 *  Minimail URLを取得する
	 * @return MiniMail URL
	 */
	public String getMinimailUrl() {
		GaiaResourceManager manager = GaiaResourceManager._getInstance();
		return manager._getString("service_url_minimail") ;
	}

	/**
	 *  FriendInvite URLを取得する
	 * @return FriendInvite URL
	 */
	public String getFriendInviteUrl() {
		GaiaResourceManager manager = GaiaResourceManager._getInstance();
		return manager._getString("service_url_friend_invite") ;
	}

	/**
	 * 何もしない
	 */
	public void getLocationInformation() {
	}

	/**
	 * Playerのスコアを取得する
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getScoreAsync(Handler mHandler) {
		return getScoreAsync("default", mHandler);
	}

	/**
	 * Playerのカテゴリ指定スコアを取得する
	 * @param category カテゴリ名
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getScoreAsync(String category ,Handler mHandler) {
		ScoreAPI score = new ScoreAPI();
		score.setGuid("@me");
		score.setSelector("@self");
		score.setPid("@app");
		score.setCategory(category);

		boolean result = score.getScore(mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * Playerのスコアを送信する
	 * @param value スコア
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean postScoreAsync(String value, Handler mHandler) {
		return postScoreAsync(value, "default", mHandler);
	}

	public boolean postScoreAsync(String value, String category, Handler mHandler) {
		return postScoreAsync(value, category, false, mHandler);
	}

	/**
	 * Playerのカテゴリ指定スコアを送信する
	 * @param value スコア
	 * @param category カテゴリ
	 * @param notRegist trueの場合notRegistパラメータを付与する
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	private boolean postScoreAsync(String value, String category, Boolean notRegist, Handler mHandler) {
		ScoreAPI score = new ScoreAPI();
		Map<String, String> app_map = new HashMap<String, String>();
		String nonce = GaiaRandomString._randomAlphanumeric(32);

		String mykey = this.getMemberId()+nonce;
		try{
			try {
				Key key = new SecretKeySpec(mykey.getBytes("UTF-8"), "HmacSHA1");

				// ハッシュ対象になるキーを設定
				Mac mac = Mac.getInstance(key.getAlgorithm());
				mac.init(key);

				// ハッシュ対象になる文字列を設定
				byte[] bytes = mac.doFinal(value.getBytes());

				String enc = new String(GaiaHex._encodeHex(bytes));

				GaiaLogUtil.d(enc);
				app_map.put("score", value);
				app_map.put("nonce",nonce);
				app_map.put("hash",enc);
				if(notRegist) {
					app_map.put("notRegist","1");
				}

			} catch (UnsupportedEncodingException e) {
				throw new GaiaSdkException("E", 0, 0, 401, e);
			} catch (NoSuchAlgorithmException e) {
				throw new GaiaSdkException("E", 0, 0, 402, e);
			} catch (InvalidKeyException e) {
				throw new GaiaSdkException("E", 0, 0, 403, e);
			}


		}catch(GaiaSdkException sdke){
			GaiaLogUtil.e(sdke);
		}

		score.setGuid("@me");
		score.setSelector("@self");
		score.setPid("@app");
		score.setCategory(category);

		boolean result = score.postScore(app_map,mHandler);
		if(result){
			return true;
		}
		return false;
	}

	/**
	 * リーダーボードを取得する
	 * @param period 取得期間（0:デイリー　1:無期限）
	 * @param category　カテゴリ
	 * @param scope 取得範囲（0:自分　1:フレンド　2:全体）
	 * @param count　取得数
	 * @param startIndex 開始数
	 * @param mHandler ハンドラ
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public boolean getRankingAsync(int period, String category, int scope, int count, int startIndex, Handler mHandler) {
		LeaderBoardAPI leaderBoard = new LeaderBoardAPI();

		switch(period){
		case 0:
			leaderBoard.setPeriod("daily");
			break;
		case 1:
			leaderBoard.setPeriod("all");
			break;
		default:
			break;
		}

		leaderBoard.setGuid("@me");

		switch(scope){
		case 0:
			leaderBoard.setSelector("@self");
			break;
		case 1:
			leaderBoard.setSelector("@friends");
			break;
		case 2:
			leaderBoard.setSelector("@all");
			break;
		default:
			break;
		}

		leaderBoard.setAppid("@app");
		leaderBoard.setCategory(category);
		leaderBoard.setFields("id,nickname,thumbnailUrl,rank,score,scored");
		leaderBoard.setCount(String.valueOf(count));
		leaderBoard.setStartIndex(String.valueOf(startIndex));

		return leaderBoard.getLeaderBoardInfo(mHandler);
	}

	/**
	 * 未終了の対戦情報を取得し結果をmHandlerに通知します。
	 * @param pid 対戦相手のID
	 * @param msId 対戦ID
	 * @param count　取得する対戦数
	 * @param startIndex 開始するインデックス
	 * @param mHandler ハンドラ
	 * @return 処理結果(true or false)
	 */
	public boolean getUnFinishedMatches(String pid, String msId, int count, int startIndex, Handler mHandler) {
		MatchingAPI matching = new MatchingAPI();
		matching.setPid(pid);
		matching.setMsId(msId);
		matching.setInfoType(0);
		matching.setCount(String.valueOf(count));
		matching.setStartIndex(String.valueOf(startIndex));
		return matching.getInfoFromMatching(mHandler);
	}

	/**
	 * 終了した対戦結果情報を取得し結果をmHandlerに通知します。
	 *
	 * @param pid 対戦相手のID
	 * @param msId 対戦ID
	 * @param count　取得する対戦数
	 * @param startIndex 開始するインデックス
	 * @param mHandler ハンドラ
	 * @return 処理結果(true or false)
	 */
	public boolean getFinishedMatches(String pid, String msId, int count, int startIndex, Handler mHandler) {
		MatchingAPI matching = new MatchingAPI();
		matching.setPid(pid);
		matching.setMsId(msId);
		matching.setInfoType(1);
		matching.setCount(String.valueOf(count));
		matching.setStartIndex(String.valueOf(startIndex));
		return matching.getInfoFromMatching(mHandler);
	}

	/**
	 * 指定した対戦相手との対戦結果を取得し結果をmHandlerに通知します。
	 *
	 * @param pid 対戦相手のID
	 * @param msId 対戦ID
	 * @param count　取得する対戦数
	 * @param startIndex 開始するインデックス
	 * @param mHandler ハンドラ
	 * @return 処理結果(true or false)
	 */
	public boolean getMatchResultsWithCompetitor(String pid, String msId, int count, int startIndex, Handler mHandler) {
		MatchingAPI matching = new MatchingAPI();
		matching.setPid(pid);
		matching.setMsId(msId);
		matching.setInfoType(2);
		matching.setCount(String.valueOf(count));
		matching.setStartIndex(String.valueOf(startIndex));
		return matching.getInfoFromMatching(mHandler);
	}

	/**
	 * 結果データを送信する
	 * @param isChallenger true:挑戦者側のスコア　false:相手側のスコア
	 * @param value スコアデータ
	 * @param msId 対戦情報ID
	 * @param mHandler ハンドラ
	 * @return 処理結果(true or false)
	 */
	public boolean updateMatch( boolean isChallenger, String value, String msId, Handler mHandler) {
		MatchingAPI matching = new MatchingAPI();
		Map<String, String> scoreData = new HashMap<String, String>();
		String nonce = GaiaRandomString._randomAlphanumeric(32);

		String mykey = this.getMemberId()+nonce;
		try{
			try {
				Key key = new SecretKeySpec(mykey.getBytes("UTF-8"), "HmacSHA1");
				// ハッシュ対象になるキーを設定
				Mac mac = Mac.getInstance(key.getAlgorithm());
				mac.init(key);
				// ハッシュ対象になる文字列を設定
				byte[] bytes = mac.doFinal(value.getBytes());

				String enc = new String(GaiaHex._encodeHex(bytes));
				if(isChallenger){
					scoreData.put("pointFrom", value);
					scoreData.put("nonce", nonce);
					scoreData.put("hashFrom", enc);
				}else{
					scoreData.put("pointTo", value);
					scoreData.put("nonce", nonce);
					scoreData.put("hashTo", enc);
				}
			} catch (UnsupportedEncodingException e) {
				throw new GaiaSdkException("E", 0, 0, 401, e);
			} catch (NoSuchAlgorithmException e) {
				throw new GaiaSdkException("E", 0, 0, 402, e);
			} catch (InvalidKeyException e) {
				throw new GaiaSdkException("E", 0, 0, 403, e);
			}
		}catch(GaiaSdkException sdke){
			GaiaLogUtil.e(sdke);
		}

		matching.setSelector("@all");
		matching.setMsId(msId);
		return matching.updateMatchingInfo(scoreData, mHandler);
	}

	/**
	 * SSOの検証を行う
	 * @param appId アプリID
	 * @param extPackage 外部パッケージ名
	 * @return Message　処理結果(エラー値)
	 */
	public Message validateSso(String appId, String extPackage) {
		String pname = null;
		try {
		    MessageDigest md = MessageDigest.getInstance("MD5");
		    String longValue = new StringBuilder(String.valueOf(appId)).append(",").append(extPackage).toString();
		    md.update(longValue.getBytes());
		    byte[] hash = md.digest();
		    pname = hashByte2MD5(hash);
		} catch (NoSuchAlgorithmException e) {
		    return Message.obtain(null, GaiaAsyncRequest.STATUS_ERROR, e);
		}

		SsoAPI sso = new SsoAPI();
		sso.setAppId(appId);
		sso.setPname(pname);
		return sso.getSso();
	}

	/**
	 * ハッシュ値を16進文字列に変換する
	 * @param hash ハッシュ値
	 * @return 16進文字列
	 */
	private static String hashByte2MD5(byte[] hash) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			if ((hash[i] & 0xff) < 0x10){
				hexString.append("0" + Integer.toHexString(hash[i] & 0xff));
			} else {
				hexString.append(Integer.toHexString(0xff & hash[i]));
			}
		}

		return hexString.toString();
	}



	/**
	 * 環境情報を取得する
	 * @return "production":本番環境　"sandbox":検証環境　
	 */
	public String getEnvironment() {
		return environment;
	}

	/**
	 * 環境情報を指定する
	 * @param environment "production":本番環境　それ以外:検証環境　
	 */
	public void setEnvironment(String environment) {
		if("production".equals(environment)){
			this.environment = "production";
		} else {
			this.environment = "sandbox";
		}
	}

	/**
	 * create dialog　GAIAのカスタムWebViewerの起動
	 * @param act webViewer実行に使用するActivity
	 * @param url WebViewerで読み込ませるURL
	 */
	public void startDialogWebViewer(Activity act, String url) {
		viewer = new GaiaDialogViewer(act);
		viewer.loadUrl(url);
	}


	/**
	 * WebViewerの起動
	 * @param activity Dialogの実行に使用するActivity
	 * @param url Dialogで読み込ませるURL
	 */
	public abstract void startWebViewer(Activity activity, String url);

	/**
	 * WebViewerのsubwindowの起動
	 * @param activity Subwindowの実行に使用するActivity
	 * @param url Subwindowで読み込ませるURL
	 */
	public abstract void startSubWebViewer(Activity activity, String url);

	/**
	 * GAIA Platform　WebViewer　WebView　Activityを閉じる
	 * @param activity webViewer実行に使用するActivity
	 */
	public abstract void finish(Activity activity);

	/**
	 * 決済サービスを呼び出す
	 * @return 処理結果(TRUE:成功,FALSE:失敗)
	 */
	public abstract boolean getJibeCheckOutAsync(JibeCheckOutData checkOutData, Handler mHandler);

	/**
	 * プラットフォームログインを終了する
	 */
	public abstract void finishPlatformLogin();

	/**
	 * プラットフォームのログイン状態を確認する
	 */
	public abstract boolean checkPlatformLoginState();

	/**
	 *  Context を登録し各種サービスに接続を試みる
	 * @param context ContextClass
	 */
	public abstract void connectToJibe(Context context);

	/**
	 * コネクションを切断する
	 */
	public abstract void disconnectFromJibe();

	/**
	 * 各サービスに再接続する
	 * @param context ContextClass
	 * @param responsHandler ハンドラ
	 * @param action Action
	 */
	public abstract void reConnectToJibe(Context context, Handler responsHandler, String action);

	/**
	 * GAIAのバージョン情報を取得する
	 * @return バージョン文字列
	 */
	public abstract String getVersion();

	/**
	 * サービスの実行状態を返す
	 * @return サービスの実行状態
	 */
	public abstract int getAuthenticationServiceState();

	/**
	 * サービスの実行状態を返す
	 * @return サービスの実行状態
	 */
	public abstract int getSessionServiceState();

	/**
	 * サービスの実行状態を返す
	 * @return サービスの実行状態
	 */
	public abstract int getChatServiceState();

	/**
	 * サービスの実行状態を返す
	 * @return サービスの実行状態
	 */
	public abstract int getCallServiceState();

	/**
	 * サービスの実行状態を返す
	 * @return サービスの実行状態
	 */
	public abstract int getVideoSharingServiceState();

	/**
	 * サービスの実行状態を返す
	 * @return サービスの実行状態
	 */
	public abstract int getJibeEventServiceState();

	/**
	 * 認証サービスのバインダを取得する
	 * @return 認証サービスのインターフェース
	 */
	public abstract Object getmAuthService();

	/**
	 * プラットフォームにログインする
	 * @param activity Activity
	 * @param gl イベントリスナー
	 */
	public abstract void platformLogin(Activity activity, GaiaEventListener gl);

	public abstract void platformLogin(Activity activity, Integer serviceType, Handler responceHandler);

	public abstract void platformLogin(Context context, Integer serviceType, Handler responceHandler);

	/**
	 * セッションサービスのバインダを取得する
	 * @return セッションサービスのインターフェース
	 */
	public abstract Object getmSessionService();

	/**
	 * チャットサービスのバインダを取得する
	 * @return チャットサービスのインターフェース
	 */
	public abstract Object getmChatService();

	/**
	 * コールサービスのバインダを取得する
	 * @return コールサービスのインターフェース
	 */
	public abstract Object getmCallService();

	/**
	 * ビデオ共有サービスのバインダを取得する
	 * @return ビデオ共有サービスのインターフェース
	 */
	public abstract Object getmVideoSharingService();

	/**
	 * イベントサービスのバインダを取得する
	 * @return イベントサービスのインターフェース
	 */
	public abstract Object getmEventService();

	/**
	 * 各種APIサービスが使用するContextを設定する
	 */
	public abstract void initAll(final Context mContext, Integer authState, Integer sessionState, Integer serviceType, String psid, String eventUrlValue, String eventUrlKey);

	/**
	 * 各種APIサービスが使用するContextを設定する
	 */
	public abstract void initAll(final Context mContext, Integer authState, Integer sessionState, Integer serviceType, Integer creationTyp);

	/**
	 *  使用するAPI毎にＩＤを設定する
	 * @param value　設定したいＩＤ
	 */
	public abstract void setPsid(String value);

	/**
	 * 使用するＩＤを取得する
	 * @return 使用するＩＤ
	 */
	public abstract String getPsid();

	/**
	 * アプリ内ネットワークを接続するためのＩＣＯＮイメージを取得する
	 * @return ICONイメージ
	 */
	public abstract Bitmap getIcon();

	/**
	 * 接続に使うＩＣＯＮをイメージを設定する
	 * @param image　ICONイメージ
	 */
	public abstract void setIcon(Bitmap image);

	/**
	 * 現在GAIAがログイン中かどうかを確認する
	 * @return　true:ログイン中　false:ログインしていない
	 */
	public boolean isLoggedIn() {
		return this.gotAccessToken;
	}

	/**
	 * アクセストークンを取得したかどうかを設定する
	 * @param result 処理結果　true：アクセストークン取得済み　false:まだ取得できていない
	 */
	public void setGotAccessToken(boolean result){
		this.gotAccessToken = result;
	}

	/**
	 * Shop用の初期化ベクターを取得する
	 * @return 暗号化ベクター
	 */
	public String getShopInitialVector() {
		KeyManager km = KeyManager._getInstance();
		return km._goGetShopVector();
	}

	/**
	 * Mall用の初期化ベクターを取得する
	 * @return 暗号化ベクター
	 */
	public String getMallInitialVector() {
		KeyManager km = KeyManager._getInstance();
		return km._goGetMallVector();
	}

	/**
	 * 　指定のリソースIdを取得する
	 * @param resourceName リソースNAME（指定フォーマット）
	 * @param resourceType リソースTYPE
	 * @return 　リソースID
	 */
	public int getResourceId(String resourceName, String resourceType){
		return getResources().getIdentifier(resourceName, resourceType, this.getmApplicationPackageName());
	}

	/**
	 * リーダーボードのトップを表示
	 * @param act
	 */
	public void showLeaderBoard(Activity act){
    	String appId = this.getApplicationId();
    	String url = GaiaResourceManager._getInstance()._getString("gaia_leaderboard_top_url") + "/" + appId;
    	this.startDialogWebViewer(act, url);
	}

	/**
	 * カテゴリ指定のリーダーボードを表示
	 * @param act
	 * @param category カテゴリ
	 */
	public void showLeaderBoardCategory(Activity act,String category){
    	String appId = this.getApplicationId();
    	String url = GaiaResourceManager._getInstance()._getString("gaia_leaderboard_category_url") + "/" + appId + "/" + category;
    	this.startDialogWebViewer(act, url);
	}

	/**
	 * アチーブメントを表示
	 * @param act
	 */
	public void showAchievement(Activity act){
    	String appId = this.getApplicationId();
    	String url = GaiaResourceManager._getInstance()._getString("gaia_achievement_url") + "/" + appId;
    	this.startDialogWebViewer(act, url);
	}

	/**
	 * SAP情報を表示する
	 * @param act
	 */
	public void showSapInfo(Activity act){
		String appId = this.getApplicationId();
    	String url = GaiaResourceManager._getInstance()._getString("gaia_sapinfo_url") + "&appid=" + appId;
    	this.startDialogWebViewer(act, url);
	}

	/**
	 * 友達誘いインビットダイアログを表示する
	 * @param act
	 * @param url URL
	 * @param subject 件名
	 * @param body 本文
	 */
	public void showInviteFriendDialog(Activity act,String url,String subject,String body){
		InviteFriend invite = new InviteFriend();
		invite.setUrl(url);
		invite.setSubject(subject);
		invite.setBody(body);
		invite.startInviteFriendDialog(act);
	}

	/**
	 * 友達誘いインビットダイアログを表示する
	 * @param act
	 */
	public void showInviteFriendDialog(Activity act){
		InviteFriend invite = new InviteFriend();
		invite.startInviteFriendDialog(act);
	}

}
