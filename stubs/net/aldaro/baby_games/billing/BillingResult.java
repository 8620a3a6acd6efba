/*
 * Stand-in for the store's in-app billing service: the result of one billing operation, as a
 * response code where 0 means success.
 */
package net.aldaro.baby_games.billing;

public class BillingResult {
	private final int response;

	BillingResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public int getResponse() {
		return response;
	}

	@Override
	public String toString() {
		return "BillingResult(" + response + ")";
	}
}
