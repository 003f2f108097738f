package com.melbenex.rsa.th.map;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *  SAX Parser handler class that parses the XML data from
 *  the Google Navigation API.
 *  
 *  <Placemark id="p1">
 *  <name>...</name>
 *  <description></description>
 *  <styleUrl>#yellowPoly</styleUrl>
 *  <LineString>
 *    <altitudeMode>relativeToGround</altitudeMode>
 *    <coordinates>
 */
public class NavigationSaxHandler extends DefaultHandler {
	private static final String TAG = "RSACHE:" + NavigationSaxHandler.class.getSimpleName();
	
	// ===========================================================
	// Fields
	// ===========================================================
	private boolean in_kmltag = false;
	private boolean in_placemarktag = false;
	private boolean in_nametag = false;
	private boolean in_descriptiontag = false;
	private boolean in_geometrycollectiontag = false;
	private boolean in_linestringtag = false;
	private boolean in_pointtag = false;
	private boolean in_coordinatestag = false;
	
	/**
	 * Replaced on every startDocument, so the handler only reports the last document it parsed.
	 */
	private NavigationDataSet navigationDataSet = new NavigationDataSet();
	/**
	 * Stays null until the first coordinates element starts. Each coordinates element gets a new
	 * buffer, whose text is set on the current placemark when the element ends.
	 */
	private StringBuffer buffer;
	/**
	 * Gathers the text of the current name or description element.
	 */
	private StringBuffer textBuffer;

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public NavigationDataSet getParsedData() {		
		Log.d(TAG,"getParsedData");
		// Coordinates are set on each placemark when its coordinates element ends.
		return this.navigationDataSet;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public void startDocument() throws SAXException {
		Log.d(TAG,"startDocument");
		this.navigationDataSet = new NavigationDataSet();
	}

	@Override
	public void endDocument() throws SAXException {
		Log.d(TAG,"endDocument");
	}

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		Log.d(TAG, "startElement: " + localName + " / " + qName);
		if (localName.equals("kml")) {
			in_kmltag = true;
		} else if (localName.equals("Placemark")) {
			in_placemarktag = true;
			navigationDataSet.setCurrentPlacemark(new Placemark());
		} else if (localName.equals("name")) {
			textBuffer = new StringBuffer();
			in_nametag = true;
		} else if (localName.equals("description")) {
			textBuffer = new StringBuffer();
			in_descriptiontag = true;
		} else if (localName.equals("GeometryCollection")) {
			in_geometrycollectiontag = true;
		} else if (localName.equals("LineString")) {
			in_linestringtag = true;
		} else if (localName.equals("point")) {
			in_pointtag = true;
		} else if (localName.equals("coordinates")) {
			buffer = new StringBuffer();
			in_coordinatestag = true;
		}
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		Log.d(TAG, "endElement: " + localName + " / " + qName);
		if (localName.equals("kml")) {
			in_kmltag = false;
		} else if (localName.equals("Placemark")) {
			in_placemarktag = false;
			
			// A placemark titled exactly "Route" is kept as the route and is not added to the
			// list.
			if ("Route".equals(navigationDataSet.getCurrentPlacemark().getTitle())) {
				navigationDataSet.setRoutePlacemark(navigationDataSet.getCurrentPlacemark());
			} else {
				navigationDataSet.addCurrentPlacemark();
			}
		} else if (localName.equals("name")) {
			in_nametag = false;
		} else if (localName.equals("description")) {
			in_descriptiontag = false;
		} else if (localName.equals("GeometryCollection")) {
			in_geometrycollectiontag = false;
		} else if (localName.equals("LineString")) {
			in_linestringtag = false;
		} else if (localName.equals("point")) {
			in_pointtag = false;
		} else if (localName.equals("coordinates")) {
			in_coordinatestag = false;
			navigationDataSet.getCurrentPlacemark().setCoordinates(this.buffer.toString().trim());
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {

		// One text node can arrive over several calls. Title and description are set to the text
		// gathered so far on each call, while coordinates are appended.
		if (this.in_nametag) {
			// Text can come before any Placemark start tag, so a placemark is created to hold it.
			if (navigationDataSet.getCurrentPlacemark() == null) {
				navigationDataSet.setCurrentPlacemark(new Placemark());
			}
			this.textBuffer.append(ch, start, length);
			navigationDataSet.getCurrentPlacemark().setTitle(this.textBuffer.toString());
			Log.d(TAG, "PlaceMark Title: " + navigationDataSet.getCurrentPlacemark().getTitle());
		} else if (this.in_descriptiontag) {
			if (navigationDataSet.getCurrentPlacemark() == null) {
				navigationDataSet.setCurrentPlacemark(new Placemark());
			}
			this.textBuffer.append(ch, start, length);
			navigationDataSet.getCurrentPlacemark().setDescription(this.textBuffer.toString());
			Log.d(TAG, "PlaceMark Desc: " + navigationDataSet.getCurrentPlacemark().getDescription());
		} else if (this.in_coordinatestag){
			if (navigationDataSet.getCurrentPlacemark() == null) {
				navigationDataSet.setCurrentPlacemark(new Placemark());
			}
			
			this.buffer.append(ch, start, length);
		}
	}
}
