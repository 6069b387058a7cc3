package com.doodlemobile.gamecenter.b;

import com.doodlemobile.gamecenter.request.ResultCode;

/** Stand-in for the game-center SDK's result constants: a the service allowed, c it was not reached. */
public final class o {
	public static final int a = ResultCode.ALLOWED;
	public static final int c = ResultCode.UNKNOWN;
}
