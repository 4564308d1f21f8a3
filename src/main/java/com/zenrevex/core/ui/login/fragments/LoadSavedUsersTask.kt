/*
 * Background half of an Anko async job: reads every saved User from AppDatabase and posts the list
 * to ShowSavedUsersTask on the UI thread.
 */
package com.zenrevex.core.ui.login.fragments

import com.zenrevex.core.data.beans.User
import com.zenrevex.core.data.model.db.AppDatabase
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class LoadSavedUsersTask(val fragment: LoginFragment) : Function1<AnkoAsyncContext<LoginFragment>, Unit> {

            override fun invoke(it: AnkoAsyncContext<LoginFragment>) {
                val users: MutableList<User>? = AppDatabase.instance.userDao()?.getAll()?.toMutableList()
                // A null dao or result posts nothing, but an empty list is still posted.
                if (users != null) {
                    it.uiThread(ShowSavedUsersTask(this, users))
                }
            }
        }
