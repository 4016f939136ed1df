/*
 * Runs the store's in-app billing version 3 calls for the given product ids. start binds the
 * service, the connection callback triggers a background inventory read, and buy launches the
 * purchase screen, whose answer the activity must hand to handleActivityResult. Inventory reads
 * run on their own thread and post their result to the main looper, where the inventory field is
 * replaced only on success. The service field is shared by the callbacks, buy and dispose, and is
 * null before connecting and after a disconnect or dispose. Only one purchase is tracked at a
 * time, through requestCode.
 */
package org.fenrenex.android.billing3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import billing.service.IInAppBillingService;

/**
 * Connection to the store's billing service (in-app billing API 3, in-app products only). It binds
 * the service, reads the details of the given products and the purchases into an Inventory, and
 * buys through the store's purchase screen. The listener is told on the main thread.
 */
public class BillingConnection implements ServiceConnection {
  public interface Listener {
    void onInventory(IabResult result);

    /** purchase is null unless the result is a success. */
    void onPurchase(IabResult result, Purchase purchase);
  }

  static final String ITEM_TYPE_INAPP = "inapp";

  private static final int API_VERSION = 3;

  private final Activity activity;
  private final List<String> skus;
  private final Listener listener;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private IInAppBillingService service;
  private boolean bound;
  private Inventory inventory;
  /**
   * -1 means no purchase screen is waiting for an answer.
   */
  private int requestCode = -1;

  public BillingConnection(Activity activity, List<String> skus, Listener listener) {
    this.activity = activity;
    this.skus = skus;
    this.listener = listener;
  }

  /** Binds the service; the inventory is read once it is connected. */
  public void start() {
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    intent.setPackage("com.android.vending");
    // When bindService returns false, the listener hears BILLING_UNAVAILABLE at once, on the
    // calling thread.
    bound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    if (!bound) {
      listener.onInventory(new IabResult(BillingResponses.BILLING_UNAVAILABLE, null));
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    service = IInAppBillingService.Stub.asInterface(binder);
    // Every connection starts an inventory read.
    queryInventory();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    service = null;
  }

  public void dispose() {
    if (bound) {
      activity.unbindService(this);
      // bound is cleared so a second dispose does not unbind again, which Android rejects with an
      // exception.
      bound = false;
    }
    service = null;
  }

  /** The last inventory read, with the purchases made since; null before the first success. */
  public Inventory getInventory() {
    return inventory;
  }

  /** Reads the inventory again off the main thread. */
  public void queryInventory() {
    // The service is read once here, so the thread keeps the same binder even if a disconnect
    // clears the field meanwhile; if it is null, the read ends with BILLING_UNAVAILABLE.
    final IInAppBillingService service = this.service;
    new Thread(new Runnable() {
      @Override
      public void run() {
        final Inventory read = new Inventory();
        final IabResult result = query(service, read);
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (result.isSuccess()) {
              // A failed read leaves the previous inventory in place, so getInventory can be older
              // than the latest result.
              inventory = read;
            }
            listener.onInventory(result);
          }
        });
      }
    }, "Billing").start();
  }

  private IabResult query(IInAppBillingService service, Inventory read) {
    if (service == null) {
      return new IabResult(BillingResponses.BILLING_UNAVAILABLE, null);
    }
    String packageName = activity.getPackageName();
    try {
      // Each step stops at the first non-OK code, in the order support check, product details,
      // owned purchases, so a partly filled inventory is never kept as a success.
      int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
      if (response != BillingResponses.OK) {
        return new IabResult(response, "In-app billing not supported");
      }
      Bundle query = new Bundle();
      // Copied into an ArrayList because the Bundle method takes that type.
      query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
      Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
      if (responseOf(details) != BillingResponses.OK) {
        return new IabResult(responseOf(details), "Cannot read the products");
      }
      for (String json : details.getStringArrayList("DETAILS_LIST")) {
        read.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
      }
      Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
      if (responseOf(owned) != BillingResponses.OK) {
        return new IabResult(responseOf(owned), "Cannot read the purchases");
      }
      List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
      List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
      // Purchase data and signatures are paired by index, as parallel lists.
      for (int i = 0; i < data.size(); i++) {
        read.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
      }
      return new IabResult(BillingResponses.OK, null);
    } catch (RemoteException e) {
      // Binder failures and unparseable JSON become result codes instead of escaping the thread.
      return new IabResult(BillingResponses.REMOTE_EXCEPTION, e.getMessage());
    } catch (JSONException e) {
      return new IabResult(BillingResponses.BAD_RESPONSE, e.getMessage());
    }
  }

  /**
   * Starts the store's purchase screen for the product; its answer comes back through
   * handleActivityResult with the same request code.
   */
  public void buy(String sku, int requestCode) {
    if (service == null) {
      listener.onPurchase(new IabResult(BillingResponses.BILLING_UNAVAILABLE, null), null);
      return;
    }
    try {
      // The last argument is the developer payload, sent empty.
      Bundle buy = service.getBuyIntent(API_VERSION, activity.getPackageName(), sku, ITEM_TYPE_INAPP, "");
      if (responseOf(buy) != BillingResponses.OK) {
        listener.onPurchase(new IabResult(responseOf(buy), "Cannot buy " + sku), null);
        return;
      }
      PendingIntent screen = buy.getParcelable("BUY_INTENT");
      // The request code is kept only once the purchase screen can start, so a failed buy leaves
      // any earlier code as it was.
      this.requestCode = requestCode;
      activity.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    } catch (RemoteException e) {
      listener.onPurchase(new IabResult(BillingResponses.REMOTE_EXCEPTION, e.getMessage()), null);
    } catch (IntentSender.SendIntentException e) {
      listener.onPurchase(new IabResult(BillingResponses.SEND_INTENT_FAILED, e.getMessage()), null);
    }
  }

  /**
   * Takes the answer of the purchase screen; false if the result is for another request. A
   * purchase is added to the inventory before the listener hears of it.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != this.requestCode) {
      return false;
    }
    // Cleared before anything else, so a second delivery of the same result is ignored.
    this.requestCode = -1;
    int response;
    if (resultCode == Activity.RESULT_CANCELED) {
      response = BillingResponses.USER_CANCELED;
    } else {
      // Example: RESULT_OK whose extras lack RESPONSE_CODE counts as OK through responseOf, while
      // RESULT_OK with no intent counts as BAD_RESPONSE.
      response = data == null ? BillingResponses.BAD_RESPONSE : responseOf(data.getExtras());
    }
    if (response != BillingResponses.OK) {
      listener.onPurchase(new IabResult(response, null), null);
      return true;
    }
    try {
      Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra("INAPP_PURCHASE_DATA"),
          data.getStringExtra("INAPP_DATA_SIGNATURE"));
      // Before the first successful read there is no inventory to add to, and the purchase only
      // goes to the listener.
      if (inventory != null) {
        inventory.addPurchase(purchase);
      }
      listener.onPurchase(new IabResult(BillingResponses.OK, null), purchase);
    } catch (JSONException e) {
      listener.onPurchase(new IabResult(BillingResponses.BAD_RESPONSE, e.getMessage()), null);
    }
    return true;
  }

  /** A missing response code means OK, as the store sends it. */
  private static int responseOf(Bundle bundle) {
    // A null bundle, as when an intent has no extras, gives BAD_RESPONSE instead.
    return bundle == null ? BillingResponses.BAD_RESPONSE : bundle.getInt("RESPONSE_CODE", BillingResponses.OK);
  }
}
