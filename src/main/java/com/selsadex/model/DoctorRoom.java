package com.selsadex.model;

/**
 * One room of a doctor user at a location, keyed by roomId. DoctorRoomList stamps userId on each
 * row before storing it, and syncs on the newest lastTimestamp of that user.
 */
public class DoctorRoom extends XtrSQLWrapper {

	private static final long serialVersionUID = 1L;

	private long roomId;
	private String roomName;
	private long locationId;
	private long userId;
	private String lastTimestamp;

	@Override
	public String[] getPojoFields() {
		return new String[] { "roomId", "roomName", "locationId", "userId", "lastTimestamp" };
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new DoctorRoom();
	}

	@Override
	public String getPrimaryKey() {
		return "roomId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(roomId);
	}

	public Long getRoomId() {
		return roomId;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
