package com.selsadex.model;

/**
 * Row model for a user of an account, keyed by the numeric userId.
 */
public class AccountUser extends XtrSQLWrapper {

	private long userId;
	private long photoSize;
	private long accountId;
	private long personId;
	private String userName;
	private String dateCreated;
	private String accountEndDate;
	private String personalEmail;
	private String fname;
	private String lname;

	/**
	 * These booleans carry an "is" prefix in the field, but their accessors drop it (isExpire(),
	 * setExpire). getPojoFields uses the field spelling, not the accessor one.
	 */
	private boolean isExpire;
	private boolean isNewDevice;
	private boolean isActive;
	private boolean isErxEnable;
	private boolean isBirthDateApproximate;

	@Override
	public String[] getPojoFields() {
		// Fifteen names, one per declared field and spelled as the field. A new field needs an
		// entry here as well.
		return new String[] { "userId", "photoSize", "accountId", "personId", "userName", "dateCreated", "accountEndDate", "personalEmail", "fname",
				"lname", "isExpire", "isNewDevice", "isActive", "isErxEnable", "isBirthDateApproximate" };
	}

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * @return the photoSize
	 */
	public long getPhotoSize() {
		return photoSize;
	}

	/**
	 * @param photoSize
	 *            the photoSize to set
	 */
	public void setPhotoSize(long photoSize) {
		this.photoSize = photoSize;
	}

	/**
	 * @return the accountId
	 */
	public long getAccountId() {
		return accountId;
	}

	/**
	 * @param accountId
	 *            the accountId to set
	 */
	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	/**
	 * @return the personId
	 */
	public long getPersonId() {
		return personId;
	}

	/**
	 * @param personId
	 *            the personId to set
	 */
	public void setPersonId(long personId) {
		this.personId = personId;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the fname
	 */
	public String getFname() {
		return fname;
	}

	/**
	 * @param fname
	 *            the fname to set
	 */
	public void setFname(String fname) {
		this.fname = fname;
	}

	/**
	 * @return the lname
	 */
	public String getLname() {
		return lname;
	}

	/**
	 * @param lname
	 *            the lname to set
	 */
	public void setLname(String lname) {
		this.lname = lname;
	}

	/**
	 * @return the isExpire
	 */
	public boolean isExpire() {
		return isExpire;
	}

	/**
	 * @param isExpire
	 *            the isExpire to set
	 */
	public void setExpire(boolean isExpire) {
		this.isExpire = isExpire;
	}

	/**
	 * @return the isNewDevice
	 */
	public boolean isNewDevice() {
		return isNewDevice;
	}

	/**
	 * @param isNewDevice
	 *            the isNewDevice to set
	 */
	public void setNewDevice(boolean isNewDevice) {
		this.isNewDevice = isNewDevice;
	}

	/**
	 * @return the isActive
	 */
	public boolean isActive() {
		return isActive;
	}

	/**
	 * @param isActive
	 *            the isActive to set
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * @return the isErxEnable
	 */
	public boolean isErxEnable() {
		return isErxEnable;
	}

	/**
	 * @param isErxEnable
	 *            the isErxEnable to set
	 */
	public void setErxEnable(boolean isErxEnable) {
		this.isErxEnable = isErxEnable;
	}

	/**
	 * @return the isBirthDateApproximate
	 */
	public boolean isBirthDateApproximate() {
		return isBirthDateApproximate;
	}

	/**
	 * @param isBirthDateApproximate
	 *            the isBirthDateApproximate to set
	 */
	public void setBirthDateApproximate(boolean isBirthDateApproximate) {
		this.isBirthDateApproximate = isBirthDateApproximate;
	}

	/**
	 * @return the dateCreated
	 */
	public String getDateCreated() {
		return dateCreated;
	}

	/**
	 * @param dateCreated
	 *            the dateCreated to set
	 */
	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	/**
	 * @return the accountEndDate
	 */
	public String getAccountEndDate() {
		return accountEndDate;
	}

	/**
	 * @param accountEndDate
	 *            the accountEndDate to set
	 */
	public void setAccountEndDate(String accountEndDate) {
		this.accountEndDate = accountEndDate;
	}

	/**
	 * @return the personalEmail
	 */
	public String getPersonalEmail() {
		return personalEmail;
	}

	/**
	 * @param personalEmail
	 *            the personalEmail to set
	 */
	public void setPersonalEmail(String personalEmail) {
		this.personalEmail = personalEmail;
	}

	@Override
	public String getPrimaryKey() {
		// The key name matches the userId field and its getPojoFields entry.
		return "userId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// userId is a primitive long, so this never returns "null". A user whose id was never set
		// gives "0".
		return String.valueOf(userId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		// Each call returns a new, empty AccountUser with all longs at 0, Strings null and flags
		// false.
		return new AccountUser();
	}
}
