package com.evtero.connect.data.repositories.firebase

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.tokbox.Multimedia
import k.b.a

interface FirebaseRepository {

    /**
     * Fetches multimedia for one adventure, with DSError as the error type of the result.
     */
    suspend fun getMultimedia(adventureId: String): a<DSError, List<Multimedia>>
}
