/*
 * Turns XML into the app's value objects: one method walks a compiled XML resource of dealers into
 * map annotations keyed by coordinates, and the rest parse response strings into response objects,
 * flags, messages or lists. Every parser runs the same pull loop: a START_TAG event records the
 * element name in a local current-tag variable, a TEXT event stores its text into whichever field
 * that name selects, and next() advances until END_DOCUMENT. The string parsers ignore text until
 * their root element has opened, and only the campaign list parser stops again when that element
 * closes. No state is shared between calls, since each method builds its own parser. Parse and I/O
 * errors are printed and the method returns whatever it had built when the error hit, which for
 * the policy check is still an empty string.
 */
package com.melbenex.rsa.th.utilities;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.melbenex.rsa.th.polaris.DealerAnnotation;
import com.melbenex.rsa.th.vo.CreateFileResponseVO;
import com.melbenex.rsa.th.vo.DealerVO;
import com.melbenex.rsa.th.vo.HondaUpdateVO;
import com.melbenex.rsa.th.vo.MessageVO;
import com.melbenex.rsa.th.vo.RegisterMobileResponseVO;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLResourceManager
{
	// Log tag
	private static final String	TAG							= XMLResourceManager.class.getSimpleName();

	// Log level
	private static final int	LOG_LEVEL					= 3;

	// XML dealer list tags used with resource xml files.
	public static final String	TAG_DEALER					= "dealer";
	/**
	 * Element names for the dealer resource; GetDealerContacts compares them to the current
	 * element name ignoring case.
	 */
	public static final String	TAG_ZONE					= "zone";
	public static final String	TAG_COMPANY_ADDR_THAI		= "address_thai";
	public static final String	TAG_COMPANY_ADDR_ENG		= "address_eng";
	public static final String	TAG_COMPANY_NAME_THAI		= "company_thai";
	public static final String	TAG_COMPANY_NAME_ENG		= "company_eng";
	public static final String	TAG_PROVINCE_THAI			= "province_thai";
	public static final String	TAG_PROVINCE_ENG			= "province_eng";
	public static final String	TAG_REMARK					= "remark";
	public static final String	TAG_PHONE_NO				= "phoneno";
	public static final String	TAG_FAX_NO					= "faxno";
	public static final String	TAG_LAT						= "lat";
	public static final String	TAG_LON						= "lon";
	public static final String	TAG_DEALER_LIST				= "dealerlist";
	public static final String	TAG_ALTERNATE_FAX_NO_1		= "alternatefaxno1";
	public static final String	TAG_COMAPNY_CODE			= "code";
	public static final String	TAG_EMAIL					= "email";

	// Get resource file, parse it and return dealers keyed by their coordinates.
	public static HashMap<String, DealerAnnotation> GetDealerContacts(Resources res, int resId)
	{
		// Keyed by the joined microdegree latitude and longitude strings, so two dealers whose
		// truncated coordinates match collapse into the later one.
		HashMap<String, DealerAnnotation> hashResult = new HashMap<String, DealerAnnotation>();
		DealerVO tmp = null;		
		// Holds the name of the most recent start tag and is not cleared at end tags, so each text
		// event goes to whichever element opened last.
		String currentTag = ""; 

		// The resource parser starts on START_DOCUMENT, so the loop reads getEventType first and
		// calls next only at the bottom of each pass.
		XmlResourceParser xpp = res.getXml(resId);

		try
		{
			while (xpp.getEventType() != XmlResourceParser.END_DOCUMENT)
			{
				if (xpp.getEventType() == XmlResourceParser.START_TAG)
				{
					String tagName = xpp.getName();
					currentTag = tagName;
					
					// Case-insensitive, so <Dealer> and <dealer> both start a new record.
					if (tagName.equalsIgnoreCase(TAG_DEALER))
					{
						// A fresh DealerVO per dealer element, filled by the field text that
						// follows until the dealer end tag turns it into an annotation; field tags
						// must sit inside a dealer element because tmp starts null.
						tmp = new DealerVO();
					}
				}
				else if (xpp.getEventType() == XmlResourceParser.TEXT)
				{					
				    String text = xpp.getText();
				    
				    if(currentTag.equalsIgnoreCase(TAG_COMAPNY_CODE))
				    {
				    	tmp.setCompanyId(text);
				    }
				    else if(currentTag.equalsIgnoreCase(TAG_ZONE))
					{
				    	tmp.setRegion(text);
					}
				    else if(currentTag.equalsIgnoreCase(TAG_COMPANY_ADDR_THAI))
					{
				    	tmp.setAddressTH(text);
					}
				    else if(currentTag.equalsIgnoreCase(TAG_COMPANY_ADDR_ENG))
					{
				    	tmp.setAaddressEN(text);
					}
				    else if(currentTag.equalsIgnoreCase(TAG_COMPANY_NAME_THAI))
					{
				    	tmp.setCompanyNameTH(text);
					}
				    else if(currentTag.equalsIgnoreCase(TAG_COMPANY_NAME_ENG))
					{
				    	tmp.setCompanyNameEn(text);
					}
				    else if(currentTag.equalsIgnoreCase(TAG_PROVINCE_THAI))
					{
				    	tmp.setProvinceTH(text);
					}
				    else if(currentTag.equalsIgnoreCase(TAG_PROVINCE_ENG))
					{
				    	tmp.setProvinceEN(text);
					}
				    else if(currentTag.equalsIgnoreCase(TAG_REMARK))
					{
				    	tmp.setRemark(text);
					}
				    else if(currentTag.equalsIgnoreCase(TAG_PHONE_NO))
					{
				    	tmp.setPhoneNumber(text);
				    	// The raw string is kept whole and also split on commas without trimming,
				    	// so "02-111, 02-222" yields "02-111" and " 02-222".
				    	String[] phones = text.split(",");
				    	
				    	tmp.setPhoneNumbers(phones);
					}
				    else if(currentTag.equalsIgnoreCase(TAG_FAX_NO))
					{
				    	tmp.setFaxNumber(text);
					}
				    else if(currentTag.equalsIgnoreCase(TAG_LAT))
					{
				    	tmp.setLatitude(text);
					}
				    else if(currentTag.equalsIgnoreCase(TAG_LON))
					{
				    	tmp.setLongitude(text);
					}	
				}
				else if(xpp.getEventType() == XmlResourceParser.END_TAG)
				{					
					String tagName = xpp.getName();
					
					// Conversion happens only when a dealer element closes; tmp is not reset
					// afterwards and keeps the last dealer until the next dealer start tag
					// replaces it.
					if(tagName.equalsIgnoreCase(TAG_DEALER) && tmp != null)
					{
	
						String strCompanyName = "";
						// Locale's toString joins language and country with an underscore, such as
						// "en_US"; when it matches neither constant, strCompanyName stays empty
						// and that empty name goes to the DealerAnnotation constructor.
						String strLanguageCode = String.valueOf(Locale.getDefault());
						
						if (strLanguageCode.equals(ConstantsUtil.LANGUAGE_CODE.THAI.toString()))
						{
							strCompanyName = tmp.getCompanyNameTH();
						}
						else if (strLanguageCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString()))
						{
							strCompanyName = tmp.getCompanyNameEN();
						}
						
						// Degrees become integer microdegrees for GeoPoint, with the cast
						// truncating toward zero: "13.5" gives 13500000 and "100.25" gives
						// 100250000. Both lat and lon must be present and numeric, since
						// parseDouble throws on null or malformed text and neither catch below
						// handles that.
						int lat = (int) (Double.parseDouble(tmp.getLatitude()) * 1E6);
						int lng = (int) (Double.parseDouble(tmp.getLongitude()) * 1E6);
	
						DealerAnnotation dealerAnno = new DealerAnnotation(new GeoPoint(lat, lng), strCompanyName);
						
						dealerAnno.setCompanyId(tmp.getCompanyId());
						dealerAnno.setRegion(tmp.getRegion());
						dealerAnno.setAddressTh(tmp.getAddressTH());
						dealerAnno.setAddressEn(tmp.getAddressEN());
						// Both language names are copied whatever the locale.
						dealerAnno.setCompanyNameTh(tmp.getCompanyNameTH());
						dealerAnno.setCompanyNameEn(tmp.getCompanyNameEN());
						dealerAnno.setProvinceTh(tmp.getProvinceTH());
						dealerAnno.setProvinceEn(tmp.getProvinceEN());
						// The single remark text fills both the English and the Thai remark
						// fields.
						dealerAnno.setRemarkEn(tmp.getRemark());
						dealerAnno.setRemarkTh(tmp.getRemark());
						
						dealerAnno.setPhone(tmp.getPhoneNumber());
						dealerAnno.setPhones(tmp.getPhoneNumbers());
						dealerAnno.setFax(tmp.getFaxNumber());
						
						// The key joins the two integer strings with no separator, so 13500000 and
						// 100250000 give "13500000100250000"; the same strings become the
						// annotation's lat and lon.
						String strLat = lat + "";
						String strLng = lng + "";
						String strKey = strLat+strLng;
						
						dealerAnno.setLat(strLat);
						dealerAnno.setLon(strLng);
						
						hashResult.put(strKey, dealerAnno);
					}
				}
				// Every branch falls through to here, so each pass moves to a new event.
				xpp.next();
			}
			// Releases the resource parser once END_DOCUMENT has been reached.
			xpp.close();
			
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Dealers closed before a parse error are still returned; an empty map means no dealer
		// element was completed.
		return hashResult;
	}

	
	//------------------------------------------------------------------------------------------------------------------------------
	public static CreateFileResponseVO ParseCreateFileResponse(String stream) {

		// Stays null unless a CreateFile_Out element opens, so a response without that root yields
		// null.
		CreateFileResponseVO result = null;
		String tag_root = "CreateFile_Out";
		String tag_esito = "esito";
		String tag_code = "errorCode";
		String tag_description = "errorDescription";
		String tag_fileId = "FileID";
		String tag_message = "statusMessage";
		boolean startGrabbing = false;
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace awareness, getName returns the local name without its prefix, so a
			// prefixed element still matches the plain names here.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));			
			String currentTag = "";
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (xpp.getEventType() == XmlPullParser.START_TAG)
				{
					String tagName = xpp.getName();
					currentTag = tagName;
					
					// Matching is case-sensitive, unlike the dealer resource parser; a second root
					// element replaces the object built so far.
					if (tagName.equals(tag_root))
					{
						result = new CreateFileResponseVO();
						// Grabbing is never switched off, so matching tags after the root closes
						// are still stored.
						startGrabbing = true;
					}

				}
				else if (xpp.getEventType() == XmlPullParser.END_TAG)
				{

				}
				else if (xpp.getEventType() == XmlPullParser.TEXT)
				{					
					String text = xpp.getText();
					
					if(startGrabbing)
					{
						// Each field needs non-empty text; if a field repeats, the later text
						// overwrites the earlier.
						if (tag_esito.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							result.setEsito(text);

						}
						else if (tag_code.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							result.setErrorCode(text);
						}
						else if (tag_description.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							result.setErrorDescription(text);
						}
						else if (tag_fileId.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							result.setFileId(text);
						}
						else if (tag_message.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							result.setStatusMessage(text);
						}
					}
				}
				xpp.next();
			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------
	public static RegisterMobileResponseVO ParseRegisterMobileResponse(String stream) {

		// Null when RegisterMobileResponse never opens; otherwise only newDeviceId and result are
		// read into it.
		RegisterMobileResponseVO result = null;
		String tag_root = "RegisterMobileResponse";
		String tag_newDeviceId = "newDeviceId";
		String tag_result = "result";
		boolean startGrabbing = false;

		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));
			String currentTag = "";
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (xpp.getEventType() == XmlPullParser.START_TAG)
				{
					String tagName = xpp.getName();
					currentTag = tagName;
					
					if (tagName.equals(tag_root))
					{
						result = new RegisterMobileResponseVO();
						startGrabbing = true;
					}

				}
				else if (xpp.getEventType() == XmlPullParser.END_TAG)
				{
					
				}
				else if (xpp.getEventType() == XmlPullParser.TEXT)
				{					
					String text = xpp.getText();
					
					if(startGrabbing)
					{
						if (tag_newDeviceId.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							result.setNewDeviceId(text);

						}
						else if (tag_result.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							result.setResult(text);
						}
					}
				}
				xpp.next();
			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	// ------------------------------------------------------------------------------------------------------------------------------
	public static String ParseCheckPolicyResponse(String stream) {

		// Stays empty only when parsing throws, because both outcomes after the loop assign a
		// non-empty string.
		String result = "";

		// Mobile policy objects
		String tag_root = "CheckPolicy_Out";
		String tag_isValid = "isValid";
		String tag_errorCode = "errorCode";
		String tag_errorDescription = "errorDescription";
		String isValid = null;
		String errorCode = null;
		String errorDescription = null;
		
		try
		{
			boolean startGrabbing = false;

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));
			String currentTag = "";

			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{

				if (xpp.getEventType() == XmlPullParser.START_TAG)
				{
					String tagName = xpp.getName();
					currentTag = tagName;
					Log.d(TAG, "opening tag: " + currentTag + " [" + tagName + "]");

					if (tagName.equals(tag_root))
					{
						// No object is built here; the three values go into locals and are
						// combined after the loop.
						startGrabbing = true;
					}
				}
				else if (xpp.getEventType() == XmlPullParser.END_TAG)
				{

				}
				else if (xpp.getEventType() == XmlPullParser.TEXT)
				{
					String text = xpp.getText();
					
					if (startGrabbing)
					{
						if (tag_isValid.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							isValid = text;
						}
						else if (tag_errorCode.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							errorCode = text;
						}
						else if (tag_errorDescription.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							errorDescription = text;
						}
						
					}

				}

				xpp.next();

			}

			// Only "true" in any letter case counts as valid: "TRUE" returns "true", while "false"
			// with errorCode E1 and errorDescription Bad returns "ErrorCode : E1,ErrorDescription
			// : Bad".
			if (HelperUtil.IsNotNullOrEmpty(isValid) && isValid.equalsIgnoreCase("true"))
			{
				result = "true";
			}
			else
			{
				// A value never seen is concatenated as the word null, so a response lacking
				// errorCode reads "ErrorCode : null".
				result = "ErrorCode : " + errorCode + "," + "ErrorDescription : " + errorDescription;
			}

		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	// ------------------------------------------------------------------------------------------------------------------------------
	public static List<MessageVO> ParseGetUnreadMessageListResponse(String stream) {

		// Null when the root is absent; an empty list means the root was seen but held no
		// non-empty items.
		List<MessageVO> result = null;
		String tag_root = "GetUnreadMessageListResponse";
		String tag_ArrayOfstringItem = "ArrayOfstringItem";
		boolean startGrabbing = false;

		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));
			String currentTag = "";
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (xpp.getEventType() == XmlPullParser.START_TAG)
				{
					String tagName = xpp.getName();
					currentTag = tagName;
					Log.d(TAG, "opening tag: " + currentTag + " [" + tagName + "]");
					
					if (tagName.equals(tag_root))
					{
						result = new ArrayList<MessageVO>();
						startGrabbing = true;
					}

				}
				else if (xpp.getEventType() == XmlPullParser.END_TAG)
				{
					
				}
				else if (xpp.getEventType() == XmlPullParser.TEXT)
				{					
					String text = xpp.getText();
					
					if(startGrabbing)
					{
						if (tag_ArrayOfstringItem.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							// Each ArrayOfstringItem text becomes a MessageVO carrying only its
							// message id, added in document order.
							MessageVO m = new MessageVO();
							m.setMessageid(text);
							
							result.add(m);
						}
					}
				}
				xpp.next();
			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	// ------------------------------------------------------------------------------------------------------------------------------
	public static MessageVO ParseGetMDCMessageResponse(String stream) {

		// Reads the same root and item names as the unread-list parser, but fills one MessageVO
		// instead of a list.
		MessageVO result = null;
		String tag_root = "GetUnreadMessageListResponse";
		String tag_ArrayOfstringItem = "ArrayOfstringItem";
		boolean startGrabbing = false;

		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));
			String currentTag = "";
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (xpp.getEventType() == XmlPullParser.START_TAG)
				{
					String tagName = xpp.getName();
					currentTag = tagName;
					Log.d(TAG, "opening tag: " + currentTag + " [" + tagName + "]");
					
					if (tagName.equals(tag_root))
					{
						result = new MessageVO();
						startGrabbing = true;
					}

				}
				else if (xpp.getEventType() == XmlPullParser.END_TAG)
				{
					
				}
				else if (xpp.getEventType() == XmlPullParser.TEXT)
				{					
					String text = xpp.getText();
					
					if(startGrabbing)
					{
						if (tag_ArrayOfstringItem.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							// Each later item overwrites the id, so with several items the result
							// holds the text of the last one.
							result.setMessageid(text);
						}
					}
				}
				xpp.next();
			}
			
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	// ------------------------------------------------------------------------------------------------------------------------------
	public static MessageVO ParseGetMessageDetailByIdResponse(String stream) {

		// Null unless a GetMessageDetailByIdResponse element opens.
		MessageVO result = null;
		
		//Tag objects
		String tag_root = "GetMessageDetailByIdResponse";
		String tag_deviceId = "deviceId";
		String tag_messageId = "messageId";
		String tag_messageDetail = "messageDetail";
		String tag_messageCreateDate = "messageCreateDate";
		
		boolean startGrabbing = false;

		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));
			String currentTag = "";

			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (xpp.getEventType() == XmlPullParser.START_TAG)
				{
					String tagName = xpp.getName();
					currentTag = tagName;
					Log.d(TAG, "opening tag: " + currentTag + " [" + tagName + "]");

					if (tagName.equals(tag_root))
					{
						result = new MessageVO();
						startGrabbing = true;
					}
					
				}
				else if (xpp.getEventType() == XmlPullParser.END_TAG)
				{

				}
				else if (xpp.getEventType() == XmlPullParser.TEXT)
				{
					String text = xpp.getText();

					if(startGrabbing)
					{
						// deviceId text is only logged; nothing from it reaches the result.
						if (tag_deviceId.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
						}
						else if (tag_messageId.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							result.setMessageid(text);
						}
						else if (tag_messageCreateDate.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							result.setCreateDatetime(text);
						}
						else if (tag_messageDetail.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							
							//Split char '|' has special meaning in regex. Need special treatment!
							String[] paramList = text.split("\\|");
							Log.d(TAG,"paramList: " + paramList.length);
							
							// For "esito=OK|FileID=12|eta=5" the loop sets esito to OK, FileID to
							// 12 and eta to 30; split drops trailing empty entries, and empty
							// middle ones fail the '=' check below.
							for(int i=0; i<paramList.length; i++)
							{
								String tmp = paramList[i];
								// Skip entries that are not in param=value form
								if (tmp.indexOf("=") < 0)
								{
									continue;
								}
								// Splits at the first '=' only, so "statusMessage=a=b" gives param
								// statusMessage and value "a=b", and "FileID=" stores an empty
								// string.
								String param = tmp.substring(0, tmp.indexOf("="));
								String value = tmp.substring(tmp.indexOf("=")+1);
								
								Log.d(TAG, param+"="+value);
								// Param names are matched case-sensitively, and any name not
								// listed is dropped.
								if ("esito".equals(param))
								{
									result.setEstio(value);
								}
								else if ("errorCode".equals(param))
								{
									result.setErrorCode(value);
								}
								else if ("errorDescription".equals(param))
								{
									result.setErrorDescription(value);
								}
								else if ("FileID".equals(param))
								{
									result.setFileId(value);
								}
								else if ("statusMessage".equals(param))
								{
									result.setStatusMsg(value);
								}
								else if ("eventId".equals(param))
								{
									// eventId is ignored
								}
								else if ("eta".equals(param))
								{
									// ETA is always set to a fixed value
									result.setEta("30");
								}
								else if ("ProviderId".equals(param))
								{
									result.setProviderId(value);
								}
								
							}
						}

					}
				}

				xpp.next();

			}

		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	// ------------------------------------------------------------------------------------------------------------------------------
	public static boolean ParseSetMessageAsRead(String stream) {

		// False unless a result element under SetReadMessageResponse carries exactly "1"; other
		// text, a missing element or a parse error leaves it false.
		boolean result = false;
		String tag_root = "SetReadMessageResponse";
		String tag_result = "result";
		boolean startGrabbing = false;

		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));
			String currentTag = "";

			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{

				if (xpp.getEventType() == XmlPullParser.START_TAG)
				{
					String tagName = xpp.getName();
					currentTag = tagName;
					Log.d(TAG, "opening tag: " + currentTag + " [" + tagName + "]");

					if (tagName.equals(tag_root))
					{
						startGrabbing = true;
					}
				}
				else if (xpp.getEventType() == XmlPullParser.END_TAG)
				{

				}
				else if (xpp.getEventType() == XmlPullParser.TEXT)
				{
					String text = xpp.getText();

					if (startGrabbing)
					{
						if (tag_result.equals(currentTag) && HelperUtil.IsNotNullOrEmpty(text))
						{
							Log.d(TAG, "parsing tag: " + currentTag + " [" + text + "]");
							
							// Once true it is never reset, so a later result of "0" cannot clear
							// it.
							if ("1".equals(text))
							{
								result = true;
							}
							
						}
					}
				}

				xpp.next();

			}

		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------
    
	public static List<HondaUpdateVO> ParseGetHondaUpdateListResponse(String xmlString)
    {
		// Always a non-null list, holding one HondaUpdateVO per closed CampaignContext in document
		// order.
		List <HondaUpdateVO> result = new ArrayList<HondaUpdateVO>();
        try
        {
            String curTag = "";
            // Fields of the campaign being read; they are reset to null after each campaign is
            // emitted so no value carries over to the next one.
            String campaignId = null, schemaId = null, title = null, name = null, campaignType = null, startDate = null, endDate = null, lastPublishState = null, url = null;
            boolean isStartedRootTag = false;

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xmlString));
            // This loop keeps the event type returned by next() instead of asking the parser again
            // on each test.
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
            	if (eventType == XmlPullParser.START_TAG) 
                {
            		curTag = xpp.getName();
            		// Text is collected only between a CampaignContext start and its end, so
            		// elements outside any campaign are ignored.
            		if (curTag.equals("CampaignContext"))
                    {
            			isStartedRootTag = true;
                    }
                } 
            	else if (eventType == XmlPullParser.END_TAG) 
                {
            		String curTagToEnd = xpp.getName();
                    if (curTagToEnd.equals("CampaignContext"))
                    {
                    	// A field whose element never appeared stays null in the emitted object.
                    	HondaUpdateVO honObj = new HondaUpdateVO();
                    	honObj.setCampaignId(campaignId);
                    	honObj.setEndDate(endDate);
                    	honObj.setCampaignType(campaignType);
                    	honObj.setLastPublishState(lastPublishState);
                    	honObj.setName(name);
                    	honObj.setSchemaId(schemaId);
                    	honObj.setStartDate(startDate);
                    	honObj.setTitle(title);
                    	honObj.setUrl(url);
                    	result.add(honObj);
                        campaignId = null;
                        schemaId = null;
                        title = null;
                        name = null;
                        campaignType = null;
                        startDate = null;
                        endDate = null;
                        lastPublishState = null;
                        url = null;
                        // Clearing the flag stops text between campaigns from filling the next
                        // campaign's fields.
                        isStartedRootTag = false;
                    }
                } 
            	else if (eventType == XmlPullParser.TEXT) 
                {
            		if (isStartedRootTag)
                    {
            			// The null guards keep the first text for each field; curTag is not
            			// cleared at end tags, so later text events still under that name, such as
            			// whitespace after the closing tag, cannot replace it.
            			if (curTag.equals("CampaignType") && campaignType==null)
                        {
                            campaignType = xpp.getText();
                        } 
            			else if (curTag.equals("EndDate") && endDate==null)
                        {
                            endDate = xpp.getText();
                        } 
            			else if (curTag.equals("Id") && campaignId==null)
                        {
                            campaignId = xpp.getText();
                        } 
            			else if (curTag.equals("LastPublishState") && lastPublishState==null)
                        {
                            lastPublishState = xpp.getText();
                        } 
            			else if (curTag.equals("Name") && name==null)
                        {
                            name = xpp.getText();
                        } 
            			else if (curTag.equals("SchemaID") && schemaId==null)
                        {
                            schemaId = xpp.getText();
                        } 
            			else if (curTag.equals("StartDate") && startDate==null)
                        {
                            startDate = xpp.getText();
                        } 
            			else if (curTag.equals("Title") && title==null)
                        {
                            title = xpp.getText();
                        } 
            			else if (curTag.equals("URL") && url==null)
                        {
                        	url = xpp.getText();
                        }
                    }
                }                    
            	eventType = xpp.next();
            }
        }
        catch (XmlPullParserException e)
        {
			e.printStackTrace();
		}
        catch (IOException e)
        {
			e.printStackTrace();
		}

    	// Campaigns completed before a parse error are still returned.
    	return result;
    }

}
