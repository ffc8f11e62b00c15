/*
 * Builds a province, city and district tree from SAX events. startElement creates a
 * ProtocolAddress from each element's name and code attributes and opens a fresh child list.
 * endElement attaches the finished list to its parent and appends the parent upward, so a city
 * joins its province only at its closing tag. The current province, city and their lists are state
 * shared by both callbacks, so getProvinces is complete only after parsing ends.
 */
package com.elbezo.dd.parser;

import com.elbezo.dd.http.protocols.ProtocolAddress;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for the region file in assets (province_data.xml):
 * <pre>
 * &lt;root&gt;
 *   &lt;province name="..." code="..."&gt;
 *     &lt;city name="..." code="..."&gt;
 *       &lt;district name="..." code="..."/&gt;
 * </pre>
 * Each element becomes a ProtocolAddress; a province's cities and a city's districts are put in
 * its cityList.
 */
public class ProvinceXmlHandler extends DefaultHandler {

	/**
	 * Each parse run with this instance appends more provinces to this same list.
	 */
	private final List<ProtocolAddress> provinces = new ArrayList<ProtocolAddress>();
	private List<ProtocolAddress> cities;
	private List<ProtocolAddress> districts;
	private ProtocolAddress province;
	private ProtocolAddress city;

	public List<ProtocolAddress> getProvinces() {
		return provinces;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Namespace-aware parsers fill localName; others leave it empty and give qName. Either
		// kind therefore matches.
		String tag = localName == null || localName.length() == 0 ? qName : localName;
		if ("province".equals(tag)) {
			province = create(attributes);
			cities = new ArrayList<ProtocolAddress>();
		} else if ("city".equals(tag)) {
			city = create(attributes);
			districts = new ArrayList<ProtocolAddress>();
		} else if ("district".equals(tag) && districts != null) {
			districts.add(create(attributes));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String tag = localName == null || localName.length() == 0 ? qName : localName;
		if ("city".equals(tag) && city != null) {
			city.setCityList(districts);
			// A city with no enclosing province is built but not kept.
			if (cities != null) {
				cities.add(city);
			}
			// Clearing these makes stray districts or a repeated closing tag after this point do
			// nothing.
			city = null;
			districts = null;
		} else if ("province".equals(tag) && province != null) {
			province.setCityList(cities);
			provinces.add(province);
			province = null;
			cities = null;
		}
	}

	private static ProtocolAddress create(Attributes attributes) {
		ProtocolAddress address = new ProtocolAddress();
		// SAX getValue returns null for a missing attribute, so name or code may be null.
		address.setName(attributes.getValue("name"));
		address.setCode(attributes.getValue("code"));
		return address;
	}
}
