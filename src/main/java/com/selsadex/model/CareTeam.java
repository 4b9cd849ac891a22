/*
 * Holds one care-team doctor row and builds the person's team list for the screens. Both public
 * list methods start from getStoredCareTeam, which reads the non-deleted rows ordered by first
 * name. It keeps the rows of one person and completes each row's gender, specialization, organ and
 * fee from other local tables. getCareTeamListByCity then moves the doctors of a given city to the
 * front. getCareTeamListByDistance fills each row's distance from a point and sorts the nearest
 * first.
 */
package com.selsadex.model;

import android.content.Context;
import android.text.TextUtils;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * One doctor in a person's care team, keyed by personCareTeamId. CareTeamList stores rows through
 * XtrJsonBuilder.buildJSONwithAnnotation, so every stored field carries XtrJsonExpose with
 * isArrayListItem = false. personUserId is the person whose team this is; userId is the doctor's
 * user id (used for the photo and for booking).
 */
public class CareTeam extends XtrSQLWrapper {

	private static final long serialVersionUID = 1L;

	/**
	 * Primary key column, which getPrimaryKeyValue returns as text; it is 0 until set.
	 */
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long personCareTeamId;
	/**
	 * The person who owns the team; getStoredCareTeam drops rows whose value differs from the
	 * perPersonKey it is given.
	 */
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long personUserId;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String doctorId;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String personId;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String userId;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String fname;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String lname;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String specialization;
	/**
	 * Key into the app's specialization table; when it is blank, the row keeps only the
	 * specialization text stored with it.
	 */
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String doctorSpecializationId;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String email;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String cellPhone;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private boolean hasPhoto;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String gender;
	/**
	 * Read only when gender is blank: a positive id is looked up in Mlov and its value copied into
	 * gender.
	 */
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private int genderId;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long location_id;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String location_name;
	/**
	 * getCareTeamListByDistance takes a latitude and longitude of (0, 0) as no coordinates and
	 * leaves such rows at the end.
	 */
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private double latitude;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private double longitude;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String city;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String area;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String state;
	/**
	 * The list queries skip rows that have this flag set, because getStoredCareTeam asks only for
	 * isDeleted = 0.
	 */
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private boolean isDeleted;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private boolean isFromSelsadex;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String lastTimestamp;

	/**
	 * Held in memory only: the photo is fetched per row, and fee, organ and distance are filled by
	 * the two list queries below.
	 */
	private byte[] imageBytes;
	private String fee;
	private String organ;
	/**
	 * In metres, set by getCareTeamListByDistance; it stays 0 when no distance was computed.
	 */
	private float distance;

	@Override
	public String[] getPojoFields() {
		return new String[] { "personCareTeamId", "personUserId", "doctorId", "personId", "userId", "fname", "lname",
				"specialization", "doctorSpecializationId", "email", "cellPhone", "hasPhoto", "gender", "genderId",
				"location_id", "location_name", "latitude", "longitude", "city", "area", "state", "isDeleted",
				"isFromSelsadex", "lastTimestamp" };
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new CareTeam();
	}

	@Override
	public String getPrimaryKey() {
		return "personCareTeamId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// A row that was never given an id yields "0" here, because the field is a primitive long.
		return String.valueOf(personCareTeamId);
	}

	/**
	 * The stored team of the person, with the doctors practising in the given city first. The sort
	 * is stable, so each group keeps the order by first name.
	 */
	public ArrayList<CareTeam> getCareTeamListByCity(Context context, final String cityName, Long perPersonKey) {
		ArrayList<CareTeam> careTeams = getStoredCareTeam(context, perPersonKey);
		// Example with cityName "Pune": a doctor in "pune" compares as in the city and one in
		// "Mumbai" does not, so the first gets -1 and moves ahead. Two doctors of the same group
		// compare as 0 and keep their first-name order.
		Collections.sort(careTeams, new Comparator<CareTeam>() {
			@Override
			public int compare(CareTeam lhs, CareTeam rhs) {
				// equalsIgnoreCase returns false for a null city, so doctors without a city join
				// the second group. A null or empty cityName puts every doctor there, and the list
				// stays in first-name order.
				boolean lhsInCity = !TextUtils.isEmpty(cityName) && cityName.equalsIgnoreCase(lhs.getCity());
				boolean rhsInCity = !TextUtils.isEmpty(cityName) && cityName.equalsIgnoreCase(rhs.getCity());
				return lhsInCity == rhsInCity ? 0 : (lhsInCity ? -1 : 1);
			}
		});
		return careTeams;
	}

	/**
	 * The stored team of the person, nearest first from the given point. Both values must parse as
	 * doubles. Doctors without coordinates keep distance 0 and go to the end.
	 */
	public ArrayList<CareTeam> getCareTeamListByDistance(Context context, String latitude, String longitude,
			Long perPersonKey) {
		ArrayList<CareTeam> careTeams = getStoredCareTeam(context, perPersonKey);
		android.location.Location origin = new android.location.Location("");
		// parseDouble throws NumberFormatException for text that is not a number and
		// NullPointerException for null, before any distance is set.
		origin.setLatitude(Double.parseDouble(latitude));
		origin.setLongitude(Double.parseDouble(longitude));
		for (CareTeam careTeam : careTeams) {
			// A doctor whose two coordinates are both 0 is skipped, and that row's distance is
			// left as it was.
			if (careTeam.latitude != 0 || careTeam.longitude != 0) {
				android.location.Location doctorLocation = new android.location.Location("");
				doctorLocation.setLatitude(careTeam.latitude);
				doctorLocation.setLongitude(careTeam.longitude);
				// distanceTo gives metres. A doctor at exactly the origin also gets 0, so that
				// doctor sorts with the doctors who have no coordinates.
				careTeam.distance = origin.distanceTo(doctorLocation);
			}
		}
		Collections.sort(careTeams, new Comparator<CareTeam>() {
			@Override
			public int compare(CareTeam lhs, CareTeam rhs) {
				// Zero is mapped to Float.MAX_VALUE so those rows sort last. For example,
				// distances 1200 and 0 compare as 1200 against MAX_VALUE, which puts the 1200 m
				// doctor first. Two zeros compare as equal and keep their first-name order.
				float lhsDistance = lhs.distance > 0 ? lhs.distance : Float.MAX_VALUE;
				float rhsDistance = rhs.distance > 0 ? rhs.distance : Float.MAX_VALUE;
				return Float.compare(lhsDistance, rhsDistance);
			}
		});
		return careTeams;
	}

	/**
	 * Non-deleted rows of the person's team (all rows when perPersonKey is null), completed the way
	 * Doctor.getDoctorList completes its rows: gender from Mlov, specialization and organ from the
	 * specialization table, fee from the fee sheet.
	 */
	private ArrayList<CareTeam> getStoredCareTeam(Context context, Long perPersonKey) {
		ArrayList<CareTeam> careTeams = new ArrayList<CareTeam>();
		// The query already drops deleted rows and orders by first name, so both sorts start from
		// that order.
		LinkedList<CareTeam> rows = getAll("where isDeleted = 0 order by fname", false);
		for (CareTeam careTeam : rows) {
			// The Long key is unboxed and compared with the primitive id, so equal values match
			// even when the Long objects differ.
			if (perPersonKey != null && careTeam.personUserId != perPersonKey.longValue()) {
				continue;
			}
			// A gender text that is already stored wins. The lookup runs only for a blank gender
			// with a positive id, and a missing Mlov leaves gender blank.
			if (TextUtils.isEmpty(careTeam.gender) && careTeam.genderId > 0) {
				Mlov mlov = new Mlov().getMlovByMlovId(careTeam.genderId);
				if (mlov != null) {
					careTeam.gender = mlov.getValue();
				}
			}
			// The lookup throws for an id missing from the local table; the row then keeps the
			// specialization the server sent.
			if (!TextUtils.isEmpty(careTeam.doctorSpecializationId)) {
				try {
					DoctorSpecialization doctorSpecialization = ((CoreSystemContext) context.getApplicationContext())
							.getSpecializationById(careTeam.doctorSpecializationId);
					// The server's specialization text is kept when present, while organ is taken
					// from the local table whenever the lookup succeeds.
					if (TextUtils.isEmpty(careTeam.specialization)) {
						careTeam.specialization = doctorSpecialization.getSpecialization();
					}
					careTeam.organ = doctorSpecialization.getOrgan();
				} catch (IndexOutOfBoundsException e) {
					PrxLogger.e(TAG, "no local specialization " + careTeam.doctorSpecializationId);
				}
			}
			if (!TextUtils.isEmpty(careTeam.doctorId)) {
				// Rows without a doctor id keep fee null; for the others, fee is whatever the fee
				// sheet returns for that id.
				careTeam.fee = new DoctorFeeSheet().getFeeByDoctorId(careTeam.doctorId);
			}
			careTeams.add(careTeam);
		}
		return careTeams;
	}

	/**
	 * The value is boxed from the primitive field, so this never returns null.
	 */
	public Long getPersonCareTeamId() {
		return personCareTeamId;
	}

	public void setPersonCareTeamId(long personCareTeamId) {
		this.personCareTeamId = personCareTeamId;
	}

	public void setPersonUserId(long personUserId) {
		this.personUserId = personUserId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getSpecialization() {
		return specialization;
	}

	public void setSpecialization(String specialization) {
		this.specialization = specialization;
	}

	public void setDoctorSpecializationId(String doctorSpecializationId) {
		this.doctorSpecializationId = doctorSpecializationId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setGenderId(int genderId) {
		this.genderId = genderId;
	}

	public long getLocation_id() {
		return location_id;
	}

	public void setLocation_id(long location_id) {
		this.location_id = location_id;
	}

	public String getLocation_name() {
		return location_name;
	}

	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public boolean isFromSelsadex() {
		return isFromSelsadex;
	}

	public void setFromSelsadex(boolean isFromSelsadex) {
		this.isFromSelsadex = isFromSelsadex;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}

	public String getFee() {
		return fee;
	}

	/**
	 * Null unless getStoredCareTeam found the row's specialization in the local table.
	 */
	public String getOrgan() {
		return organ;
	}

	/**
	 * In metres, set only by getCareTeamListByDistance; it is 0 for rows that the method skipped
	 * or never saw.
	 */
	public float getDistance() {
		return distance;
	}
}
