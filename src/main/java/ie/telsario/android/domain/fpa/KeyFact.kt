/*
 * Serializable value pairing a key-fact type with a nullable title.
 */
package ie.telsario.android.domain.fpa

import java.io.Serializable

data class KeyFact(
	val keyFactType: KeyFactType,
	val title: String?
) : Serializable
