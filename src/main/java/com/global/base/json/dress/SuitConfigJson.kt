/*
 * An empty class: no constructor parameters, properties or methods are declared.
 */
package com.global.base.json.dress

class SuitConfigJson
