/*
 * Holds one shared list of integer codes, kept in insertion order rather than sorted.
 */
package com.global.live.push.hanlder

object ChatConstant {

    /**
     * The list is mutable and not sorted (20000 sits between 1039 and 1040), so a contains()
     * lookup scans it linearly.
     */
    val SUPPORT = arrayListOf(
        1,
        2,
        1001,
        1002,
        1003,
        1004,
        1005,
        1006,
        1007,
        1008,
        1009,
        1010,
        1011,
        1012,
        1013,
        1017,
        1018,
        1020,
        1025,
        1027,
        1028,
        1029,
        1030,
        1031,
        1032,
        1033,
        1034,
        1035,
        1036,
        1037,
        1039,
        20000,
        1040,
        1041,
        1042,
        1043,
        1044,
        1045,
        1046,
        1100,
        1101,
        1050
    )
}
