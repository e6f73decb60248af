/*
 * Moshi adapter that reads integer program codes from JSON as ProgramType values and writes a
 * ProgramType back as its enum ordinal.
 */
package com.evtero.connect.di.providers

import com.evtero.connect.data.dto.tokbox.ProgramType

import com.squareup.moshi.ToJson
import com.squareup.moshi.FromJson

class ProgramTypeAdapter {

    @FromJson
    fun fromJson(programType: Int): ProgramType {
        // Codes 1 and 7 both give PIP, and any unlisted code, such as 3, gives UNKNOWN instead of
        // failing.
        return when (programType) {
            1, 7 -> ProgramType.PIP
            2 -> ProgramType.FULLSCREEN
            5 -> ProgramType.COLAS
            else -> ProgramType.UNKNOWN
        }
    }

    @ToJson
    fun toJson(type: ProgramType): Int {
        return type.ordinal
    }
}
