/*
 * Holds no fields; the frame field of this type in FamilyBaseInfoJson is never parcelled.
 */
package com.global.base.json.family

class FamilyFrameInfo
