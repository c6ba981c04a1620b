/*
 * Request carrying a list of CatItem entries from PSKBResourceType; the list reference is stored,
 * not copied.
 */
package com.valvifen.android.common.event;

import java.util.List;
import com.valvifen.android.common.response.PSKBResourceType.CatItem;

public class EventResourceTypeReq {
	private List<CatItem> cats;

	public EventResourceTypeReq(List<CatItem> cats) {
		this.cats = cats;
	}

	public List<CatItem> getCats() {
		return cats;
	}
}
