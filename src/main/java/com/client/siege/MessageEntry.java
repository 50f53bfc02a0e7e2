package com.client.siege;

/**
 * Plain holder for one queued message; the fields are changed in place by MessageOverlay.
 */
class MessageEntry {
	
	// message
	public String text = "";
	
	// message type
	public byte type = 0;
	
	// screen shown again when the message is dismissed
	public BaseScreen onDismiss;
	
	// result returned when the message is dismissed
	public String result = null;
	
	/**
	 * loadingWord is accepted but not stored.
	 */
	public MessageEntry(final String msg, final byte msgType, final BaseScreen onDismiss, final String result, int loadingWord) {
		this.text = msg;
		this.type = msgType;
		this.onDismiss = onDismiss;
		this.result = result;
	}
	
}
