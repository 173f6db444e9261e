/*
 * Pull-parses an XML string and reports document start, tags and tag text to an IxXml callback.
 * Each getItems call builds a new parser kept in xmlPsr, which getAttribute falls back to.
 */
package dvl.core.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class xXml {
	XmlPullParserFactory xmlFac = null;
	XmlPullParser xmlPsr = null;
	IxXml ixml = null;
	/**
	 * Name of the last start tag, cleared at every end tag; text is reported only while it is set.
	 */
	String _tag = null;
	public xXml(IxXml i_xml) {
		ixml = i_xml;
	}
	/**
	 * Reads from the given parser, or from the last one getItems built when psr is null.
	 */
	public String getAttribute(XmlPullParser psr,String nspace,String name) {
		if (psr != null)
			return psr.getAttributeValue(nspace, name);
		else
			return xmlPsr.getAttributeValue(nspace, name);
	}
	public void getItems(String xml) {
		try {
			xmlFac = XmlPullParserFactory.newInstance();
			xmlFac.setNamespaceAware(true);
			xmlPsr = xmlFac.newPullParser();
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			xmlPsr.setInput(is, "utf-8");
			int eventType = xmlPsr.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType==XmlPullParser.START_DOCUMENT) {
					System.out.println("START_DOCUMENT");
					ixml.onBeginDocs();
				}
				else if(eventType==XmlPullParser.END_DOCUMENT) {
					System.out.println("END_DOCUMENT");
					ixml.onEndDocs();
				}
				else if(eventType==XmlPullParser.START_TAG) {
					System.out.println("START_TAG "+xmlPsr.getName());
					_tag = xmlPsr.getName();
					ixml.onBeginTag(_tag, xmlPsr);
				}
				else if(eventType==XmlPullParser.END_TAG) {
					_tag = xmlPsr.getName();
					ixml.onEndTag(_tag,xmlPsr);
					// Cleared so whitespace or text after a closing tag is not reported under that
					// tag's name.
					_tag = null;
				}
				else if(eventType==XmlPullParser.TEXT) {
					if (_tag != null)
						ixml.onTextValue(_tag,xmlPsr.getText());
				}
				eventType = xmlPsr.next();
			}
			// The loop exits on END_DOCUMENT, so the end of the document is reported here.
			ixml.onEndDocs();
		}
		catch (Exception e) {
			// A parse or I/O error skips the final onEndDocs call.
			e.printStackTrace();
		}
			
	}
}
