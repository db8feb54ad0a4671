/*
 * Holds one map trigger: a position plus dialogue lines, item rewards, bonus XP and gold, and
 * quest data such as a title, objective positions and a prerequisite quest title. The triggered,
 * accepted and finished flags are switched on by trigger(), acceptQuest() and finish(), or set
 * directly through setters. Equality and hashing use only pos and title, so triggers with the same
 * place and title count as one in hash-based collections. write and read implement libGDX
 * Json.Serializable by nesting each Pos as a JSON string and flattening lists into numbered keys
 * that read probes back.
 */
package com.galralix.game;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.item.Item;

import java.util.LinkedList;
import java.util.List;

public class MapTrigger implements Json.Serializable {

	public static final String REACH_THE_MONASTERY = "REACH THE MONASTERY";

	protected Pos pos;
	protected List<Item> rewards;
	protected List<String> lines;
	protected int bonusXP;
	protected int bonusGold;
	protected boolean beginsQuest;
	protected boolean beginsQuestNoConfirm;
	protected boolean triggered;

	protected boolean accepted;
	protected int imageType;

	protected String title;
	protected List<Pos> objectives;
	private String prerequisiteQuest;
	protected boolean finished;

	public MapTrigger() {
		init();
	}

	/**
	 * Starts every list empty and gives pos a fresh Pos, so the add methods and read can append
	 * without null checks. title and prerequisiteQuest stay null, and imageType and
	 * beginsQuestNoConfirm keep Java defaults of 0 and false.
	 */
	private void init() {
		this.triggered = false;
		lines = new LinkedList<String>();
		rewards = new LinkedList<Item>();
		objectives = new LinkedList<Pos>();
		pos = new Pos();
		bonusXP = 0;
		bonusGold = 0;
		beginsQuest = false;
		this.accepted = false;
		this.finished = false;
	}

	public Pos getPos() {
		return pos;
	}

	public void addLine(String line) {
		lines.add(line);
	}

	/**
	 * Mutates the existing Pos in place, so any holder of the reference from getPos sees the
	 * change; setPos swaps in a different object instead.
	 */
	public void setXY(int x, int y) {
		pos.set(x, y);
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public void trigger() {
		this.triggered = true;
	}

	/**
	 * Returns the live list rather than a copy, so adding to it changes this trigger and what
	 * write later saves.
	 */
	public List<String> getLines() {
		return lines;
	}

	public List<Item> getRewards() {
		return rewards;
	}

	public void addReward(Item reward) {
		rewards.add(reward);
	}

	/**
	 * @return the bonusXP
	 */
	public int getBonusXP() {
		return bonusXP;
	}

	/**
	 * @param bonusXP
	 *            the bonusXP to set
	 */
	public void setBonusXP(int bonusXP) {
		this.bonusXP = bonusXP;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the beginsQuest
	 */
	public boolean isBeginsQuest() {
		return beginsQuest;
	}

	/**
	 * @param beginsQuest
	 *            the beginsQuest to set
	 */
	public void setBeginsQuest(boolean beginsQuest) {
		this.beginsQuest = beginsQuest;
	}

	/**
	 * @return the objectives
	 */
	public List<Pos> getObjectives() {
		return objectives;
	}

	/**
	 * @param objective
	 *            the objective to add
	 */
	public void addObjective(Pos objective) {
		this.objectives.add(objective);
	}

	public void acceptQuest() {
		this.accepted = true;
	}

	/**
	 * @return the accepted
	 */
	public boolean isAccepted() {
		return accepted;
	}

	public boolean isFinished() {
		return finished;
	}

	public void finish() {
		finished = true;

	}

	/**
	 * Appends after any lines already present; existing lines are not replaced.
	 */
	public void addLines(List<String> texts) {
		lines.addAll(texts);
	}

	/**
	 * @return the bonusGold
	 */
	public int getBonusGold() {
		return bonusGold;
	}

	/**
	 * @param bonusGold
	 *            the bonusGold to set
	 */
	public void setBonusGold(int bonusGold) {
		this.bonusGold = bonusGold;
	}

	/**
	 * @return the prerequisiteQuest
	 */
	public String getPrerequisiteQuest() {
		return prerequisiteQuest;
	}

	/**
	 * @param prerequisiteQuest the prerequisiteQuest to set
	 */
	public void setPrerequisiteQuest(String prerequisiteQuest) {
		this.prerequisiteQuest = prerequisiteQuest;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares, with null counting as 0. Changing pos
		// or title while the trigger is a key in a HashSet or HashMap leaves it stored under its
		// old hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pos == null) ? 0 : pos.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a plain MapTrigger even with
		// the same pos and title.
		if (getClass() != obj.getClass())
			return false;
		MapTrigger other = (MapTrigger) obj;
		if (pos == null) {
			if (other.pos != null)
				return false;
		} else if (!pos.equals(other.pos))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	/**
	 * Scans the whole list without stopping at the first match and returns true if any quest's
	 * title equals the given one; an empty list gives false. title itself must be non-null because
	 * equals is called on it, while quests with a null title simply fail to match.
	 */
	public static boolean hasQuest(List<MapTrigger> quests, String title) {
		boolean res = false;
		for (MapTrigger quest : quests) {
			if (title.equals(quest.getTitle())) {
				res = true;
			}
		}
		return res;
	}

	public void setPos(Pos pos) {
		this.pos = pos;
	}

	public boolean isTriggered() {
		return triggered;
	}

	public void setTriggered(boolean triggered) {
		this.triggered = triggered;
	}

	/**
	 * @return the beginsQuestNoConfirm
	 */
	public boolean isBeginsQuestNoConfirm() {
		return beginsQuestNoConfirm;
	}

	/**
	 * @param beginsQuestNoConfirm the beginsQuestNoConfirm to set
	 */
	public void setBeginsQuestNoConfirm(boolean beginsQuestNoConfirm) {
		this.beginsQuestNoConfirm = beginsQuestNoConfirm;
	}

	/**
	 * The rewards list has no key here, so a write-then-read round trip leaves rewards empty. Key
	 * names carry literal quote characters and must match read exactly.
	 */
	@Override
	public void write(Json json) {
		Json jsonChild = new Json();
		// A separate Json instance turns pos into a JSON string, which is then stored as a plain
		// string value.
		String posJson = jsonChild.toJson(pos);
		json.writeValue("\"pos\"", posJson);
		
		// Post-increment makes the first key objective0; cnt is reset before the lines loop so
		// line keys also start at line0.
		int cnt = 0;
		for (Pos objective : objectives) {
			String objectiveJson = jsonChild.toJson(objective);
			json.writeValue("\"objective" + cnt++ + "\"", objectiveJson);
		}
		
		json.writeValue("\"title\"", title);

		cnt = 0;
		for (String line : lines) {
			json.writeValue("\"line" + cnt++ + "\"", line);
		}
		json.writeValue("\"prerequisiteQuest\"", prerequisiteQuest);
		json.writeValue("\"imageType\"", imageType);
		json.writeValue("\"triggered\"", triggered);
		json.writeValue("\"bonusXp\"", bonusXP);
		json.writeValue("\"bonusGold\"", bonusGold);
		json.writeValue("\"beginsQuest\"", beginsQuest);
		json.writeValue("\"beginsQuestNoConfirm\"", beginsQuestNoConfirm);
		json.writeValue("\"finished\"", finished);
		json.writeValue("\"accepted\"", accepted);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		Json jsonChild = new Json();
		// Each Pos comes back by parsing its nested JSON string with a separate Json instance,
		// mirroring write.
		String posStr = Helper.getString(jsonData, "\"pos\"");
		pos = jsonChild.fromJson(Pos.class, posStr);
		// Probes indices 0 to 99 only, so objectives or lines past the hundredth are not restored.
		// A missing index is skipped rather than ending the scan. Results are appended to the
		// lists from init.
		for (int i = 0; i < 100; i++) {
			String objStr = Helper.getString(jsonData, "\"objective" + i + "\"");
			if (objStr != null && !objStr.isEmpty()) {
				Pos obj = jsonChild.fromJson(Pos.class, objStr);
				objectives.add(obj);
			}
		}
		title = Helper.getString(jsonData, "\"title\"");
		for (int i = 0; i < 100; i++) {
			String line = Helper.getString(jsonData, "\"line" + i + "\"");
			// A line that comes back as an empty string is skipped, so lines "Hi", "", "Bye" read
			// back as just "Hi" and "Bye".
			if (line != null && !line.isEmpty()) {
				lines.add(line);
			}
		}
		prerequisiteQuest = Helper.getString(jsonData, "\"prerequisiteQuest\"");
		imageType = Helper.getInt(jsonData, "\"imageType\"");
		triggered = Helper.getBoolean(jsonData, "\"triggered\"");
		// Key spelling bonusXp must stay identical to the one in write.
		bonusXP = Helper.getInt(jsonData, "\"bonusXp\"");
		bonusGold = Helper.getInt(jsonData, "\"bonusGold\"");
		beginsQuest = Helper.getBoolean(jsonData, "\"beginsQuest\"");
		beginsQuestNoConfirm = Helper.getBoolean(jsonData, "\"beginsQuestNoConfirm\"");
		finished = Helper.getBoolean(jsonData, "\"finished\"");
		accepted = Helper.getBoolean(jsonData, "\"accepted\"");

	}

}
