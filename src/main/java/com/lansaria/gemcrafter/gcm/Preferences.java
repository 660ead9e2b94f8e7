/*
 * Holds two public string constants whose values name GCM registration state keys.
 */
package com.lansaria.gemcrafter.gcm;

public class Preferences {
	public static final String SENT_TOKEN_TO_SERVER = "gemcraft_gcm_sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "gemcraft_gcm_registrationComplete";
}
