package com.global.live.base

import android.annotation.SuppressLint

/**
 * <pre>
 *     desc   : base类
 * </pre>
 */
@SuppressLint("Registered")
abstract class BaseActivity : BaseParent2Activity()
