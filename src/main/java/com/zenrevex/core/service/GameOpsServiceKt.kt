package com.zenrevex.core.service
