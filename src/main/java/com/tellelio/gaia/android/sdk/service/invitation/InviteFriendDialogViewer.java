/*
 * Extends the shared WebView dialog so the invitation flow can detect its end: a web client
 * watches for navigation to a finish URL made of the configured game URL, the application id and
 * ?invite_member. On that URL it shows a toast saying the invite was sent and, when a listener was
 * given, notifies the listener and stops the load.
 */
package com.tellelio.gaia.android.sdk.service.invitation;

import android.app.Activity;
import android.webkit.WebView;

import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaDialogViewer;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaToaster;

/**
 * フレンド招待用WebView制御クラス
 */
public class InviteFriendDialogViewer extends GaiaDialogViewer {
	
	/** イベントリスナー */
	private GaiaEventListener eventListener;
	private Activity activity;
	
	/** 終了URL */
	private final String finishUrl = GaiaResourceManager._getInstance()
			._getString("gaia_game_url")+
			GaiaFactory.getGaia().getApplicationId()+"?invite_member";

	public InviteFriendDialogViewer(Activity context) {
	    super(context);
	    activity = context;
	    // The finishUrl field initializer runs after super returns and before this line, so the
	    // client already sees its value.
	    super.setWebViewClient(new InviteFriendWebClient());
      }
	
	public InviteFriendDialogViewer(Activity context, GaiaEventListener eventListener) {
	    super(context);
	    // Kept in this class only and not passed to setEventListener, so the base dialog's close
	    // and cancel notifications do not reach it.
	    this.eventListener = eventListener;
	    this.activity = context;
	    super.setWebViewClient(new InviteFriendWebClient());
	}
	
	@Override
	public void closeDialog() {
	    super.closeDialog();
	}
	@Override
	public boolean isShowing() {
		return super.isShowing();
	}
	
	/**
	 * フレンド招待用webクライアントクラス
	 */
	private class InviteFriendWebClient extends DefaultWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

	        // デフォルト処理
	        if (super.shouldOverrideUrlLoading(view, url)) {
	            return true;
	        }
			// friend_invitationの終了が呼ばれた場合
			else if (url.startsWith(finishUrl)) {
				GaiaLogUtil.d(
						"InviteFriendDialogViewer CookToast url:" + url);

                // The toast is shown whether or not a listener exists.
                GaiaToaster._cookEntagToast(activity,
                        GaiaFactory.getGaia().getResourceId("invite_friend_has_been_sent_message", "string"));
				// リスナー設定時のみURL読み込みを抑止する
				if (eventListener != null) {
					// Event code 12 is sent with no payload.
					eventListener.notify(Integer.valueOf(12), null);
					return true;
				}
			}

			// Without a listener, a finish URL also ends here, so the WebView loads that page
			// itself.
			return false;
		}
	};
}
