/*
 * Passes multimedia requests for a session straight to the injected data source and returns its
 * Either result unchanged.
 */
package com.evtero.connect.data.repositories.firebase

import com.evtero.connect.data.repositories.firebase.datasources.FirebaseDataSource

class FirebaseRepositoryImpl(
    private val dataSource: FirebaseDataSource
) : FirebaseRepository {

    override suspend fun getMultimedia(sessionId: String) =
        dataSource.getMultimedia(sessionId)
}
