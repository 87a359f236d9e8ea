// Stand-in for the entag P2P SDK's IDataSessionManager (vendor SDK, not on any Maven registry):
// the interface only, with the members FriendsListMaker calls. Its caller hands in an
// implementation.
package com.entag.android.p2p.core.service;

public interface IDataSessionManager {

	void isOpponentReady(String memberId, String nickName);

	void openDataSession(String memberId, String nickName, int payload);
}
