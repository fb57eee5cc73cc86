// Stand-in for the Facebook SDK (an outside sign-in, share and app-events service): only the members
// the SDK calls.
// The result of Facebook's own screens comes back through onActivityResult and goes to the callback
// registered for that request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
	public interface Receiver {
		void onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, Receiver> receivers = new HashMap<Integer, Receiver>();

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public void register(int requestCode, Receiver receiver) {
		receivers.put(requestCode, receiver);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Receiver receiver = receivers.get(requestCode);
		if (receiver == null)
			return false;
		receiver.onActivityResult(resultCode, data);
		return true;
	}
}
