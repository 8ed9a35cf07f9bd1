package com.brivono.cms.utils

import org.json.JSONObject
import java.security.MessageDigest

/**
 * Fields come back as their JSON text: a nested object or array stays JSON, and JSON null becomes
 * the string "null".
 */
object Utils {
    /**
     * The top-level fields of a JSON object as strings; text that isn't a JSON object gives an
     * empty map.
     */
    fun str2Map(json: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        val obj = try {
            JSONObject(json)
        } catch (e: Exception) {
            return map
        }
        for (key in obj.keys()) {
            map[key] = obj.get(key).toString()
        }
        return map
    }

    fun md5(text: String): String {
        // Lowercase hex with two digits per byte, so the 16-byte digest is always 32 characters.
        return MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
