/*
 * Gives conversion rates for currency symbols, with USD as the base at 1. Rates are kept as JSON
 * in SharedData, seeded with built-in values on first use. Every construction reads the stored
 * rates into memory and then starts a background request. A successful reply only replaces the
 * stored date and rates, so new values take effect when the next CurrencyManager is built.
 */
package com.jalvino.android.bmp.managers;

import android.os.AsyncTask;

import com.eclipsesource.json.JsonObject;

import app.api.ApiCallback;
import app.api.ApiRequests;
import app.core.SharedData;

public class CurrencyManager implements ICurrencyManager {

	private static final String USD = "USD";
	private static final String DEF_DATE = "2017-02-14";
	private static final String DEF_VALUES = "{\"AUD\":1.3003,\"BGN\":1.8411,\"BRL\":3.0953,\"CAD\":1.303,\"CHF\":1.0034,\"CNY\":6.8627,\"CZK\":25.436,\"DKK\":6.9998,\"GBP\":0.80107,\"HKD\":7.7588,\"HRK\":7.0166,\"HUF\":290.06,\"IDR\":13309.0,\"ILS\":3.745,\"INR\":66.814,\"JPY\":113.37,\"KRW\":1136.8,\"MXN\":20.237,\"MYR\":4.4491,\"NOK\":8.3583,\"NZD\":1.3913,\"PHP\":49.847,\"PLN\":4.049,\"RON\":4.2409,\"RUB\":57.367,\"SEK\":8.9102,\"SGD\":1.4162,\"THB\":34.975,\"TRY\":3.6506,\"ZAR\":13.098,\"EUR\":0.94135}";
	private JsonObject currencyRates;

	/**
	 * An empty stored date marks first use, so the default rates are saved before they are read.
	 */
	public CurrencyManager() {
		if (SharedData.getCurrencyConverterDate().isEmpty()) {
			saveParams(DEF_DATE, DEF_VALUES);
		}
		initFactors();
		loadCurrencyRates();
	}

	/**
	 * Errors are ignored, as are replies without "date" or "rates"; the stored values then stay as
	 * they were.
	 */
	private ApiCallback connectListener = new ApiCallback() {
		@Override
		protected void onError(int errorCode, String errorMessage, JsonObject errorJson) {

		}

		@Override
		protected void onSuccess(JsonObject response) {
			try {
				String date = response.get("date").asString();
				String rates = response.get("rates").asObject().toString();
				saveParams(date, rates);
			} catch (Exception ignored) {
			}
		}
	};

	private void initFactors() {
		currencyRates = JsonObject.readFrom(SharedData.getCurrencyConverterRates());
	}

	private void loadCurrencyRates() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ApiRequests.loadCurrencyRates(connectListener);

				return null;
			}
		};
		asyncTask.execute();
	}

	private void saveParams(String date, String rates) {
		SharedData.setCurrencyConverterDate(date);
		SharedData.setCurrencyConverterRates(rates);
	}

	@Override
	public float getRate(String symbol) {
		if (symbol.equals(USD) || currencyRates == null || !currencyRates.names().contains(symbol)) {
			return 1f;
		}
		return currencyRates.get(symbol).asFloat();
	}
}
