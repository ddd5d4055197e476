package com.solnovik.confpal.c.model;

/**
 * A message of a chat group's message board, as the chat screens pass it on. An image message has
 * the body "<img src='NAME'>".
 */
public class ChatMessages extends Msg {

	private static final long serialVersionUID = 1L;
}
