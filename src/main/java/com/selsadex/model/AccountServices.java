package com.selsadex.model;

import java.util.LinkedList;

/**
 * Master-data row for a service of a hospital location (for example an emergency service), keyed by
 * account_service_id. Location fills its contact list from AccountServiceContact.
 */
public class AccountServices extends XtrSQLWrapper {

	private static final long serialVersionUID = 1L;

	private String account_service_id;
	private String service_name;
	private String qos_type_id;
	private String location_id;
	private String is_deleted;
	private String last_timestamp;

	/**
	 * Not a column; set by Location after the service rows are read.
	 */
	private LinkedList<AccountServiceContact> contactForAccountService;

	@Override
	public String[] getPojoFields() {
		return new String[] { "account_service_id", "service_name", "qos_type_id", "location_id", "is_deleted",
				"last_timestamp" };
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new AccountServices();
	}

	@Override
	public String getPrimaryKey() {
		return "account_service_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(account_service_id);
	}

	public String getAccount_service_id() {
		return account_service_id;
	}

	public String getService_name() {
		return service_name;
	}

	public LinkedList<AccountServiceContact> getContactForAccountService() {
		return contactForAccountService;
	}

	public void setContactForAccountService(LinkedList<AccountServiceContact> contactForAccountService) {
		this.contactForAccountService = contactForAccountService;
	}
}
