package com.global.live.event

import com.global.base.json.family.FamilyBaseInfoJson

/**
 * The family info was edited.
 */
class UpdateFamilyEvent(val family_info: FamilyBaseInfoJson?)
