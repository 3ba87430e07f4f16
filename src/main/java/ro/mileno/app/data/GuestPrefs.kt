package ro.mileno.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The guest's name per album, kept on the phone, so the upload panel asks for it once. */
class GuestPrefs(context: Context) {
    private val store = context.applicationContext.preferencesDataStoreFile("guest_prefs").let { file ->
        synchronized(stores) { stores.getOrPut(file.path) { PreferenceDataStoreFactory.create { file } } }
    }

    fun guestNameFor(albumCode: String): Flow<String?> = store.data.map { it[key(albumCode)] }

    suspend fun setGuestName(albumCode: String, name: String) {
        store.edit { it[key(albumCode)] = name }
    }

    private fun key(albumCode: String) = stringPreferencesKey("guest_name_$albumCode")

    private companion object {
        // DataStore allows one instance per file in a process; keyed by path, so a new files
        // directory (a fresh install, each Robolectric test) starts empty.
        val stores = HashMap<String, DataStore<Preferences>>()
    }
}
