package jp.co.misarel.plugins.purchase;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import jp.co.misarel.mirror.OverrideNativeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs prepare, then consumes leftover purchases, then buys, then consumes the new purchase, and
 * reports each outcome to PurchasePlugin.
 */
public class PurchaseHelper {
    private Activity mActivity;
    private Purchase mPurchase;
    private PurchasePlugin mPlugin;
    private String mProductId;
    private String mPayload;
    
    /**
     * Listner for prepare finished.
     */
    private Purchase.Listener mPrepareFinishedListener = new Purchase.Listener() {
        
        /**
        * Called when prepare completed.
        */
        @Override
        public void onCompleted() {		
        	// check unconsumed purchase info.
        	List<String> tokens = PurchaseHelper.this.mPurchase.fetchUnConsumedTokens();
        	// Null means the owned-items query failed, not that nothing is owned.
        	if (tokens == null) {
        		PurchaseHelper.this.mPlugin.onFailed(Purchase.ERROR_UNEXPECTED);		// get purchased info failed
        		return;
        	}
        	
        	// Leftover purchases are consumed first and reported with the receipt of the last one
        	// listed. A pending product id stays set and is not bought in this pass. An empty or
        	// null id means prepare only, and "" is reported.
        	if (tokens.size() > 0) {
        		// exists comsume token.
        		// consume thread.
        		PurchaseHelper.this.mPurchase.consumeAsync(tokens, PurchaseHelper.this.mConsumeFinishedListener);
        	} else {
        		// unexists consume token.
        		// check purchase product id.
        		if ("".equals(PurchaseHelper.this.mProductId) || PurchaseHelper.this.mProductId == null) {
        			// not purchased.
        			PurchaseHelper.this.mPlugin.onCompleted("");
        		} else {
	        		// purchase product
	        		PurchaseHelper.this.mPurchase.launchPurchaseFlow(
	            		PurchaseHelper.this.mActivity, PurchaseHelper.this.mProductId, PurchaseHelper.this.mPayload, PurchaseHelper.this.mPurchaseFinishedListener);
        		}
        	}
        }
        
        /**
        * Called when prepare failed.
        * 
        * @param errorCode
        *            Error code on failed.
        *            Error codes are the ERROR_ consts of Purchase.
        */
        @Override
        public void onFailed(String errorCode) {
        	PurchaseHelper.this.mProductId = null;
        	PurchaseHelper.this.mPayload = null;
        	PurchaseHelper.this.mPlugin.onFailed(errorCode);
        }
    };
    
    /**
     * Listner for consume task 
     */
    private Purchase.Listener mConsumeFinishedListener = new Purchase.Listener() {
        
		/**
        * Called when consume completed.
        */
        @Override
        public void onCompleted() {
        	// response about consumed purchase info.
        	String receipt = PurchaseHelper.this.mPurchase.getReceipt();
    		// These come from queryPurchases or handleActivityResult, whichever ran last.
    		String signature = PurchaseHelper.this.mPurchase.getSignature();
    		
    		try {
    			JSONObject jsonObject = new JSONObject();
    			jsonObject.put("receipt", receipt);
    			jsonObject.put("signature", signature);
    			String jsonString = jsonObject.toString();
    			
    			PurchaseHelper.this.mPlugin.onCompleted(jsonString);
    		} catch (JSONException e) {
    			PurchaseHelper.this.mPlugin.onFailed(Purchase.ERROR_UNEXPECTED);
    		} finally {
    			// Runs on both outcomes, so the receipt and signature getters return null
    			// afterwards.
    			PurchaseHelper.this.mPurchase.resetPurchaseInfo();
    		}
        }
        
        /**
        * Called when consume failed.
        * 
        * @param errorCode
        *            Error code on failed.
        *            Error codes are the ERROR_ consts of Purchase.
        */
        @Override
        public void onFailed(String errorCode) {
        	PurchaseHelper.this.mPlugin.onFailed(errorCode);
        	PurchaseHelper.this.mPurchase.resetPurchaseInfo();
        }
    };
    
    /**
     * Listner for purchase task 
     */
    private Purchase.Listener mPurchaseFinishedListener = new Purchase.Listener() {
        
    	/**
        * Called when purchase completed.
        */
        @Override
        public void onCompleted() {
            // Cleared so a later prepare does not launch the same purchase again from the stored
            // id.
            resetPurchaesInfo();
        	
        	// consume purchased item immediate.
        	List<String> tokens = PurchaseHelper.this.mPurchase.getPurchasedTokens();
        	// A one-element list holding the token parsed in handleActivityResult.
        	PurchaseHelper.this.mPurchase.consumeAsync(tokens, PurchaseHelper.this.mConsumeFinishedListener);
        }
        
        /**
        * Called when purchase failed.
        * 
        * @param errorCode
        *            Error code on failed.
        *            Error codes are the ERROR_ consts of Purchase.
        */
        @Override
        public void onFailed(String errorCode) {
            resetPurchaesInfo();
            PurchaseHelper.this.mPlugin.onFailed(errorCode);
        }
        
        // private methods
        private void resetPurchaesInfo() {
            PurchaseHelper.this.mProductId = null;
        	PurchaseHelper.this.mPayload = null;
        }
    };

    public PurchaseHelper(PurchasePlugin plugin, Activity activity) {
    	super();
        
    	this.mPlugin = plugin;
        this.mActivity = activity;
        this.mPurchase = new Purchase(activity.getApplicationContext());
        
        // The activity must be an OverrideNativeActivity or this cast throws. Returning true marks
        // the result as consumed.
        OverrideNativeActivity native_activity = (OverrideNativeActivity)activity;
        native_activity.registerOnActivityResutCallback(new OverrideNativeActivity.ActivityResultCallback() {
			@Override
			public boolean dispatch(int requestCode, int resultCode, Intent data) {
				return PurchaseHelper.this.mPurchase.handleActivityResult(requestCode, resultCode, data);
			}
        });
    }

    // Perform the Setup
    public void prepare() {
        this.mPurchase.prepare(this.mPrepareFinishedListener);
    }
    
    // Teardown the store helper
    public void teardown() {
        this.mPurchase.dispose();
    }
    
    // Purchase a item
    public void purchase(String productId, String payload) {
        // Stored before either branch because the prepare path reads them when setup completes.
        this.mProductId = productId;
        this.mPayload = payload;

        if (this.mPurchase.isPrepared()) {
            this.mPurchase.launchPurchaseFlow(this.mActivity, this.mProductId, this.mPayload, this.mPurchaseFinishedListener);
        } else {
            // Once setup completes, the purchase launches only if no unconsumed purchases are
            // found.
            this.mPurchase.prepare(this.mPrepareFinishedListener);
        }
    }
}
