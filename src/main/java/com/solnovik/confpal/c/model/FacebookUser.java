package com.solnovik.confpal.c.model;

/**
 * The Facebook profile a new account starts from: the name and e-mail fields of User.
 */
public class FacebookUser extends User {

	private static final long serialVersionUID = 1L;
}
