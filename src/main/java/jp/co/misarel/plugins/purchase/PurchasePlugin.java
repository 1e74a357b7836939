/*
 * Connects Unity to the purchase code: prepare records the target game object and builds the
 * helper on the current activity, and purchase forwards to that helper. Results reach the game
 * object as "OnComplete" or "OnFail" messages, so prepare has to run before purchase.
 */
package jp.co.misarel.plugins.purchase;

import com.unity3d.player.UnityPlayer;

public class PurchasePlugin {
	private String mGameObjectName;
    private PurchaseHelper mHelper;
	
	public void prepare(final String gameObjectName) {
        mGameObjectName = gameObjectName;
        mHelper = new PurchaseHelper(this, UnityPlayer.currentActivity);
        mHelper.prepare();
	}
    
    public void teardown() {
        mGameObjectName = null;
        
        if(mHelper != null) {
            mHelper.teardown();
            mHelper = null;
        }
	}
	
	public void purchase(String productId, String payPayload) {
        mHelper.purchase(productId, payPayload);
	}
    
    public void onCompleted(String response) {
        UnityPlayer.UnitySendMessage(mGameObjectName, "OnComplete", response);
    }
    
    public void onFailed(String response) {
        UnityPlayer.UnitySendMessage(mGameObjectName, "OnFail", response);
    }
}
