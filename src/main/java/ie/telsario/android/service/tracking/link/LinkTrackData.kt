/*
 * Builds an event-type tracking item for a link interaction and lets callers add optional fields
 * to it. The constructor fills category, action, label and page name into the item. Chained
 * setters then add further keys, and each returns the same instance. Every setter except setKey
 * skips a null argument. Equality and hashing cover the item as well as the constructor values.
 */
package ie.telsario.android.service.tracking.link

import ie.telsario.android.service.tracking.TrackType
import ie.telsario.android.service.tracking.TrackingItem
import ie.telsario.android.service.tracking.TrackingKey
import ie.telsario.android.service.tracking.TrackingKey.*
import ie.telsario.android.service.tracking.formatAlertsSet

/**
 * Data transfer object for all tracking link data
 */
data class LinkTrackData(
    private val category: String? = "standard-link",
    private val action: String? = "click",
    private val label: String?,
    private var pageName: String?
)  {

    /**
     * Assigned in init rather than inline because it is filled from the constructor parameters;
     * copy() runs init again, so a copy starts from a fresh item without any values added by the
     * setters.
     */
    val trackingItem: TrackingItem

    init {
        trackingItem = TrackingItem(TrackType.EVENT)
        trackingItem.put(CATEGORY, category)
        trackingItem.put(ACTION, action)
        trackingItem.put(LABEL, label)
        trackingItem.put(PAGE_NAME, pageName)
    }

    /**
     * The value is always built from the constructor's pageName, not from what is currently
     * stored, so repeated calls do not nest prefixes. For example, channel "cars" and pageName
     * "home" give "cars:home", and a null pageName gives "cars:null".
     */
    fun setChannelOnPageName(channel: String?): LinkTrackData {
        channel?.let {
            trackingItem.put(PAGE_NAME, "$it:$pageName")
        }
        return this
    }

    fun setSourceId(sourceId: String?): LinkTrackData {
        sourceId?.let {
            trackingItem.put(SOURCE_ID, it)
        }
        return this
    }

    fun setListId(listId: String?): LinkTrackData {
        listId?.let {
            trackingItem.put(LIST_ID, it)
        }
        return this
    }

    fun setLinkPosition(linkPosition: String?): LinkTrackData {
        linkPosition?.let {
            trackingItem.put(LINK_POSITION, it)
        }
        return this
    }

    fun setDealerId(dealerId: String?): LinkTrackData {
        dealerId?.let {
            trackingItem.put(DEALER_ID, it)
        }
        return this
    }

    fun setAdvertId(advertId: String?): LinkTrackData {
        advertId?.let {
            trackingItem.put(AD_ID, it)
        }
        return this
    }

    /**
     * The value is stored as text, for example 3 becomes "3".
     */
    fun setNumberOfItems(numberOfItems: Int?): LinkTrackData {
        numberOfItems?.let {
            trackingItem.put(NUMBER_OF_ITEMS, numberOfItems.toString())
        }
        return this
    }

    fun setAlertsEnabled(alertsEnabled: Boolean?): LinkTrackData {
        alertsEnabled?.let {
            trackingItem.put(REMINDERS_SET, formatAlertsSet(alertsEnabled))
        }
        return this
    }

    /**
     * Unlike the other setters, this one forwards a null value to put instead of skipping it.
     */
    fun setKey(key: TrackingKey, value: String?): LinkTrackData {
        trackingItem.put(key, value)
        return this
    }

    // Unlike the generated version, equality also takes the tracking item into account
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LinkTrackData

        if (category != other.category) return false
        if (action != other.action) return false
        if (label != other.label) return false
        if (pageName != other.pageName) return false
        if (trackingItem != other.trackingItem) return false

        return true
    }

    /**
     * Mixes the same five values that equals compares, with the usual 31 multiplier, so that equal
     * instances hash alike.
     */
    override fun hashCode(): Int {
        var result = category?.hashCode() ?: 0
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (pageName?.hashCode() ?: 0)
        result = 31 * result + trackingItem.hashCode()
        return result
    }

    /**
     * Leaves out trackingItem, so two instances that print the same can still be unequal.
     */
    override fun toString(): String {
        return "LinkTrackData(category=$category, action=$action, label=$label, pageName=$pageName)"
    }
}
