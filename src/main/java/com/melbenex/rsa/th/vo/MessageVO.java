/*
 * Holds one message record and lets Android pass it as a Parcelable. The record has ids, a status
 * string, error code and description, file id, status text, an int event id, ETA, a read flag, and
 * create, update and expire times. The Parcel constructor and writeToParcel move all fourteen
 * fields in one shared order. They use a long, an int and a byte for the three non-string fields.
 * Times stay as strings and are never parsed.
 */
package com.melbenex.rsa.th.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageVO implements Parcelable {

	/**
	 * Uses getName, so the tag is the fully qualified class name, not the simple name.
	 */
	public static final String TAG = MessageVO.class.getName();

	// ID
	private long id;

	private String messageid;

	// Status
	private String estio;

	private String errorCode;
	
	private String errorDescription;
	
	private String fileId;
	
	private String statusMsg;
	
	private int eventId;

	// ETA
	private String eta;
	
	// IsRead
	private boolean isRead;
	
	private String createDatetime;
	
	private String updateDatetime;

	private String expireDatetime;
	
	private String providerId;

	public long getId() {
		return id;
	} 
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getEstio() {
		return estio;
	}

	public void setEstio(String estio) {
		this.estio = estio;
	}

	public String getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}
	
	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public String getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(String createDatetime) {
		this.createDatetime = createDatetime;
	}

	public String getUpdateDatetime() {
		return updateDatetime;
	}

	public void setUpdateDatetime(String updateDatetime) {
		this.updateDatetime = updateDatetime;
	}

	public String getExpireDatetime() {
		return expireDatetime;
	}

	public void setExpireDatetime(String expireDatetime) {
		this.expireDatetime = expireDatetime;
	}

	/**
	 * A boolean field, so it is false until setRead is called or a parcel supplies it.
	 */
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getEta() {
		return eta;
	}

	public void setEta(String eta) {
		this.eta = eta;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public MessageVO() {
	}

	/**
	 * Reads in the order writeToParcel writes; each read call must match the type written at that
	 * position, or every later field is misread.
	 */
	public MessageVO(Parcel in) {
		id = in.readLong();
		messageid = in.readString();
		estio = in.readString();
		errorCode = in.readString();
		errorDescription = in.readString();
		fileId = in.readString();
		statusMsg = in.readString();
		// eventId is read with readInt to match writeInt below.
		eventId = in.readInt();
		eta = in.readString();
		// Any byte other than 1 gives false; writeToParcel only writes 1 or 0, so true comes back
		// as true.
		isRead = (in.readByte() == 1) ? true : false;
		createDatetime = in.readString();
		updateDatetime = in.readString();
		expireDatetime = in.readString();
		providerId = in.readString();
	}

	/**
	 * Zero: nothing in the parcel is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(messageid);
		dest.writeString(estio);
		dest.writeString(errorCode);
		dest.writeString(errorDescription);
		dest.writeString(fileId);
		dest.writeString(statusMsg);
		dest.writeInt(eventId);
		dest.writeString(eta);
		// The flag is sent as a single byte, 1 for true and 0 for false, matching the check in the
		// Parcel constructor.
		dest.writeByte((byte) ((isRead) ? 1 : 0));
		dest.writeString(createDatetime);
		dest.writeString(updateDatetime);
		dest.writeString(expireDatetime);
		dest.writeString(providerId);
	}
	
	/**
	 * Android rebuilds MessageVO objects and arrays through this static CREATOR.
	 */
	public static final Parcelable.Creator<MessageVO> CREATOR = new Creator<MessageVO>() {

		@Override
		public MessageVO createFromParcel(Parcel source) {
			return new MessageVO(source);
		}

		@Override
		public MessageVO[] newArray(int size) {
			return new MessageVO[size];
		}
	};

}
