package com.global.live.ui.live.adapter

/**
 * List adapter slot of SpecialFragment. The fragment only declares the field and never builds a
 * list, so the type carries no members.
 */
class SpecialAdapter
