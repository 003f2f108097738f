/*
 * Turns gateway response XML into result objects, with one pull-parser pass per method. Each
 * method remembers the local name of the latest start tag and stores each non-blank text event
 * under that tag when the tag is one it knows; end tags do not reset it. Parse errors are printed
 * and whatever was gathered so far is returned, so callers get partial data, null, false or an
 * empty list instead of an exception.
 */
package com.melbenex.gateway;

import com.melbenex.gateway.response.ResponseCheckPolicy;
import com.melbenex.gateway.response.ResponseCreateFile;
import com.melbenex.gateway.response.ResponseMessageDetail;
import com.melbenex.gateway.response.ResponseRegisterMobile;
import com.melbenex.rsa.th.utilities.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserUtils {
	
	/**
	 * Always returns an object, even for malformed input; a field whose tag never appears stays
	 * unset. Text is stored untrimmed, and the trim only decides whether whitespace between
	 * elements is skipped.
	 */
	public static ResponseRegisterMobile parseRegisterMobile(String stream) {
		ResponseRegisterMobile result = new ResponseRegisterMobile();
		String tagGatewayId = "newDeviceId";
		String tagResult = "result";
		
		XmlPullParserFactory factory;
		
		try {
			factory = XmlPullParserFactory.newInstance();
			// With namespace awareness on, getName returns the local name, so "<ns:result>" still
			// matches "result".
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));
			
			String currentTag = "";
			
			// The parser starts at START_DOCUMENT, so the first next() at the end of the loop
			// moves onto the root element.
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					currentTag = xpp.getName();
				} else if(xpp.getEventType() == XmlPullParser.TEXT) {
					String content =  xpp.getText();
					// Skipping whitespace-only text matters here, because indentation after a
					// closing tag would otherwise be stored under the tag name that is still
					// current.
					if(!Utils.isNullOrEmpty(content.trim())) {
						if(tagGatewayId.equals(currentTag)) {
							result.setGatewayId(content);
						} else if(tagResult.equals(currentTag)) {
							result.setResult(content);
						}
					}
				}
				
				xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	
	/**
	 * Returns null when parsing throws, because the result is built only after the loop finishes.
	 * "<isValid>TRUE</isValid>" gives a valid result with the error fields unset. Any other value,
	 * or no isValid tag, gives an invalid result with the last error code and description read, or
	 * "" where they are absent.
	 */
	public static ResponseCheckPolicy parseCheckPolicy(String stream) {
		ResponseCheckPolicy result = null;
		String tagIsValid = "isValid";
		String tagErrorCode = "errorCode";
		String tagErrorDescription = "errorDescription";
		
		String isValid = "";
		String errorCode = "";
		String errorDescription = "";
		
		XmlPullParserFactory factory;
		
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));
			
			String currentTag = "";
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					currentTag = xpp.getName();
				} else if(xpp.getEventType() == XmlPullParser.TEXT) {
					String content =  xpp.getText();
					
					if(!Utils.isNullOrEmpty(content.trim())) {
						if(tagIsValid.equals(currentTag)) {
							isValid = content;
						} else if(tagErrorCode.equals(currentTag)) {
							errorCode = content;
						} else if(tagErrorDescription.equals(currentTag)) {
							errorDescription = content;
						}
					}
				}
				xpp.next();
			}
			
			result = new ResponseCheckPolicy();
			// equalsIgnoreCase accepts any case of "true", but the value is compared untrimmed, so
			// " true " counts as invalid.
			if(!Utils.isNullOrEmpty(isValid)&&isValid.equalsIgnoreCase("true")) {
				result.setValid(true);
			} else {
				result.setValid(false);
				result.setErrorCode(errorCode);
				result.setErrorDescription(errorDescription);
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	
	/**
	 * The result object is created only when the CreateFile_Out start tag is seen; a document
	 * without that element returns null.
	 */
	public static ResponseCreateFile parseCreateFile(String stream) {
		ResponseCreateFile result = null;
		String tagFileId = "FileID";
		String tagRoot = "CreateFile_Out";
		String tagEsito = "esito";
		String tagCode = "errorCode";
		String tagDescription = "errorDescription";
		String tagMessage = "statusMessage";
		
		XmlPullParserFactory factory;
		
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));
			
			String currentTag = "";
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					currentTag = xpp.getName();
					
					// A second CreateFile_Out element would replace the object and drop the fields
					// read before it.
					if(currentTag.equals(tagRoot)) {
						result = new ResponseCreateFile();
					}
				} else if(xpp.getEventType() == XmlPullParser.TEXT) {

					
					String content =  xpp.getText();
					
					if(!Utils.isNullOrEmpty(content.trim())) {
						
						if(tagEsito.equals(currentTag)) {
							result.setEsito(content);
							
						} else if(tagCode.equals(currentTag)) {
							result.setErrorCode(content);
							
						} else if(tagDescription.equals(currentTag)) {
							result.setErrorDescription(content);
							
						} else if(tagFileId.equals(currentTag)) {
							result.setFildId(content);
							
						} else if(tagMessage.equals(currentTag)) {
							result.setStatusMessage(content);
							
						} 
					}
				}
				
				xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Collects the text of each ArrayOfstringItem element in document order, keeping duplicates.
	 * An error keeps the items read before it, and a document with no items gives an empty list,
	 * never null.
	 */
	public static List<String> parseUnreadMessageList(String stream) {
		List<String> result = new ArrayList<String>();
		
		
		
		try {
			
			String tagArrayOfStringItem = "ArrayOfstringItem";
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));
			
			String currentTag = "";
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					currentTag = xpp.getName();
				} else if(xpp.getEventType() == XmlPullParser.TEXT) {
					String content =  xpp.getText();
					
					if(!Utils.isNullOrEmpty(content.trim())) {
						
						if(tagArrayOfStringItem.equals(currentTag)) {
							result.add(content);
						} 
					}
				}
				xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * As in parseCreateFile, the result exists only after the GetMessageDetailByIdResponse start
	 * tag, and null is returned without it. The messageDetail text is unpacked into separate
	 * fields instead of being stored whole.
	 */
	public static ResponseMessageDetail parseMessageDetailById(String stream) {
		ResponseMessageDetail result = null;
		String tagRoot = "GetMessageDetailByIdResponse";
		String tagMessageId = "messageId";
		String tagMessageDetail = "messageDetail";
		String tagMessageCreateDate = "messageCreateDate";
		
		try {
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));
			
			String currentTag = "";
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					currentTag = xpp.getName();
					
					if(currentTag.equals(tagRoot)) {
						result = new ResponseMessageDetail();
					}
				} else if(xpp.getEventType() == XmlPullParser.TEXT) {

					
					String content =  xpp.getText();
					
					if(!Utils.isNullOrEmpty(content.trim())) {
						
						if(tagMessageId.equals(currentTag)) {
							result.setMessageId(content);
						} else if(tagMessageCreateDate.equals(currentTag)) {
							result.setCreateDatetime(content);
						}  else if(tagMessageDetail.equals(currentTag)) {
							// detail is a "|"-separated list of key=value pairs
							String[] paramList= content.split("\\|");
							
							// Example: "esito=OK|FileID=12|x" gives esito "OK" and file id "12",
							// and "x" has no '=' so it is skipped. split takes a regex, hence the
							// escaped pipe, and it drops trailing empty pieces.
							for(int i=0; i<paramList.length; i++) {
								String tmp = paramList[i];
								if(tmp.indexOf("=") < 0) {
									continue;
								}
								// Splits at the first '=', so "statusMessage=a=b" keeps "a=b" as
								// the value, and "=v" gives an empty key that matches nothing.
								String param = tmp.substring(0, tmp.indexOf("="));
								String value = tmp.substring(tmp.indexOf("=") + 1);
								// Keys are matched case-sensitively, and unknown keys are ignored.
								if("esito".equals(param)) {
									result.setEstio(value);
								} else if("errorCode".equals(param)) {
									result.setErrorCode(value);
								} else if("errorDescription".equals(param)) {
									result.setErrorDescription(value);
								} else if("FileID".equals(param)) {
									result.setFileId(value);
								} else if("statusMessage".equals(param)) {
									result.setStatusMsg(value);
								} else if("eventId".equals(param)) {
									// eventId is ignored
								} else if("eta".equals(param)) {
									// the eta value itself is not kept
									result.setEta("");
								} else if ("ProviderId".equals(param)) {
									result.setProviderId(value);
								}
							}
						}
					}
				}
				xpp.next();
			}
		}  catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		return result;
	}

	/**
	 * Returns true only if a result element's text is exactly "1"; " 1 " or "01" leave it false.
	 * Once true, no later value sets it back. Malformed input returns whatever was decided before
	 * the error.
	 */
	public static boolean parseSetMessageAsRead(String stream) {
		boolean result = false;
		String tagResult = "result";
		String successResult = "1";
		try {
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(stream));
			
			String currentTag = "";
			
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					currentTag = xpp.getName();
				} else if(xpp.getEventType() == XmlPullParser.TEXT) {

					
					String content =  xpp.getText();
					
					if(!Utils.isNullOrEmpty(content.trim())) {
						
						if(tagResult.equals(currentTag)) {
							if(successResult.equals(content)) {
								result = true;
							}
						} 
					}
				}
				xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	


}
