package com.belvedor.Model;

/**
 * The recommenders' ranking, best first.
 */
public class TopRecShopModelList extends PageListModel<TopRecShopModel> {
}
