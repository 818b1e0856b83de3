/*
 * Shows a list of other apps in a RecyclerView and opens the store page of the one tapped.
 * setupViews creates the loader, attaches an adapter built on the apps list, picks the layout
 * direction from isHorizontal and fills the list from the loader's stored data. onItemClick reads
 * the package name from that same list by position, so the list must match the adapter's contents.
 */
package judi.com.kottlinbase.ui.other

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import app.ui.binding.RelativeProgressListBinding
import judi.com.kottlinbase.model.OtherApp
import app.otherapps.OtherAppAdapter
import app.otherapps.OtherAppLoader
import app.util.RecyclerItemClicks

open class OtherAppFragment : BaseFragment<RelativeProgressListBinding>(),
    RecyclerItemClicks.OnItemClickListener {

    private var appLoader: OtherAppLoader? = null
    /**
     * Passed to the adapter and read by onItemClick; setupViews refills it with clear and addAll
     * instead of assigning a new list.
     */
    private val apps = ArrayList<OtherApp>()
    private val useOrientedLayout = true

    override fun initViews(container: ViewGroup?, attachToRoot: Boolean) {
        binding = RelativeProgressListBinding.inflate(layoutInflater, container, false)
    }

    override fun setupViews(contentView: View, savedInstanceState: Bundle?) {
        appLoader = OtherAppLoader(requireContext())
        binding.recyclerView.setAdapter(OtherAppAdapter(requireContext(), apps))
        // With useOrientedLayout fixed at true, the orientation comes from isHorizontal, which
        // subclasses may override; the default here is vertical, not reversed.
        binding.recyclerView.setLayoutManager(
            if (!(useOrientedLayout)) LinearLayoutManager(
                requireContext()
            ) else LinearLayoutManager(
                requireContext(), if (isHorizontal) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL, false
            )
        )

        RecyclerItemClicks.addTo(binding.recyclerView).setOnItemClickListener(this)

        // Show the locally stored app list, if any
        val list = appLoader!!.readApps()
        // A null or empty result leaves the list and adapter untouched.
        if (!list.isNullOrEmpty()) {
            apps.clear()
            apps.addAll(list)
            binding.recyclerView.getAdapter()?.notifyDataSetChanged()
        }
    }

    open val isHorizontal: Boolean
        get() = false

    override fun onItemClick(parent: RecyclerView?, position: Int, v: View?) {
        val marketUri = "market://details?id=" + apps.get(position).packageName
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(marketUri))

        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            val webUri = "http://play.google.com/store/apps/details?id=" + apps.get(position).packageName
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUri)))
        }

    }
}
