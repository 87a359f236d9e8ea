/*
 * Receives Amazon in-app purchasing callbacks and does each one's work on an AsyncTask. When the
 * SDK becomes available it requests the user id, and that id is stored under "currentUser" in
 * shared preferences. A successful purchase is added, with the stored "currentOrder" id and user,
 * to a JSON list under "amazonOrders", and every stored receipt is then passed to
 * AmazonUtil.giveCoin. Receipts whose grant fails are written back so that a later purchase
 * retries them. Item data responses are only logged.
 */
package com.tellelio.gaia.android.platform.entagjp.iap;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AmazonPurchasingObserver extends BasePurchasingObserver {
	private static final String TAG = "Amazon-IAP";
	/**
	 * Kept for the shared-preference reads and writes done inside the background tasks.
	 */
	private Context context;

	public AmazonPurchasingObserver(Context ctx) {
		super(ctx);
		this.context = ctx;
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		GaiaLogUtil.d("Amazon-IAP onSdkAvailable recieved. isSandboxMode = " + isSandboxMode);
		// The answer to this request arrives in onGetUserIdResponse, which stores the id that
		// later receipts record.
		PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
		GaiaLogUtil.d("Amazon-IAP onGetUserIdResponse recieved.");
		// The response is handled on an AsyncTask so the preference write runs off the callback
		// thread.
		GetUserIdAsyncTask aTask = new GetUserIdAsyncTask() ;
		aTask.execute(getUserIdResponse);
	}

	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		GaiaLogUtil.d("Amazon-IAP onItemDataResponse recieved");
		new ItemDataAsyncTask().execute(itemDataResponse);
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		GaiaLogUtil.d("Amazon-IAP onPurchaseResponse recieved");
		new PurchaseAsyncTask().execute(purchaseResponse);
	}

	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Void> {
		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(PurchaseResponse... params) {
			final PurchaseResponse purchaseResponse = params[0];
			GaiaLogUtil.d("Amazon-IAP PurchaseRequestStatus:"+ purchaseResponse.getPurchaseRequestStatus());

			// Only SUCCESSFUL changes stored state; FAILED and INVALID_SKU are just logged with
			// their request id.
			switch (purchaseResponse.getPurchaseRequestStatus()) {
			case SUCCESSFUL:
				final Receipt receipt = purchaseResponse.getReceipt();
				GaiaLogUtil.d("Amazon-IAP " + String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s purchaseToken: %s", receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod(), "[" + receipt.getPurchaseToken() + "]"));
				
				//save to SharedPref.
				List<AmazonReceipt> receiptList = null;
				
				//Get from Shared Pref
				String amazonOrdersJson = AmazonUtil.getFromSharedPreferences(context, "amazonOrders");
				
				//convert to AmazonReceipt List
				if(amazonOrdersJson != null) {
					// A stored value that fails to parse is ignored here, so the list starts empty
					// and the next save replaces that value.
					Gson gson = new GsonBuilder().create();
					try{
						receiptList = new ArrayList<AmazonReceipt>(Arrays.asList(gson.fromJson(amazonOrdersJson, AmazonReceipt[].class)));
					}catch (JsonSyntaxException jse) {}
				}
				if(receiptList == null) receiptList = new ArrayList<AmazonReceipt>();
				
				AmazonReceipt aRec = new AmazonReceipt();
				// The order id and user id come from values stored earlier in preferences, not
				// from the receipt.
				aRec.setEntagOrderId(AmazonUtil.getFromSharedPreferences(context, "currentOrder"));
				aRec.setAmazonUserId(AmazonUtil.getFromSharedPreferences(context, "currentUser"));
				aRec.setItemType(receipt.getItemType().name());
				aRec.setSku(receipt.getSku());
				if(receipt.getSubscriptionPeriod() != null) aRec.setSubscriptionPeriod(receipt.getSubscriptionPeriod().toString());
				// Newlines are removed from the purchase token before it is stored and granted.
				aRec.setPurchaseToken(receipt.getPurchaseToken().replace("\n", ""));
				
				//add single record to receipt list. 
				receiptList.add(aRec); 
				
				//Convert to Json
				AmazonReceipt[] receiptArr = new AmazonReceipt[receiptList.size()]; 
				// The full list is saved before any grant, so the new receipt is kept even if the
				// grant loop does not finish.
				AmazonUtil.saveToSharedPreferences(context, "amazonOrders", new GsonBuilder().create().toJson(receiptList.toArray(receiptArr)));

				//give coin to user
				List<AmazonReceipt> remainList = new ArrayList<AmazonReceipt>();
				// Old receipts are retried along with the new one. For example, with a stored A
				// and a new B, if A succeeds and B fails, only B is written back.
				for(AmazonReceipt rec :receiptList) {
					if(!AmazonUtil.giveCoin(context, rec.getEntagOrderId(), rec.getSku(), rec.getAmazonUserId(), rec.getPurchaseToken())) {
						remainList.add(rec); //failed records will remain in SharedPref.
					}										
				}
				if(remainList.size() > 0 ){
					AmazonReceipt[] remains = new AmazonReceipt[remainList.size()]; 
					AmazonUtil.saveToSharedPreferences(context, "amazonOrders", new GsonBuilder().create().toJson(remainList.toArray(remains)));					
				}else {
					// When every grant succeeds, the key is removed instead of being saved as an
					// empty list.
					AmazonUtil.removeFromSharedPreferences(context, "amazonOrders");
				}
				break;
				
			case FAILED:
				GaiaLogUtil.d("Amazon-IAP"+ "Failed purchase for request"+ purchaseResponse.getRequestId());
				break;
				
			case INVALID_SKU:
				GaiaLogUtil.d("Amazon-IAP"+ "Invalid Sku for request " + purchaseResponse.getRequestId());
				break;
			}
			return null;
		}
	}

	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
		@Override
		protected Void doInBackground(ItemDataResponse... params) {
			final ItemDataResponse itemDataResponse = params[0];

			GaiaLogUtil.d("Amazon-IAP ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
			GaiaLogUtil.d("Amazon-IAP ItemDataRequestId" + itemDataResponse.getRequestId());

			switch (itemDataResponse.getItemDataRequestStatus()) {
			// There is no break, so after the unavailable SKUs are logged this case falls through
			// and logs the available items as SUCCESSFUL does.
			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
				// Skus that you can not purchase will be here.
				for (final String s : itemDataResponse.getUnavailableSkus()) {
					GaiaLogUtil.d("Amazon-IAP" + "ItemDataAsyncTask " + "Unavailable SKU:" + s);
				}
			case SUCCESSFUL:
				final Map<String, Item> items = itemDataResponse.getItemData();
				for (final String key : items.keySet()) {
					final Item i = items.get(key);

					GaiaLogUtil.d("Amazon-IAP " + "ItemDataAsyncTask " + String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i.getDescription()));
				}
				break;
			case FAILED:
				GaiaLogUtil.d("Amazon-IAP" + "ItemDataAsyncTask " + "Failed");
				break;
			default:
				break;
			}
			return null;
		}
	}

	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Void> {
		@Override
		protected Void doInBackground(GetUserIdResponse... params) {
			GetUserIdResponse getUserIdResponse = params[0];
			
			GaiaLogUtil.d("Amazon-IAP RequestId:"+getUserIdResponse.getRequestId());
			GaiaLogUtil.d("Amazon-IAP IdRequestStatus:"+
					getUserIdResponse.getUserIdRequestStatus());
			if(getUserIdResponse.getUserIdRequestStatus() ==
					GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL){
				String currentUserId = getUserIdResponse.getUserId();
				GaiaLogUtil.d("Amazon-IAP " + "onGetUserIdResponse: " + "get user ID : " + currentUserId);
				
				AmazonUtil.saveToSharedPreferences(context, "currentUser", currentUserId);
				
			}else {
				// On failure an empty string overwrites any earlier user id, so a receipt created
				// later records "" as its user.
				AmazonUtil.saveToSharedPreferences(context, "currentUser", "");
				GaiaLogUtil.d("Amazon-IAP " + "onGetUserIdResponse: " + "Unable to get user ID.");
			}
			return null;
		}
	}
}
