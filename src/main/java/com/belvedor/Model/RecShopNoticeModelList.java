package com.belvedor.Model;

/**
 * The notices about the user's recommended shops loaded so far.
 */
public class RecShopNoticeModelList extends PageListModel<RecShopNoticeModel> {
}
