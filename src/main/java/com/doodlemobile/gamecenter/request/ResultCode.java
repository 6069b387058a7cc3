package com.doodlemobile.gamecenter.request;

/**
 * The codes of the game-center protocol: a reply's code (OK, FAILED), and a status request's answer
 * (ALLOWED, DENIED, or UNKNOWN when the service could not be reached).
 */
public final class ResultCode {
	public static final int OK = 0;
	public static final int FAILED = 1;
	public static final int UNKNOWN = 2;
	public static final int ALLOWED = 3;
	public static final int DENIED = 4;
}
