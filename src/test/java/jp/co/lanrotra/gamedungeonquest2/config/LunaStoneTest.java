package jp.co.lanrotra.gamedungeonquest2.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import jp.brironor.contents.common.iab.Billing;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableList;

public class LunaStoneTest extends ConfigTestCase {
	static final String UNPAID = "こうにゅうされませんでした。\nルナストーンはふえていません。";

	/** Opens 'ルナストーン' and taps the 5-stone pack: the flow runs through Billing and the stand-in. */
	private void buyPack5() {
		seedStones(10);
		launchToMap();
		DrawableList l = openConfig("ルナストーン", "pListStone");
		assertEquals(Arrays.asList(" ルナストーン 1こ", " ルナストーン 5こ", " ルナストーン 12こ"), rows(l));
		tapRow(l, 1);
		idle(300);
	}

	/** Hands Billing what the store would answer for a finished flow (test-only); the main looper runs after. */
	private void answer(int code, String json) throws Exception {
		Billing billing = field(activity(), "billing");
		billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(),
				json == null ? null : Arrays.asList(new Purchase(json, "sig")));
	}

	@Test
	public void buyingWithTheStandInEndsUnpaid() {
		buyPack5();
		assertEquals(UNPAID, msg());
		assertEquals(10, bar().getStone());
		assertEquals(10, savedStones());
	}

	@Test
	public void paidPurchaseAddsThePackAndSaves() throws Exception {
		buyPack5();
		tap(240, 400);
		assertNull(msg());
		answer(BillingClient.BillingResponseCode.OK, "{productId:luna_stone_5,purchaseState:1,purchaseToken:t1}");
		// added and saved while Billing handles the purchase, before it is consumed
		assertEquals(15, savedStones());
		idle(300);
		assertEquals("ルナストーンを5こ てにいれました。", msg());
		assertEquals(15, bar().getStone());
		assertEquals(15, savedStones());
		launchToMap();
		assertEquals(15, bar().getStone());
	}

	@Test
	public void onlyFinishedPurchasesGiveStones() throws Exception {
		buyPack5();
		tap(240, 400);
		// pending: nothing given, nothing said
		answer(BillingClient.BillingResponseCode.OK, "{productId:luna_stone_12,purchaseState:2,purchaseToken:t2}");
		idle(300);
		assertNull(msg());
		// already owned: the failure message
		answer(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, null);
		idle(300);
		assertEquals(UNPAID, msg());
		tap(240, 400);
		// an id that is no pack: nothing given, and the failure reaches Billing, whose last try after the consume throws
		answer(BillingClient.BillingResponseCode.OK, "{productId:other,purchaseState:1,purchaseToken:t3}");
		assertEquals(10, savedStones());
		assertThrows(IllegalStateException.class, () -> idle(300));
		assertEquals(10, bar().getStone());
		assertEquals(10, savedStones());
	}
}
