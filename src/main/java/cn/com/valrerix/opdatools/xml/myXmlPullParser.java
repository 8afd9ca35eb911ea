package cn.com.valrerix.opdatools.xml;

import android.content.Context;
import android.util.Xml;

import cn.com.valrerix.opdatools.model.UpdateInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class myXmlPullParser {

	public static UpdateInfo getInfo(Context context,InputStream inputStream,String element){
		UpdateInfo info = null;
		boolean done = false;
		boolean in_Element = false;
		
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, null);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){
				if (done){
					break;
				}
				String nodeName = "";
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					info = new UpdateInfo();
					break;
				case XmlPullParser.START_TAG:
					nodeName = parser.getName();
					if (nodeName.equalsIgnoreCase(element)){
						in_Element = true;
					}
					if (in_Element){
						if (nodeName.equalsIgnoreCase("versioncode")) {
							info.setVersionCode(parser.nextText());
						}else if (nodeName.equalsIgnoreCase("versionname")) {
							info.setVersionName(parser.nextText());
						}else if (nodeName.equalsIgnoreCase("packagename")) {
							info.setPackageName(parser.nextText());
						}else if (nodeName.equalsIgnoreCase("downloadurl")) {
							info.setDownloadUrl(parser.nextText());
						}
						else if (nodeName.equalsIgnoreCase("market")) {
							if ("true".equalsIgnoreCase(parser.nextText())){
								info.setMarket(true);
							}else{
								info.setMarket(false);
							}
						}
						else if (nodeName.equalsIgnoreCase("")){
							info.setShow_ad(Integer.parseInt(parser.nextText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					nodeName = parser.getName();
					if (nodeName.equalsIgnoreCase(element)){
						in_Element = false;
						done = true;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}
	public static boolean uploadTelState(Context context,InputStream inputStream) {
		boolean done = false;
		boolean in_Element = false;
		boolean result = false;
		
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, null);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){
				if (done){
					break;
				}
				String nodeName = "";
				switch (eventType) {
				
				case XmlPullParser.START_TAG:
					nodeName = parser.getName();
					if (nodeName.equalsIgnoreCase("upload")){
						in_Element = true;
					}
					if (in_Element){
						if (nodeName.equalsIgnoreCase("received")) {
							if (parser.nextText().trim().equalsIgnoreCase("true")){
								result = true;
							}
							
						}
						else if (nodeName.equalsIgnoreCase("allow")) {
							if (parser.nextText().trim().equalsIgnoreCase("true")){
								result = true;
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					nodeName = parser.getName();
					if(nodeName.equalsIgnoreCase("upload")){
						done = true;
						in_Element = false;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
