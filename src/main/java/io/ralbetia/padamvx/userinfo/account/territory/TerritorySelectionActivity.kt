/*
 * Typing in the search field runs the adapter's filter; the adapter answers through itemsFounds
 * and noItemFound, which hide or show the no-territory view. Picking or dropping a row calls
 * itemSelected or itemDeselected, which track mSelectedTerritory and enable or disable the
 * validate button. Validate writes that choice to ParametersManager and closes the activity.
 */
package io.ralbetia.padamvx.userinfo.account.territory

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable

/**
 * Lists the account's other territories, filtered by the typed prefix; validating makes the
 * picked one current.
 */
class TerritorySelectionActivity : ActivityNode(), TerritorySelectionDelegate {

    override val name = "Activty_TERRITORY_SELECTION"

    private lateinit var mAdapter: TerritoryAutocompleteAdapter
    private lateinit var mNoTerritoryView: NoTerritoryView
    /**
     * Null until a row is picked, and null again after deselection; it holds the key, or the name
     * when the key is null.
     */
    private var mSelectedTerritory: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_territory_selection)
        mNoTerritoryView = NoTerritoryView(this, findViewById(R.id.block_no_territory))
        // Hidden at start, until the filter reports that nothing matches.
        mNoTerritoryView.hide()
        mAdapter = TerritoryAutocompleteAdapter(ParametersManager.territoryParameters, this, this)
        findViewById<RecyclerView>(R.id.recycler_territories).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_territories).adapter = mAdapter
        findViewById<EditText>(R.id.edt_territory_search).addTextChangedListener(object : TextWatcher {
            // A null Editable filters with an empty string; Android's Filter does the filtering
            // off the main thread and publishes the result later.
            override fun afterTextChanged(s: Editable?) = mAdapter.filter.filter(s?.toString() ?: "")
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        val validate = findViewById<PUIButtonValidate>(R.id.btn_territory_validate)
        validate.text = getString(R.string.ACTION_VALIDATE)
        // Disabled until itemSelected enables it; itemDeselected disables it again.
        validate.disable()
        validate.setOnClickListener {
            // setCurrentTerritoryParams matches the key or the area name.
            ParametersManager.setCurrentTerritoryParams(mSelectedTerritory)
            finish()
        }
    }

    override fun itemSelected(name: String, key: String?, position: Int) {
        // The key is used when present; with a null key, the name is stored instead.
        mSelectedTerritory = key ?: name
        // Tells the adapter the picked position through deselectAll.
        mAdapter.deselectAll(position)
        findViewById<PUIButtonValidate>(R.id.btn_territory_validate).enable()
    }

    override fun itemDeselected() {
        mSelectedTerritory = null
        findViewById<PUIButtonValidate>(R.id.btn_territory_validate).disable()
    }

    override fun itemsFounds() = mNoTerritoryView.hide()

    override fun noItemFound() = mNoTerritoryView.show()
}
