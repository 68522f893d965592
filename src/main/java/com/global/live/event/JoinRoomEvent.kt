/*
 * Event with no payload; receiving its type is the whole message.
 */
package com.global.live.event

class JoinRoomEvent {
}
