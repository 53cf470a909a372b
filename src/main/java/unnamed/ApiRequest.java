/*
 * Abstract base for XML API messages: each setter appends one child element under a root "message"
 * XmlElement, and toString renders that tree as the request text. Subclasses supply getResult and
 * response, which take the reply stream and produce the parsed outcome. Setters only append and
 * never replace, so the order of the set calls is the order of the children in the output.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public abstract class ApiRequest {

	public static final String ACTION_CONDITIONQUERY = "condition_query";
	public static final String ACTION_REQ = "request";
	public static final String ACTION_QUERY = "query";
	public static final String ACTION_GET = "get";
	public static final String ACTION_RES = "response";
	public static final String ACTION_MODIFY = "modify";
	public static final String ACTION_REPORT = "report";
	protected static final String ATTRIB_VERSION = "version";
	protected static final String VERSION = "1.0.1";
	
	/**
	 * Root of the outgoing message; every setter adds to it, and finalize clears it, after which
	 * toString yields "".
	 */
	protected XmlElement params;
	protected String id;
	protected String status;


	public ApiRequest(){
		params = new XmlElement("message");
	}	

	@Override
	public String toString(){
		if (params == null)
			return "";
		return params.toString();	
	}
	
	/**
	 * nextInt(900000) gives 0..899999, so adding 100000 always yields a six-digit number from
	 * 100000 to 999999.
	 */
	private String getRandomNum(){
		return String.valueOf(new Random().nextInt(900000)+100000);
	}
	
	/**
	 * Each call adds another "id" child with a fresh random value, so calling it twice puts two
	 * ids in the message.
	 */
	public void setId(){
		params.addChild(new XmlElement("id", getRandomNum()));	
	}
	
	public void setType(String s){
		params.addChild(new XmlElement("type", s));	
	}
	
	public void setAction(String s){
		params.addChild(new XmlElement("action", s));	
	}

	public void setExtension(String s){
		params.addChild(new XmlElement("extension", s));	
	}
	
	public void setFrom(){ 
		params.addChild(new XmlElement("from", "0"));
	}
	
	/**
	 * Builds <contacts><contact>a</contact>...</contacts>; an empty list still adds an empty
	 * <contacts></contacts> element.
	 */
	public void setContacts(ArrayList<String> list){
		XmlElement parent = new XmlElement("contacts");
		for (String s : list){
			parent.addChild(new XmlElement("contact", s));
		}
		params.addChild(parent);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		params = null;
	}

	public abstract Object getResult();

	public abstract void response(InputStream is);
}
