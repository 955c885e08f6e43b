/*
 * Holds the three strings of one reverse-geocoding result, filled through the no-argument
 * constructor and setters; a field that is never set stays null.
 */
package com.sohu.sonmi.photolocation;

import java.io.Serializable;

/**
 * One reverse-geocoding result: the address, city and district of a point.
 */
public class SogouLocationBean implements Serializable {

	/**
	 * An explicit serialVersionUID keeps serialized copies readable across compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1L;

	private String address;
	private String city;
	private String district;

	public SogouLocationBean() {
		super();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
