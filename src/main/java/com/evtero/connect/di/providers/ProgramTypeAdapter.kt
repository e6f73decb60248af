package com.evtero.connect.di.providers

import com.evtero.connect.data.dto.tokbox.ProgramType

import l.g.a.d0
import l.g.a.n_2

class ProgramTypeAdapter {

    @n_2
    fun fromJson(programType: Int): ProgramType {
        return when (programType) {
            // Codes 1 and 7 both map to PIP; 3, 4, 6 and any other value become UNKNOWN.
            1, 7 -> ProgramType.PIP
            2 -> ProgramType.FULLSCREEN
            5 -> ProgramType.COLAS
            else -> ProgramType.UNKNOWN
        }
    }

    @d0
    fun toJson(type: ProgramType): Int {
        return type.ordinal
    }
}
