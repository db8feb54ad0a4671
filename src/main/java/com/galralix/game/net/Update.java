package com.galralix.game.net;

import java.util.List;
import java.util.Map;

/**
 * One command that the other player of a co-op session sent, with the headers that carry it.
 */
public class Update {

	private CommandType command;
	private String message;
	private String playerName;
	private Map<String, List<String>> data;

	public Update(CommandType command, String message, String playerName) {
		this.command = command;
		this.message = message;
		this.playerName = playerName;
	}

	public CommandType getCommand() {
		return command;
	}

	public String getPlayerName() {
		return playerName;
	}

	public Map<String, List<String>> getData() {
		return data;
	}

	public void setData(Map<String, List<String>> data) {
		this.data = data;
	}
}
