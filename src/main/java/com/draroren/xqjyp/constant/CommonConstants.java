package com.draroren.xqjyp.constant;

/**
 * 公共常量。时间选择器显示哪些列：年、月、日、时、分、秒
 */
public class CommonConstants {

	/** 年月日 */
	public static final boolean[] TIME_PICKER_TYPE = {true, true, true, false, false, false};
	/** 年月 */
	public static final boolean[] TIME_PICKER_YEAR_MONTH = {true, true, false, false, false, false};
	/** 年 */
	public static final boolean[] TIME_PICKER_YEAR = {true, false, false, false, false, false};
	/** 年月日时分秒 */
	public static final boolean[] TIME_PICKER_ALL = {true, true, true, true, true, true};
}
