/*
 * Declares no properties, so it carries no data and is only a type.
 */
package com.global.base.json.user

class ReviewTagDataJson
