package com.global.live.ui.live.mic

import com.global.base.json.live.PkInfoJson

/**
 * A mic layout that redraws its PK parts when the room's PK info changes.
 */
interface PKRoomUpdateImp {
    fun updatePk(pk_info: PkInfoJson?)

    fun updateBossSeatView(pk_info: PkInfoJson?)
}
