package com.belvedor.Model;

/**
 * The gift cards loaded so far.
 */
public class CardListModel extends PageListModel<CardInfo> {
}
