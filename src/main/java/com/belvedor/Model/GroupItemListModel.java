package com.belvedor.Model;

/**
 * The group-buy items of a section loaded so far.
 */
public class GroupItemListModel extends PageListModel<GroupItemInfo> {
}
