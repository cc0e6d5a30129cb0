package ie.telsario.android.domain.valuation

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import ie.telsario.android.helpers.NavigationHelper
import merlin.search.android.R

class ValuationListAdapter(context: Context?, private val fragmentManager: FragmentManager): RecyclerView.Adapter<ValuationListAdapter.ValuationViewHolder>() {

    private var layoutInflater = LayoutInflater.from(context)
    private var valuations = emptyList<VehicleValuation>()
    private var previousCell: View? = null
    private var tabletView: View? = null

    inner class ValuationViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener{

        val valuationItemViewReg: TextView = itemView.findViewById(R.id.valuation_item_reg)
        val valuationItemViewMake: TextView = itemView.findViewById(R.id.valuation_item_make)
        val valuationItemViewYear: TextView = itemView.findViewById(R.id.valuation_item_year)
        val valuationItemViewPrice: TextView = itemView.findViewById(R.id.valuation_item_price)
        val valuationItemReadIndicator: View = itemView.findViewById(R.id.valuation_item_read_indicator)
        private val valuationRecyclerViewCell: View = itemView.findViewById(R.id.valuation_recycler_view_cell)

        init {
            valuationRecyclerViewCell.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            view?.let {
                if(view.resources.getBoolean(R.bool.isTablet)) {
                    tabletView?.let {
                        valuationRecyclerViewCell.setBackgroundColor(Color.WHITE)
                        if (previousCell != view) {
                            resetPreviousCell()
                        }
                        hideView(valuationItemReadIndicator)
                        val valuation = valuations[this.adapterPosition]
                        FullValuationFragment().setupView(it, valuation, true)
                    }
                    previousCell = view
                } else {
                    val valuation = valuations[this.adapterPosition]
                    NavigationHelper.launchFullValuationFormFragment(fragmentManager, valuation)
                }
            }
        }

        private fun resetPreviousCell() {
            previousCell?.let {
                it.setBackgroundColor(it.resources.getColor(R.color.grey))
            }
        }

        fun showView(view: View) {
            view.visibility = View.VISIBLE
        }

        private fun hideView(view: View) {
            view.visibility = View.GONE
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValuationViewHolder {
        val itemView = layoutInflater.inflate(R.layout.valuation_recyclerview_item, parent, false)
        return ValuationViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ValuationViewHolder, position: Int) {
        val valuation = valuations[position]
        holder.valuationItemViewReg.text = valuation.formattedRegistration()
        holder.valuationItemViewMake.text = valuation.formattedMakeAndModel()
        holder.valuationItemViewYear.text = valuation.formattedYear()
        holder.valuationItemViewPrice.text = valuation.formattedPrice()
        holder.valuationItemReadIndicator.visibility = View.GONE
        if(!valuation.hasBeenSeen){
            holder.showView(holder.valuationItemReadIndicator)
        }
    }

    override fun getItemCount(): Int {
        return valuations.size
    }

    fun setValuations(valuations: List<VehicleValuation>?, tabletView: View) {
        if(valuations != null){
            this.valuations = valuations
            this.notifyDataSetChanged()
        }
        this.tabletView = tabletView
    }

    fun setValuations(valuations: List<VehicleValuation>?) {
        if(valuations != null){
            this.valuations = valuations
            this.notifyDataSetChanged()
        }
    }

}
