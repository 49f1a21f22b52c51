package com.jalvino.android.bmp.events;

import com.eclipsesource.json.JsonObject;

/**
 * Carries a JsonObject of restrictions in a public, mutable field set at construction.
 */
public class ChangeRestrictionsEvent {

	public JsonObject restrictions;

	public ChangeRestrictionsEvent(JsonObject restrictions) {
		this.restrictions = restrictions;
	}
}
