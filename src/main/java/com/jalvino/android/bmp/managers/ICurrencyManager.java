package com.jalvino.android.bmp.managers;

/**
 * Supplies a float conversion rate for a currency symbol.
 */
public interface ICurrencyManager {
	float getRate(String symbol);
}
