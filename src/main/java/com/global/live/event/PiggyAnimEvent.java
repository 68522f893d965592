/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.global.live.event;

public class PiggyAnimEvent {
}
