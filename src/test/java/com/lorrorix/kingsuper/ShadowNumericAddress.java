package com.lorrorix.kingsuper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Robolectric's own shadow of libcore's InetAddressUtils resolves host names, so "localhost"
 * counts as a numeric address there and the upload SDK takes its IP-endpoint path. This one
 * parses only address literals, as Android does.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class ShadowNumericAddress {

	@Implementation
	protected static InetAddress parseNumericAddressNoThrow(String address) {
		if (address == null || !address.matches("[0-9.]+|.*:.*")) return null;
		try {
			return InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
