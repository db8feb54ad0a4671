/*
 * Names the commands Network sends as its command parameter and reads back from the requestcommand
 * reply header; ERROR marks failed requests.
 */
package com.galralix.game.net;

public enum CommandType {HEALTH_CHECK(), SEND_SQUAD(), GET_RANDOM_SQUAD(), ROB_SQUAD(), LIST_SESSIONS(), GET_COOP_MAP(),
	SQUAD_MOVE(), SQUAD_UPDATE(), AI_ELIMINATED(), SQUAD_LOCK(), SQUAD_UNLOCK(), 
	POLL(), BUILD(), REMOVE_COLLECTIBLE(), ADD_COLLECTIBLE(), LOGIN_COOP(),
	ERROR(), END_TURN(), SEND_MERCENARY(), GET_MERCENARIES(),
	MERCENARY_USAGE(), MERCENARY_PAYMENT(), EVENT_CHOICE();}
