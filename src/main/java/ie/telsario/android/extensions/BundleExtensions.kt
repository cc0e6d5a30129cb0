/*
 * Typed get and put helpers on a nullable Bundle, keyed by each StorageKey constant's name. A null
 * Bundle makes every helper a no-op or return null. Each put skips a null item, leaving any
 * earlier stored value in place.
 */
package ie.telsario.android.extensions

import android.os.Bundle
import java.io.Serializable

/**
 * Because T is reified, the cast is checked, so a stored value of another type throws
 * ClassCastException.
 */
inline fun <reified T : Serializable> Bundle?.getSerializable(storageKey: StorageKey): T? = this?.getSerializable(storageKey.name) as T?

fun <T : Serializable> Bundle?.putSerializable(storageKey: StorageKey, item: T?) {
    item?.let {
        this?.putSerializable(storageKey.name, it)
    }
}

fun Bundle?.getString(storageKey: StorageKey): String? = this?.getString(storageKey.name)

fun Bundle?.putString(storageKey: StorageKey, item: String?) {
    item?.let {
        this?.putString(storageKey.name, it)
    }
}

fun Bundle?.getInt(storageKey: StorageKey): Int? = this?.getInt(storageKey.name)

/**
 * The default applies only to a null Bundle; a missing key yields Bundle's own 0.
 */
fun Bundle?.getInt(storageKey: StorageKey, defaultValue: Int): Int = this?.getInt(storageKey.name) ?: defaultValue

fun Bundle?.putInt(storageKey: StorageKey, item: Int?) {
    item?.let {
        this?.putInt(storageKey.name, it)
    }
}

fun Bundle?.getLong(storageKey: StorageKey, defaultValue: Long): Long = this?.getLong(storageKey.name) ?: defaultValue

fun Bundle?.putLong(storageKey: StorageKey, item: Long?) {
    item?.let {
        this?.putLong(storageKey.name, it)
    }
}

fun Bundle?.getBoolean(storageKey: StorageKey, defaultValue: Boolean): Boolean = this?.getBoolean(storageKey.name)
        ?: defaultValue

fun Bundle?.putBoolean(storageKey: StorageKey, item: Boolean?) {
    item?.let {
        this?.putBoolean(storageKey.name, it)
    }
}
