/*
 * Serializable holder pairing an int title with a url string.
 */
package quavonex.com.smartcan.bean;

import java.io.Serializable;

public class WebTransportModel implements Serializable{
	public int title;
	public String url;
}
