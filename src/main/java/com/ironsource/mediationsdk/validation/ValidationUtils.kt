/*
 * Provides a null check that logs the given message as an API error and returns false for null
 * input.
 */
package com.ironsource.mediationsdk.validation

import com.ironsource.mediationsdk.logger.IronLog

object ValidationUtils {

    @JvmStatic
    fun validateNotNull(value: Any?, errorMessage: String): Boolean {
        if (value == null) {
            IronLog.API.error(errorMessage)
            return false
        }
        return true
    }
}
