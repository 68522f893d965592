/*
 * Declares an empty class whose instances hold no data.
 */
package com.global.base.json.dress

class SuitJson
