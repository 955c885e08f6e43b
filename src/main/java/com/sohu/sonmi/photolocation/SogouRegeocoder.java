/*
 * Serializable holder for a reverse-geocoding reply: a status string plus a map from keys to lists
 * of SogouLocationBean results.
 */
package com.sohu.sonmi.photolocation;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SogouRegeocoder implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each key maps to a list of location results; which keys occur is decided by the code that
	 * fills it.
	 */
	private Map<String, List<SogouLocationBean>> response;
	private String status;

	public SogouRegeocoder() {
		super();
	}

	public SogouRegeocoder(Map<String, List<SogouLocationBean>>  response, String status) {
		super();
		this.response = response;
		this.status = status;
	}

	public Map<String, List<SogouLocationBean>>  getResponse() {
		return response;
	}

	public void setResponse(Map<String, List<SogouLocationBean>> response) {
		this.response = response;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
