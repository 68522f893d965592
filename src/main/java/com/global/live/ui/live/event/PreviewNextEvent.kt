package com.global.live.ui.live.event

import com.example.matisse.matisse.media.LocalMedia

/**
 * Result of the theme preview: temp is the chosen picture, or null with isReselect true when
 * another one is to be picked.
 */
class PreviewNextEvent(val temp: LocalMedia?, val isReselect: Boolean = false)
