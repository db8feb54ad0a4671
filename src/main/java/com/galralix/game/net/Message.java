package com.galralix.game.net;

import java.util.HashMap;
import java.util.Map;

/**
 * A request kept until the server confirms it. States: 0 sending, 1 failed and waiting for a
 * resend, 2 succeeded.
 */
public class Message {

	private Long id;
	private Map<String, String> parameters;
	private int state = 0;

	public Message(Long id, Map<String, String> parameters) {
		this.id = id;
		// A copy: the caller clears its map once the request is sent.
		this.parameters = new HashMap<String, String>(parameters);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
