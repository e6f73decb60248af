package com.evtero.connect.data.repositories.firebase.datasources

import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.tokbox.Multimedia
import com.evtero.connect.data.network.services.FirebaseService
import k.b.a

class RemoteFirebaseDataSource(
    private val service: FirebaseService
) : FirebaseDataSource {

    override suspend fun getMultimedia(adventureId: String): a<DSError, List<Multimedia>> =
        a.a({ DSError.fromThrowable(it) }) {
            service.getMultimedia(adventureId)
        }
}
