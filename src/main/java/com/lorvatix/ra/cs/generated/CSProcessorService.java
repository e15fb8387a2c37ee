/*
 * Factory contract that yields a CSProcessor bound to a given endpoint URL.
 */
package com.lorvatix.ra.cs.generated;

import java.net.URL;

public interface CSProcessorService {
	
	public CSProcessor getCSProcessor(URL cs) ;
	
}
