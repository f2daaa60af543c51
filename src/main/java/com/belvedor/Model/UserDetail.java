/*
 * Plain mutable holder. OtherManager.getUserInfo fills only userId and userName from the
 * preferences and leaves the profile fields null.
 */
package com.belvedor.Model;

/**
 * The logged-in user; userId "0" or "" means nobody is logged in. The profile fields (true name,
 * phone, email, QQ, points) are filled by UserInfo from the server.
 */
public class UserDetail {
	public String userId;
	public String userName;
	public String trueName;
	public String phone;
	public String email;
	public String qq;
	public String point;
}
