package com.alterio.common.inface;

/**
 * Told when the player's role enters the game; SDKManager's puid, serverid and roleid are set.
 */
public interface SDKEnterGameInterface {
	void enterGame();
}
