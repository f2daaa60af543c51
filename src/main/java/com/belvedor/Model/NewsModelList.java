package com.belvedor.Model;

/**
 * The news items of the home screen.
 */
public class NewsModelList extends PageListModel<NewsModel> {
}
