// Stand-in for the vendor's licensing framework (com.miratra.sc.license), written for NorteRex.
package com.miratra.sc.license;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the licence the program runs under; the stand-in has only the evaluation licence.
 */
public final class LicenseManager {
	private final License license = new License();

	@NotNull
	public License getLicense() {
		return license;
	}
}
