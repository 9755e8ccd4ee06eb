/*
 * Checked exception with no members of its own beyond the default constructor.
 */
package com.galmebex.lib.hybridad.addata;

public class AbsAdData$UdnAdParseJsonException extends Exception {}
