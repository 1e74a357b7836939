/*
 * Wraps the in-app billing service, which is reached through a bound AIDL interface, and reports
 * every outcome through the Listener callbacks as one of the ERROR_ string codes. The prepare
 * method binds the service and checks that it supports version 3 "inapp" billing. The
 * launchPurchaseFlow method starts the buy intent, and handleActivityResult later parses its
 * result, checks the developer payload, and stores the receipt, signature and token. The
 * fetchUnConsumedTokens method pages through owned items, and consumeAsync consumes tokens on a
 * worker thread. Each service call dereferences mService, which is assigned only in
 * onServiceConnected, so it needs prepare to have connected first.
 */
package jp.co.misarel.plugins.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import jp.co.misarel.plugins.purchase.util.IabException;

import org.json.JSONException;
import org.json.JSONObject;

//
// AndroidInappPurchasePlugin
// 
public class Purchase {
	/**
	 * These are the item-type arguments passed to the billing API; every call in this class uses
	 * ITEM_TYPE_INAPP.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";
	
	// const for plugin listener
	public static final String ERROR_UNEXPECTED = "0";
	/**
	 * These failure codes are passed as strings to Listener.onFailed and travel unchanged up to
	 * PurchasePlugin.onFailed.
	 */
	public static final String ERROR_FUN_CLIMIT = "1";
	public static final String ERROR_NO_PRODUCT = "2";
	public static final String ERROR_INVALID_PRODUCT = "3";
	public static final String ERROR_NO_RECEIPT = "4";			// Not exists purchase.
	public static final String ERROR_CANCEL = "5";
	public static final String ERROR_TRANSACTION = "6";
	
	// const for in app billing api
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	/**
	 * These are the keys the billing service uses in its request and response bundles and intents.
	 */
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	private static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
	private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	
	// responce code
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Only BILLING_RESPONSE_RESULT_OK is compared against; any other service code is mapped to one
	 * of the ERROR_ strings.
	 */
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	
	// on activity result
	private final int RC_REQUEST = 10001;
	
	// iab error
    private static final int IABHELPER_ERROR_BASE = -1000;
    /**
     * Of these, only IABHELPER_BAD_RESPONSE is returned, by queryPurchases, and its caller treats
     * any value other than OK as failure.
     */
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;
    private static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    private static final int IABHELPER_INVALID_CONSUMPTION = -1010;
	  
	// context
	private Context mContext;
	
	// billing object
	private IInAppBillingService mService;
	/**
	 * This connection is kept so that dispose can unbind it.
	 */
	private ServiceConnection mServiceConnection;
	
	// purchase info
	private String mReceipt;
	private String mSignature;
	/**
	 * After a purchase, this holds the one token from that purchase.
	 */
	private List<String> mPurchasedTokens;
	
	// purchase payload
	private String mPayload;
	
	// on purchase complete listener
	private Listener mPurchaseListener;
	
	// iab setup flag
	private boolean mPrepared;
	/**
	 * Once this is true, checkNotDisposed makes later calls throw, and nothing sets it back to
	 * false.
	 */
	private boolean mDisposed;
	
	//
	// interface
	//
	public interface Listener {
		/**
		 * For consumeAsync, the callback runs on the thread that called consumeAsync; elsewhere it
		 * runs on the thread that triggered it.
		 */
		public void onCompleted();
		/**
		 * The errorCode argument is one of the ERROR_ constants.
		 */
		public void onFailed(String errorCode);
	}
	
	//
	// public
	//
	public Purchase(Context context) {
		// The application context is stored, and binding and package lookups go through it.
		this.mContext = context.getApplicationContext();
		this.mPrepared = false;
		this.mDisposed = false;
	}
	
	/**
	 * The fields are cleared after unbinding, so a later onServiceConnected finds mContext null
	 * and returns.
	 */
	public void dispose() {
		this.mDisposed = true;
		this.mPrepared = false;
		
		// dispose service
		if (this.mServiceConnection != null && this.mContext != null) {
			this.mContext.unbindService(this.mServiceConnection);
		}
		
		// dispose purchase info
		this.resetPurchaseInfo();
		
		// dispose context
		this.mContext = null;
		
		// dispose service object
		this.mServiceConnection = null;
		this.mService = null;
	}
	
	/**
	 * The listener is cleared too, so a purchase result that arrives afterwards reaches no
	 * callback.
	 */
	public void resetPurchaseInfo() {
		this.mReceipt = null;
		this.mSignature = null;
		this.mPurchasedTokens = null;
		this.mPayload = null;
		this.mPurchaseListener = null;
	}
	
	public boolean isPrepared() { return this.mPrepared; }
	
	public boolean isDisposed() { return this.mDisposed; }
	
	public String getReceipt() { return this.mReceipt; }
	
	public String getSignature() { return this.mSignature; }
	
	public List<String> getPurchasedTokens() { return this.mPurchasedTokens; }
	
	/**
	 * The result arrives asynchronously in onServiceConnected, except when no service resolves, in
	 * which case onFailed is called synchronously.
	 */
	public void prepare(final Listener listener) {
		this.checkNotDisposed();
		
		// create service connection
		this.mServiceConnection = new ServiceConnection() {
		    @Override
		    public void onServiceDisconnected(ComponentName name) {
		        // This leaves mPrepared unchanged.
		        mService = null;
		    }
	
		    @Override
		    public void onServiceConnected(ComponentName name, 
		            IBinder service) {
		    	// if failed complete, return
		    	if (mContext == null) { return; }
		    	
		        mService = IInAppBillingService.Stub.asInterface(service);
		        
		        // check in app api version
		    	String packageName = mContext.getPackageName();
		    	try {
					// This asks whether API version 3 supports inapp items for this package; any
					// answer other than OK gives ERROR_FUN_CLIMIT.
					int response = mService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						if (listener != null) {
							listener.onFailed(ERROR_FUN_CLIMIT);
						}
						return;
					}
				} catch (RemoteException e) {
					if (listener != null) {
						listener.onFailed(ERROR_UNEXPECTED);
					}
					return;
				}
		    	
		    	// prepare comprite, now can use purchase processing..
				if (listener != null) {
					// mPrepared becomes true only here, after the support check passes and a
					// listener was given.
					mPrepared = true;
					listener.onCompleted();
				}
		    }
		};
		
		// check can use in app billing service
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    // This limits the intent to one package, so both the lookup and the bind resolve only that
	    // package's service.
	    serviceIntent.setPackage("com.android.vending");
	    PackageManager pm	= this.mContext.getPackageManager();
	    List<ResolveInfo> infoList = pm.queryIntentServices(serviceIntent, 0);
	    // If no service matches, the binding is skipped.
	    if (infoList.isEmpty() == true) {
	    	if (listener != null) {
				listener.onFailed(ERROR_UNEXPECTED);
			}
	    	return;
	    }
	    
	    // bind in app billing service
	    this.mContext.bindService(serviceIntent, this.mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Every failure reports ERROR_TRANSACTION, and the final outcome comes later through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(final Activity activity, String productId, String payload, final Listener listener) {
		this.checkNotDisposed();
		
		Bundle buyIntentBundle;
		try {
			// get purchase pendingen intent.
			buyIntentBundle = this.mService.getBuyIntent(3, this.mContext.getPackageName(), productId, ITEM_TYPE_INAPP, payload);
			// A bundle without RESPONSE_CODE counts as OK.
			int response = this.getResponseCodeFromBundle(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				if (listener != null) {
					listener.onFailed(ERROR_TRANSACTION);
				}
				return;
			}
			// set purchase listener.
			this.mPurchaseListener = listener;
			this.mPayload = payload;
			
			// start purchase flow.
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(Purchase.RESPONSE_BUY_INTENT);
			// The result comes back to the Activity's onActivityResult with RC_REQUEST and has to
			// be forwarded to handleActivityResult.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), this.RC_REQUEST,
					new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			if (listener != null) {
				listener.onFailed(ERROR_TRANSACTION);
			}
		} catch (RemoteException e) {
			if (listener != null) {
				listener.onFailed(ERROR_TRANSACTION);
			}
		}
	}
	
	/**
	 * Returns false only for other request codes, so the caller can pass those on. The mapping is:
	 * RESULT_OK with service OK goes on to verification; RESULT_OK with another code gives
	 * ERROR_TRANSACTION; RESULT_CANCELED gives ERROR_CANCEL, for example when the user backs out;
	 * any other result gives ERROR_UNEXPECTED.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		this.checkNotDisposed();
		
		// check purchase result
		if (requestCode != this.RC_REQUEST) {
			return false;
		}
	
		// On purchase null intent
		if (data == null) {
			if (this.mPurchaseListener != null) {
				this.mPurchaseListener.onFailed(ERROR_TRANSACTION);
			}
			return true;
		}
	
		// set reponse data
		int responseCode = this.getResponseCodeFromIntent(data);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
	
		if (resultCode == Activity.RESULT_OK &&
			responseCode == BILLING_RESPONSE_RESULT_OK) {
			// successful purchase
			if (purchaseData == null || dataSignature == null) {
				if (this.mPurchaseListener != null) {
					this.mPurchaseListener.onFailed(ERROR_NO_RECEIPT);
				}
				return true;
			}
			
			try {
				// check developerPayload
				JSONObject jsonObject = new JSONObject(purchaseData);
	
				// create token list
				String token = jsonObject.optString("token", jsonObject.optString("purchaseToken"));
				// The token list is filled before the payload check, so it is set even when the
				// payload check fails.
				this.mPurchasedTokens = new ArrayList<String>();
				this.mPurchasedTokens.add(token);
				
				// check payload
				String payload = jsonObject.getString("developerPayload");
				if (!payload.equals(mPayload)) {
					this.mPurchaseListener.onFailed(ERROR_UNEXPECTED);
					return true;
				}
			} catch (JSONException e) {
				if (this.mPurchaseListener != null) {
					this.mPurchaseListener.onFailed(ERROR_UNEXPECTED);
				}
				return true;
			}
			
			// response for listener
			if (this.mPurchaseListener != null) {
				// Receipt and signature are kept here for getReceipt and getSignature.
				this.mReceipt = purchaseData;
				this.mSignature = dataSignature;
				this.mPurchaseListener.onCompleted();;
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// billing response error
			if (this.mPurchaseListener != null) {
				this.mPurchaseListener.onFailed(ERROR_TRANSACTION);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// result canceled
			if (this.mPurchaseListener != null) {
				this.mPurchaseListener.onFailed(ERROR_CANCEL);
			}
		} else {
			if (this.mPurchaseListener != null) {
				this.mPurchaseListener.onFailed(ERROR_UNEXPECTED);
			}
		}
		
		return true;
	}
	
	/**
	 * Returns an empty list when nothing is owned and null on any failure. As a side effect,
	 * mReceipt and mSignature end up holding the last owned item's values.
	 */
	public List<String> fetchUnConsumedTokens() {
		List<String> tokens;
		try {
			// get un consumed purchase tokens
			tokens = new ArrayList<String>();
			int response = queryPurchases(tokens, ITEM_TYPE_INAPP);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return null;
			}
		} catch (RemoteException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
		
		return tokens;
	}
	
	/**
	 * The Handler binds to the calling thread's Looper, so the caller needs one. Tokens are
	 * consumed one after another, and the loop continues past failures. An empty list gives
	 * onCompleted, and one or more failures give a single ERROR_TRANSACTION.
	 */
	public void consumeAsync(final List<String> tokens, final Listener listener) {
		this.checkNotDisposed();
		final Handler handler = new Handler();
		
		Thread thread = new Thread(new Runnable() {
			@Override
            public void run() {
		        // consumes tokens in the background.
				final List<String> errors = new ArrayList<String>();
				for (String token : tokens) {
					try {
						consume(token);
					} catch (IabException e) {
						// Only the number of collected codes is used, not their values.
						errors.add(e.getErrorCode());
					}
				}
				
				if (listener != null) {
					// complete background processing.
					handler.post(new Runnable() {
					    @Override
						public void run() {
							if (errors.size() <= 0) {
							    listener.onCompleted();
							} else {
								listener.onFailed(ERROR_TRANSACTION);
							}
					    }
					});	
				}
            }
		});
		thread.start();
	}
	
	//
	// private 
	//
	private int getResponseCodeFromBundle(Bundle bundle) {
	    Object responseCode = bundle.get(this.RESPONSE_CODE);
	    if (responseCode == null) {
	        return BILLING_RESPONSE_RESULT_OK;
	    } else if (responseCode instanceof Integer) {
	        return ((Integer) responseCode).intValue();
	    } else if (responseCode instanceof Long) {
	        return (int) ((Long) responseCode).longValue();
	    } else {
	        throw new RuntimeException("Unexpected type for bundle response code: "
	                + responseCode.getClass().getName());
	    }
	}
	
	/**
	 * This applies the same rules as getResponseCodeFromBundle, but reads the intent's extras.
	 */
	private int getResponseCodeFromIntent(Intent purchaseRequestResultData) {
	    Object responseCode = purchaseRequestResultData.getExtras().get(this.RESPONSE_CODE);
	    if (responseCode == null) {
	        return BILLING_RESPONSE_RESULT_OK;
	    } else if (responseCode instanceof Integer) {
	        return ((Integer) responseCode).intValue();
	    } else if (responseCode instanceof Long) {
	        return (int) ((Long) responseCode).longValue();
	    } else {
	        throw new RuntimeException("Unexpected type for intent response code: "
	                + responseCode.getClass().getName());
	    }
	}
	
	/**
	 * Pages through owned items using the continuation token and appends every token to the list.
	 * It returns the first code other than OK, or IABHELPER_BAD_RESPONSE if any of the three list
	 * keys is missing. mReceipt and mSignature are overwritten for each item.
	 */
	private int queryPurchases(List<String> tokens, String itemType)
			throws JSONException, RemoteException {
		this.checkNotDisposed();
	    
	    // loop for get purchased info.
	    String continueToken = null;
	    do {
	    	// get purchase info.
	        Bundle ownedItems = this.mService.getPurchases(3, this.mContext.getPackageName(), itemType, continueToken);
	        int response = this.getResponseCodeFromBundle(ownedItems);
	        if (response != BILLING_RESPONSE_RESULT_OK) {
	        	return response;
	        }
	        
	        // parse owned item info.
	        if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST) ||
	            !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST) ||
	            !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
	            return IABHELPER_BAD_RESPONSE;
	        }
	        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(
	            RESPONSE_INAPP_PURCHASE_DATA_LIST);
	        ArrayList<String> signatureList = ownedItems.getStringArrayList(
	            RESPONSE_INAPP_SIGNATURE_LIST);
	
	        // set purchase token list
	        for (int i = 0; i < purchaseDataList.size(); ++i) {
	            String purchaseData = purchaseDataList.get(i);
	            // The signature list is read by the same index as the purchase data list.
	            String signature = signatureList.get(i);
	
	            JSONObject o = new JSONObject(purchaseData);
	            String token = o.optString("token", o.optString("purchaseToken"));
	            tokens.add(token);
	            this.mReceipt = purchaseData;
	            this.mSignature = signature;
	        }
	        // A missing or empty continuation token ends the loop.
	        continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
	    } while (!TextUtils.isEmpty(continueToken));
	    
	    return BILLING_RESPONSE_RESULT_OK;
	}
	
	/**
	 * This runs on the worker thread of consumeAsync. A null or empty token and a RemoteException
	 * both give ERROR_UNEXPECTED, and a response other than OK gives ERROR_TRANSACTION.
	 */
	private void consume(String token) throws IabException {
		this.checkNotDisposed();
		try {
			if (token == null || token.equals("")) {
				throw new IabException(ERROR_UNEXPECTED);
			}
			int response = this.mService.consumePurchase(3, this.mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(ERROR_TRANSACTION);
			}
		} catch (RemoteException e) {
			throw new IabException(ERROR_UNEXPECTED);
		}
	}
	
	/**
	 * Every public entry point except fetchUnConsumedTokens calls this directly, and
	 * fetchUnConsumedTokens reaches it through queryPurchases.
	 */
	private void checkNotDisposed() {
	    if (this.mDisposed) {
	        throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	    }
	}
}
