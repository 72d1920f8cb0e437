/*
 * Holds a name, an optional data string and an absolute expiry time; setTimer turns seconds into
 * epoch milliseconds, so 30 becomes now plus 30000.
 */
package com.norvitor.desolateplugin;

//manages timers
public class PlayerTimer {
	
	private String inviteName, data;
	private long time;
	
	public void setTimer(String iN, long t, String da) {
		inviteName = iN;
		time = System.currentTimeMillis() + (t * 1000);
		data = da;
	}
	
	public void setTimer(String iN, long t) {
		setTimer(iN, t, "");
	}
	
	public String getInviteName() {
		return inviteName;
	}
	
	public String getData() {
		return data;
	}
	
	public long getTime() {
		return time;
	}
}
