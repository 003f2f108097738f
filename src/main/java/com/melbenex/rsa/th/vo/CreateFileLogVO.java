/*
 * Holds one create-file exchange as a flat record: request values in req_ prefixed fields, reply
 * values in res_ prefixed fields, and a numeric id. Everything but the id is a plain String, so
 * coordinates and the registration date stay as text and are never parsed or checked. The
 * accessors drop the prefixes, so getName reads req_name and getFileId reads res_file_id.
 */
package com.melbenex.rsa.th.vo;

public class CreateFileLogVO {

	/**
	 * Numeric key of the record; a primitive long, so it is 0 until setId is called.
	 */
	private long id;
	
	// Request
	private String req_name;
	private String req_surname;
	private String req_mobile_phone;
	private String req_licence_plate;
	private String req_chassis_number;
	private String req_model;
	private String req_latitude;
	private String req_longitude;
	private String req_request_type;
	private String req_damage_id;
	private String req_notes;
	private String req_registration_date;
	
	// Response
	private String res_file_id;
	private String res_esito;
	private String res_error_code;
	private String res_error_description;
	private String res_status_message;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return req_name;
	}
	
	public void setName(String name) {
		this.req_name = name;
	}

	public String getSurname() {
		return req_surname;
	}

	public void setSurname(String surname) {
		this.req_surname = surname;
	}

	public String getMobilePhone() {
		return req_mobile_phone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.req_mobile_phone = mobilePhone;
	}

	public String getLicencePlate() {
		return req_licence_plate;
	}

	public void setLicencePlate(String licencePlate) {
		this.req_licence_plate = licencePlate;
	}

	public String getChassisNumber() {
		return req_chassis_number;
	}

	public void setChassisNumber(String chassisNumber) {
		this.req_chassis_number = chassisNumber;
	}

	/**
	 * Reader for req_model, spelled getmodel with a lower-case m; the matching writer is setModel.
	 */
	public String getmodel() {
		return req_model;
	}

	public void setModel(String model) {
		this.req_model = model;
	}

	/**
	 * Latitude and longitude are kept exactly as the strings given; nothing converts them or
	 * checks their range.
	 */
	public String getLatitude() {
		return req_latitude;
	}

	public void setLatitude(String latitude) {
		this.req_latitude = latitude;
	}

	public String getLongitude() {
		return req_longitude;
	}

	public void setLongitude(String longitude) {
		this.req_longitude = longitude;
	}

	public String getRequestType() {
		return req_request_type;
	}

	public void setRequestType(String requestType) {
		this.req_request_type = requestType;
	}

	public String getDamageId() {
		return req_damage_id;
	}

	public void setDamageId(String damageId) {
		this.req_damage_id = damageId;
	}

	public String getNotes() {
		return req_notes;
	}

	public void setNotes(String notes) {
		this.req_notes = notes;
	}

	public String getRegistrationDate() {
		return req_registration_date;
	}

	/**
	 * The registration date is stored as raw text in whatever format the caller supplies.
	 */
	public void setRegistrationDate(String registrationDate) {
		this.req_registration_date = registrationDate;
	}

	/**
	 * Accessors from here on cover the res_ fields grouped under the Response heading.
	 */
	public String getFileId() {
		return res_file_id;
	}

	public void setFileId(String fileId) {
		this.res_file_id = fileId;
	}

	public String getEsito() {
		return res_esito;
	}

	public void setEsito(String esito) {
		this.res_esito = esito;
	}

	public String getErrorCode() {
		return res_error_code;
	}

	public void setErrorCode(String errorCode) {
		this.res_error_code = errorCode;
	}

	public String getErrorDescription() {
		return res_error_description;
	}

	public void setErrorDescription(String errorDescription) {
		this.res_error_description = errorDescription;
	}

	public String getStatusMessage() {
		return res_status_message;
	}

	public void setStatusMessage(String statusMessage) {
		this.res_status_message = statusMessage;
	}
}
