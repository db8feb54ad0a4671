/*
 * Receives Network's server replies as command type, headers and optional throwable.
 */
package com.galralix.game.net;

import java.util.List;
import java.util.Map;

public interface NetworkListener {
	
	public void incomingFromServer (
			CommandType commandType, Map<String, List<String>> headers, Throwable t);
}
