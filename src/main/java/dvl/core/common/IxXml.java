/*
 * Callbacks xXml invokes while pulling through a document: its bounds, tags and tag text.
 */
package dvl.core.common;

import org.xmlpull.v1.XmlPullParser;

public interface IxXml {
	void onBeginDocs();

	void onEndDocs();

	void onBeginTag(String tag, XmlPullParser psr);

	void onEndTag(String tag, XmlPullParser psr);

	void onTextValue(String tag,String txt);
}
