package com.renvedor.surattalak;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that a bound service hands to its clients: a client in the same process casts the
 * IBinder it receives to ServiceBinder and takes the service itself from it.
 */
public class ServiceBinder extends Binder {

	/**
	 * The service that created this binder.
	 */
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	/**
	 * Gets the service that this binder belongs to.
	 */
	public Service getService() {
		return service;
	}
}
