/*
 * Receives Amazon in-app purchasing callbacks and turns each outcome into a call on static
 * HelloCpp methods. A purchase response reports success with the SKU, or a failure message. A
 * purchase-updates response is treated as a restore and reports the list of owned SKUs, or a
 * failure message. Product data and user data responses are ignored.
 */
package org.cocos2dx.hellocpp;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.List;

public class AmazonPurchasingListener implements PurchasingListener {

    /**
     * This is the callback for {@link PurchasingService#purchase}. For each
     * purchase request, this call brings a single purchase response.
     * 
     * @param purchaseResponse the {@link PurchaseResponse} including the requestId that
     * was sent in the purchase request, request status, receipt and userData
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse)
    {
    	final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        
        switch (status) {
        
        case SUCCESSFUL: {
        	final Receipt receipt = purchaseResponse.getReceipt();
            // The boolean true marks a fresh purchase. The receipt is reported as fulfilled only
            // after the SKU has been handed to HelloCpp.
            HelloCpp.iapPurchaseSuccess(receipt.getSku(), true);
            
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);

            break;
        }
        
        case ALREADY_PURCHASED: {
            // No receipt is read here. The SKU comes from a static HelloCpp field, and false tells
            // HelloCpp the product was already owned.
            HelloCpp.iapPurchaseSuccess(HelloCpp.currentProductID_ALREADY_PURCHASED_FAIL_USING, false);
        	
            break;
        }
        
        // These three statuses share one failure message. Any status not listed in this switch
        // produces no callback.
        case FAILED:
        case INVALID_SKU:
        case NOT_SUPPORTED: {
            HelloCpp.iapPurchaseFail(HelloCpp.getPurchaseFailMsg());
            
            break;
        }
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getProductData}.
     * Product data is not used here.
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
    }

    /**
     * Callback for the purchase-updates query, which this class handles as a restore of earlier
     * purchases.
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response)
    {
    	final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        
        switch (status) {
        
        case SUCCESSFUL: {
                
            // A successful response with no receipts counts as a failed restore and uses the
            // "nothing to restore" message rather than the general failure one.
            if (response.getReceipts().size() < 1)
            {
            	HelloCpp.iapRestoreFail(HelloCpp.getRestoreNoneMsg());
            	break;
            }
            
            // Holds one SKU per receipt in receipt order, so a SKU that appears twice is listed
            // twice.
            List <String> restoreProudcts = new ArrayList<String>(); 
            for (final Receipt receipt : response.getReceipts()) {
            	
            	restoreProudcts.add(receipt.getSku());
            }
            HelloCpp.iapRestoreSuccess(restoreProudcts);
            
            break;
        }
        
        case NOT_SUPPORTED:
        case FAILED: {
            HelloCpp.iapRestoreFail(HelloCpp.getRestoreFailMsg());
            
        	break;
        }
        
        }
    }
    
    /**
     * User data is not used here.
     */
    @Override
	public void onUserDataResponse(UserDataResponse response) {
	}
}
