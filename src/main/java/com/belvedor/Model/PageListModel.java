/*
 * Base of the paged lists. Screens append each loaded page's items to list and record the last
 * page read and the page count, which tells them when to stop.
 */
package com.belvedor.Model;

import java.util.ArrayList;

/**
 * Items loaded page by page: the items so far, the last page read (0 before the first) and the
 * number of pages.
 */
public class PageListModel<T> {
	public ArrayList<T> list = new ArrayList<T>();
	private int page = 0;
	private int total = 0;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
