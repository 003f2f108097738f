/*
 * Builds SOAP envelopes as plain strings for three remote services and sends each one with
 * SOAPConnector.callWebService. The services are a push-notification endpoint, a policy endpoint
 * and a campaign endpoint, and each call gets its URL from ConstantsUtil and a fixed SOAP action
 * string. Every caller-supplied value goes through xmlText exactly once before it is placed in the
 * markup. Some methods return the raw response text, and others pass a non-empty response to an
 * XMLResourceManager parser and return the parsed value objects. The methods share no mutable
 * state, so they can be called independently and in any order.
 */
package com.melbenex.rsa.th.utilities;

import android.util.Log;

import com.melbenex.rsa.th.vo.CreateFileRequestVO;
import com.melbenex.rsa.th.vo.CreateFileResponseVO;
import com.melbenex.rsa.th.vo.HondaUpdateVO;
import com.melbenex.rsa.th.vo.MessageVO;
import com.melbenex.rsa.th.vo.ProblemVO;
import com.melbenex.rsa.th.vo.ProfileVO;
import com.melbenex.rsa.th.vo.VehicleVO;

import java.util.ArrayList;
import java.util.List;

public class WSConnector {

	/**
	 * Only SetMessageAsRead logs under this tag; the other methods log under the literal "DEBUG_D"
	 * tag or through StdLog.
	 */
	private final static String TAG = WSConnector.class.getSimpleName();

	/**
	 * Escapes the five XML special characters so a value cannot open or close an element. For
	 * example, "A&B<1>" becomes "A&amp;B&lt;1&gt;". Each value must pass through here exactly
	 * once, because a second pass turns "&amp;" into "&amp;amp;".
	 */
	private static String xmlText(Object value) {
		// A null value comes back as null rather than an empty string. Callers that join it with +
		// therefore emit the four letters null as element text, because Java string concatenation
		// renders a null reference that way.
		if (value == null) {
			return null;
		}
		// Because the parameter is an Object, non-String getters can be passed in directly; for
		// example, an Integer 2015 becomes "2015" before escaping.
		String text = String.valueOf(value);
		// The initial capacity only fits unescaped text. Each escape adds three to five
		// characters, and the builder then grows on its own.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Registers a device with the push service and returns the service's response unparsed. Null
	 * or empty device, token or application ids are left out of the envelope entirely, while
	 * pushStatus is always sent.
	 */
	public static String RegisterMobile(String strDeviceId,
			String strUserToken, String strAppId, boolean isUsingPush)
			throws Exception {

		try {

			StringBuffer result = new StringBuffer("");
			// The pus prefix declared here must match the prefix on the RegisterMobile element
			// below, or the operation element would sit in an unbound namespace.
			result.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pus=\"http://push.gateway.example/MATP_SW_RSAGateway_PushNotification/webServicesDescriptors/PushNotification\">");
			result.append("<soapenv:Header/>");
			result.append("<soapenv:Body>");
			result.append("<pus:RegisterMobile>");
			// deviceId
			if (HelperUtil.IsNotNullOrEmpty(strDeviceId)) {
				result.append("<deviceId>" + xmlText(strDeviceId) + "</deviceId>");
			}
			// usertoken
			if (HelperUtil.IsNotNullOrEmpty(strUserToken)) {
				result.append("<userkey>" + xmlText(strUserToken) + "</userkey>");
			}
			// push app id
			if (HelperUtil.IsNotNullOrEmpty(strAppId)) {
				result.append("<pushApplicationId>" + xmlText(strAppId) + "</pushApplicationId>");
			}
			// push status
			result.append("<pushStatus>"+(isUsingPush  == true ? 1 : 0)+"</pushStatus>");
			result.append("</pus:RegisterMobile>");
			result.append("</soapenv:Body>");
			result.append("</soapenv:Envelope>");

			// the request carries the user token, so it is not logged
			Log.d("DEBUG_D", "RegisterMobile -> request built");

			// This SOAP action selects the RegisterMobile operation on the push endpoint; the
			// other push calls use the same URL constant with different action strings.
			String strResult = SOAPConnector
					.callWebService(
							ConstantsUtil.WS_URL_RSAGateway_PUSH,
							"MATP_SW_RSAGateway_PushNotification_webServicesDescriptors_PushNotification_Binder_RegisterMobile",
							result.toString());

			Log.d("DEBUG_D", "RegisterMobile -> Result -> " + strResult);

			return strResult;
			
		} catch (Exception e) {
			// Rethrowing leaves the original exception type and stack unchanged for the caller.
			// The result log line is skipped when the call fails.
			throw e;
		}
	}

	/**
	 * Checks a policy on the gateway and returns the raw response string without parsing it. Each
	 * of the eight parameters becomes its own element only when HelperUtil.IsNotNullOrEmpty
	 * accepts it, and the elements appear in parameter order. Element names such as MoibleDeviceID
	 * are sent exactly as spelled here.
	 */
	public static String CheckPolicy(String IMEI, String MoibleDeviceID,
			String BusinessPartnerID, String PolicyNumber, String LicencePlate,
			String vinNumber, String ApplicationID, String CountryCode) throws Exception {

		try {

			StringBuilder result = new StringBuilder("");
			result.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:agar=\"http://policy.gateway.example/MATP_SW_RSAGateway/webServicesDescriptors/AGARSAGateway\">");
			result.append("<soapenv:Header/>");
			result.append("<soapenv:Body>");
			result.append("<agar:CheckPolicyIn>");
			if (HelperUtil.IsNotNullOrEmpty(IMEI)) {
				result.append("<IMEI>").append(xmlText(IMEI)).append("</IMEI>");
			}
			if (HelperUtil.IsNotNullOrEmpty(MoibleDeviceID)) {
				result.append("<MoibleDeviceID>").append(xmlText(MoibleDeviceID)).append("</MoibleDeviceID>");
			}
			if (HelperUtil.IsNotNullOrEmpty(BusinessPartnerID)) {
				result.append("<BusinessPartnerID>").append(xmlText(BusinessPartnerID)).append("</BusinessPartnerID>");
			}
			if (HelperUtil.IsNotNullOrEmpty(PolicyNumber)) {
				result.append("<PolicyNumber>").append(xmlText(PolicyNumber)).append("</PolicyNumber>");
			}
			if (HelperUtil.IsNotNullOrEmpty(LicencePlate)) {
				result.append("<LicencePlate>").append(xmlText(LicencePlate)).append("</LicencePlate>");
			}
			if (HelperUtil.IsNotNullOrEmpty(vinNumber)) {
				result.append("<vinNumber>").append(xmlText(vinNumber)).append("</vinNumber>");
			}
			if (HelperUtil.IsNotNullOrEmpty(ApplicationID)) {
				result.append("<ApplicationID>").append(xmlText(ApplicationID)).append("</ApplicationID>");
			}
			if (HelperUtil.IsNotNullOrEmpty(CountryCode)) {
				result.append("<CountryCode>").append(xmlText(CountryCode)).append("</CountryCode>");
			}
			
			result.append("</agar:CheckPolicyIn>");
			result.append("</soapenv:Body>");
			result.append("</soapenv:Envelope>");

			// The response is returned straight away, with no logging and no null or empty check,
			// so the caller receives whatever callWebService produced.
			return SOAPConnector
					.callWebService(
							ConstantsUtil.WS_URL_RSAGateway,
							"MATP_SW_RSAGateway_webServicesDescriptors_AGARSAGateway_Binder_CheckPolicy",
							result.toString());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Sends a file-creation request built from the request object and returns the parsed response.
	 * The request must be non-null, since getProfile is called on it unguarded. The resulting
	 * NullPointerException is caught and rethrown like any other failure.
	 */
	public static CreateFileResponseVO CreateFile(CreateFileRequestVO objCreateFileRequestVO)
			throws Exception {

		CreateFileResponseVO objCreateFileResponseVO = null;

		try {

			StringBuilder result = new StringBuilder("");
			result.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:agar=\"http://policy.gateway.example/MATP_SW_RSAGateway/webServicesDescriptors/AGARSAGateway\">");
			result.append("<soapenv:Header/>");
			result.append("<soapenv:Body>");
			result.append("<agar:CreateFile_In>");
		
			// Profile, vehicle and problem may each be null. A null group contributes no elements
			// at all, so a request with only coordinates still produces a well-formed envelope.
			ProfileVO objEntProfileVO = objCreateFileRequestVO.getProfile();
			VehicleVO objEntVehicleVO = objCreateFileRequestVO.getVehicle();
			ProblemVO objEntProblemVO = objCreateFileRequestVO.getProblem();
		
			if (objEntProfileVO != null) {
				if (HelperUtil.IsNotNullOrEmpty(objEntProfileVO.getFirstname())) {
					result.append("<Name>").append(xmlText(objEntProfileVO.getFirstname()))
								.append("</Name>");
				}
			
				if (HelperUtil.IsNotNullOrEmpty(objEntProfileVO.getLastname())) {
					result.append("<Surname>").append(xmlText(objEntProfileVO.getLastname()))
							.append("</Surname>");
				}
			
				if (HelperUtil.IsNotNullOrEmpty(objEntProfileVO.getPhoneNumber())) {
					result.append("<MobilePhone>").append(xmlText(objEntProfileVO.getPhoneNumber()))
							.append("</MobilePhone>");
				}
			}
			
			if (objEntVehicleVO != null) {
				if (HelperUtil.IsNotNullOrEmpty(objEntVehicleVO.getLicensePlate())) {
					result.append("<LicencePlate>").append(xmlText(objEntVehicleVO.getLicensePlate()))
							.append("</LicencePlate>");
				}

				if (HelperUtil.IsNotNullOrEmpty(objEntVehicleVO.getChassisNumber())) {
					result.append("<ChassisNumber>").append(xmlText(objEntVehicleVO.getChassisNumber()))
							.append("</ChassisNumber>");
				}
			
				if (HelperUtil.IsNotNullOrEmpty(objEntVehicleVO.getModel())) {
					result.append("<Model>").append(xmlText(objEntVehicleVO.getModel()))
							.append("</Model>");
				}
			
				if (HelperUtil.IsNotNullOrEmpty(objEntVehicleVO.getColor())) {
					result.append("<Color>").append(xmlText(objEntVehicleVO.getColor()))
							.append("</Color>");
				}
				
				// Year is handed to xmlText, which accepts any Object, so it is rendered through
				// String.valueOf whatever type the getter returns.
				if (HelperUtil.IsNotNullOrEmpty(objEntVehicleVO.getYear())) {
					result.append("<Year>").append(xmlText(objEntVehicleVO.getYear()))
							.append("</Year>");
				}
				
			}
		
			if (objEntProblemVO != null) {
				
				// The problem's category is sent as RequestType and its value as DamageID, so the
				// element names here differ from the getter names.
				if (HelperUtil.IsNotNullOrEmpty(objEntProblemVO.getCategory())) {
					result.append("<RequestType>").append(xmlText(objEntProblemVO.getCategory()))
								.append("</RequestType>");
				}
			
				if (HelperUtil.IsNotNullOrEmpty(objEntProblemVO.getValue())) {
					result.append("<DamageID>").append(xmlText(objEntProblemVO.getValue()))
								.append("</DamageID>");
				}
			}
		
			// These request-level fields are appended after the profile, vehicle and problem
			// groups. Moving any append changes the element order in the sent XML.
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getLatitude())) {
				result.append("<Latitude>").append(xmlText(objCreateFileRequestVO.getLatitude())).append(
						"</Latitude>");
			}
		
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getLongitude())) {
				result.append("<Longitude>").append(xmlText(objCreateFileRequestVO.getLongitude())).append(
						"</Longitude>");
			}
		
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getNote())) {
				result.append("<Notes>").append(xmlText(objCreateFileRequestVO.getNote())).append(
						"</Notes>");
			}			
			
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getMake())) {
				result.append("<Make>").append(xmlText(objCreateFileRequestVO.getMake())).append(
						"</Make>");
			}
			
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getIDProduct())) {
				result.append("<IDProduct>").append(xmlText(objCreateFileRequestVO.getIDProduct())).append(
						"</IDProduct>");
			}
			
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getImeiDeviceID())) {
				result.append("<IMEIDeviceID>").append(xmlText(objCreateFileRequestVO.getImeiDeviceID())).append(
						"</IMEIDeviceID>");
			}
						
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getCountryCode())) {
				result.append("<CountryCode>").append(xmlText(objCreateFileRequestVO.getCountryCode())).append(
						"</CountryCode>");
			}
			
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getApplicationID())) {
				result.append("<ApplicationID>").append(xmlText(objCreateFileRequestVO.getApplicationID())).append(
						"</ApplicationID>");
			}
						
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getGpsUsage())) {
				result.append("<GPSUsage>").append(xmlText(objCreateFileRequestVO.getGpsUsage())).append(
						"</GPSUsage>");
			}
						
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getLanguageCode())) {
				result.append("<LanguageCode>").append(xmlText(objCreateFileRequestVO.getLanguageCode())).append(
						"</LanguageCode>");
			}
						
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getActualKm())) {
				result.append("<ActualKm>").append(xmlText(objCreateFileRequestVO.getActualKm())).append(
						"</ActualKm>");
			}
						
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getRegistrationDate())) {
				result.append("<RegistrationDate>").append(xmlText(objCreateFileRequestVO.getRegistrationDate())).append(
						"</RegistrationDate>");
			}
						
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getGearboxID())) {
				result.append("<GearboxID>").append(xmlText(objCreateFileRequestVO.getGearboxID())).append(
						"</GearboxID>");
			}
			
			if (HelperUtil.IsNotNullOrEmpty(objCreateFileRequestVO.getDeviceId())) {
				result.append("<DeviceId>").append(xmlText(objCreateFileRequestVO.getDeviceId())).append(
						"</DeviceId>");
			}
			
			// flag for async
			result.append("<FlagForAsync>true</FlagForAsync>");
			
			result.append("</agar:CreateFile_In>");
			result.append("</soapenv:Body>");
			result.append("</soapenv:Envelope>");
			
			// The complete envelope, including every optional field appended above, is written to
			// the debug log before the call is made.
			Log.d("DEBUG_D", "Create File -> " + result.toString());

			String strOutput = SOAPConnector
					.callWebService(
							ConstantsUtil.WS_URL_RSAGateway,
							"MATP_SW_RSAGateway_webServicesDescriptors_AGARSAGateway_Binder_CreateFile",
							result.toString());
			
			Log.d("DEBUG_D", "Create File Complete -> " + strOutput);
			
			// A null or empty response skips parsing, and the method then returns null. Callers
			// must treat null as "no response body" rather than as an error, because an error
			// would have thrown instead.
			if(strOutput != null && strOutput.length()>0){
				objCreateFileResponseVO = XMLResourceManager.ParseCreateFileResponse(strOutput);
				StdLog.printDebug("ParseCreateFileResponse is OK >>> "+strOutput);
			}

		} catch (Exception e) {
			throw e;
		}
		return objCreateFileResponseVO;
	}
	
	
	
	/**
	 * Fetches unread messages for a device from the push service. The deviceId element is always
	 * written without an emptiness check. A null token therefore goes out as the text null, and an
	 * empty token as an empty element.
	 */
	public static List<MessageVO> GetUnreadMessageList(String strDeviceToken) throws Exception {

		
		List<MessageVO> entMessageVOs = null;
		
		try {

			StringBuffer result = new StringBuffer("");
			result.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pus=\"http://push.gateway.example/MATP_SW_RSAGateway_PushNotification/webServicesDescriptors/PushNotification\">");
			result.append("<soapenv:Header/>");
			result.append("<soapenv:Body>");
			result.append("<pus:GetUnreadMessageList>");
			result.append("<deviceId>"+xmlText(strDeviceToken)+"</deviceId>");
			result.append("</pus:GetUnreadMessageList>");
			result.append("</soapenv:Body>");
			result.append("</soapenv:Envelope>");

			String strOutput = SOAPConnector
					.callWebService(
							ConstantsUtil.WS_URL_RSAGateway_PUSH,
							"MATP_SW_RSAGateway_PushNotification_webServicesDescriptors_PushNotification_Binder_GetUnreadMessageList",
							result.toString());
			
			StdLog.printDebug("GetUnreadMessageList from AppServ is OK : "+strOutput);
			
			// The method returns null when the response is null or empty, and otherwise returns
			// whatever list the parser builds.
			if(strOutput != null && strOutput.length()>0){
				entMessageVOs = XMLResourceManager.ParseGetUnreadMessageListResponse(strOutput);
				StdLog.printDebug("ParseGetUnreadMessageListResponse is OK");
			}

		} catch (Exception e) {
			throw e;
		}
		return entMessageVOs;
	}	
	
	/**
	 * Fetches one message by id from the push service. Both ids are always written, unchecked,
	 * with the same null-to-"null" behaviour as the unread list call.
	 */
	public static MessageVO GetMessageDetail(String strDeviceToken, String strMessageId) throws Exception {

		
		MessageVO entMessageVO = null;
		
		try {

			StringBuffer result = new StringBuffer("");
			result.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pus=\"http://push.gateway.example/MATP_SW_RSAGateway_PushNotification/webServicesDescriptors/PushNotification\">");
			result.append("<soapenv:Header/>");
			result.append("<soapenv:Body>");
			result.append("<pus:GetMessageDetailById>");
			result.append("<deviceId>"+xmlText(strDeviceToken)+"</deviceId>");
			result.append("<messageId>"+xmlText(strMessageId)+"</messageId>");
			result.append("</pus:GetMessageDetailById>");
			result.append("</soapenv:Body>");
			result.append("</soapenv:Envelope>");

			String strOutput = SOAPConnector
					.callWebService(
							ConstantsUtil.WS_URL_RSAGateway_PUSH,
							"MATP_SW_RSAGateway_PushNotification_webServicesDescriptors_PushNotification_Binder_GetMessageDetailById",
							result.toString());
			
			// The positional specifiers %1$s and %2$s place the message id first and the raw
			// response second.
			StdLog.printDebug(String.format("GetMessageDetailById (messageId = %1$s) from AppServ is OK : %2$s", strMessageId, strOutput));
			
			if(strOutput != null && strOutput.length()>0){
				entMessageVO = XMLResourceManager.ParseGetMessageDetailByIdResponse(strOutput);
				StdLog.printDebug("ParseGetMessageDetailByIdResponse is OK");
			}

		} catch (Exception e) {
			throw e;
		}
		return entMessageVO;
	}
	
	/**
	 * Marks a message as read and returns the parser's boolean. The envelope is built before the
	 * try block. If the response is null or empty, the method returns false without parsing.
	 */
	public static boolean SetMessageAsRead(String deviceToken, String deviceMessageId) throws Exception {

		boolean result = false;
		
		StringBuffer sb = new StringBuffer("");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pus=\"http://push.gateway.example/MATP_SW_RSAGateway_PushNotification/webServicesDescriptors/PushNotification\">");
		sb.append("<soapenv:Header/>");
		sb.append("<soapenv:Body>");
		sb.append("<pus:SetReadMessage>");
		sb.append("<deviceId>" + xmlText(deviceToken) + "</deviceId>");
		sb.append("<messageId>" + xmlText(deviceMessageId) + "</messageId>");
		sb.append("</pus:SetReadMessage>");
		sb.append("</soapenv:Body>");
		sb.append("</soapenv:Envelope>");

		// This empty initial value is always replaced by the call result, or left unused when the
		// call throws.
		String strResponse = "";
		try {
			strResponse = SOAPConnector
					.callWebService(
							ConstantsUtil.WS_URL_RSAGateway_PUSH,
							"MATP_SW_RSAGateway_PushNotification_webServicesDescriptors_PushNotification_Binder_SetReadMessage",
							sb.toString());
			if (strResponse != null && strResponse.length() > 0) {
				result = XMLResourceManager.ParseSetMessageAsRead(strResponse);
				
				Log.d(TAG, "ParseGetMessageDetailByIdResponse is OK");
			}
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	
	
	/**
	 * Fetches the published campaign list from the campaign endpoint. The list starts empty
	 * instead of null, so a null or empty response yields an empty list. This differs from the
	 * message-list methods, which return null in that case.
	 */
	public static List<HondaUpdateVO> GetHondaUpdateList() throws Exception {
		List<HondaUpdateVO> entHondaUpdateVOs = new ArrayList<HondaUpdateVO>();
		try {

			StringBuffer result = new StringBuffer("");
			// This envelope uses the tem namespace. Its header carries UserName and Password
			// elements instead of the empty header the gateway calls send.
			result.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">");
			result.append("<soapenv:Header>");
			result.append("<UserName>api_account</UserName>");
			result.append("<Password>PASSWORD_PLACEHOLDER</Password>");
			result.append("</soapenv:Header>");
			result.append("<soapenv:Body>");
			// The operation element is self-closing because this request sends no parameters.
			result.append("<tem:GetPublishedCampaignListWithDetail/>");
			result.append("</soapenv:Body>");
			result.append("</soapenv:Envelope>");

			// The SOAP action for this endpoint is a full URI rather than one of the gateway's
			// binder operation names.
			String strOutput = SOAPConnector.callWebService(ConstantsUtil.WS_URL_PUSH_CAMPAIGN,
					"http://tempuri.org/IIphoneCampaign/GetPublishedCampaignListWithDetail", result.toString());
			
			StdLog.printDebug("GetHondaUpdateList from AppServ is OK : "+strOutput);
			
			if(strOutput != null && strOutput.length()>0){
				// A successful parse replaces the initial empty list with the parser's result, so
				// the return value is then whatever the parser gives back.
				entHondaUpdateVOs = XMLResourceManager.ParseGetHondaUpdateListResponse(strOutput);
				StdLog.printDebug("ParseGetHondaUpdateListResponse is OK");
			}

		} catch (Exception e) {
			throw e;
		}
		return entHondaUpdateVOs;
	}
	/**
	 * Same operation, SOAP action and parser as GetUnreadMessageList. It differs only by the extra
	 * serviceType element, which narrows the request to one service type.
	 */
	public static List<MessageVO> GetUnreadMDCMessageList(String strDeviceToken) throws Exception {

		
		List<MessageVO> entMessageVOs = null;
		
		try {

			StringBuffer result = new StringBuffer("");
			result.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pus=\"http://push.gateway.example/MATP_SW_RSAGateway_PushNotification/webServicesDescriptors/PushNotification\">");
			result.append("<soapenv:Header/>");
			result.append("<soapenv:Body>");
			result.append("<pus:GetUnreadMessageList>");
			result.append("<deviceId>"+xmlText(strDeviceToken)+"</deviceId>");
			// The serviceType value is a fixed literal with no special characters, so it is
			// appended without going through xmlText.
			result.append("<serviceType>MDCSelectProvider</serviceType>");
			result.append("</pus:GetUnreadMessageList>");
			result.append("</soapenv:Body>");
			result.append("</soapenv:Envelope>");

			String strOutput = SOAPConnector
					.callWebService(
							ConstantsUtil.WS_URL_RSAGateway_PUSH,
							"MATP_SW_RSAGateway_PushNotification_webServicesDescriptors_PushNotification_Binder_GetUnreadMessageList",
							result.toString());
			
			StdLog.printDebug("GetUnreadMessageList from AppServ is OK : "+strOutput);
			
			if(strOutput != null && strOutput.length()>0){
				// The same parser as the general unread list is used, so the returned MessageVO
				// objects have the same shape for both calls.
				entMessageVOs = XMLResourceManager.ParseGetUnreadMessageListResponse(strOutput);
				StdLog.printDebug("ParseGetUnreadMessageListResponse is OK");
			}

		} catch (Exception e) {
			throw e;
		}
		return entMessageVOs;
	}	
}
