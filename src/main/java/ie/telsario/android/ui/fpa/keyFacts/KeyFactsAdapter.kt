/*
 * Shows a fixed list of KeyFact items in a RecyclerView, one row per fact. Each row has an icon
 * chosen by the fact's type and the fact's title as its text.
 */
package ie.telsario.android.ui.fpa.keyFacts

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ie.telsario.android.domain.fpa.KeyFact
import ie.telsario.android.domain.search.Channel
import ie.telsario.android.ui.fpa.getKeyFactIconForType
import merlin.search.android.R

class KeyFactsAdapter(private val keyFacts: List<KeyFact>, val channel: Channel?) : RecyclerView.Adapter<KeyFactsViewHolder>(){

    /**
     * Captured from the parent in onCreateViewHolder and read in onBindViewHolder; RecyclerView
     * creates a holder before it binds any, so this is set by the time binding runs.
     */
    private lateinit var context: Context


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyFactsViewHolder {
        context = parent.context
        val itemView = LayoutInflater.from(context).inflate(R.layout.list_item_key_fact, parent, false)

        return KeyFactsViewHolder(itemView)
    }


    override fun getItemCount(): Int = keyFacts.size

    override fun onBindViewHolder(holder: KeyFactsViewHolder, position: Int) {
        val keyFact = keyFacts[position]
        holder.keyFactImage.setImageDrawable(AppCompatResources.getDrawable(context, getKeyFactIconForType(keyFact.keyFactType)))
        // SRC_IN keeps the icon's shape but paints all of it in the navy_light colour.
        holder.keyFactImage.setColorFilter(ContextCompat.getColor(context, R.color.navy_light), PorterDuff.Mode.SRC_IN)
        holder.keyFactValue.text = keyFact.title
    }

}
