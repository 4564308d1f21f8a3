/*
 * Builds the signed-in user's account screen: it shows the current user's name and a list of menu
 * entries, each paired with the action it runs when tapped. In onViewCreated the entries are
 * assembled from the user-center flags in YConfig.initData, and a change-account entry is always
 * appended last. The list is then handed to MenuAdapter. A row click looks up the entry at the
 * same index and runs its callback. Most entries ask the host listener to navigate to another
 * fragment; AccountChangeFragment receives an int "type" argument that picks its mode.
 */
package com.zenrevex.core.ui.login.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.zenrevex.core.data.LoginRepository
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.ui.login.adapter.MenuAdapter
import com.zenrevex.core.ui.login.adapter.MenuItem
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import com.zenrevex.core.utils.resString

class UserCenterFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated; its click listener is set in onActivityCreated, which the
     * fragment lifecycle runs after onViewCreated, so the lateinit is ready by then.
     */
    private lateinit var ivClose:ImageView
    private lateinit var tvName: TextView
    private lateinit var gvUserMenu: ListView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivClose = view.findViewById(resId("iv_close")) as ImageView
        tvName = view.findViewById(resId("tv_name")) as TextView
        // The name is set only when a current user exists; otherwise the layout's own text stays.
        LoginRepository.getCurrentUser()?.also {
            tvName.text = it.userName

        }
        gvUserMenu = view.findViewById(resId("gv_user_menu")) as ListView
        val menus = ArrayList<MenuItem>()
        // Entries are built only when initData and its usercentermenu are non-null, and a flag
        // adds its entry only when it equals exactly 1, so 0 or any other value hides it.
        YConfig.initData?.run {
            usercentermenu?.let {
                if(it.pass==1){
                    val text = getString(resString("preferences_title_pwd_change"))
                    val callback:()->Unit = {
                        listener?.onNavigateTo(AccountChangeFragment::class.java,AccountChangeFragment::class.java.name,Bundle().also {
                            it.putInt("type",AccountChangeFragment.FLAG_CWD)
                        })
                    }
                    menus.add(UserMenuItem(text,"icon_menu_pwd",callback))
                }
                if(it.real==1){
                    // An already verified user gets an entry that only shows a toast; an
                    // unverified user gets one that opens AccountChangeFragment with FLAG_VALID.
                    if(YConfig.getIsrealname()==1){
                        val text = getString(resString("verified_by_real_name"))
                        val callback:()->Unit = {
                            activity?.let {
                                Toast.makeText(it,getString(resString("verified_by_real_name")), Toast.LENGTH_SHORT).show()
                            }
                        }
                        menus.add(UserMenuItem(text,"icon_menu_user",callback))
                    }else{
                        val text = getString(resString("preferences_title_auth_valid"))
                        val callback:()->Unit = {
                            listener?.onNavigateTo(AccountChangeFragment::class.java,AccountChangeFragment::class.java.name,Bundle().also {
                                it.putInt("type",AccountChangeFragment.FLAG_VALID)
                            })
                        }
                        menus.add(UserMenuItem(text,"icon_menu_user",callback))
                    }

                }
                if(it.mobilebind==1){
                    val phone = YConfig.user?.mobile
                    // isBind is true when the stored mobile is null or empty: a null mobile gives
                    // the bind label and FLAG_BIND_PHONE, while a non-empty one gives the unbind
                    // label and FLAG_UN_BIND_PHONE. The value is captured now, so the callback
                    // keeps it even if the mobile changes later.
                    val isBind = TextUtils.isEmpty(phone)
                    val text = getString(if(isBind) resString("preferences_title_bind_phone") else resString("preferences_title_unbind_phone"))
                    val callback:()->Unit = {
                        listener?.onNavigateTo(AccountChangeFragment::class.java,AccountChangeFragment::class.java.name,Bundle().also {
                            it.putInt("type",if(isBind)AccountChangeFragment.FLAG_BIND_PHONE else AccountChangeFragment.FLAG_UN_BIND_PHONE)
                        })
                    }
                    menus.add(UserMenuItem(text,"icon_menu_phone",callback))
                }
                if(it.order==1){
                    val text = getString(resString("yyc_order_records"))
                    val callback:()->Unit = {
                        listener?.onNavigateTo(OrderListFragment::class.java,OrderListFragment::class.java.name,null)
                    }
                    menus.add(UserMenuItem(text,"icon_orders",callback))

                }
                if(it.login==1){
                    val text = getString(resString("preferences_title_login_record"))
                    val callback:()->Unit = {
                        listener?.onNavigateTo(LoginRecordListFragment::class.java,LoginRecordListFragment::class.java.name,null)
                    }
                    menus.add(UserMenuItem(text,"icon_menu_login",callback))
                }
            }
        }

        // Added whatever the config says, so the list always holds at least this entry; it logs
        // out and then finishes the host activity.
        val text = getString(resString("yyc_change_account"))
        val callback:()->Unit = {
            LoginRepository.logout()
            activity?.finish()
        }
        menus.add(UserMenuItem(text,"icon_change_account",callback))
        // Throws if mContext is null at this point.
        gvUserMenu.adapter = MenuAdapter(mContext!!,MenuAdapter.FLAG_USER_MENU,menus)
        // The clicked position indexes straight into menus, so the adapter must show rows in list
        // order; the cast holds because only UserMenuItem instances are added.
        gvUserMenu.setOnItemClickListener { parent, view, position, id ->
            val item = menus[position] as UserMenuItem
            item.callback.invoke()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(resLayout("fragment_user_center"),container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose.setOnClickListener {
            activity?.onBackPressed()
        }
    }
    /**
     * image holds a resource name, not an id, for MenuAdapter to resolve; rows never report
     * themselves as selected.
     */
    data class UserMenuItem(val text:String,val image:String,val callback:()->Unit):MenuItem{
        override fun opImage(): String =image
        override fun opText(): String = text
        override fun isSelect(): Boolean = false

    }
}
