/*
 * Opens a web dialog for inviting friends, addressing it with a URL built from the Gaia invite
 * page and three resource-backed values: a finish URL, a mail subject and a mail body. The
 * constructor loads the defaults, the setters may replace them, and a start method then builds the
 * URL and creates an InviteFriendDialogViewer. The last viewer created is kept so that the dialog
 * can later be closed or queried.
 */
package com.tellelio.gaia.android.sdk.service.invitation;

import android.app.Activity;

import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

/**
 * GAIA フレンド招待クラス
 */
public class InviteFriend {

	private String baseUrl = "";

	private String finishUrl = "";

	private String subject = "";

	private String body = "";
	
	/** GAIAゲーム招待用WebView */
	private InviteFriendDialogViewer viewer;
	
	/**
	 * コンストラクタ
	 */
	public InviteFriend() {
		baseUrl = GaiaFactory.getGaia().getFriendInviteUrl();
		finishUrl = GaiaResourceManager._getInstance()
		._getString("invite_friend_finish_url");
		subject = GaiaResourceManager._getInstance()
				._getString("invite_friend_message_subject");
		body = GaiaResourceManager._getInstance().
				_getString("invite_friend_message_body");
	}

	/**
	 * 到着url設定
	 *
	 * @param url
	 */
	public void setUrl(String url) {
		finishUrl = url;
	}

	/**
	 * メーラー件名設定
	 *
	 * @param subject
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * メール本文設定
	 *
	 * @param body
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * フレンド招待ダイアログ呼び出し
	 *
	 * @param activity 親アクティビティ
	 */
	public void startInviteFriendDialog(Activity activity) {
		
		//招待ダイアログ作成
		StringBuilder urlSB = new StringBuilder(String.valueOf(baseUrl));
		// The values are appended verbatim with no encoding, giving base?finish&subject&body.
		urlSB.append("?");
		urlSB.append(finishUrl);
		urlSB.append("&");
		urlSB.append(subject);
		urlSB.append("&");
		urlSB.append(body);
		String url = urlSB.toString();
		GaiaLogUtil.d("startInviteFriendDialog", url);

		// Each call replaces the stored viewer without closing the previous one, so
		// stopInviteFriendDialog and isDialogShowing see only the newest dialog.
		viewer = new InviteFriendDialogViewer(activity);
		viewer.loadUrl(url);
	}
	/**
	 * フレンド招待ダイアログ呼び出し
	 *
	 * @param activity 親アクティビティ
	 */
	public void startInviteFriendDialog(Activity activity, GaiaEventListener eventListener) {
		StringBuilder urlSB = new StringBuilder(String.valueOf(baseUrl));

		urlSB.append("?");
		urlSB.append(finishUrl);
		urlSB.append("&");
		urlSB.append(subject);
		urlSB.append("&");
		urlSB.append(body);
		String url = urlSB.toString();
		GaiaLogUtil.d("startInviteFriendDialog", url);

		// The URL is the same as in the other overload; the listener goes to the viewer, which
		// notifies it when the finish URL is reached.
		viewer = new InviteFriendDialogViewer(activity, eventListener);
		viewer.loadUrl(url);
	}
	
	//メンバー招待ダイアログ閉じる
	public void stopInviteFriendDialog() {
		// viewer is assigned only by startInviteFriendDialog; before that there is nothing to close.
		if (viewer != null) {
			viewer.closeDialog();
		}
	}
	
	
	//メンバー招待ダイアログ表示中か
	public boolean isDialogShowing() {
		// False until a start method has run.
		return viewer != null && viewer.isShowing();
	}
	
}
