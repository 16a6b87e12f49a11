/*
 * Carries one line's data: its id and name, start and end places with their addresses and numeric
 * codes, a start date and two type strings. It extends ReturnEntity, so the same object also
 * carries whatever that class holds. It is Serializable. Every member is a plain get/set pair with
 * no checks and no derived values.
 */
package com.dratetix.passenger.model;

import com.dratetix.passenger.http.entity.ReturnEntity;

import java.io.Serializable;

public class LineModel extends ReturnEntity implements Serializable {
	private String lineId;
	private String lineName;
	private String startNation;
	private String endNation;
	private String startStationAddress;
	private String endStationAddress;
	/**
	 * The start date is held as a raw string; nothing here parses it or checks its format.
	 */
	private String startDate;
	/**
	 * The codes are primitive longs, so an unset code reads as 0, while the String fields beside
	 * them read as null.
	 */
	private long   startNationCode;
	private long   endNationCode;
	private String poolingType;
	private String startTimeType;

	public long getStartNationCode() {
		return startNationCode;
	}

	public void setStartNationCode(long startNationCode) {
		this.startNationCode = startNationCode;
	}

	public long getEndNationCode() {
		return endNationCode;
	}

	public void setEndNationCode(long endNationCode) {
		this.endNationCode = endNationCode;
	}

	public String getStartTimeType() {
		return startTimeType;
	}

	public void setStartTimeType(String startTimeType) {
		this.startTimeType = startTimeType;
	}

	/**
	 * This overrides the superclass accessor, so a read or write through a ReturnEntity reference
	 * reaches this class's own poolingType field.
	 */
	@Override
	public String getPoolingType() {
		return poolingType;
	}

	@Override
	public void setPoolingType(String poolingType) {
		this.poolingType = poolingType;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getLineId() {
		return lineId;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public String getStartNation() {
		return startNation;
	}
	public void setStartNation(String startNation) {
		this.startNation = startNation;
	}
	public String getEndNation() {
		return endNation;
	}
	public void setEndNation(String endNation) {
		this.endNation = endNation;
	}
	public String getStartStationAddress() {
		return startStationAddress;
	}
	public void setStartStationAddress(String startStationAddress) {
		this.startStationAddress = startStationAddress;
	}
	public String getEndStationAddress() {
		return endStationAddress;
	}
	public void setEndStationAddress(String endStationAddress) {
		this.endStationAddress = endStationAddress;
	}
}
