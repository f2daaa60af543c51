package com.belvedor.Model;

/**
 * The areas of the area list.
 */
public class CityListModel extends PageListModel<CityInfo> {
}
