package com.solnovik.confpal.c.model;

/**
 * A chat group as the chat list shows it: the group and, for a one-to-one chat (type 3), the photo
 * of the other person.
 */
public class ChatConversation extends Group {

	private static final long serialVersionUID = 1L;

	private String photo;

	// getter
	public String getPhoto() {
		return photo;
	}

	// setter
	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
