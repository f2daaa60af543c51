package com.belvedor.Model;

/**
 * One level of buildings as loaded.
 */
public class BuildingModelList extends PageListModel<BuildingModel> {
}
