/*
 * UI-thread half of the saved-user load. It installs an AccountAdapter over the users on the
 * username field and wires the arrow icon to open the drop-down and flip its image. It fills the
 * form from a chosen user or the first user, and switches to SMS registration when none is saved.
 * Every fragment access goes through outer.fragment, and the invoke parameter is unused.
 */
package com.zenrevex.core.ui.login.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import com.zenrevex.core.data.beans.LogInType
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.ui.login.adapter.AccountAdapter
import com.zenrevex.core.utils.resDrawable
import com.zenrevex.core.utils.resLayout

internal class ShowSavedUsersTask(val outer: LoadSavedUsersTask, val users: MutableList<User>) : Function1<LoginFragment, Unit> {

            override fun invoke(it: LoginFragment) {
                outer.fragment.accountAdapter = AccountAdapter(outer.fragment.mContext!!, resLayout("layout_account_item"), users)
                // With this threshold, typing never opens suggestions, so the list opens only
                // through showDropDown on the arrow click.
                outer.fragment.etUserName.threshold = Int.MAX_VALUE
                outer.fragment.etUserName.setAdapter(outer.fragment.accountAdapter)
                // Time the drop-down was last dismissed; a click right after it is ignored
                var dropClickTime = 0L
                outer.fragment.iv_account_more.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(it: View?) {
                        // If the dismiss is stamped at t=1000 and a click comes at t=1050, 50 <
                        // 100 and the click is dropped, so the tap that closed the list does not
                        // reopen it.
                        if (System.currentTimeMillis() - dropClickTime < 100) return
                        outer.fragment.etUserName.showDropDown()
                        outer.fragment.iv_account_more.setImageResource(resDrawable("ic_keyboard_arrow_up_grey_900_24dp"))
                    }

                })
                outer.fragment.etUserName.setOnDismissListener(object : AutoCompleteTextView.OnDismissListener {
                    override fun onDismiss() {
                        dropClickTime = System.currentTimeMillis()
                        outer.fragment.iv_account_more.setImageResource(resDrawable("ic_keyboard_arrow_down_grey_900_24dp"))

                    }

                })
                outer.fragment.accountAdapter?.setOnItemDeletedListener(object : Function1<User, Unit> {

                    override fun invoke(it: User) {
                        // Hides the arrow once a deletion leaves the adapter's data null or empty.
                        val collection = outer.fragment.accountAdapter?.data
                        if (collection.isNullOrEmpty()) {
                            outer.fragment.iv_account_more.visibility = View.GONE
                        }
                    }
                })
                outer.fragment.etUserName.setOnItemClickListener(object : AdapterView.OnItemClickListener {

                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Picking a saved account clears the visitor flag, fills both fields from
                        // users[position] and marks that position selected in the adapter.
                        outer.fragment.isVisitor = false
                        val user = users[position]
                        outer.fragment.etUserName.setText(user.userName)
                        user.login_time?.toLong()
                        outer.fragment.etPwd.setText(user.password)
                        outer.fragment.iv_account_more.setImageResource(resDrawable("ic_keyboard_arrow_down_grey_900_24dp"))
                        outer.fragment.accountAdapter?.changeSelect(position);

                    }

                })
                // Prefills only if the username field is still empty, so text already entered is
                // kept.
                if (users.isNotEmpty() && outer.fragment.etUserName.text.toString().isEmpty()) {
                    val entityUser = users[0]
                    outer.fragment.etUserName.setText(entityUser.userName)
                    outer.fragment.etPwd.setText(entityUser.password)
                }
                // When users exist, the arrow is shown only in LOGIN_NORMAL mode; in other modes
                // its visibility is left unchanged.
                if (users.isEmpty()) {
                    outer.fragment.iv_account_more.visibility = View.GONE
                } else if (outer.fragment.curType == LogInType.LOGIN_NORMAL) {
                    outer.fragment.iv_account_more.visibility = View.VISIBLE

                }
                // With no saved users, the form is also switched to REGISTER_SMS.
                if (users.size == 0) {

                    outer.fragment.onLoginTypeChange(LogInType.REGISTER_SMS)

                }

            }

        }
