// Stand-in for the vendor's licensing framework (com.miratra.sc.license), written for NorteRex.
package com.miratra.sc.license;

/**
 * The licence the program runs under. The stand-in knows no licence keys: every copy is an
 * evaluation copy.
 */
public final class License {
	License() {
	}

	/**
	 * @return always true: the stand-in never reports a licensed copy
	 */
	public boolean isEvaluation() {
		return true;
	}
}
