/*
 * Supplies a CSProcessor by building a new SOAP stub on each call.
 */
package com.lorvatix.ra.cs.generated;

import java.net.URL;

public class CSProcessorServiceLocator implements CSProcessorService {
	
	public CSProcessor getCSProcessor(URL cs) {
		// A null URL throws NullPointerException here.
		return new CSProcessorSoapBindingStub(cs.toString());
	}

}
