package com.belvedor.Model;

/**
 * The logged-in user; userId "0" or "" means nobody is logged in.
 */
public class UserDetail {
	public String userId;
	public String userName;
}
