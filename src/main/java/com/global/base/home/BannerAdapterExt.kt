package com.global.base.home

import com.youth.banner.adapter.BannerAdapter

/** The items a banner adapter shows, read through its public API (the library keeps mDatas protected). */
val <T> BannerAdapter<T, *>.mDatas: List<T>
    get() = List(realCount) { getData(it) }
