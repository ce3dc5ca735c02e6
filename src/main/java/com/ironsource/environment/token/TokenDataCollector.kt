/*
 * Builds token data as a JSON object from global values read for a fixed key list, replacing its
 * "md" object with a processed version whenever processing returns a non-null result.
 */
package com.ironsource.environment.token

import com.ironsource.environment.GlobalDataReader
import com.ironsource.environment.metadata.MetaDataProcessor
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class TokenDataCollector {

    /**
     * Copied once per collector and passed unchanged on every collectTokenData call.
     */
    private val tokenKeys = ArrayList(TokenKeyList().keys)
    private val globalDataReader = GlobalDataReader()

    @Throws(JSONException::class)
    fun collectTokenData(): JSONObject {

        val data: JSONObject = GlobalDataReader.getDataByKeys(tokenKeys)

        // Replace the "md" section with its processed form when one is produced
        MetaDataProcessor.process(data.optJSONObject("md"))?.let {
            data.put( "md", it)
        }

        return data
    }
}
