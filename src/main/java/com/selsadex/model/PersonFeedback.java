package com.selsadex.model;

/**
 * Feedback from from_person_id to to_person_id. The snake_case field names are what getPojoFields
 * lists, so renaming a field means changing its entry there as well.
 */
public class PersonFeedback extends XtrSQLWrapper {

	private long person_feedback_id;
	private String rating;
	private String on_date;
	private String comment;
	private long from_person_id;
	private long prefix_id;
	private String fname;
	private String mname;
	private String lname;
	private long to_person_id;
	private String last_timestamp;
	private boolean isDeleted;

	@Override
	public String[] getPojoFields() {
		// Each entry must match a declared field name exactly. isDeleted is the only camelCase
		// one. Order and spelling here decide which fields are read and written.
		String pojoFields[] = { "person_feedback_id", "rating", "on_date",
				"comment", "from_person_id", "prefix_id", "fname", "mname",
				"lname", "to_person_id", "last_timestamp", "isDeleted" };
		return pojoFields;
	}

	/**
	 * @return the person_feedback_id
	 */
	public long getPerson_feedback_id() {
		return person_feedback_id;
	}

	/**
	 * @return the rating
	 */
	public String getRating() {
		return rating;
	}

	/**
	 * @return the on_date
	 */
	public String getOn_date() {
		return on_date;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @return the from_person_id
	 */
	public long getFrom_person_id() {
		return from_person_id;
	}

	/**
	 * @return the prefix_id
	 */
	public long getPrefix_id() {
		return prefix_id;
	}

	/**
	 * @return the fname
	 */
	public String getFname() {
		return fname;
	}

	/**
	 * @return the mname
	 */
	public String getMname() {
		return mname;
	}

	/**
	 * @return the lname
	 */
	public String getLname() {
		return lname;
	}

	/**
	 * @return the to_person_id
	 */
	public long getTo_person_id() {
		return to_person_id;
	}

	/**
	 * @return the last_timestamp
	 */
	public String getLast_timestamp() {
		return last_timestamp;
	}

	/**
	 * @return the isDeleted
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	/**
	 * @param person_feedback_id
	 *            the person_feedback_id to set
	 */
	public void setPerson_feedback_id(long person_feedback_id) {
		this.person_feedback_id = person_feedback_id;
	}

	/**
	 * @param rating
	 *            the rating to set
	 */
	public void setRating(String rating) {
		this.rating = rating;
	}

	/**
	 * @param on_date
	 *            the on_date to set
	 */
	public void setOn_date(String on_date) {
		this.on_date = on_date;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @param from_person_id
	 *            the from_person_id to set
	 */
	public void setFrom_person_id(long from_person_id) {
		this.from_person_id = from_person_id;
	}

	/**
	 * @param prefix_id
	 *            the prefix_id to set
	 */
	public void setPrefix_id(long prefix_id) {
		this.prefix_id = prefix_id;
	}

	/**
	 * @param fname
	 *            the fname to set
	 */
	public void setFname(String fname) {
		this.fname = fname;
	}

	/**
	 * @param mname
	 *            the mname to set
	 */
	public void setMname(String mname) {
		this.mname = mname;
	}

	/**
	 * @param lname
	 *            the lname to set
	 */
	public void setLname(String lname) {
		this.lname = lname;
	}

	/**
	 * @param to_person_id
	 *            the to_person_id to set
	 */
	public void setTo_person_id(long to_person_id) {
		this.to_person_id = to_person_id;
	}

	/**
	 * @param last_timestamp
	 *            the last_timestamp to set
	 */
	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}

	/**
	 * @param isDeleted
	 *            the isDeleted to set
	 */
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	@Override
	public String getPrimaryKey() {
		return "person_feedback_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// The long id is returned as text. An unset id gives "0", not null.
		return String.valueOf(person_feedback_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		
		return new PersonFeedback();
	}
	
}
