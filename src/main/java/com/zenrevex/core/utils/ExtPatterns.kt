package com.zenrevex.core.utils

import java.util.regex.Pattern

object ExtPatterns {
    /** A mainland China mobile number: 11 digits starting with 13 to 19. */
    val PHONE: Pattern = Pattern.compile("^1[3-9]\\d{9}$")

    /** An 18-character resident ID card number: area, birth date, sequence, check digit or X. */
    val IDCARD: Pattern =
        Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$")
}
