/*
 * Each call returns a new Runnable that calls loginViewModel.logout() only when it is run.
 */
package com.zenrevex.core.ui.login.fragments

internal class LogoutRunnableProvider(val fragment: LoginFragment) : () -> Runnable {

            override fun invoke(): Runnable {
                return Runnable { fragment.loginViewModel.logout() }
            }
        }
