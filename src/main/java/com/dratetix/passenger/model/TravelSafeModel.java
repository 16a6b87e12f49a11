/*
 * Holds the auto-share settings: an on/off switch plus start and end values kept as strings.
 * autoSwitch defaults to false. The string fields are null until set, and their format is never
 * checked.
 */
package com.dratetix.passenger.model;

import java.io.Serializable;

public class TravelSafeModel implements Serializable {
	private boolean autoSwitch;
	private String autoShareStart;
	private String autoShareEnd;

	public String getAutoShareEnd() {
		return autoShareEnd;
	}

	public void setAutoShareEnd(String autoShareEnd) {
		this.autoShareEnd = autoShareEnd;
	}

	public String getAutoShareStart() {
		return autoShareStart;
	}

	public void setAutoShareStart(String autoShareStart) {
		this.autoShareStart = autoShareStart;
	}

	public boolean isAutoSwitch() {
		return autoSwitch;
	}

	public void setAutoSwitch(boolean autoSwitch) {
		this.autoSwitch = autoSwitch;
	}
}
