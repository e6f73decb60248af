/*
 * Program types that MultimediaJsonAdapter reads into onProgramType, with UNKNOWN first.
 */
package com.evtero.connect.data.dto.tokbox

enum class ProgramType {
    UNKNOWN, PIP, FULLSCREEN, STATIONID, BACKGROUND, COLAS
}
