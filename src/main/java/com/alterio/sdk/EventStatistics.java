package com.alterio.sdk;

/**
 * Counts the game's registration and login events through the SDK's tracker.
 */
public class EventStatistics {

	public static void sendMsg(String eventName, String eventValue) {
		AlteRioSDK.kochavaTrack(eventName, eventValue);
	}
}
