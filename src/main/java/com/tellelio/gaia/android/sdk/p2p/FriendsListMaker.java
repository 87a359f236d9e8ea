/*
 * Drives a game-invite dialog whose web page calls back through P2pHandler. The page resets state,
 * starts presence checks that dManager answers through doWhenOpponentReadyEvent, and polls
 * getPresence for the results. It then starts a challenge and polls getChallengeStatus until
 * doWhenOpponentResponsed marks it answered. The presence map and challengeState are shared
 * between the page calls and those callbacks.
 */
package com.tellelio.gaia.android.sdk.p2p;

import android.content.Context;

import com.entag.android.p2p.core.service.IDataSessionManager;
import com.tellelio.gaia.android.sdk.util.GaiaDialogViewer;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.util.LinkedHashMap;
import java.util.Set;

public class FriendsListMaker {

    private Context ctx;
    private IDataSessionManager dManager;
    private GaiaDialogViewer viewer;
    /**
     * Passed to openDataSession. The constructor replaces the default of 96 with its first extra
     * argument and ignores any others.
     */
    private int payload = 96;
	/** Kept in the order the checks were started, which is the order their answers arrive in. */
	private LinkedHashMap<String, Integer> memberPresenceMap = new LinkedHashMap<String, Integer>();
	/**
	 * Stored as an ordinal because getChallengeStatus returns it to the page: 0 means not started,
	 * 1 started, 2 answered.
	 */
	private int challengeState = ChallengeStatus.Unknown.ordinal();

    public FriendsListMaker(Context context, IDataSessionManager manager, int... payload) {
        this.ctx = context;
        this.dManager = manager;
        if(payload.length > 0){
        	this.payload = payload[0];
        }
    }

    /**
     * ゲーム招待画面の表示
     */
    public void showFriendsList() {
    	viewer = new GaiaDialogViewer(ctx);
    	// Exposes P2pHandler to the page under the JavaScript name p2pHandler.
    	viewer.addJavaScript("p2pHandler", new P2pHandler());
        viewer.loadUrl(GaiaResourceManager._getInstance()._getString("gaia_p2p_play_friends_list_url"));
    }

    /**
      * WebSocket使用可否チェックが完了した場合のハンドリング
	 * ゲーム画面側からのJavaScript実行
	 * 
     */
    public void doWhenOpponentReadyEvent(boolean isReady) {
    	GaiaLogUtil.d(">>>>>>>>>>Called doWhenOpponentReadyEvent(" + isReady + ")");

    	// 対戦相手をmapから取り出し
        Set<String> keySet = memberPresenceMap.keySet();
        // Keys are copied to an array first so the map can be written to inside the loop.
        String[] memberIds = new String[keySet.size()];
        keySet.toArray(memberIds);

        // 対戦相手がいたらmapにステータスを設定
        // The answer belongs to the earliest check still waiting (Unknown).
        for(String memberId : memberIds){
        	if(memberPresenceMap.get(memberId) == PreseneceStatus.Unknown.ordinal()){
        		// Example: checks start for A and then B. A true answer marks A as Online, and a
        		// later false marks B as Offline. If no entry is Unknown, the answer is dropped.
        		memberPresenceMap.put(memberId, isReady ? PreseneceStatus.Online.ordinal() : PreseneceStatus.Offline.ordinal());
        		break;
        	}
        }
    }

    /**
     * 招待された対戦相手の返答があった
	 * ゲーム画面側からのJavaScript実行
	 * 
     * @param ok true：ダイアログを閉じる
     */
    public void doWhenOpponentResponsed(boolean ok) {
    	GaiaLogUtil.d(">>>>>>>>>>Called doWhenOpponentResponsed(" + ok + ")");

    	// When ok is false the dialog stays open, but the challenge is still marked answered.
    	if(ok){
        	// ゲーム招待画面を閉じる
    		viewer.closeDialog();
    	}

    	// チャレンジの状態を返答済みに更新
    	challengeState = ChallengeStatus.Over.ordinal();
    }

    /**
     * JavaScriptインタフェース
     */
    class P2pHandler extends JavaScript4Proguard {
    	public void initP2pHandler() {
    		GaiaLogUtil.d(">>>>>>>>>>Called initP2pHandler()");

    		// P2P関連の状態をリセット
    		memberPresenceMap.clear();
    		challengeState = ChallengeStatus.Unknown.ordinal();
        }

    	public void startCheckPresence(String memberId,String nickName) {
    		GaiaLogUtil.d(">>>>>>>>>>Called startCheckPresence(" + memberId + "," + nickName + ")");

    		// map に対戦相手のステータスを格納(再チェックは最後の順番に回る)
    		memberPresenceMap.remove(memberId);
    		// Example: while A and B are waiting, rechecking A changes the order to B, A, so the
    		// next answer goes to B.
    		memberPresenceMap.put(memberId, PreseneceStatus.Unknown.ordinal());

    		// WebSocketチェックを開始
    		dManager.isOpponentReady(memberId,nickName);
        }

        public int getPresence(String memberId,String nickName) {
        	GaiaLogUtil.d(">>>>>>>>>>Called getPresence(" + memberId + "," + nickName + ")");

        	// map から対戦相手のステータスを取得
        	Integer status = memberPresenceMap.get(memberId);
        	if(status == null){
        		// An id that was never checked reports 0, the same as a check still waiting.
        		status = PreseneceStatus.Unknown.ordinal();
        	}

    		GaiaLogUtil.d(">>>>>>>>>>Called getPresence status =" + status);
        	return status;
        }

        public void startChallenge(String memberId,String nickName){
    		GaiaLogUtil.d(">>>>>>>>>>Called startChallenge(" + memberId + "," + nickName + ")");

    		// P2P関係のステータスを更新
    		challengeState = ChallengeStatus.Start.ordinal();

    		// ゲームデータセッションを開始
            dManager.openDataSession(memberId,nickName,payload);
        }

        public int getChallengeStatus(){
    		GaiaLogUtil.d(">>>>>>>>>>Called getChallengeStatus() status = "+ challengeState);
    		return challengeState;
    	}
    }

    /**
     * The page sees the ordinals 0, 1 and 2, so reordering these constants changes the values
     * JavaScript receives.
     */
    enum PreseneceStatus{
    	Unknown,//未確認
    	Online,//接続中
    	Offline,//未接続（プレイ不可）
    }

    enum ChallengeStatus{
    	Unknown,//未チャレンジ
    	Start,//チャレンジ後
    	Over,//チャレンジ返答済み
    }
}
