package com.belvedor.Model;

/**
 * Base of the paged lists: the page last loaded and the number of pages.
 */
public class PageModel {
	private int page;
	private int total;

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
