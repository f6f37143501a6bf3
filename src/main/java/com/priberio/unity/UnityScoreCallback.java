/*
 * One object serves as both the get-score and the subtract-score callback, forwarding each result
 * to a named game object method through UnitySendMessage: a score as its decimal string, or an
 * exception's message.
 */
package com.priberio.unity;

import com.ad.android.sdk.api.GetScoreCallback;
import com.ad.android.sdk.api.SubScoreCallback;
import com.unity3d.player.UnityPlayer;

public class UnityScoreCallback implements GetScoreCallback, SubScoreCallback {
	private String _gameObject;
	private String _methodSuccess;
	private String _methodException;
	
	public UnityScoreCallback(String gameObject, String methodSuccess, String methodException){
		_gameObject = gameObject;
		_methodSuccess = methodSuccess;
		_methodException = methodException;
	}
	
	@Override
	public void onException(String message) {
		UnityPlayer.UnitySendMessage(_gameObject, _methodException, message);
	}

	@Override
	public void onSuccess(int score) {
		UnityPlayer.UnitySendMessage(_gameObject, _methodSuccess, Integer.toString(score));
	}

}
