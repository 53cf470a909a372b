/*
 * Builds a small XML tree in memory and renders it with toString, which recurses depth-first
 * through the children. Tag names, attribute values and text are written verbatim, with no
 * escaping.
 */
package unnamed;

import java.util.ArrayList;

public class XmlElement {
	private String tagName;
	private ArrayList<XmlElement> children;
	private String text;
	private StringBuffer attributes;
	
	public XmlElement(String tagName){
		this.tagName = tagName;
		// Text starts as "" so a bare leaf renders as <tag></tag>, not with "null" inside.
		setText("");
	}
	
	public void addAttribute(String key, String value){
		if (attributes == null)
			attributes = new StringBuffer();
		// Attributes are kept as preformatted text; for example, addAttribute("version", "1.0.1")
		// appends ` version="1.0.1"` right after the tag name.
		attributes.append(' ').append(key).append("=\"").append(value).append('\"');
	}
	
	public XmlElement(String tagName, String text){
		this.tagName = tagName;
		setText(text);
	}

	/** An attribute of this element, such as the message version. */
	public void add(String key, String value){
		addAttribute(key, value);
	}

	public void add(XmlElement child){
		addChild(child);
	}

	public void addChild(XmlElement child){
		if (children == null)
			children = new ArrayList<XmlElement>();
		children.add(child);
	}
	
	public final void setText(String text){
		this.text = text;
	}
	
	@Override 
	public final String toString(){
		StringBuffer buffer = new StringBuffer();

		// A leaf prints its text; once any child is added, the element's own text is ignored, so
		// <message> with an id child renders as <message><id>123456</id></message>.
		if (children == null){
			buffer.append('<').append(tagName).append(attributes == null ? "" : attributes.toString()).append('>').append(text).append("</").append(tagName).append('>');
		}else{
			buffer.append('<').append(tagName).append(attributes == null ? "" : attributes.toString()).append('>');
			for (XmlElement child : children){
				buffer.append(child.toString());
			}
			buffer.append("</").append(tagName).append('>');
		}

		return buffer.toString();
	}
	
}
