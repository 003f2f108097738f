/*
 * Moves data between the app's local database tables and value objects for the user profile,
 * vehicles, messages, MDC messages, campaign updates and file-creation logs. Each method builds a
 * new adapter from the given Context, opens it, runs one fetch, insert, update or delete, and
 * closes the cursor and adapter in a finally block. No connection or cursor is kept between calls,
 * and the class holds no state of its own. Reads copy cursor columns by name into new value
 * objects, and writes pass the caller's object to the adapter. Most methods turn any failure into
 * a new bare Exception, while the three list readers print the error and return whatever rows they
 * had gathered.
 */
package com.melbenex.rsa.th.db;

import android.content.Context;
import android.database.Cursor;

import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.vo.CreateFileLogVO;
import com.melbenex.rsa.th.vo.HondaUpdateVO;
import com.melbenex.rsa.th.vo.MessageVO;
import com.melbenex.rsa.th.vo.ProfileVO;
import com.melbenex.rsa.th.vo.VehicleVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The class has no fields. SaveProfile and SaveVehicle are static, and every other method needs an
 * instance, which can be created freely because it carries nothing.
 */
public class DBController {

	//-------------------------------------------	PROFILE
	public static void SaveProfile(Context context, ProfileVO item) throws Exception {
		// The profile table is kept to one row: if fetchAll finds no rows the item is inserted,
		// otherwise the existing row is updated, so repeated saves do not call createProfile
		// again.
		Cursor pro = null;
		ProfileDBAdapter pAdapter = null;
		try{
			try{
				pAdapter = new ProfileDBAdapter(context);
			}catch(Exception e){ 
				// A constructor failure becomes a new Exception with no message and no cause. The
				// same pattern recurs in every throwing method below, so callers learn only that
				// the step failed, not why.
				throw new Exception();
			}
		
			pAdapter.open();
			pro = pAdapter.fetchAll();
			int num = 0;
			// A null cursor leaves num at 0, which sends the item down the insert branch.
			if ( pro != null ) num = pro.getCount();
			pro.close();
			//insert or update
			if ( num==0 ) 		pAdapter.createProfile(item);
			else 				pAdapter.updateProfile(item);

		}  catch(Exception e) {
			throw new Exception();
		} finally {
			// Each close sits in its own try, so a failing close, or a reference that is still
			// null because an earlier step failed, does not replace the exception already being
			// thrown.
			try { pro.close(); } catch (Exception e) { }
			try { pAdapter.close(); } catch (Exception e) { }
		}
	}
	
	/**
	 * Returns a profile only when the table holds exactly one row. With zero rows, or with two or
	 * more, it returns null rather than choosing one of them.
	 */
	public ProfileVO getProfile(Context context) throws Exception {
		ProfileVO profile = null;
		Cursor pro = null;
		ProfileDBAdapter pAdapter = null;
		try{
			try{
				pAdapter = new ProfileDBAdapter(context);
			}catch(Exception e){ 
				throw new Exception();
			}
			//--------------- Viene eseguita solo la 1a riga della tabella
			pAdapter.open();
			pro = pAdapter.fetchAll();
			int num = 0;
			if ( pro != null ) num = pro.getCount();
			if ( num ==1 )  {
				pro.moveToFirst();
				// Every column is looked up by its name in the cursor, so these strings must match
				// the column names the adapter's query returns.
				long id = pro.getLong(pro.getColumnIndex("_id"));
				String name = pro.getString(pro.getColumnIndex("firstname"));
				String surname = pro.getString(pro.getColumnIndex("lastname"));
				String mobilephone = pro.getString(pro.getColumnIndex("phone_number"));
				String email = pro.getString(pro.getColumnIndex("email"));
				profile = new ProfileVO();
				profile.setId(id);
				profile.setFirstname(name);
				profile.setLastname(surname);
				profile.setMobilePhone(mobilephone);
				profile.setEmail(email);
			}
			return profile;

		}  catch(Exception e) {
			throw new Exception();
		} finally {
			// The cursor is closed before the adapter that produced it.
			if (pro != null ) pro.close();
			if ( pAdapter != null ) pAdapter.close();
		}
	}
	
	//-------------------------------------------	VEHICLE
	public static void SaveVehicle(Context context, VehicleVO item) throws Exception {
		// An id of 0 marks a vehicle that has not been stored yet. Such a vehicle gets both
		// timestamps, is inserted, and has its new _id written back into the caller's item, so
		// saving the same object again takes the update branch.
		Cursor vehicle = null;
		VehicleDBAdapter vAdapter = null;
		try{
			try{
				vAdapter = new VehicleDBAdapter(context);
			}catch(Exception e){ 
				throw new Exception();
			}
		
			vAdapter.open();
			//insert or update
			if ( item.getId()==0 )  { //insert
				item.setCreateDatetime(HelperUtil.GetDatetimeString());
				item.setLastUpdateDatetime(HelperUtil.GetDatetimeString());
				long rowid = vAdapter.createVehicle(item);
				// A row id of -1 means the insert did not happen. Throwing here skips the
				// read-back, so the item keeps id 0.
				if ( rowid==-1 ) throw new Exception();
				// read the item VO..
				vehicle = vAdapter.fetchByRowID(rowid);
				if (vehicle != null) {
					if ( vehicle.getCount() > 0 ) {
						vehicle.moveToFirst();
						long id = vehicle.getLong(vehicle.getColumnIndex("_id"));
						item.setId(id);
					}//if
				}//if
			} else  {
				// An update refreshes only the last-update stamp. The create stamp keeps whatever
				// value the item already carries.
				String dateTime = HelperUtil.GetDatetimeString();
				item.setLastUpdateDatetime(dateTime);
				vAdapter.updateVehicle(item);
			}
			
		
		}  catch(Exception e) {
			throw new Exception();
		} finally {
			if (vehicle != null) vehicle.close();
			if (vAdapter != null) vAdapter.close();
		}
	}
	
	/**
	 * Deletes by the vehicle's id alone, so no other field of vDelete matters. Returns whatever
	 * boolean the adapter reports for the delete.
	 */
	public boolean deleteVehicle(Context context, VehicleVO vDelete) throws Exception {
		boolean val = false;
		VehicleDBAdapter vAdapter = null;
		try{
			try{
				vAdapter = new VehicleDBAdapter(context);
			}catch(Exception e){ 
				throw new Exception();
			}
		
			vAdapter.open();
			val = vAdapter.deleteVehicleById(vDelete.getId());
		
			return val;

		}  catch(Exception e) {
			throw new Exception();
		} finally {
			if (vAdapter != null) vAdapter.close();
		}
	}
	
	/**
	 * Returns the first row in fetchAll's order, or null when the table is empty. Which vehicle
	 * counts as first depends on the order the adapter's query yields.
	 */
	public VehicleVO getVehicleFirstRow(Context context) throws Exception {
		VehicleVO vehicle = null;
		Cursor v = null;
		VehicleDBAdapter vAdapter = null;
		try{
			try{
				vAdapter = new VehicleDBAdapter(context);
			}catch(Exception e){ 
				throw new Exception();
			}
			//--------------- Viene eseguita solo la 1a riga della tabella
			vAdapter.open();
			v = vAdapter.fetchAll();
			int num = 0;
			if ( v !=null ) num = v.getCount();
			if ( num>0 )  {
				v.moveToFirst();
				vehicle = new VehicleVO();
				vehicle.setId(v.getLong(v.getColumnIndex("_id")));
				vehicle.setBrand(v.getString(v.getColumnIndex("brand")));
				vehicle.setModel(v.getString(v.getColumnIndex("model")));
				vehicle.setYear(v.getString(v.getColumnIndex("year")));
				vehicle.setChassisNumber(v.getString(v.getColumnIndex("chassis_number")));
				vehicle.setColor(v.getString(v.getColumnIndex("color")));
				vehicle.setLicensePlate(v.getString(v.getColumnIndex("license_number")));
				vehicle.setProvince(v.getString(v.getColumnIndex("province")));
				vehicle.setCreateDatetime(v.getString(v.getColumnIndex("create_datetime")));
				vehicle.setLastUpdateDatetime(v.getString(v.getColumnIndex("last_update_datetime")));
			}
			
		
			return vehicle;

		}  catch(Exception e) {
			throw new Exception();
		} finally {
			if (v!=null) v.close();
			if (vAdapter!=null) vAdapter.close();
		}
	}

	/**
	 * Returns the first row fetchByVin yields, or null when no row matches. Fields are mapped
	 * exactly as in getVehicleFirstRow.
	 */
	public VehicleVO getVehicleByVin(Context context, String vin) throws Exception {
		VehicleVO vehicle = null;
		Cursor v = null;
		VehicleDBAdapter vAdapter = null;
		try{
			try{
				vAdapter = new VehicleDBAdapter(context);
			}catch(Exception e){ 
				throw new Exception();
			}
			//--------------- Viene eseguita solo la 1a riga della tabella
			vAdapter.open();
			v = vAdapter.fetchByVin(vin);
			int num = 0;
			if ( v !=null ) num = v.getCount();
			if ( num>0 )  {
				v.moveToFirst();
				vehicle = new VehicleVO();
				vehicle.setId(v.getLong(v.getColumnIndex("_id")));
				vehicle.setBrand(v.getString(v.getColumnIndex("brand")));
				vehicle.setModel(v.getString(v.getColumnIndex("model")));
				vehicle.setYear(v.getString(v.getColumnIndex("year")));
				vehicle.setChassisNumber(v.getString(v.getColumnIndex("chassis_number")));
				vehicle.setColor(v.getString(v.getColumnIndex("color")));
				vehicle.setLicensePlate(v.getString(v.getColumnIndex("license_number")));
				vehicle.setProvince(v.getString(v.getColumnIndex("province")));
				vehicle.setCreateDatetime(v.getString(v.getColumnIndex("create_datetime")));
				vehicle.setLastUpdateDatetime(v.getString(v.getColumnIndex("last_update_datetime")));
			}
			
		
			return vehicle;

		}  catch(Exception e) {
			throw new Exception();
		} finally {
			if (v!=null) v.close();
			if (vAdapter!=null) vAdapter.close();
		}
	}
	
	/**
	 * Returns every vehicle in fetchAll order. Failures are printed and swallowed: an error
	 * partway through yields the rows read so far, and an error before the first row yields an
	 * empty list. Callers therefore cannot tell an empty table from a failed read.
	 */
	public List<VehicleVO> GetAllVehicles(Context context) throws Exception {
		List<VehicleVO> itemList = new ArrayList<VehicleVO>();
		Cursor v = null;
		VehicleDBAdapter vAdapter = null;
		try{
			vAdapter = new VehicleDBAdapter(context);
			
			vAdapter.open();
			v = vAdapter.fetchAll();
			if(v!=null) {
				// On an empty cursor, moveToFirst leaves the position after the last row, so the
				// loop body never runs and the list stays empty.
				v.moveToFirst();
				while (v.isAfterLast() == false) {
					VehicleVO k = new VehicleVO();
					k.setId(v.getLong(v.getColumnIndex("_id")));
					k.setBrand(v.getString(v.getColumnIndex("brand")));
					k.setModel(v.getString(v.getColumnIndex("model")));  
					k.setYear(v.getString(v.getColumnIndex("year")));
					k.setChassisNumber(v.getString(v.getColumnIndex("chassis_number")));
					k.setColor(v.getString(v.getColumnIndex("color")));
					k.setLicensePlate(v.getString(v.getColumnIndex("license_number")));
					k.setProvince(v.getString(v.getColumnIndex("province")));
					k.setCreateDatetime(v.getString(v.getColumnIndex("create_datetime")));
					k.setLastUpdateDatetime(v.getString(v.getColumnIndex("last_update_datetime")));
					itemList.add(k);
					// Advancing past the final row makes isAfterLast true, which ends the loop.
					v.moveToNext();
				} //while
			} //if
			
		
			return itemList;

		}  catch(Exception e) {
			e.printStackTrace();
			return itemList;
		} finally {
			try { if (v!=null) v.close(); } catch (Exception e) { }
			try { if (vAdapter!=null) vAdapter.close(); } catch (Exception e) { }
		}
	}
	
	/**
	 * Returns the adapter's own row count instead of fetching and counting a cursor.
	 */
	public long getNumOfVehicleRows(Context context) throws Exception{
		VehicleDBAdapter vAdapter = null;
		long num = 0;
		try{
			try{
				vAdapter = new VehicleDBAdapter(context);
			}catch(Exception e){ 
				throw new Exception();
			}
			vAdapter.open();
			num = vAdapter.getCount();
			return num;

		}  catch(Exception e) {
			throw new Exception();
		} finally {
			if (vAdapter!=null) vAdapter.close();
		}
		
	}
	
	//-------------------------------------------	MESSAGES
		public List<MessageVO> GetAllMessages(Context context) throws Exception {
			// Follows the same read-all pattern as GetAllVehicles for the message table, so an
			// error also yields a partial or empty list here.
			List<MessageVO> itemList = new ArrayList<MessageVO>();
			Cursor v = null;
			MessageDBAdapter msgAdapter = null;
			try{
				msgAdapter = new MessageDBAdapter(context);
				
				msgAdapter.open();
				v = msgAdapter.fetchAll();
				if(v!=null) {
					v.moveToFirst();
					while (v.isAfterLast() == false) {
						MessageVO k = new MessageVO();
						k.setId(v.getLong(v.getColumnIndex("_id")));
						k.setMessageid(v.getString(v.getColumnIndex("messageId")));
						k.setEstio(v.getString(v.getColumnIndex("estio")));
						k.setErrorCode(v.getString(v.getColumnIndex("errorCode")));
						k.setErrorDescription(v.getString(v.getColumnIndex("errorDescription")));
						k.setFileId(v.getString(v.getColumnIndex("FileID")));
						k.setStatusMsg(v.getString(v.getColumnIndex("statusMessage")));
						k.setEventId(v.getInt(v.getColumnIndex("eventId")));
						k.setEta(v.getString(v.getColumnIndex("eta")));
						String valRead = v.getString(v.getColumnIndex("isRead"));
						// The read flag is read as text, and only the exact string "1" gives true.
						// For example, "0", "true" or a null column all produce false.
						if ("1".equals(valRead)) k.setRead(true); else k.setRead(false);
						k.setCreateDatetime(v.getString(v.getColumnIndex("create_datetime")));
						k.setUpdateDatetime(v.getString(v.getColumnIndex("update_datetime")));
						k.setExpireDatetime(v.getString(v.getColumnIndex("expire_datetime")));	
						itemList.add(k);
						v.moveToNext();
					} //while
				} //if
				
			
				return itemList;

			}  catch(Exception e) {
				e.printStackTrace();
				return itemList;
			} finally {
				// The closes are guarded because v or msgAdapter may still be null if the adapter
				// could not be built or opened.
				try { v.close(); } catch (Exception e) { }
				try { msgAdapter.close(); } catch (Exception e) { }
			}
		}
	
	
	/**
	 * Treats the last row of fetchAll as the latest message. If the cursor yields _id values 4, 9
	 * and 12 in that order, the message with _id 12 is returned. An empty table returns null.
	 */
	public MessageVO getMessageLatestRow(Context context) throws Exception {
		MessageVO message = null;
		Cursor v = null;
		MessageDBAdapter msgAdapter = null;
		try{
			try{
				msgAdapter = new MessageDBAdapter(context);
			}catch(Exception e){ 
				throw new Exception();
			}
			msgAdapter.open();
			v = msgAdapter.fetchAll();
			int num = 0;
			if ( v !=null ) num = v.getCount();
			if ( num>0 )  {
				v.moveToLast();
				message = new MessageVO();
				message.setId(v.getLong(v.getColumnIndex("_id")));
				message.setMessageid(v.getString(v.getColumnIndex("messageId")));
				message.setEstio(v.getString(v.getColumnIndex("estio")));
				message.setErrorCode(v.getString(v.getColumnIndex("errorCode")));
				message.setErrorDescription(v.getString(v.getColumnIndex("errorDescription")));
				message.setFileId(v.getString(v.getColumnIndex("FileID")));
				message.setStatusMsg(v.getString(v.getColumnIndex("statusMessage")));
				message.setEventId(v.getInt(v.getColumnIndex("eventId")));
				message.setEta(v.getString(v.getColumnIndex("eta")));
				// The same string test as in GetAllMessages decides the read flag: only "1" counts
				// as read.
				String valRead = v.getString(v.getColumnIndex("isRead"));
				if ("1".equals(valRead)) message.setRead(true); else message.setRead(false);
				message.setCreateDatetime(v.getString(v.getColumnIndex("create_datetime")));
				message.setUpdateDatetime(v.getString(v.getColumnIndex("update_datetime")));
				message.setExpireDatetime(v.getString(v.getColumnIndex("expire_datetime")));	
			}
			
		
			return message;

		}  catch(Exception e) {
			throw new Exception();
		} finally {
			if (v!=null) v.close();
			if (msgAdapter!=null) msgAdapter.close();
		}
	}
	
	/**
	 * The isNew flag alone chooses between insert and update. Unlike SaveProfile, nothing reads
	 * the table first to check whether the message already exists.
	 */
	public void SaveMessage(Context context, MessageVO messageVO, boolean isNew) throws Exception {
		MessageDBAdapter msgAdapter = null;
		try{
			
				try{
					msgAdapter = new MessageDBAdapter(context);
				}catch(Exception e){ 
					throw new Exception();
				}
			
			
				msgAdapter.open();
				if ( isNew ) msgAdapter.create(messageVO);
				else msgAdapter.update(messageVO);
				
			

			} catch(Exception e) {
				throw new Exception();
			} finally {
				if (msgAdapter!=null) msgAdapter.close();
			}
		
	}
	
	
//-------------------------------------------	HONDA UPDATE
public List<HondaUpdateVO> GetAllHondaUpdates(Context context) throws Exception {
	// Reads every campaign update row in fetchAll order, using the same swallow-and-return
	// handling as the other list readers.
	List<HondaUpdateVO> lstHondaUpdateVO = new ArrayList<HondaUpdateVO>();
	Cursor v = null;
	HondaUpdateDBAdapter honUpdateDBAdapter = null;
	try{
		honUpdateDBAdapter = new HondaUpdateDBAdapter(context);
		
		honUpdateDBAdapter.open();
		v = honUpdateDBAdapter.fetchAll();
		if(v!=null) {
			v.moveToFirst();
			while (v.isAfterLast() == false) {
				HondaUpdateVO k = new HondaUpdateVO();
				k.setId(v.getLong(v.getColumnIndex("_id")));
				k.setCampaignId(v.getString(v.getColumnIndex("campaign_id")));
				// The schema id is read from the column named shema_id, so a query that names it
				// differently would break this read.
				k.setSchemaId(v.getString(v.getColumnIndex("shema_id")));
				k.setCampaignType(v.getString(v.getColumnIndex("campaign_type")));
				k.setTitle(v.getString(v.getColumnIndex("title")));
				k.setName(v.getString(v.getColumnIndex("name")));
				k.setStartDate(v.getString(v.getColumnIndex("start_date")));	
				k.setEndDate(v.getString(v.getColumnIndex("end_date")));
				k.setLastPublishState(v.getString(v.getColumnIndex("last_publish_state")));
				k.setUrl(v.getString(v.getColumnIndex("url")));	
				lstHondaUpdateVO.add(k);
				v.moveToNext();
			} //while
		} //if
	
		return lstHondaUpdateVO;
	}  catch(Exception e) {
		e.printStackTrace();
		return lstHondaUpdateVO;
	} finally {
		// Guarded for the same reason: v or honUpdateDBAdapter may still be null when an early step fails.
		try { v.close(); } catch (Exception e) { }
		try { honUpdateDBAdapter.close(); } catch (Exception e) { }
	}
}

/**
 * Only inserts. This method has no update path, and each call passes the object to create.
 */
public void SaveHondaUpdate(Context context, HondaUpdateVO honUpdateVO) throws Exception {
	HondaUpdateDBAdapter honUpdateDBAdapter = null;
	try{
		try{
			honUpdateDBAdapter = new HondaUpdateDBAdapter(context);
		}catch(Exception e){ 
			throw new Exception();
		}
	
		honUpdateDBAdapter.open();
		honUpdateDBAdapter.create(honUpdateVO);

		} catch(Exception e) {
			throw new Exception();
		} finally {
			if (honUpdateDBAdapter!=null) honUpdateDBAdapter.close();
		}
	
}

/**
 * Removes every row of the campaign update table and returns the adapter's result.
 */
public boolean deleteHondaUpdateAll(Context context) throws Exception {
	HondaUpdateDBAdapter honUpdateDBAdapter = null;

	boolean ris = false;
	try{
		try{
			honUpdateDBAdapter = new HondaUpdateDBAdapter(context);
		}catch(Exception e){ 
			throw new Exception();
		}
	
		honUpdateDBAdapter.open();
		ris = honUpdateDBAdapter.deleteAll();
		
		return ris;

	}  catch(Exception e) {
		throw new Exception();
	} finally {
		if (honUpdateDBAdapter!=null) honUpdateDBAdapter.close();
	}
}
//-------------------------------------------	MDCMessage
public MessageVO getMDCMsgLatestRow(Context context) throws Exception {
	// Returns the last row of fetchAll as the latest MDC message, or null when the table is empty.
	// Only six columns are copied, so the other MessageVO fields, such as the error code and the
	// read flag, are left unset.
	MessageVO mdcMsgVO = null;
	Cursor v = null;
	MDCMessageDBAdapter mdcMsgAdapter = null;
	try{
		try{
			mdcMsgAdapter = new MDCMessageDBAdapter(context);
		}catch(Exception e){ 
			throw new Exception();
		}

		mdcMsgAdapter.open();
		v = mdcMsgAdapter.fetchAll();
		int num = 0;
		if ( v !=null ) num = v.getCount();
		if ( num>0 )  {
			v.moveToLast();
			mdcMsgVO = new MessageVO();
			mdcMsgVO.setId(v.getLong(v.getColumnIndex("_id")));
			mdcMsgVO.setMessageid(v.getString(v.getColumnIndex("messageId")));
			mdcMsgVO.setFileId(v.getString(v.getColumnIndex("FileID")));
			mdcMsgVO.setProviderId(v.getString(v.getColumnIndex("ProviderID")));
			// The STATUS column fills the same status-message field that the regular message table
			// fills from statusMessage.
			mdcMsgVO.setStatusMsg(v.getString(v.getColumnIndex("STATUS")));
			mdcMsgVO.setCreateDatetime(v.getString(v.getColumnIndex("create_datetime")));
		}
		
	
		return mdcMsgVO;

	}  catch(Exception e) {
		throw new Exception();
	} finally {
		if (v!=null) v.close();
		if (mdcMsgAdapter!=null) mdcMsgAdapter.close();
	}
}

/**
 * Only inserts. The row always goes through create, and there is no isNew flag.
 */
public void SaveMDCMessage(Context context, MessageVO messageVO) throws Exception {
	MDCMessageDBAdapter mdcMsgAdapter = null;
	try{
		
			try{
				mdcMsgAdapter = new MDCMessageDBAdapter(context);
			}catch(Exception e){ 
				throw new Exception();
			}
		
		
			mdcMsgAdapter.open();
			mdcMsgAdapter.create(messageVO);
			
		

		} catch(Exception e) {
			throw new Exception();
		} finally {
			if (mdcMsgAdapter!=null) mdcMsgAdapter.close();
		}
	
}

/**
 * Removes every MDC message row and returns the adapter's result.
 */
public boolean deleteMDCMessageAll(Context context) throws Exception {
	MDCMessageDBAdapter mdcMsgAdapter = null;

	boolean ris = false;
	try{
		try{
			mdcMsgAdapter = new MDCMessageDBAdapter(context);
		}catch(Exception e){ 
			throw new Exception();
		}
	
		mdcMsgAdapter.open();
		ris = mdcMsgAdapter.deleteAll();
		
		return ris;

	}  catch(Exception e) {
		throw new Exception();
	} finally {
		if (mdcMsgAdapter!=null) mdcMsgAdapter.close();
	}
}

//-------------------------------------------	CreateFileLog
public void SaveCreateFileLog(Context context, CreateFileLogVO createFileLogVO, boolean isNew) throws Exception {
	// As in SaveMessage, the isNew flag alone chooses between create and update, with no lookup of
	// the existing row.
	CreateFileLogDBAdapter cLogDBAdapter = null;
	try{
		
			try{
				cLogDBAdapter = new CreateFileLogDBAdapter(context);
			}catch(Exception e){ 
				throw new Exception();
			}
			cLogDBAdapter.open();
			if ( isNew )  		cLogDBAdapter.create(createFileLogVO);
			else 				cLogDBAdapter.update(createFileLogVO);
			
		

	} catch(Exception e) {
		throw new Exception();
	} finally {
		if (cLogDBAdapter!=null) cLogDBAdapter.close();
	}
	
}

/**
 * Returns the last row of fetchAll as the latest log entry, or null when the table is empty. The
 * entry joins the request fields, from the req_ columns, with the response fields, from the res_
 * columns.
 */
public CreateFileLogVO getCreateFileLogLatestRow(Context context) throws Exception {
	CreateFileLogVO cLogVO = null;
	Cursor v = null;
	CreateFileLogDBAdapter cLogAdapter = null;
	try{
		try{
			cLogAdapter = new CreateFileLogDBAdapter(context);
		}catch(Exception e){ 
			throw new Exception();
		}
		cLogAdapter.open();
		v = cLogAdapter.fetchAll();
		int num = 0;
		if ( v !=null ) num = v.getCount();
		if ( num>0 )  {
			v.moveToLast();
			cLogVO = new CreateFileLogVO();
			cLogVO.setId(v.getLong(v.getColumnIndex("_id")));
			cLogVO.setName(v.getString(v.getColumnIndex("req_name")));
			cLogVO.setSurname(v.getString(v.getColumnIndex("req_surname")));
			cLogVO.setMobilePhone(v.getString(v.getColumnIndex("req_mobile_phone")));
			cLogVO.setLicencePlate(v.getString(v.getColumnIndex("req_licence_plate")));
			cLogVO.setChassisNumber(v.getString(v.getColumnIndex("req_chassis_number")));
			cLogVO.setModel(v.getString(v.getColumnIndex("req_model")));
			cLogVO.setLatitude(v.getString(v.getColumnIndex("req_latitude")));
			cLogVO.setLongitude(v.getString(v.getColumnIndex("req_longitude")));
			cLogVO.setRequestType(v.getString(v.getColumnIndex("req_request_type")));
			cLogVO.setNotes(v.getString(v.getColumnIndex("req_notes")));
			cLogVO.setRegistrationDate(v.getString(v.getColumnIndex("req_registration_date")));
			
			// The response columns start here. They fill the file id, outcome, error code, error
			// description and status message of the same object.
			cLogVO.setFileId(v.getString(v.getColumnIndex("res_file_id")));
			cLogVO.setEsito(v.getString(v.getColumnIndex("res_esito")));
			cLogVO.setErrorCode(v.getString(v.getColumnIndex("res_error_code")));
			cLogVO.setErrorDescription(v.getString(v.getColumnIndex("res_error_description")));
			cLogVO.setStatusMessage(v.getString(v.getColumnIndex("res_status_message")));
		
		}
		
	
		// When the table is empty, cLogVO is still null at this point, and that null is what the
		// caller receives.
		return cLogVO;

	}  catch(Exception e) {
		throw new Exception();
	} finally {
		if (v!=null) v.close();
		if (cLogAdapter!=null) cLogAdapter.close();
	}
}
}
