/*
 * Drives the launched app against a StandInBillingService bound as the Play billing service, and
 * checks the shop, purchases, banner ads, ad consent and install referrer. A @Before step
 * registers that service for the billing bind intent, so every Table.launch finds it. The tests
 * then work on the activity's views, finding them with find and reading shop rows with text. A
 * purchase is completed with confirmAtTheStore. After each step, purchases, analytics events and
 * stored preferences are read back from the application and FirebaseAnalytics.
 */
package org.fenrenex.android.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import billing.service.StandInBillingService;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.ad.ConsentManager;
import org.fenrenex.android.option.InterfaceSettingsDialog;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.Table;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The shop, the purchase gates, the ads, the ad consent and the install referrer of the started
 * app, with the billing stand-in bound as the store's service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class ShopTest {

	private GameApplication app;

	private StandInBillingService store;

	/**
	 * Runs before each test, so the service is registered before Table.launch starts the app and
	 * its billing client binds. Robolectric then hands store to any bindService call that uses
	 * this intent's action and package.
	 */
	@Before
	public void bindTheStore() {
		app = (GameApplication) RuntimeEnvironment.getApplication();
		store = new StandInBillingService(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "billing"), store);
	}

	/**
	 * Searches depth-first in pre-order. It returns view itself if it has the type, else the first
	 * match among its children in child order, or null when the subtree holds none. A null result
	 * is how the test checks that the banner has gone.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(View row) {
		// Expects child 1 of the row to be a group whose first two children are TextViews, and
		// joins their texts with one space, for example "Ad removal $1.99". Any other layout fails
		// with a cast or null error.
		ViewGroup texts = (ViewGroup) ((ViewGroup) row).getChildAt(1);
		return ((TextView) texts.getChildAt(0)).getText() + " " + ((TextView) texts.getChildAt(1)).getText();
	}

	/** The player confirms, on the store's purchase screen, the purchase the app asked for. */
	private void confirmAtTheStore(GamePlayActivity activity) {
		// Takes the last startIntentSenderForResult request the shadow recorded and answers it
		// under its own request code, with RESULT_OK and the data from store.confirmPurchase().
		// Calling this before any buy request leaves screen null and fails.
		ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
		shadowOf(activity).callOnActivityResult(screen.requestCode, Activity.RESULT_OK, store.confirmPurchase());
	}

	@Test
	public void theShopSellsTheStoresProductsAndAPurchaseLiftsItsGate() throws Exception {
		Table table = Table.launch().closeHelp();
		GamePlayActivity activity = table.activity;
		// Waits until play has begun and the first product is no longer marked coming soon, which
		// is when the store's products have reached the shop.
		table.until(() -> table.state() == PlayState.PLAYING
				&& !activity.getShop().getProducts().get(0).isComingSoon());
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
		// events and parameters are parallel lists read by index, as the purchase check below also
		// does.
		assertTrue(analytics.events.contains(FirebaseAnalytics.Event.APP_OPEN));

		// Unpaid: a banner is asked for in the ad band, and no ad comes.
		AdView banner = find(activity.getWindow().getDecorView(), AdView.class);
		assertNotNull(banner);
		assertEquals(View.VISIBLE, ((View) banner.getParent()).getVisibility());
		// Polls the stored ad statistics in the "ads" preferences until they begin with the
		// expected prefix. Until something is stored the value reads as "", so the wait goes on.
		table.until(() -> app.getSharedPreferences("ads", Context.MODE_PRIVATE)
				.getString("admob.stats", "").startsWith("0x0,1x"));

		activity.openStore();
		ViewGroup rows = (ViewGroup) table.dialog().findViewById(R.id.g4a_shopDialogContent);
		// Three rows in the shop's order; text() joins each row's title and price.
		assertEquals(3, rows.getChildCount());
		assertEquals("Ad removal $1.99", text(rows.getChildAt(0)));
		assertEquals("Time machine $0.99", text(rows.getChildAt(1)));
		assertEquals("Hints $0.99", text(rows.getChildAt(2)));
		View adRemoval = rows.getChildAt(0);
		table.picture("shop.png", R.id.g4a_shopDialogBuy);
		Table.assertWord(adRemoval.findViewWithTag(GameApplication.PRODUCT_AD_REMOVAL));
		assertEquals(View.VISIBLE, adRemoval.findViewById(R.id.g4a_shopDialogBuy).getVisibility());
		assertEquals(View.INVISIBLE, adRemoval.findViewById(R.id.g4a_shopDialogBought).getVisibility());

		// Asking to buy is not buying: the store's screen must be confirmed.
		adRemoval.findViewById(R.id.g4a_shopDialogBuy).performClick();
		// The click only opens the store's screen; nothing counts as bought until
		// confirmAtTheStore returns a result.
		assertFalse(app.isPurchased(GameApplication.PRODUCT_AD_REMOVAL));
		confirmAtTheStore(activity);
		assertTrue(app.isPurchased(GameApplication.PRODUCT_AD_REMOVAL));
		// After the confirmed purchase the AdView is gone from the window, not just hidden, so
		// find returns null.
		assertNull(find(activity.getWindow().getDecorView(), AdView.class));
		assertEquals(View.VISIBLE, adRemoval.findViewById(R.id.g4a_shopDialogBought).getVisibility());
		assertEquals(View.INVISIBLE, adRemoval.findViewById(R.id.g4a_shopDialogBuy).getVisibility());
		// lastIndexOf picks the latest purchase event, and its parameter bundle sits at the same
		// index.
		int purchase = analytics.events.lastIndexOf(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE);
		assertEquals(GameApplication.PRODUCT_AD_REMOVAL,
				analytics.parameters.get(purchase).getString(FirebaseAnalytics.Param.ITEM_ID));

		assertFalse(app.isPurchased(GameApplication.PRODUCT_TIME_MACHINE));
		// buyProduct takes the same purchase path without the shop dialog. Each confirmation marks
		// only the product asked for, so hints stay unbought.
		activity.buyProduct(GameApplication.PRODUCT_TIME_MACHINE);
		confirmAtTheStore(activity);
		assertTrue(app.isPurchased(GameApplication.PRODUCT_TIME_MACHINE));
		assertFalse(app.isPurchased(GameApplication.PRODUCT_HINTS));
	}

	@Test
	public void theAdConsentChoiceIsKept() {
		// Stores the in-eea flag before launch so the app reads it at start; commit() writes
		// synchronously, so the value is already there.
		app.getSharedPreferences("consent", Context.MODE_PRIVATE).edit().putBoolean("in-eea", true).commit();
		Table table = Table.launch().closeHelp();
		assertTrue(ConsentManager.hasNonPersonalizedConsent(app));
		new InterfaceSettingsDialog(table.activity).show();
		// Opens the ad settings from the interface settings dialog, then presses the first button
		// of the dialog now shown; after that, non-personalized consent is no longer reported.
		table.dialog().findViewById(R.id.g4a_adSettingsButton).performClick();
		table.dialog().findViewById(R.id.g4a_dialogButton0).performClick();
		assertFalse(ConsentManager.hasNonPersonalizedConsent(app));
	}

	@Test
	public void aReferrerWithAPercentSignThatEncodesNothingIsStillRecorded() {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=mail&utm_campaign=50%off"));
		// The broadcast is delivered on the main looper, so without idle() the receiver would not
		// yet have run and the flag would be unset.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getSharedPreferences("install", Context.MODE_PRIVATE).getBoolean("fresh", false));
	}
}
