package com.alterio.sdk.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an XML file into Properties: one property a leaf element, its name to its text.
 */
public class ParseXML {
	private final Properties props = new Properties();

	/**
	 * Fetches and parses the XML at the URL; throws when either fails.
	 */
	public void parse(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			collect(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
		} finally {
			in.close();
		}
	}

	private void collect(Element element) {
		NodeList children = element.getChildNodes();
		boolean leaf = true;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				leaf = false;
				collect((Element) child);
			}
		}
		if (leaf)
			props.setProperty(element.getTagName(), element.getTextContent().trim());
	}

	public Properties getProps() {
		return props;
	}
}
