package ie.telsario.android.ui.actionbar

import java.io.Serializable

/**
 * Models an action bars configuration.
 */
data class ActionBarConfiguration(
    @JvmField var saveFPAEnabled: Boolean = false,
    @JvmField var shareEnabled: Boolean = false,
    @JvmField var removeEnabled: Boolean = false,
    @JvmField var saveEnabled: Boolean = false,
    @JvmField var vpcHelpEnabled: Boolean = false,
    @JvmField var selectEnabled: Boolean = false,
    @JvmField var myCarAddEnabled: Boolean = false,
    @JvmField var startANewAdvertEnabled: Boolean = false,
    @JvmField var compareEnabled: Boolean = false,
    @JvmField var compareOverflowEnabled: Boolean = false,
    var title: String? = null
) : Serializable
