/*
 * Stand-in for the store's in-app billing service: the purchases the account owns, by sku. The
 * stand-in store is unpaid, so it is empty unless a test marked a sku owned.
 */
package net.aldaro.baby_games.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory() {
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/**
	 * Returns null for a sku that is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
