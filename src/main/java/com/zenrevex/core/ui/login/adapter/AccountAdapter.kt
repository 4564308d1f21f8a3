/*
 * Shows saved User accounts in a list, marks one row as selected, and lets each row delete its
 * account after a confirmation dialog. Rows are read straight from the mutable data list.
 * selectedPo holds the chosen row index; changeSelect sets it, and a deletion shifts it. A
 * deletion removes the record through the DAO on a background thread. Then, on the UI thread, it
 * updates the selection, drops the user from data, redraws, and calls the listener set by
 * setOnItemDeletedListener.
 */
package com.zenrevex.core.ui.login.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.data.model.db.AppDatabase
import com.zenrevex.core.utils.convertLongToTime
import com.zenrevex.core.utils.resDrawable
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import com.zenrevex.core.utils.resString
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * description:账号选择的adapter
 */
class AccountAdapter(context: Context, resource: Int, var data: MutableList<User>) :
    ArrayAdapter<User>(context, resource, data) {

    private val dao = AppDatabase.instance.userDao()

    /**
     * Index of the checked row; -100 matches no position, so every row shows unchecked.
     */
    private var selectedPo = -100

    /**
     * Called with each deleted user after the list is redrawn; does nothing until
     * setOnItemDeletedListener replaces it.
     */
    private var listener:(User)->Unit = {}

    /**
     * New list filled with the users present at construction; later removals from data do not
     * change it.
     */
    private var srcData = arrayListOf<User>().apply { addAll(data) }

    override fun getCount(): Int {
        return this.data.size
    }

    override fun getItem(position: Int): User? {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when given, otherwise inflates layout_account_item; casting context
        // to Activity means the adapter needs an Activity context.
        @SuppressLint("ViewHolder")
        val view = convertView ?: (context as Activity).layoutInflater.inflate(
            resLayout("layout_account_item"), parent, false
        )

        val user = getItem(position)
        if (user != null) {
            val tvAccountName = view.findViewById<View>(resId("tv_account_name")) as TextView
            val ivDelete = view.findViewById<View>(resId("iv_delete")) as ImageView
            val ivSelectStatus = view.findViewById<View>(resId("iv_select_status")) as ImageView
            val tvPhone = view.findViewById<View>(resId("tv_phone_bind")) as TextView

            ivDelete.setOnClickListener {
                val title = context.getString(resString("alert_dialog_normal_title"))
                val msg = context.getString(resString("yyc_delete_confirm"), user.userName)
                (context.alert(title = title, message = msg) {
                    positiveButton(resString("yyc_delete")) {
                        // Only the DAO call runs off the UI thread; list and view changes wait for
                        // uiThread, and a null dao skips the delete but still removes the row.
                        doAsync {
                            dao?.delete(user)
                            uiThread {
                                // Keep the selection on the same account after the list shifts
                                selectedPo = when {
                                    position < selectedPo -> selectedPo - 1
                                    position > selectedPo -> selectedPo
                                    else -> -100
                                }
                                this@AccountAdapter.data.remove(user)
                                notifyDataSetChanged()
                                listener.invoke(user)
                            }
                        }
                    }
                    negativeButton(resString("yyc_cancel")) { it.dismiss() }
                }.build() as AlertDialog).apply {
                    // A tap outside the dialog does not close it.
                    setCanceledOnTouchOutside(false)
                    show()
                }
            }

            ivSelectStatus.setImageResource(
                resDrawable(
                    if (position == this.selectedPo) "ic_action_selected" else "ic_action_uncheck"
                )
            )
            tvAccountName.text = user.userName
            tvPhone.text = context.getString(
                resString("latest_login_time"),
                user.login_time?.toLong()?.convertLongToTime()
            )
        }

        return view
    }

    fun changeSelect(position: Int) {
        // Only the index is stored; check marks change when notifyDataSetChanged redraws the rows.
        selectedPo = position
        notifyDataSetChanged()
    }

    fun setOnItemDeletedListener(callback:(User)->Unit){
        this.listener = callback
    }

    override fun getFilter(): Filter {
        return userFilter
    }

    private val userFilter = object : Filter() {//user是要过滤的对象
        override fun convertResultToString(resultValue: Any?): CharSequence {

            // A chosen result is turned into text as the user's name.
            return (resultValue as User).userName
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A non-null constraint returns the whole data list without narrowing it; a null
            // constraint returns empty results.
            val results: FilterResults = if (constraint != null) {
                FilterResults().apply {
                    values = data
                    count = data.size
                }
            } else {
                FilterResults()
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, filterResults: FilterResults?) {
            if (filterResults==null)return
        }
    }
}
