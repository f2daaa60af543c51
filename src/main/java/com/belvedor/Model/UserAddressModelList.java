package com.belvedor.Model;

/**
 * The addresses of the user's address book.
 */
public class UserAddressModelList extends PageListModel<UserAddressModel> {
}
