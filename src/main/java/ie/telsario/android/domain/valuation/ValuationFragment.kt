package ie.telsario.android.domain.valuation

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.ui.BaseFragment
import merlin.search.android.R

class ValuationFragment : BaseFragment() {

    lateinit var adapter : ValuationListAdapter
    private lateinit var valuationViewModel: ValuationViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_valuation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.valuation_recycler_view)
        adapter = ValuationListAdapter(context, this.fragmentManager!!)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        valuationViewModel = ViewModelProviders.of(this).get(ValuationViewModel::class.java)
        if(view.resources.getBoolean(R.bool.isTablet)){
            val tabletView : ConstraintLayout = view.findViewById(R.id.full_val)
            adapter.setValuations(valuationViewModel.allValuations, tabletView)
        } else {
            adapter.setValuations(valuationViewModel.allValuations)
        }
        adapter.notifyDataSetChanged()

        val fab = view.findViewById<FloatingActionButton>(R.id.valuation_fab)
        fab?.backgroundTintList = ColorStateList.valueOf(this.getColour(R.color.green))
        fab?.setRippleColor(this.getColour(R.color.green_dark))
        fab?.setOnClickListener {
            fireEvent(SystemEvent.LAUNCH_ADD_VALUATION)
        }
    }

    override fun getEventsToListenFor(): List<SystemEvent> {
        val eventsToListenFor = ArrayList<SystemEvent>()
        eventsToListenFor.add(SystemEvent.VALUATIONS_UPDATED)
        return eventsToListenFor
    }

    override fun onEvent(event: SystemEvent, eventParams: Map<EventKey, Any>?) {
        if(event == SystemEvent.VALUATIONS_UPDATED) {
            applyUpdate()
        }
    }

    private fun applyUpdate(){
        val valuations = valuationViewModel.updateValuations()
        adapter.setValuations(valuations)
        adapter.notifyDataSetChanged()
        ValuationNotificationHelper.updateNotification()
    }
}
