/*
 * Models a hospital location row and builds the queries that load such rows for one enterprise.
 * Each query method joins Enterprise, Account and Location, keeping rows that match
 * Constants.ENTERPRISE_CODE, an account care type id looked up through Mlov on every call, and
 * l.isDeleted = 0, ordered by l.sequence_number. It runs the query through getAll(sql, true) and
 * copies the results into a new ArrayList. The distance and city variants then re-sort that list
 * in memory. getPojoFields names the 21 columns the queries select, in select order, and
 * getInstance returns a new empty Hospital as the XtrSQLWrapper instance.
 */
package com.selsadex.model;

import com.selsadex.model.searchitem.SearchItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Hospital extends SearchItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String hospitalName;
	private double latitude;
	private double longitude;
	private String locationType;
	private String location_id;
	private String area;
	private String city;
	private String state;
	private String country;
	private String zipcode;
	private String primary_number;
	private String secondary_number;
	private String location_email;
	private String fax_number;
	/**
	 * The queries only select locations with isDeleted = 0, so loaded rows carry false here.
	 */
	private boolean isDeleted;
	private String url;
	private int city_id;
	/**
	 * prefix and uhidLength are not among the getPojoFields names and no query selects them; they
	 * change only through their setters.
	 */
	private String prefix;
	private int uhidLength;
	private String hospitalLocationName;
	private String accountCode;
	private String enterprise_code;
	/**
	 * specialization and specializationId are likewise outside getPojoFields and the query
	 * columns.
	 */
	private String specialization;
	private long specializationId;

	@Override
	public String[] getPojoFields() {
		// Each name matches a query column or alias in the same order, e.g. a.account_name becomes
		// hospitalName and l.location_name becomes hospitalLocationName, so keep this list and the
		// select lists in step when either changes.
		return new String[] { "account_id", "accountCode", "enterprise_code", "hospitalName",
				"hospitalLocationName", "latitude", "longitude", "locationType", "location_id", "area", "city",
				"state", "country", "zipcode", "primary_number", "secondary_number", "location_email", "fax_number",
				"isDeleted", "url", "city_id" };
	}

	public String getHospitalName() {
		// When isSearchOnline() is true the name comes from SearchItem's getName() and the stored
		// hospitalName is ignored; otherwise the queried or set value is returned.
		return isSearchOnline() ? getName() : hospitalName;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	public String getLocationType() {
		return locationType;
	}

	public String getLocation_id() {
		// Online, the id is SearchItem's numeric getLocationId() rendered as text, e.g. 42 becomes
		// "42"; offline it is the stored location_id string.
		return isSearchOnline() ? String.valueOf(getLocationId()) : location_id;
	}

	@Override
	public String getArea() {
		return area;
	}

	public String getHospitalLocationName() {
		return hospitalLocationName;
	}

	public void setHospitalLocationName(String hospitalLocationName) {
		this.hospitalLocationName = hospitalLocationName;
	}

	@Override
	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getPrimary_number() {
		return primary_number;
	}

	public String getSecondary_number() {
		return secondary_number;
	}

	@Override
	public String getEmail() {
		// Email is kept in location_email, the name used in getPojoFields and the query, and
		// exposed through SearchItem's getEmail/setEmail pair.
		return location_email;
	}

	public String getFax_number() {
		return fax_number;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public String getUrl() {
		return url;
	}

	public int getCity_id() {
		return city_id;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getUhidLength() {
		return uhidLength;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	@Override
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	public void setLocation_id(String location_id) {
		this.location_id = location_id;
	}

	@Override
	public void setArea(String area) {
		this.area = area;
	}

	@Override
	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public void setPrimary_number(String primary_number) {
		this.primary_number = primary_number;
	}

	public void setSecondary_number(String secondary_number) {
		this.secondary_number = secondary_number;
	}

	@Override
	public void setEmail(String location_email) {
		this.location_email = location_email;
	}

	public void setFax_number(String fax_number) {
		this.fax_number = fax_number;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setUhidLength(int uhidLength) {
		this.uhidLength = uhidLength;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public String getEnterprise_code() {
		return enterprise_code;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	public void setEnterprise_code(String enterprise_code) {
		this.enterprise_code = enterprise_code;
	}

	/**
	 * account_id is the first column every query selects and the first name in getPojoFields.
	 */
	private long account_id;

	public long getAccount_id() {
		return account_id;
	}

	public void setAccount_id(long account_id) {
		this.account_id = account_id;
	}

	private int getAccountCareTypeIdFromDb() {
		// Starts at 0, so when no Mlov row matches the type and code the queries filter on
		// a.account_care_type_id = 0.
		int accountCareTypeId = 0;
		Mlov mlovWrapper = new Mlov();
		Mlov mlov = mlovWrapper.getMlovByMlovTypeAndCode("AccountCareType", Constants.ACCOUNT_CARE_TYPE_CODE);

		if (mlov != null) {
			accountCareTypeId = mlov.getMlov_id();
		}
		return accountCareTypeId;
	}

	public ArrayList<Hospital> getHosiptalListByLocationId(long locationId) {
		ArrayList<Hospital> arrayList = null;
		List<Hospital> list = null;

		// Query

		String sql = "select a.account_id," + " a.code as accountCode," + " e.enterprise_code,"
				+ " a.account_name as hospitalName, " + "l.location_name as hospitalLocationName,"
				+ " l.latitude,l.longitude,l.locationType,l.location_id,l.area,l.city,l.state,l.country,"
				+ "l.zipcode,l.primary_number,l.secondary_number,l.location_email,l.fax_number,l.isDeleted,l.url,"
				+ "l.city_id" + " from Enterprise e" + " ,Account a" + ", Location l"
				+ " where e.enterprise_code='" + Constants.ENTERPRISE_CODE + "'"
				+ " and e.enterprise_id = a.enterprise_id"
				+ " and a.account_care_type_id = " + getAccountCareTypeIdFromDb()
				+ " and a.account_id = l.account_id"
				+ " and l.isDeleted = 0";

		// A locationId of 0 adds no filter, making the result the same as getHosiptalList(). The
		// condition must be appended before the ORDER BY below, since SQL only accepts WHERE
		// conditions ahead of ORDER BY.
		if (locationId != 0) {
			sql = sql + " and l.location_id = " + locationId;
		}

		sql += " order by l.sequence_number";

		list = getAll(sql, true);
		arrayList = new ArrayList<Hospital>();

		// The elements are already typed Hospital, so the cast cannot fail; the loop copies them
		// into a new ArrayList to match the return type.
		for (Hospital hospital : list)
			arrayList.add(Hospital.class.cast(hospital));

		return arrayList;
	}

	/**
	 * Same query as getHosiptalListByLocationId(0): every non-deleted location of the enterprise's
	 * matching accounts, in sequence_number order.
	 */
	public ArrayList<Hospital> getHosiptalList() {
		ArrayList<Hospital> arrayList = null;
		List<Hospital> list = null;

		// Query

		String sql = "select a.account_id," + " a.code as accountCode," + " e.enterprise_code,"
				+ " a.account_name as hospitalName, " + "l.location_name as hospitalLocationName,"
				+ " l.latitude,l.longitude,l.locationType,l.location_id,l.area,l.city,l.state,l.country,"
				+ "l.zipcode,l.primary_number,l.secondary_number,l.location_email,l.fax_number,l.isDeleted,l.url,"
				+ "l.city_id" + " from Enterprise e" + " ,Account a" + ", Location l"
				+ " where e.enterprise_code='" + Constants.ENTERPRISE_CODE + "'"
				+ " and e.enterprise_id = a.enterprise_id"
				+ " and a.account_care_type_id = " + getAccountCareTypeIdFromDb()
				+ " and a.account_id = l.account_id"
				+ " and l.isDeleted = 0"

				+ " order by l.sequence_number";

		list = getAll(sql, true);
		arrayList = new ArrayList<Hospital>();

		for (Hospital hospital : list)
			arrayList.add(Hospital.class.cast(hospital));

		return arrayList;
	}

	public ArrayList<Hospital> getHosiptalListByDistance(String latitude, String longitude) {

		ArrayList<Hospital> hospitalList = null;

		String sql = "select a.account_id," + " a.code as accountCode," + " e.enterprise_code,"
				+ " a.account_name as hospitalName, " + "l.location_name as hospitalLocationName,"
				+ " l.latitude,l.longitude,l.locationType,l.location_id,l.area,l.city,l.state,l.country,"
				+ "l.zipcode,l.primary_number,l.secondary_number,l.location_email,l.fax_number,l.isDeleted,l.url,"
				+ "l.city_id" + " from Enterprise e" + " ,Account a" + ", Location l"
				+ " where e.enterprise_code='" + Constants.ENTERPRISE_CODE + "'"
				+ " and e.enterprise_id = a.enterprise_id"
				+ " and a.account_care_type_id = " + getAccountCareTypeIdFromDb()
				+ " and a.account_id = l.account_id"
				+ " and l.isDeleted = 0"

				+ " order by l.sequence_number";

		// Execute the query
		List<Hospital> hospitals = this.getAll(sql, true);

		hospitalList = new ArrayList<Hospital>();

		for (Hospital hospital : hospitals) {
			hospitalList.add(Hospital.class.cast(hospital));
		}

		// Sorting Hospital by distance
		final android.location.Location origin = new android.location.Location("");
		// Both strings must parse as doubles: Double.parseDouble throws NumberFormatException for
		// text like "abc" and NullPointerException for null, after the query has already run.
		// origin is final so the anonymous Comparator can read it.
		origin.setLatitude(Double.parseDouble(latitude));
		origin.setLongitude(Double.parseDouble(longitude));

		// Collections.sort is stable, so hospitals at exactly equal distance keep their
		// sequence_number order. Both distances are recomputed on every comparison.
		Collections.sort(hospitalList, new Comparator<Hospital>() {
			@Override
			public int compare(Hospital hospital1, Hospital hospital2) {

				// One Location object serves both hospitals; distance1 is taken before its
				// coordinates are overwritten with hospital2's.
				android.location.Location currentLocation = new android.location.Location("");
				currentLocation.setLatitude(hospital1.getLatitude());
				currentLocation.setLongitude(hospital1.getLongitude());

				// distanceTo gives the distance in metres as a float, so a hospital about 1 km
				// from the origin yields roughly 1000.
				float distance1 = origin.distanceTo(currentLocation);

				currentLocation.setLatitude(hospital2.getLatitude());
				currentLocation.setLongitude(hospital2.getLongitude());

				float distance2 = origin.distanceTo(currentLocation);

				// The distances in metres are compared exactly, so only equal distances count as
				// equal.
				return Float.compare(distance1, distance2);
			}
		});

		return hospitalList;

	}

	/**
	 * cityName is final so the anonymous Comparator can read it. A null cityName matches no
	 * hospital, since equals(null) is false, and the query order is kept.
	 */
	public ArrayList<Hospital> getHosiptalListByCity(final String cityName) {

		ArrayList<Hospital> hospitalList = null;

		String sql = "select a.account_id,"
				+ "a.code as accountCode,"
				+ " e.enterprise_code,"
				+ " a.account_name as hospitalName,"
				+ "l.location_name as hospitalLocationName,"
				+ " l.latitude,l.longitude,l.locationType,l.location_id,l.area,l.city,l.state,l.country,"
				+ "l.zipcode,l.primary_number,l.secondary_number,l.location_email,l.fax_number,l.isDeleted,l.url,"
				+ "l.city_id" + " from Enterprise e" + " ,Account a"

				+ ", Location l" + " where e.enterprise_code='"
				+ Constants.ENTERPRISE_CODE + "'"
				+ " and e.enterprise_id = a.enterprise_id"
				+ " and a.account_care_type_id = "
				+ getAccountCareTypeIdFromDb()
				+ " and a.account_id = l.account_id"
				+ " and l.isDeleted = 0"

				+ " order by l.sequence_number";

		// Execute the query
		List<Hospital> hospitals = this.getAll(sql, true);

		hospitalList = new ArrayList<Hospital>();

		for (Hospital hospital : hospitals) {
			hospitalList.add(Hospital.class.cast(hospital));
		}

		// Sorting Hospital by city: hospitals in the given city come first
		Collections.sort(hospitalList, new Comparator<Hospital>() {
			@Override
			public int compare(Hospital hospital1, Hospital hospital2) {
				int result = 0;
				String hospitalCity1 = hospital1.getCity();
				String hospitalCity2 = hospital2.getCity();

				// Only the match against cityName decides the order. The match is
				// case-sensitive, so "pune" is not moved ahead for "Pune". A null city never
				// matches.
				boolean inCity1 = hospitalCity1 != null && hospitalCity1.equals(cityName);
				boolean inCity2 = hospitalCity2 != null && hospitalCity2.equals(cityName);
				// Only a mismatch orders the pair; two matches or two non-matches return 0, and
				// the stable sort keeps their query order. With cityName "Pune" and query order [A
				// Mumbai, B Pune, C Pune], the result is [B, C, A].
				if (inCity1 != inCity2) {
					result = inCity1 ? -1 : 1;
				}

				return result;
			}
		});

		return hospitalList;
	}

	@Override
	public String getPrimaryKey() {
		// Both key methods return the same string, the SearchItem id from getId(), not
		// location_id.
		return String.valueOf(getId());
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(getId());
	}

	@Override
	public XtrSQLWrapper getInstance() {
		// Returns a Hospital with default field values, e.g. latitude 0.0, city_id 0 and isDeleted
		// false.
		return new Hospital();
	}

	public String getSpecialization() {
		return specialization;
	}

	public void setSpecialization(String specialization) {
		this.specialization = specialization;
	}

	public long getSpecializationId() {
		return specializationId;
	}

	public void setSpecializationId(long specializationId) {
		this.specializationId = specializationId;
	}

}
