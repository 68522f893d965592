/*
 * Converts numbers to and from display strings. The parsers swallow errors and return fixed
 * fallbacks. The step formatters scale large values into k/m/b, K/M/B or Chinese units, and they
 * differ in thresholds and decimal patterns. Others format second counts as countdowns or
 * localized durations. All DecimalFormat use takes Locale.US symbols so the decimal separator is
 * always '.', and the step formatters return "--" if an exception is caught.
 */
package com.global.live.utils;

import com.global.base.R;
import com.solvevio.common.base.BaseApplication;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtils {


    /**
     * 整数 不要小数
     *
     * @return 整数 或者 小数
     */
    public static String getLongStr(double num) {
        // Values outside the long range saturate on the cast and fail the comparison, so they
        // print through String.valueOf(num).
        long number = (long) num;
        if (num == (double) number) {
            return String.valueOf(number);
        }
        return String.valueOf(num);
    }

    public static int parseInt(String str) {
        return parseInt(str, 0);
    }

    /**
     * Any exception, including null or non-numeric text, leaves defaultV as the result.
     */
    public static int parseInt(String str, int defaultV) {
        int appleNum = defaultV;
        try {
            appleNum = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return appleNum;
    }

    public static long parseLong(String str) {
        // Falls back to 0 on any parse failure.
        long appleNum = 0;
        try {
            appleNum = Long.parseLong(str);
        } catch (Exception e) {
        }
        return appleNum;
    }

    /**
     * 解析失败返回 1
     */
    public static float parseFloat(String str) {
        float appleNum = 1.0f;
        try {
            appleNum = Float.parseFloat(str);
        } catch (Exception e) {
        }
        return appleNum;
    }

    /**
     * 整数 不要小数
     *
     * @return 整数 或者 小数
     */
    public static String getIntegerStr(double num) {
        // Same logic as getLongStr: 3.0 gives "3" and 2.5 gives "2.5".
        long number = (long) num;
        if (num == (double) number) {
            return String.valueOf(number);
        }
        return String.valueOf(num);
    }

    /**
     * 简化数字 10000 显示为 10k
     */
    public static String getStepStr(double number) {
        return getStepZhStr(number, false);
    }

    /**
     * 简化数字 10000 显示为 10k
     */
    public static String getStepZhStr(double number, boolean isZh) {
        String unit = "";
        try {
            if (isZh) {
                if (Math.abs(number) >= 100000000) {
                    number /= 100000000;
                    unit = "亿";
                } else if (Math.abs(number) >= 10000) {
                    number /= 10000f;
                    unit = "万";
                }
                int intValue = (int) number;
                if (number == (double) intValue) {
                    return intValue + unit;
                } else {
                    // This pattern has no fraction digits, so the one-decimal value below still
                    // formats as a whole number using DecimalFormat's default HALF_EVEN rounding:
                    // 15,000 becomes 1.5, then "2" plus the unit.
                    DecimalFormat decimalFormat =
                        new DecimalFormat("###########", new DecimalFormatSymbols(Locale.US));
                    number = (double)(Math.round(number * 10)) / 10;
                    return decimalFormat.format(number) + unit;
                }
            } else {
                // Thresholds are b from 1e9, m from 1e6 and k from 10,000. Values below 10,000 get
                // no unit.
                if (Math.abs(number) >= 1e9) {
                    number /= (1e9);
                    unit = "b";
                } else if (Math.abs(number) >= 1e6) {
                    number /= (1e6);
                    unit = "m";
                } else if (Math.abs(number) >= 10 * 1000) {
                    number /= (1000);
                    unit = "k";
                }

                int intValue = (int) number;
                if (number == (double) intValue) {
                    return intValue + unit;
                } else {
                    // No pre-rounding here: 2,500,000 becomes 2.5 and formats HALF_EVEN to "2m",
                    // and 12,345 becomes "12k".
                    DecimalFormat decimalFormat =
                        new DecimalFormat("###########", new DecimalFormatSymbols(Locale.US));
                    return decimalFormat.format(number) + unit;
                }
            }
        } catch (Exception e) {

        }
        // Reached only after a caught exception, since every branch above returns.
        return "--";
    }

    /**
     * 简化数字  10000 显示为 10k
     */
    public static String getTwoStepStr(double number) {
        return getTwoStepZhStr(number, false);
    }

    public static String getOneStepStr(double number) {
        return getOneStepZhStr(number, false);
    }

    /**
     * These overloads widen to double, so long values above 2^53 can lose their low digits.
     */
    public static String getOneStepStr(long number) {
        return getOneStepStr((double) number);
    }

    public static String getOneStepStr(int number) {
        return getOneStepStr((double) number);
    }

    public static String getTwoStepStr(long number) {
        return getTwoStepStr((double) number);
    }

    public static String getTwoStepStr(int number) {
        return getTwoStepStr((double) number);
    }

    public static String getStepStr(long number) {
        return getStepStr((double) number);
    }

    public static String getStepStr(int number) {
        return getStepStr((double) number);
    }

    public static String getTwoStepZhStr(long number, boolean isZh) {
        return getTwoStepZhStr((double) number, isZh);
    }

    public static String getTwoStepZhStr(int number, boolean isZh) {
        return getTwoStepZhStr((double) number, isZh);
    }

    /**
     * 简化数字  15000 显示为 15k, 15500 显示为 15.5k
     */
    public static String getOneStepZhStr(double number, boolean isZh) {
        String unit = "";
        try {
            if (isZh) {
                if (Math.abs(number) >= 100000000) {
                    number /= 100000000;
                    unit = "亿";
                } else if (Math.abs(number) >= 10000) {
                    number /= 10000;
                    unit = "万";
                }
                int intValue = (int) number;
                if (number == (double) intValue) {
                    return intValue + unit;
                } else {
                    DecimalFormat decimalFormat =
                        new DecimalFormat("###########0.0", new DecimalFormatSymbols(Locale.US));
                    number = (double)(Math.round(number * 10)) / 10;
                    return decimalFormat.format(number) + unit;
                }
            } else {
                if (Math.abs(number) >= 1e9) {
                    number /= (1e9);
                    unit = "b";
                } else if (Math.abs(number) >= 10 * 1000 * 1000) {
                    number /= (1e6);
                    unit = "m";
                } else if (Math.abs(number) >= 10 * 1000) {
                    number /= (1000);
                    unit = "k";
                }

                int intValue = (int) number;
                if (number == (double) intValue) {
                    return intValue + unit;
                } else {
                    DecimalFormat decimalFormat =
                        new DecimalFormat("###########0.0", new DecimalFormatSymbols(Locale.US));
                    // Math.round rounds half up to one decimal. 15,500 gives "15.5k", and 15,040
                    // gives "15.0k": the whole-number check ran before rounding.
                    number = (double)(Math.round(number * 10)) / 10;
                    return decimalFormat.format(number) + unit;
                }
            }
        } catch (Exception e) {

        }
        return "--";
    }

    /**
     * Left-pads to 8 characters and reads the digit at index counted from the left: 1234 with
     * index 5 reads "00001234" and returns 2. Longer numbers are not padded, and an index past the
     * end throws StringIndexOutOfBoundsException.
     */
    public static int getDigitAtIndex(long number, int index) {
        String strNum = String.valueOf(number);
        int strLen = strNum.length();
        for (int i = 0; i < 8 - strLen; i++) {
            strNum = "0" + strNum;
        }

        return Character.getNumericValue(strNum.charAt(index));
    }

    /**
     * 简化数字  150000 显示为 150K
     */
    public static String getOneStepStr2(double number) {
        return getOneStepZhStr2(number, false);
    }

    /**
     * 简化数字  150000 显示为 150K, 155500 显示为 155.5K
     */
    public static String getOneStepZhStr2(double number, boolean isZh) {
        String unit = "";
        try {
            if (isZh) {
                if (Math.abs(number) >= 100000000) {
                    number /= 100000000;
                    unit = "亿";
                } else if (Math.abs(number) >= 10000) {
                    number /= 10000;
                    unit = "万";
                }
                int intValue = (int) number;
                if (number == (double) intValue) {
                    return intValue + unit;
                } else {
                    DecimalFormat decimalFormat =
                        new DecimalFormat("###########0.0", new DecimalFormatSymbols(Locale.US));
                    number = (double)(Math.round(number * 10)) / 10;
                    return decimalFormat.format(number) + unit;
                }
            } else {
                if (Math.abs(number) >= 1e9) {
                    number /= (1e9);
                    unit = "B";
                } else if (Math.abs(number) >= 1e6) {
                    number /= (1e6);
                    unit = "M";
                } else if (Math.abs(number) >= 100 * 1000) {
                    number /= (1000);
                    unit = "K";
                }

                int intValue = (int) number;
                if (number == (double) intValue) {
                    return intValue + unit;
                } else {
                    DecimalFormat decimalFormat =
                        new DecimalFormat("###########0.0", new DecimalFormatSymbols(Locale.US));
                    number = (double)(Math.round(number * 10)) / 10;
                    return decimalFormat.format(number) + unit;
                }
            }
        } catch (Exception e) {

        }
        return "--";
    }

    /**
     * 简化数字  1000.00 显示为 1000.0
     */
    public static String getOneStepStr3(double number) {
        try {
            DecimalFormat decimalFormat =
                new DecimalFormat("###########0.0", new DecimalFormatSymbols(Locale.US));
            // No scaling or unit, and always one fraction digit: 1000 gives "1000.0", and 2.34
            // rounds via round(23.4) = 23 to "2.3".
            number = (double)(Math.round(number * 10)) / 10;
            return decimalFormat.format(number) + "";
        } catch (Exception e) {

        }
        return "--";
    }


    /**
     * 简化数字 10000 显示为 10k
     */
    public static String getTwoStepZhStr(double number, boolean isZh) {
        String unit = "";
        try {
            if (isZh) {
                if (Math.abs(number) >= 100000000) {//大于1亿
                    number /= 100000000;
                    unit = "亿";
                } else if (Math.abs(number) >= 10000) { //大于1万
                    number /= 10000;
                    unit = "万";
                }

                int intValue = (int) number;
                if (number == (double) intValue) {
                    return intValue + unit;
                } else {
                    DecimalFormat decimalFormat =
                        new DecimalFormat("############.##", new DecimalFormatSymbols(Locale.US));
                    return decimalFormat.format(number) + unit;
                }
            } else {
                if (Math.abs(number) >= 1e9) {
                    number /= (1e9);
                    unit = "b";
                } else if (Math.abs(number) >= 10 * 1000 * 1000) {
                    number /= (1e6);
                    unit = "m";
                } else if (Math.abs(number) >= 10 * 1000) {
                    number /= (1000);
                    unit = "k";
                }

                int intValue = (int) number;
                if (number == (double) intValue) {
                    return intValue + unit;
                } else {
                    DecimalFormat decimalFormat =
                        new DecimalFormat("############.##", new DecimalFormatSymbols(Locale.US));
                    return decimalFormat.format(number) + unit;
                }
            }
        } catch (Exception e) {
        }
        return "--";
    }


    /**
     * 简化数字 10000 显示为 10.00k
     */
    public static String getTwoStepZhStr2(double number, boolean isZh) {
        String unit = "";
        try {
            if (isZh) {
                if (Math.abs(number) >= 100000000) {
                    number /= 100000000;
                    unit = "亿";
                } else if (Math.abs(number) >= 10000) {
                    number /= 10000;
                    unit = "万";
                }
                // No whole-number shortcut, so two decimals always appear: 10,000 gives "10.00"
                // plus the unit, and 500 gives "500.00".
                DecimalFormat decimalFormat =
                    new DecimalFormat("###########0.00", new DecimalFormatSymbols(Locale.US));
                return decimalFormat.format(number) + unit;
            } else {
                if (Math.abs(number) >= 1e9) {
                    number /= (1e9);
                    unit = "b";
                } else if (Math.abs(number) >= 10 * 1000 * 1000) {
                    number /= (1e6);
                    unit = "m";
                } else if (Math.abs(number) >= 10 * 1000) {
                    number /= (1000);
                    unit = "k";
                }
                DecimalFormat decimalFormat =
                    new DecimalFormat("###########0.00", new DecimalFormatSymbols(Locale.US));
                return decimalFormat.format(number) + unit;
            }
        } catch (Exception e) {

        }
        return "--";
    }



    public static String getCountdownString(int n) {
        StringBuilder sb = new StringBuilder();
        // n is in seconds and the comparisons are strict: 3725 gives "1H 2M 5S", 3600 gives "60M
        // 0S" and 60 gives "60S".
        if (n > 60 * 60) {
            int temp = n / 3600;
            sb.append(temp).append("H").append(" ");
            n -= temp * 3600;
        }
        if (n > 60) {
            int temp = n / 60;
            sb.append(temp).append("M").append(" ");
            n -= temp * 60;
        }
        sb.append(n).append("S");
        return sb.toString();
    }

    public static String getEndTimeString(long endTime) {
        // Picks the largest unit strictly exceeded and truncates: 90,000 gives 1 day, 86,400 gives
        // 24 hours, and 60 or less prints as plain seconds.
        if (endTime > 24 * 60 * 60) {
            return BaseApplication.getAppContext().getString(R.string.Time_d, String.valueOf(endTime / (24 * 60 * 60)));
        } else if (endTime > 60 * 60) {
            return BaseApplication.getAppContext().getString(R.string.Time_h, String.valueOf(endTime / (60 * 60)));
        } else if (endTime > 60) {
            return BaseApplication.getAppContext().getString(R.string.Time_min, String.valueOf(endTime / 60));
        } else {
            return endTime + "s";
        }
    }

    public static String getDayString(int day) {
        // One, zero and negative values all use the single-day string.
        if (day > 1) {
            return BaseApplication.getAppContext().getString(R.string.Days, String.valueOf(day));
        } else {
            return BaseApplication.getAppContext().getString(R.string.One_Day);
        }
    }

    public static String getCountdownString2(long n) {
        StringBuilder sb = new StringBuilder();
        // Hours are always two digits; minutes and seconds are zero-padded only after an earlier
        // field. 3725 gives "01:02:05", 125 gives "2:05", 45 gives "45", and 60 gives "60".
        if (n > 60 * 60) {
            long temp = n / 3600;
            if (temp < 10) sb.append("0");
            sb.append(temp).append(":");
            n -= temp * 3600;
        }
        if (n > 60) {
            long temp = n / 60;
            if (temp < 10 && sb.length() > 0) sb.append("0");
            sb.append(temp).append(":");
            n -= temp * 60;
        }
        if (n < 10 && sb.length() > 0) sb.append("0");
        sb.append(n);
        return sb.toString();
    }

    public static String getCountdownString3(long n) {
        StringBuilder sb = new StringBuilder();
        if (n > 60 * 60) {
            long temp = n / 3600;
            if (temp < 10) sb.append("0");
            sb.append(temp).append(":");
            n -= temp * 3600;
        }
        // The minutes field always appears: 45 gives "00:45", 5 gives "00:05", 125 gives "02:05",
        // and 3600 gives "60:00".
        if (n > 60) {
            long temp = n / 60;
            if (temp < 10) sb.append("0");
            sb.append(temp).append(":");
            n -= temp * 60;
        } else {
            sb.append("00:");
        }
        // sb is non-empty by now because one of the two branches above always appends, so seconds
        // below 10 are always padded.
        if (n < 10 && sb.length() > 0) sb.append("0");
        sb.append(n);
        return sb.toString();
    }

}
