// A stand-in for the KorGE engine, which no registry serves: storage kept in a properties file.
package com.soywiz.korge.service.storage

import com.soywiz.korge.view.Views
import java.util.Properties

class Storage(views: Views) {
    private val file = views.storageFile
    private val properties = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }

    private fun save() = file.outputStream().use { properties.store(it, null) }

    operator fun set(key: String, value: String) {
        properties.setProperty(key, value)
        save()
    }

    fun getOrNull(key: String): String? = properties.getProperty(key)

    operator fun get(key: String): String = getOrNull(key) ?: throw NoSuchElementException(key)

    fun remove(key: String) {
        properties.remove(key)
        save()
    }
}
