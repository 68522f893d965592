/*
 * An empty class with no properties, so every instance holds no data.
 */
package com.global.base.json.dress

class DressDataJson
