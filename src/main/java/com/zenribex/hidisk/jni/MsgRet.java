/*
 * Names int status codes, 0 for success and -9001 to -9005 for failures, and converts between code
 * and constant in both directions.
 */
package com.zenribex.hidisk.jni;

public enum MsgRet {
	MSGRET_SUCCESS(0),
	MSGRET_RESOURCE_EXCEEDED(-9001),
	MSGRET_INTERNAL_ERROR(-9002),
	MSGRET_DISCONNECTED(-9003),
	MSGRET_TIMED_OUT(-9004),
	MSGRET_INVALID_ARGUMENTS(-9005);

	private int value = 0;
	
	private MsgRet(int value) {
		this.value = value;
	}
	/**
	 * Returns null for any unlisted code, such as -1 or -9006, so callers must check for null.
	 */
	public static MsgRet getEnum(int value){
		MsgRet result = null ;
		switch(value){
		case -9005:
			result = MSGRET_INVALID_ARGUMENTS;
			break;
		case -9004:
			result = MSGRET_TIMED_OUT;
			break;
		case -9003:
			result = MSGRET_DISCONNECTED;
			break;
		case -9002:
			result = MSGRET_INTERNAL_ERROR;
			break;
		case -9001:
			result = MSGRET_RESOURCE_EXCEEDED;
			break;
		case 0:
			result = MSGRET_SUCCESS;
			break;
		}
		return result;
	}
	public int getValue() {
		return value;
	}
};
