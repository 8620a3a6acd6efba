/*
 * Stand-in for the store's in-app billing service: one owned product. Only skus marked owned by a
 * test (BillingHelper.setSkuOwned) ever have one.
 */
package net.aldaro.baby_games.billing;

public class Purchase {
	private final String sku;
	private final String payload;

	Purchase(String sku, String payload) {
		this.sku = sku;
		this.payload = payload;
	}

	public String getSku() {
		return sku;
	}

	public String getPayload() {
		return payload;
	}
}
