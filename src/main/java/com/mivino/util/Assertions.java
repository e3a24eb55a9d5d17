package com.mivino.util;

public class Assertions{
	/**
	 * 如果 <code>condition</code> 为 <code>false</code> 则抛出断言异常。
	 */
	public static final void assertTrue(boolean condition){
		if(!condition){
			fail("Assertion failed");
		}
	}

	/**
	 * 如果 <code>condition</code> 为 <code>true</code> 则抛出断言异常。
	 */
	public static final void assertFalse(boolean condition){
		if(condition){
			fail("Assertion failed");
		}
	}

	/**
	 * Every failed check ends here, so callers never continue past a false condition.
	 */
	private static void fail(String msg){
		throw new SGAssertException(msg);
	}

};
