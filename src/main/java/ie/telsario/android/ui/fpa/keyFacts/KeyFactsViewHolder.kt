/*
 * Holds one key-fact row, looking up its icon and value views once at construction so binding does
 * not search the view tree again.
 */
package ie.telsario.android.ui.fpa.keyFacts

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import merlin.search.android.R

class KeyFactsViewHolder(val view: View) : RecyclerView.ViewHolder(view){

    val keyFactImage: ImageView = view.findViewById(R.id.keyFactImageView)
    val keyFactValue: TextView = view.findViewById(R.id.keyFactValue)

}
