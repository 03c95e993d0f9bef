/*
 * Runs a dashboard screen where a drop-down picks one of four or five panels to show in
 * `frameLayout`. Each panel change is a fragment transaction put on the back stack under the
 * panel's label. The back handler pops an entry and reads the label back from the new top entry's
 * name, so the label and `selectedItem` follow the stack. Closing, or going back from the last
 * entry, blanks the session's filter values and finishes. `openFragByLink` lets callers jump
 * straight to a panel or open the inventory screen.
 */
package com.DalveFen.Screens.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.DalveFen.Screens.BaseApplication
import com.DalveFen.Screens.R
import com.DalveFen.Screens.adapters.PickerAdapter
import com.DalveFen.Screens.enums.DashboardType
import com.DalveFen.Screens.fragments.FaultFrag
import com.DalveFen.Screens.fragments.FleetFrag
import com.DalveFen.Screens.fragments.InspectionFrag
import com.DalveFen.Screens.fragments.ReminderFrag
import com.DalveFen.Screens.fragments.WorkOrderFrag
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility
import com.google.firebase.analytics.FirebaseAnalytics

private const val FRAG1 = "Fleet Analysis"
private const val FRAG2 = "Reminders"
private const val FRAG3 = "Work orders"
private const val FRAG4 = "Inspection With Issues"
private const val FRAG5 = "Fault Codes"

class DashBoard : AppCompatActivity() {
    private lateinit var sessionManager: SessionManager
    private lateinit var activityIndicator: ActivityIndicator
    private lateinit var requestMaker: RequestMaker

    private lateinit var dropDownForView: ConstraintLayout
    private lateinit var txtDropDown: TextView
    private lateinit var imageView2: ImageView
    private lateinit var textViewDashBoard: TextView
    private lateinit var btnClose: Button
    private lateinit var btnBack: Button

    private lateinit var frameLayout: FrameLayout
    private lateinit var fragmentTransaction: FragmentTransaction
    private lateinit var fragmentManager: FragmentManager

/**
 * Starts on the label of the panel that `initFragment` adds. `PickerAdapter` gets it to mark the
 * current row, and the picker, the back handler and `openFragByLink` keep it in step with the
 * shown panel.
 */
private  var selectedItem = "Fleet Analysis"
    /**
     * Order matters: `openFragByLink` reads labels by position 1 to 4. The same strings serve as
     * back-stack entry names.
     */
    private lateinit var selectedList: ArrayList<String>
private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dash_board)

         mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        activityIndicator = ActivityIndicator(this@DashBoard)
        requestMaker = RequestMaker.getInstance()
        sessionManager = SessionManager.getInstance()

        frameLayout = findViewById(R.id.frameLayout)

        // "Fault Codes" is appended only when `showFaultCode` is true at creation, so the list has
        // five entries then and four otherwise.
        selectedList = if (sessionManager.showFaultCode) {
            arrayListOf(
                "Fleet Analysis",
                "Reminders",
                "Work orders",
                "Inspection With Issues",
                "Fault Codes"
            )
        } else {
            arrayListOf(
                "Fleet Analysis",
                "Reminders",
                "Work orders",
                "Inspection With Issues"
            )
        }

        // `initFragment` sets `fragmentManager`, which `dynamicChangeFragment` and
        // `openFragByLink` use, so it must run before any click handler that `initView` attaches
        // can fire.
        initFragment()
        initView()

    }

    private fun initFragment() {
        fragmentManager = supportFragmentManager

        // Pops every entry synchronously so the Fleet panel becomes the only entry and the stack
        // count starts at exactly 1.
        while (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStackImmediate()
        }
        fragmentTransaction = fragmentManager.beginTransaction()
        // Uses `add` rather than `replace` on the emptied container. The entry is named "Fleet
        // Analysis" so the back handler can restore that label when it returns here.
        fragmentTransaction.add(R.id.frameLayout,FleetFrag())
        fragmentTransaction.addToBackStack("Fleet Analysis")
        fragmentTransaction.commit()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun initView() {

        val font = Utility.getMyriadSemiBold(applicationContext)
        dropDownForView = findViewById(R.id.constraintLayout2)
        txtDropDown = findViewById(R.id.txtDropDown)
        imageView2 = findViewById(R.id.imageView2)
        textViewDashBoard = findViewById(R.id.textViewDashBoard)
        btnClose = findViewById(R.id.btnClose)
        btnBack = findViewById(R.id.btnBack)

        btnClose.typeface = font
        textViewDashBoard.typeface = font

        // Index 0 is "Fleet Analysis" in both list variants, matching the panel just added.
        txtDropDown.text = selectedList[0]
        // Both the arrow and the whole drop-down row open the same picker, preselected on the
        // current panel.
        imageView2.setOnClickListener { openDialog(selectedItem,"Please Select",selectedList) }
        dropDownForView.setOnClickListener { openDialog(selectedItem,"Please Select",selectedList) }
        // Goes through the dispatcher so the callback registered below decides between popping a
        // panel and finishing.
        btnBack.setOnClickListener {
           onBackPressedDispatcher.onBackPressed()
        }
        // Blanks the same seven session values as the back handler does on the last entry, then
        // leaves without touching the back stack.
        btnClose.setOnClickListener {
            sessionManager.filterFolder = ""
            sessionManager.filterVehicle = ""
            sessionManager.filterDate = ""
            sessionManager.radioSelected = ""
            sessionManager.fromDate = ""
            sessionManager.toDate = ""
            sessionManager.fleetAnalysisResponse = ""
            finish()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val fragmentCount = supportFragmentManager.backStackEntryCount
                // With more than one entry it pops and relabels from the new top. Example: Fleet,
                // then Reminders, then Work orders gives count 3; back pops to count 2, the top
                // entry is "Reminders", and the label shows "Reminders". A null entry name becomes
                // an empty label.
                if (fragmentCount > 1) {
                    // Pop back stack and update selected item and TextView
                    supportFragmentManager.popBackStackImmediate() // Ensure immediate pop
                    val backStackEntry = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)
                    val fragmentTag = backStackEntry.name
                    selectedItem = fragmentTag ?: ""
                    txtDropDown.text =selectedItem
                } else if (fragmentCount == 1) {
                    // Clear session data and finish activity
                    sessionManager.filterFolder = ""
                    sessionManager.filterVehicle = ""
                    sessionManager.filterDate = ""
                    sessionManager.radioSelected = ""
                    sessionManager.fromDate = ""
                    sessionManager.toDate = ""
                    sessionManager.fleetAnalysisResponse = ""
                    finish()
                } else {
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    /**
     * The `selectedItem` parameter shadows the field. Only the picker uses it, to mark and scroll
     * to the current row.
     */
    private fun openDialog(selectedItem: String, dialogTitle: String, itemList : List<String>) {

        val  myDialog = Dialog(this@DashBoard, R.style.datePickerDialogTheme)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.my_spiner_dialog_layout)

        val font = Utility.getMyriadSemiBold(applicationContext)

        val window = myDialog.window
        if (window != null)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps do not close the dialog, so it ends only through the close
        // icon or a row tap.
        myDialog.setCancelable(false)

        val textViewTitle = myDialog.findViewById<View>(R.id.txtSpinnerTitle) as TextView
        val imgCancelDialog = myDialog.findViewById<View>(R.id.imgClose) as ImageView

        textViewTitle.typeface = font
        textViewTitle.text = dialogTitle
        textViewTitle.visibility = View.VISIBLE

        val listView = myDialog.findViewById<View>(R.id.listViewSpinner) as ListView
        val categoryAdapter = PickerAdapter(this@DashBoard, selectedItem, itemList)
        // The adapter works out the position of `selectedItem` in the list. `setSelection` then
        // scrolls the list so that row is visible when the dialog opens.
        val index: Int = categoryAdapter.getSelectedIndex()
        listView.adapter = categoryAdapter
        listView.setSelection(index)
        imgCancelDialog.setOnClickListener { myDialog.dismiss() }
        listView.setOnItemClickListener { _, _, position, _ ->
            myDialog.dismiss()
            // The position indexes the field `selectedList`, not `itemList`. Both callers pass
            // `selectedList`, so the two agree. `this.selectedItem` writes the field, because the
            // local name shadows it.
            val selectedItem =  selectedList[position]
            txtDropDown.text = selectedItem
            this.selectedItem = selectedItem
            dynamicChangeFragment(selectedItem)
        }
        myDialog.show()
    }

     /**
      * Swaps panels only while the network is connected. When it is not, nothing changes here,
      * though the caller has already updated the label and `selectedItem`.
      */
     private fun dynamicChangeFragment(value: String) {

        // The type check on the fragment in the container means picking the panel already shown
        // adds no duplicate back-stack entry.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.frameLayout)

         if (BaseApplication.networkUtility.isNetworkConnected()){
             when (value) {
                 "Fleet Analysis" -> {
                     if (currentFragment !is FleetFrag) {
                         // Each branch replaces the container's fragment and records the entry
                         // under the same label string, which the back handler later reads. A
                         // value matching no branch changes nothing.
                         fragmentTransaction = fragmentManager.beginTransaction()
                         // Replace the current fragment with the new fragment
                         fragmentTransaction.replace(R.id.frameLayout, FleetFrag())
                         fragmentTransaction.addToBackStack("Fleet Analysis")
                         fragmentTransaction.commit()
                     }
                 }

                 "Reminders" -> {
                     if (currentFragment !is ReminderFrag) {
                         fragmentTransaction = fragmentManager.beginTransaction()
                         // Replace the current fragment with the new fragment
                         fragmentTransaction.replace(R.id.frameLayout, ReminderFrag())
                         fragmentTransaction.addToBackStack("Reminders")
                         fragmentTransaction.commit()
                     }
                 }


                 "Work orders" -> {
                     if (currentFragment !is WorkOrderFrag) {
                         fragmentTransaction = fragmentManager.beginTransaction()
                         // Replace the current fragment with the new fragment
                         fragmentTransaction.replace(R.id.frameLayout, WorkOrderFrag())
                         fragmentTransaction.addToBackStack("Work orders")
                         fragmentTransaction.commit()
                     }
                 }

                 "Inspection With Issues" -> {
                     if (currentFragment !is InspectionFrag) {
                         fragmentTransaction = fragmentManager.beginTransaction()
                         // Replace the current fragment with the new fragment
                         fragmentTransaction.replace(R.id.frameLayout, InspectionFrag())
                         fragmentTransaction.addToBackStack("Inspection With Issues")
                         fragmentTransaction.commit()
                     }
                 }

                 "Fault Codes" -> {
                     if (currentFragment !is FaultFrag) {
                         fragmentTransaction = fragmentManager.beginTransaction()
                         // Replace the current fragment with the new fragment
                         fragmentTransaction.replace(R.id.frameLayout, FaultFrag())
                         fragmentTransaction.addToBackStack("Fault Codes")
                         fragmentTransaction.commit()
                     }
                 }
             }

         }
    }

    /**
     * Unlike `dynamicChangeFragment`, this checks neither the network nor the current fragment, so
     * linking to the panel already shown pushes another entry for it.
     */
    fun openFragByLink(value: DashboardType){
        when (value) {
            DashboardType.INVENTORY -> {
                // When inventory is allowed it starts a separate activity and leaves the back
                // stack alone. Otherwise a non-cancelable alert with a single OK button is shown.
                if (sessionManager.isInventoryAllowed) {
                    val intent = Intent( this@DashBoard, InventoryManagementHome::class.java)
                    startActivity(intent)
                } else  {
                    val builder1 = AlertDialog.Builder(this@DashBoard)
                    builder1.setTitle(resources.getString(R.string.alert))
                            .setMessage(resources.getString(R.string.is_inventory_allowed_msz))
                            .setCancelable(false)
                            .setPositiveButton(resources.getString(R.string.ok)){dialog,
                                                                                which ->
                                dialog.dismiss()
                            }
                    val alert11 = builder1.create()
                    alert11.show()

                }
            }

            DashboardType.FAULT -> {
                // The commit runs asynchronously, while the label and `selectedItem` change at
                // once.
                fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.frameLayout, FaultFrag())
                fragmentTransaction.addToBackStack("Fault Codes")
                fragmentTransaction.commit()
                // Index 4 exists only when `showFaultCode` was true when the list was built in
                // `onCreate`.
                selectedItem = selectedList[4]
                txtDropDown.text = selectedList[4]
            }

            DashboardType.WORK_ORDER -> {
                fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.frameLayout, WorkOrderFrag())
                fragmentTransaction.addToBackStack("Work orders")
                fragmentTransaction.commit()
                // Indexes 1 to 3 hold the same labels in both list variants.
                selectedItem = selectedList[2]
                txtDropDown.text = selectedList[2]
            }

            DashboardType.REMINDER -> {
                fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.frameLayout, ReminderFrag())
                fragmentTransaction.addToBackStack("Reminders")
                fragmentTransaction.commit()
                selectedItem = selectedList[1]
                txtDropDown.text = selectedList[1]
            }

            DashboardType.INSPECTION -> {

                fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.frameLayout,InspectionFrag())
                fragmentTransaction.addToBackStack("Inspection With Issues")
                fragmentTransaction.commit()
                selectedItem = selectedList[3]
                txtDropDown.text = selectedList[3]
            }

            else -> {}
        }
    }

}
