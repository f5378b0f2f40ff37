package com.jalvovex.remote;

import java.util.Date;

interface DateFormatter2 {
	String formatDate(Date date);

	String formatTime(Date date);
}
