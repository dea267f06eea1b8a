/*
 * Event object carrying the outcome of a license check: a success flag, an error category and the
 * licenses found. The one-argument constructor leaves errorType and licenses null. Apart from the
 * public consumed flag, these values are fixed at construction.
 */
package com.brarilia.common.licensing.events;

import com.brarilia.common.licensing.models.restful.License;

import java.util.List;

public final class CheckLicensingResultsEvent {
	
	/**
	 * Indicates whether the license check was consumed or not.
	 */
	public boolean consumed = false;
	
	private boolean success = true;
	private ErrorType errorType; 
	private List<License> licenses = null;
	
	public CheckLicensingResultsEvent(boolean success) {
		this.success = success;
	}
	
	public CheckLicensingResultsEvent(boolean success, ErrorType errorType, List<License> licenses) {
		this.licenses = licenses;
		this.success = success;
		this.errorType = errorType;
	}
	
	/**
	 * Error categories of a failed check, each holding a string key set by its constructor.
	 */
	public static enum ErrorType {
		IAB("iab_error"), 
		UNKNOWN("unknown"), 
		INVALID_OAUTH_TOKEN("invalid_oauth_token"), 
		BACKEND_QUERY_LICENSES("backend_query_licenses_error"), 
		BACKEND_PROCESS_PURCHASE("backend_process_purchase_error"),
		BACKEND_EXPIRED_LICENSE("backend_expired_licenses");
		
		private String key;
		
		private ErrorType(String key) {
			this.key = key;
		}
	}
	
}
