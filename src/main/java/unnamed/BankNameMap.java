/*
 * Loads a code-to-name table once from the bankname XML resource and caches it statically. Each
 * bankname element maps its first attribute to its second, and a repeated key keeps the later
 * value.
 */
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ralreno.oncon.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BankNameMap {
	private static HashMap<String, String> nameMap ;
	
	private static void loadNames(Context context){
		XmlResourceParser xmlPullParser = context.getResources().getXml(R.xml.bankname);
		
		try {
			// Created before parsing, so a failed parse leaves a partial map that getName treats
			// as loaded and never retries.
			nameMap = new HashMap<String, String>();
			while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName().equals("bankname")) {
					nameMap.put(xmlPullParser.getAttributeValue(0), xmlPullParser.getAttributeValue(1));
				}
				xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public static String getName(Context context ,String num){
		if(nameMap!=null){
			return nameMap.get(num);
		}else{
			loadNames(context);
			return nameMap.get(num);
		}
	}
}
